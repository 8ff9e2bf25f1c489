/*
 * Lints an import by evaluating it against the current call stack, as the interpreter would. A
 * failed import is reported at the import error level, and processing continues.
 */
package bsh;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Annotate an import declaration.
 */
public class LintBSHImportDeclaration extends AbstractLintBSH<BSHImportDeclaration>
{
    static final Logger log = LogManager.getLogger ( LintBSHImportDeclaration.class );

    public LintBSHImportDeclaration ( BSHImportDeclaration node, Lint<?> lint, LintProcessor lp )
        throws LintException
    {
        super ( node, lint, lp );
    }

    @Override
    public Lint<BSHImportDeclaration> process ()
    {
        // just assume import statements do not have children
        log.trace ( "Evaluating " + node.getText () );
        try
        {
            // The whole declaration is handled by eval; any children are not visited.
            node.eval ( callstack, interpreter );
            log.debug ( "Evaluated " + node.getText () );
        }
        catch ( EvalError e )
        {
            getReporter ()
                .addEntry ( log, LintValidator.ERROR_LEVEL_IMPORT_DECLARATION, new LintSimpleNode ( node ), e )
                .setCause ( this );
        }
        return this;
    }
}
