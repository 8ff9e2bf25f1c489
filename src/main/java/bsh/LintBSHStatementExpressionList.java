/*
 * Lints each child expression of a statement expression list in order, with this linter as their
 * parent.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LintBSHStatementExpressionList extends AbstractLintBSH<BSHStatementExpressionList> {

    private static final Logger log = LogManager.getLogger( LintBSHStatementExpressionList.class );

    public LintBSHStatementExpressionList( final BSHStatementExpressionList node, final Lint<?> parent, final LintProcessor processor )
        throws LintException
    {
        super( node, parent, processor );
    }

    @Override
    public LintBSHStatementExpressionList process() throws LintException {
        LintUtil.logNode( log, Level.TRACE, this.node, true );
        if ( this.node == null ) {
            return this;
        }
        int n = this.node.jjtGetNumChildren();

        // Child results are discarded: the list sets no type of its own, and any reports come from
        // the children's own linters.
        for(int i = 0; i < n; i++) {

            SimpleNode node = (SimpleNode)getNode().jjtGetChild(i);
            this.processor.processNode( node, this );

        }
        return this;
    }

}
