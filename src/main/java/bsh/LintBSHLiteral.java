package bsh;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Annotate a literal.
 */
public class LintBSHLiteral extends AbstractLintBSH<BSHLiteral>
{
    private Object        value = null;

    private static final Logger log = LogManager.getLogger ( LintBSHLiteral.class );

    public LintBSHLiteral ( BSHLiteral node, Lint<?> parent, LintProcessor processor )
        throws LintException
    {
        super ( node, parent, processor );
    }

    @Override
    public LintBSHLiteral process ()
    {
        if ( node == null )
        {
            return this;
        }

        // just assume literals do not have children
        value = node.value;
        // The literal's type is the class of its stored value.
        type = value.getClass ();
        // BeanShell wraps null and void literals in Primitive. Unwrapping gives argument matching
        // a class it can compare.
        if ( Primitive.class.equals ( type ) )
        { // unwrap the Null and Void to their primitive types
            type = LintUtil.unwrap ( type, node );
        }
        log.debug ( "Literal returned value \"{}\" of type: {}", value, type );
        return this;
    }
}
