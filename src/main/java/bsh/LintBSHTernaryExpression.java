/*
 * Lints a conditional expression `c ? a : b` by linting all three operands and checking each
 * branch against the type the parent expects. The result type is the parent's type, not either
 * branch's, so whatever reads this linter's type gets the context type back.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LintBSHTernaryExpression extends AbstractLintBSH<BSHTernaryExpression> {

    private static final Logger log = LogManager.getLogger( LintBSHTernaryExpression.class );
    /**
     * This class's own type field, read through the getType() override below; null until process()
     * completes a three-operand expression.
     */
    private Class<?> type = null;


    public LintBSHTernaryExpression(  final BSHTernaryExpression node,
                                            final Lint<?> parent,
                                            final LintProcessor processor  )
        throws LintException
    {
        super( node, parent, processor );
    }

    @Override
    public LintBSHTernaryExpression process() throws LintException {

        log.debug( "Process()" );
        LintUtil.logNode( log, Level.DEBUG, this.node, true );

        // Anything but exactly three children is reported and leaves the type null.
        if ( this.node.jjtGetNumChildren() != 3 ) {
            getReporter()
                .addEntry(
                    log,
                    LintValidator.ERROR_LEVEL_TERNERAY_EXPRESSION,
                    new LintSimpleNode( this.node ),
                    "Ternary expression is not complete"
                )
                .setCause( this );

            return this;
        }

        SimpleNode cond     = (SimpleNode)this.node.jjtGetChild( 0 ),
                   evalTrue = (SimpleNode)this.node.jjtGetChild( 1 ),
                   evalFalse= (SimpleNode)this.node.jjtGetChild( 2 );

        // Evaluate the first node, the comparison, ignoring the results
        this.processor.processNode( cond, this );
        // Evaluate the true and false branches
        Class<?> trueType = this.processor.processNode( evalTrue,  this ).getType();
        Class<?> falseType= this.processor.processNode( evalFalse, this ).getType();

        // The context type comes from the parent, and Object is used as the target for both checks
        // when it is unresolved. For example, with a parent type of String and branch types String
        // and Integer, each branch is compared with String on its own, so only a branch that fails
        // isAssignable is reported.
        Class<?> parentType = getParent().getType( true );
        if (  parentType == null ) {
            parentType = Object.class;
        }

        log.debug( "Ternery true '{}' and false '{}' classes, with parent type of: {}",
                   trueType, falseType, parentType );

        // Report either branch whose type is not assignable to the parent type
        if ( trueType != null && ! LintUtil.isAssignable( parentType, trueType ) ) {
            getReporter()
                .addEntry(
                    log,
                    LintValidator.ERROR_LEVEL_TERNERAY_EXPRESSION,
                    new LintSimpleNode( this.node ),
                    "Type '" + trueType + "' not assignable to: " + parentType
                )
                .setCause( this );
        }
        if ( falseType != null && ! LintUtil.isAssignable( parentType, falseType ) ) {
            getReporter()
                .addEntry(
                    log,
                    LintValidator.ERROR_LEVEL_TERNERAY_EXPRESSION,
                    new LintSimpleNode( this.node ),
                    "Type '" + falseType + "' not assignable to: " + parentType
                )
                .setCause( this );
        }

        this.type = parentType;

        return this;

    }

    @Override
    public Class<?> getType() {
        return this.type;
    }

}
