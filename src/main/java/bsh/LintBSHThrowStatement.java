/*
 * Lints the thrown expression, the first child, and takes that expression's type as the
 * statement's type; a null result from the processor leaves the type null.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class         LintBSHThrowStatement
        extends      AbstractLintBSH<BSHThrowStatement>
{

    private static final Logger log = LogManager.getLogger( LintBSHThrowStatement.class );

    public LintBSHThrowStatement( final BSHThrowStatement node,
                                        final Lint<?> parent,
                                        final LintProcessor processor  ) throws LintException
    {
        super( node, parent, processor );
    }

    @Override
    public LintBSHThrowStatement process() throws LintException {
        LintUtil.logNode( log, Level.TRACE, this.node, true );
        // Requires at least one child.
        Lint<?> lint = this.processor.processNode( (SimpleNode)this.node.jjtGetChild( 0 ), this );
        setType( ( lint == null ) ? null
                                  : lint.getType() );
        return this;
    }
}
