/*
 * Evaluates a declared return type through the interpreter and exposes the result through
 * getReturnType().
 */
package bsh;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class         LintBSHReturnType
        extends      AbstractLintBSH<BSHReturnType>
{
    private Class<?> returnType = null;

    private static final Logger log = LogManager.getLogger( LintBSHReturnType.class );


    public LintBSHReturnType( final BSHReturnType node, final Lint parent, final LintProcessor processor ) throws LintException {
        super( node, parent, processor );
    }

    @Override
    public LintBSHReturnType process() {
        if ( this.node == null ) {
            return this;
        }
        // Uses the linter's call stack and interpreter. An EvalError is added to the reporter
        // instead of propagating, and returnType then stays null.
        try {
            this.returnType = this.node.evalReturnType( this.callstack, this.interpreter );
        }
        catch ( EvalError e ) {
            getReporter().addEntry(
                    log,
                    LintValidator.ERROR_LEVEL_RETURN_TYPE,
                    new LintSimpleNode( this.node ),
                    e
            ).setCause( this.getClass() );
        }
        return this;
    }

    public Class<?> getReturnType() {
        return returnType;
    }

}
