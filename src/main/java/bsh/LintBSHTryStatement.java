/*
 * Lints a try statement by passing each child node to the processor in order, with this statement
 * as parent; the children's results are discarded and no type is set.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class         LintBSHTryStatement
        extends      AbstractLintBSH<BSHTryStatement>
{
    static final Logger log = LogManager.getLogger( LintBSHTryStatement.class );

    public LintBSHTryStatement( final BSHTryStatement node, final Lint<?> parent, final LintProcessor processor )
            throws LintException
    {
        super( node, parent, processor );
    }

    @Override
    public LintBSHTryStatement process() throws LintException {
        LintUtil.logNode( log, Level.TRACE, this.node, true );

        int numChildren = node.jjtGetNumChildren();

        for( int i = 0; i < numChildren; i++ ) {

            processor.processNode( node.getChild( i ), this );

        }

        return this;
    }
}
