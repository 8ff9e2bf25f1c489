/*
 * Lints a declaration such as `String a = x, b;`. The type node, the first child, is resolved by a
 * LintBSHType built here, and its result is passed through LintUtil.wrap to become this
 * declaration's type. Each declarator is then linted by the processor with this declaration as
 * parent, and the type of the last one is checked for assignability to the declared type. An
 * unresolved declared type is reported with a missing-variable message key and stops processing
 * before any declarator is linted.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import branobex.saas.tools.validator.Config;

/**
 * Linter for typed variable declarations.
 *
 * Resolves the declared type and checks each declarator against it.
 */
public class         LintBSHTypedVariableDeclaration
        extends      AbstractLintBSH<BSHTypedVariableDeclaration>
{
    private static final Logger log = LogManager.getLogger( LintBSHTypedVariableDeclaration.class );

    public LintBSHTypedVariableDeclaration(final BSHTypedVariableDeclaration node,
                                           final Lint<?> parent,
                                           final LintProcessor processor)
            throws LintException
    {
        super( node, parent, processor );
    }

    @Override
    public LintBSHTypedVariableDeclaration process() throws LintException {

        log.debug( "Processing node: {}: {}", node.getLineNumber(), this.node.getText() );

        LintUtil.logNode( log, Level.TRACE, this.node, true );

        // Built and run directly rather than through the processor, with this declaration as its
        // parent.
        LintBSHType bshType = new LintBSHType((BSHType)this.node.jjtGetChild( 0 ), this, this.processor ).process();

        log.debug( "Type as-is {}", bshType.getType() );
        this.type = LintUtil.wrap( bshType.getType() );

        if ( this.type == null ) {
            this.reporter
                    .addEntry(
                            log,
                            LintValidator.ERROR_LEVEL_TYPE_VARIABLE_DECLARATION,
                            new LintSimpleNode( this.node ),
                            "Could not retrieve type '{}' for linting in statement: {}",
                            new Object[]{ bshType.getNode().getText(), this.node.getText() }
                    )
                    .addMessageKey( Config.MSG_KEY_MISSING_VARIABLE )
                    .setCause( this );

            return this;
        }

        log.debug( "Discovered variable name '{}' of type '{}'", type );
        // Stored before the loop, because each declarator linter reads its type from this parent
        // through getType().
        setType( this.type );


        // Only the last declarator's type survives the loop, so with several declarators only the
        // last one is checked. An empty list leaves declaratorType null and skips the check.
        BSHVariableDeclarator[] bvda = this.node.getDeclarators();
        Class<?> declaratorType = null;

        for(int i = 0; i < bvda.length; i++) {


            final BSHVariableDeclarator dec = bvda[i];

            log.debug( "Processing TypedVariableDeclaration node {} ({}): {}", i, dec.getClass(), dec.toString() );

            final Lint<?> l = this.processor.processNode( dec, this );
            log.debug( "TypedVariableDeclaration child node {} returned back class: {}", i, l.getType() );

            declaratorType = l.getType();
            log.debug( "Found dec type {}", declaratorType );

        }

        log.debug( "Final Declarator type {}", declaratorType );

        if ( declaratorType != null &&
             ! LintUtil.isAssignable( this.type, declaratorType ) ) {
            this.reporter
                .addEntry( Level.ERROR, new LintSimpleNode( this.node ), "Variable of type '{}' cannot be cast to: {}", new Object[]{ this.type, declaratorType } )
                .setCause( this )
                .setNode( new LintSimpleNode( node ) );
        }

        return this;
    }
}
