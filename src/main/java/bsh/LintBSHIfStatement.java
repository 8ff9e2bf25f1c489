package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * If statement.  We assume that if the if expression returns an object, then we coerce that to a boolean, but we evaluate descendent
 * nodes.
 */
public class LintBSHIfStatement extends AbstractLintBSH<BSHIfStatement>
{
    private static final Logger log = LogManager.getLogger ( LintBSHIfStatement.class );

    public LintBSHIfStatement ( BSHIfStatement node, Lint<?> parent, LintProcessor processor )
        throws LintException
    {
        super ( node, parent, processor );
    }

    @Override
    public LintBSHIfStatement process ()
        throws LintException
    {
        if ( node == null )
        {
            return this;
        }
        LintUtil.logNode ( log, Level.TRACE, node, true );

        // An if statement with no children has nothing to check, so its type stays unset.
        if ( 0 == node.jjtGetNumChildren () )
        {
            return this;
        }

        int child = 0;
        // The type is boolean whatever the condition expression itself yields.
        setType ( boolean.class );

        // The first child is the condition. The remaining children are the branches, each
        // processed with this node as parent.
        processor.processNode ( node.getChild ( child++ ), this );
        while ( child < node.jjtGetNumChildren () )
        {
            processor.processNode ( node.getChild ( child++ ), this );
        }
        return this;
    }
}
