/*
 * Resolves a type node to a Class through the node's own evaluation against the linter's call
 * stack and interpreter, and returns it from its own getType() override.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class         LintBSHType
        extends      AbstractLintBSH<BSHType>
{

    /**
     * This class's own type field, returned by getType(); null until resolution succeeds.
     */
    private Class<?> type;

    private static final Logger log = LogManager.getLogger( LintBSHType.class );

    public LintBSHType( final BSHType node, final Lint<?> parent, final LintProcessor processor)
            throws LintException
    {
        super( node, parent, processor );
    }

    @Override
    public LintBSHType process() throws LintException {
        LintUtil.logNode( log, Level.TRACE, this.node, true );

        if ( this.node == null ) {
            return this;
        }
        try {

            if ( log.isDebugEnabled() ) {
                log.debug( "Deriving type: " + this.node.getText() );
            }

            // The call stack, its top namespace and the interpreter are checked before the call.
            // Each failure throws a LintException, which the EvalError catch below does not
            // intercept.
            if ( this.callstack == null ) {
                throw new LintException( "Callstack is null?" );
            }
            if ( this.callstack.top() == null ) {
                throw new LintException( "Callstack namespace is null??" );
            }
            if ( this.interpreter == null ) {
                throw new LintException( "interpreter is null?" );
            }
            this.type = this.node.getType( this.callstack, this.interpreter );

            if ( log.isDebugEnabled() ) {
                log.debug( "Type for '" + this.node.getText() + "' is '" + this.type.getName() + "'" );
            }

        }
        catch ( EvalError e ) {
            // A failed resolution is reported and process() returns normally, leaving the type
            // unset.
            reporter.addEntry( LintValidator.ERROR_LEVEL_TYPE, new LintSimpleNode( this.node ), e );
        }
        return this;
    }

    @Override
    public Class<?> getType() {
        return this.type;
    }

}
