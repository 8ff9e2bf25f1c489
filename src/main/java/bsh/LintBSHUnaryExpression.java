/*
 * Lints a unary expression by linting its operand, the first child, and adopting the operand's
 * type unchanged. The operator is not considered, so `-x` with x an int is typed int.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class         LintBSHUnaryExpression
        extends      AbstractLintBSH<BSHUnaryExpression>
{

    private Object value = null;

    private static final Logger log = LogManager.getLogger( LintBSHUnaryExpression.class );

    public LintBSHUnaryExpression( final BSHUnaryExpression node, final Lint<?> parent, final LintProcessor processor) throws LintException {
        super( node, parent, processor );
    }


    @Override
    public LintBSHUnaryExpression process() throws LintException {
        if ( this.node == null ) {
            return this;
        }
        LintUtil.logNode( log, Level.TRACE, this.node, true );

        // Assumes at least one child; a null linter from the processor leaves the type null.
        SimpleNode n = (SimpleNode)this.node.jjtGetChild( 0 );
        Lint<?> lint = this.processor.processNode( n, this );
        setType( ( lint == null ) ? null
                                 : lint.getType() );

        if ( log.isDebugEnabled() ) {
            log.debug( "Literal returned " + ( (value != null) ? value + " of type " + value.getClass().getName()
                                                               : "NULL" ) );
        }

        return this;
    }

    public Object getValue() {
        return this.value;
    }

    /**
     * Derived from value when there is one, else the type stored by setType.
     */
    @Override
    public Class<?> getType() {
        return (this.value != null) ? this.value.getClass() : super.getType();
    }

}
