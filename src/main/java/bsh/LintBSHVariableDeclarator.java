/*
 * Lints one declarator of a declaration. It takes the declared type from its parent, registers the
 * variable with the processor, warns on shadowing and checks any initializer against the declared
 * type. Registration failures and type mismatches are reported as errors without stopping
 * processing.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class         LintBSHVariableDeclarator
    extends      AbstractLintBSH<BSHVariableDeclarator>
{
    private static final Logger log = LogManager.getLogger( LintBSHVariableDeclarator.class );


    public LintBSHVariableDeclarator(final BSHVariableDeclarator node,
                                     final Lint<?> parent,
                                     final LintProcessor processor)
    throws LintException
    {
        super( node, parent, processor );
    }


    private String name = null;

    @Override
    public LintBSHVariableDeclarator process() throws LintException {

        LintUtil.logNode( log, Level.TRACE, this.node, true );

        // Now we set the type of this node to the given type, and derive our variable name

        // Set the type as the parent's type. We can get this as the parent should be a typed variable declaration

        this.type = getParent().getType();
        String variableName = this.node.name;

        log.debug( "Adding variable name '{}' of type '{}' to NS: {}", variableName, this.type, this.processor.getTopLintNameSpace().getNameSpace() );

        // The variable is marked private. It gets method scope when LintUtil.isParent finds a
        // BSHBlock for the node, and field scope otherwise.
        Modifiers mods = new Modifiers();
        if ( LintUtil.isParent( this.node, BSHBlock.class ) ) {
            mods.addModifier( Modifiers.METHOD, "private" );
            log.debug( "Variable is in block: {}", this.node.getText() );
        }
        else {
            mods.addModifier( Modifiers.FIELD,  "private" );
            log.debug( "Variable is in field: {}", this.node.getText() );
        }
        try {
            // A failed registration is reported, and processing goes on to the shadowing and
            // initializer checks.
            this.processor.addVariable( this.node.name, this.type, mods );
        }
        catch ( LintException e ) {
            reporter.addEntry( Level.ERROR, new LintSimpleNode( this.node ), e ).setCause( this );
        }

        // The shadowing check runs after registration, using the same name.
        if ( this.processor.isVariableShadowing( this.node.name ) ) {
            reporter.addEntry(
                    Level.WARN,
                    new LintSimpleNode( this.node ),
                    "Variable name '{}' is shadowing an earlier variable declaration",
                    new Object[]{ this.node.name }
            )                   .setCause( this );
        }

        // The initializer, when present, is the first child and is linted with this declarator as
        // parent. Without one, lint stays null and no assignability check is made. With `int n =
        // "x";`, int is checked against the initializer's type and an error is reported if
        // isAssignable rejects it.
        SimpleNode sn = ( this.node.children != null ) ? this.node.getChild( 0 ) : null;
        Lint<?> lint = null;

        if ( sn != null ) {
            lint = this.processor.processNode( sn, this );
        }

        if ( lint != null &&
             ! LintUtil.isAssignable( this.type, lint.getType() ) ) {
            reporter
                    .addEntry(
                            Level.ERROR,
                            new LintSimpleNode( this.node ),
                            "Variable name {} of type '{}' cannot be cast to: {}",
                            new Object[]{ variableName, this.type, lint.getType() }
                    )
                   .setCause( this )
                   .setNode( new LintSimpleNode( this.node ) );
        }



        return this;
    }

    public String getName() {
        return this.name;
    }
}
