package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles a primary expression and also coordinates children.  For primary expressions
 * we expect the first child to specify the object we are processing, and the immediate
 * type of this class (if not null).   Each subsequent child is processed only if the
 * previous node in the chain resolved to a type; otherwise an error is reported.
 */
public class LintBSHPrimaryExpression extends AbstractLintBSH<BSHPrimaryExpression>
{
    private static final Logger log = LogManager.getLogger ( LintBSHPrimaryExpression.class );

    public LintBSHPrimaryExpression ( BSHPrimaryExpression node, Lint<?> parent, LintProcessor processor )
        throws LintException
    {
        super ( node, parent, processor );
    }

    @Override
    public LintBSHPrimaryExpression process ()
        throws LintException
    {
        LintUtil.logNode ( log, Level.TRACE, node, true );
        if ( node == null )
        {
            return this;
        }

        Lint<?> parent = getParent ();

        log.debug ( "Primary Expression object : {} ({})", node.getText (), node.jjtGetNumChildren () );
        log.debug ( "Parent: {}, resolved class: {}", ( parent != null ? parent.getClass () : "No parent" ),
                    ( parent != null ? parent.getType () : "No type" ) );
        // The first child names the base object. Each later child, such as a field access or
        // method call, is applied to the type produced by the child before it.
        if ( node.jjtGetNumChildren () > 0 )
        {
            Lint<?> l;
            for ( int i = 0; i < node.jjtGetNumChildren (); i++ )
            {
                SimpleNode obj = node.getChild ( i );
                // When the previous child resolved to no type, the rest of the chain cannot be
                // checked. One error is reported and the remaining children are skipped. For
                // example, in a.foo().bar(), if foo() resolves to no type, bar() is never
                // processed.
                if ( i != 0 && type == null )
                {
                    getReporter ()
                        .addEntry ( log, Level.ERROR, new LintSimpleNode ( obj ),
                                    "Could not resolve base level class to resolve '{}'", new Object[] { obj.getText () } )
                        .setCause ( getClass () );
                    return this;
                }
                log.debug ( "Process node [{}] type '{}' text {}", i, obj.getClass ().getSimpleName (), obj.getText () );
                // Each child is processed with this node as parent so it can read the type
                // resolved so far.
                l = processor.processNode (  obj, this );
                // Each child's type replaces the previous one, so the final type is that of the
                // last child.
                type = l.getType ();
                log.debug ( "Result of process node [{}] type '{}' == {}", i, obj.getClass ().getSimpleName (), type );
            }
            return this;
        }
        return this;
    }
}
