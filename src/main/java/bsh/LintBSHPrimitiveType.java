/*
 * Resolves a primitive type node to its Class by asking the node itself; no child linters or
 * reports are involved.
 */
package bsh;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Resolves the type of a primitive type node
 */
public class         LintBSHPrimitiveType
        extends      AbstractLintBSH<BSHPrimitiveType>
{

    private static final Logger log = LogManager.getLogger( LintBSHPrimitiveType.class );

    public LintBSHPrimitiveType( final BSHPrimitiveType node,
                                       final Lint<?> parent,
                                       final LintProcessor processor ) throws LintException {
        super( node, parent, processor );
    }


    @Override
    public LintBSHPrimitiveType process() {
        // A null node leaves the type untouched.
        if ( this.node == null ) {
            return this;
        }
        this.type = this.node.getType();
        return this;
    }
}
