/*
 * Lints a switch label by handing each child node to the processor with this label as parent; the
 * label itself resolves no type.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class         LintBSHSwitchLabel
        extends      AbstractLintBSH<BSHSwitchLabel>
{
    static final Logger log = LogManager.getLogger( LintBSHSwitchLabel.class );

    public LintBSHSwitchLabel( final BSHSwitchLabel node, final Lint<?> parent, final LintProcessor processor )
            throws LintException
    {
        super( node, parent, processor );
    }

    @Override
    public LintBSHSwitchLabel process() throws LintException {

        LintUtil.logNode( log, Level.TRACE, this.node, true );

        getProcessor().processChildNodes( this.node, this );
        return this;
    }
}
