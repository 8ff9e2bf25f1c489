/*
 * Lints a BeanShell for statement by finding its optional init, condition, update and body
 * children, then linting the init and the body inside a new block name space placed on top of the
 * call stack. Evaluation errors are reported as entries rather than thrown. The finally block puts
 * the enclosing name space back on every path.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A for statement; annotate ForInit and the body in a block name space.
 */
public class LintBSHForStatement extends AbstractLintBSH<BSHForStatement>
{
    private static final Logger log = LogManager.getLogger ( LintBSHForStatement.class );

    public LintBSHForStatement ( BSHForStatement node, Lint<?> parent, LintProcessor processor )
        throws LintException
    {
        super ( node, parent, processor );
    }

    @Override
    public LintBSHForStatement process ()
        throws LintException
    {
        log.debug ( "Processing for statement" );

        SimpleNode forInit = null, expression = null, forUpdate = null, statement = null;

        // Children come in the order init, condition, update, body, and each optional part is
        // present only when its flag is set, so i counts the parts consumed so far; with only
        // hasExpression set, the condition is child 0 and the body is child 1.
        int i = 0;
        if ( node.hasForInit )
        {
            forInit = (SimpleNode)node.jjtGetChild ( i++ );
        }
        if ( node.hasExpression )
        {
            expression = (SimpleNode)node.jjtGetChild ( i++ );
        }
        if ( node.hasForUpdate )
        {
            forUpdate = (SimpleNode)node.jjtGetChild ( i++ );
        }
        // Whatever child remains after the optional parts is the loop body; a for statement with
        // no body leaves statement null.
        if ( i < node.jjtGetNumChildren () )
        {
            statement = (SimpleNode)node.jjtGetChild ( i );
        }
        // Kept so the finally block can swap it back; it is also the parent of the block name
        // space, so lookups that fail in the loop scope fall through to it.
        NameSpace enclosingNameSpace = callstack.top ();
        try
        {
            BlockNameSpace forNameSpace = new BlockNameSpace ( enclosingNameSpace );
            forNameSpace.setParent ( enclosingNameSpace );
            // swap replaces the top of the call stack, so name lookups while linting the init and
            // body resolve against the loop's own name space.
            callstack.swap ( forNameSpace );

            LintUtil.logNode ( log, Level.TRACE, node, true );
            if ( forInit != null )
            {
                processor.processNode ( forInit, this );
            }
            if ( statement != null )
            {
                processor.processNode ( statement, this );
            }
        }
        catch ( EvalError e )
        {
            // The error becomes an ERROR entry and process still returns normally; the stack trace
            // is logged only when debug logging is on.
            reporter.addEntry ( Level.ERROR, e.getMessage () ).setCause ( this );
            if ( log.isDebugEnabled () )
            {
                log.error ( e.getMessage (), e );
            }
        }
        finally
        {
            // restore name space
            callstack.swap ( enclosingNameSpace );
        }
        return this;
    }

    public Object getValue ()
    {
        return null;
    }

    @Override
    public Class<?> getType ()
    {
        return null;
    }

}
