/*
 * Lints a switch statement. The first child is the switch expression, and its type must resolve
 * before the remaining children, the labels and their statements, are linted in order with this
 * statement as parent. An unresolved expression type, or a switch with no children after the
 * expression, is reported and ends processing early. No type is set for the statement itself.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class         LintBSHSwitchStatement
        extends      AbstractLintBSH<BSHSwitchStatement>
{

    static final Logger log = LogManager.getLogger( LintBSHSwitchStatement.class );


    public LintBSHSwitchStatement( final BSHSwitchStatement node, final Lint<?> parent, final LintProcessor processor )
            throws LintException
    {
        super( node, parent, processor );
    }

    @Override
    public LintBSHSwitchStatement process() throws LintException {

        LintUtil.logNode( log, Level.TRACE, this.node, true );
        int numchild = this.node.jjtGetNumChildren();
        int child = 0;

        // Assumes at least one child. The index is advanced past the expression so the loop below
        // starts at the first label.
        SimpleNode switchExp = (SimpleNode)this.node.jjtGetChild( child++ );
        log.debug( "Switch expression node: {}", switchExp );
        Class<?> expressionType = this.processor.processNode( switchExp, this ).getType();
        log.debug( "Expression type on switch statement: {}", expressionType );

        if ( expressionType == null ) {

            this.getReporter().addEntry(
                    log, LintValidator.ERROR_LEVEL_SWITCH_STATEMENT,
                    new LintSimpleNode( this.node ),
                    "No switch expression found"
            );

            return this;

        }

        if ( child >= numchild ) {
            this.getReporter().addEntry(
                    log, LintValidator.ERROR_LEVEL_SWITCH_STATEMENT,
                    new LintSimpleNode( this.node ),
                    "Empty switch statement."
            );
            return this;
        }

        // Process the labels and statements, starting with the first label
        while ( child < numchild ) {
            Node n = this.node.jjtGetChild( child++ );

            this.processor.processNode( (SimpleNode)n, this );


        }

        return this;

    }

}
