/*
 * Records the type of the expression a return statement yields, for callers to read through
 * getReturnType().
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Returns the return statement expression type if there is one
 */
public class         LintBSHReturnStatement
        extends      AbstractLintBSH<BSHReturnStatement>
{
    private Class<?> returnType = null;

    private static final Logger log = LogManager.getLogger( LintBSHReturnStatement.class );

    public LintBSHReturnStatement( final BSHReturnStatement node, final Lint parent, final LintProcessor processor ) throws LintException {
        super( node, parent, processor );
    }

    @Override
    public LintBSHReturnStatement process() throws LintException {

        if ( this.node == null ) {
            return this;
        }

        LintUtil.logNode( log, Level.DEBUG, this.node, true );

        // The returned expression is the first child, linted with this statement as its parent. A
        // bare return leaves returnType null, the same value as when the node is null or the
        // expression's type is unresolved.
        if ( this.node.jjtGetNumChildren() > 0 ) {
            SimpleNode value = (SimpleNode)this.node.jjtGetChild( 0 );
            Lint<?> l = processor.processNode( value, this );
            this.returnType = l.getType();

        }
        else {

            this.returnType = null;

        }

        return this;
    }

    public Class<?> getReturnType() {
        return returnType;
    }

}
