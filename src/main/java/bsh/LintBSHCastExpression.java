/*
 * Lints a cast. Child 0 is resolved to a Class through BSHType.getType, using the shared callstack
 * and interpreter. That class becomes this linter's type, and child 1 is processed with this
 * linter as parent. The expression's type is reported when it is not assignable to the target.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Cast expressions with two children.
 * Return object of left or cast type. 
 */
@SuppressWarnings("restriction")
public class LintBSHCastExpression extends AbstractLintBSH<BSHCastExpression> {
	private static final Logger log = LogManager.getLogger(LintBSHCastExpression.class);
	/**
	 * This field hides the inherited type. getType() returns this field, but the inherited
	 * getType(true), getTypeTree and setType use the base field, which this class never sets.
	 */
	private Class<?> type = null;
	
	/**
	 * Constructor.
	 * @param node NA
	 * @param processor NA
	 * @throws LintException NA
	 */
	public LintBSHCastExpression(BSHCastExpression node, Lint<?> parent, LintProcessor processor) throws LintException {
		super(node, parent, processor);
	}
	
	
	@Override
	public LintBSHCastExpression process() throws LintException {
		LintUtil.logNode(log, Level.TRACE, node, true);
		try {
			BSHType toTypeNode = (BSHType) node.jjtGetChild(0);
			log.debug("To type node: {}", toTypeNode.getText());
			Class<?> toType = toTypeNode.getType(callstack, interpreter);
			log.debug("Cast to: {}", toType);
			// The target type is stored before the expression is processed, so the expression's
			// linter sees it when it calls getType() on this parent.
			this.type = toType;
			SimpleNode expression = (SimpleNode) node.jjtGetChild(1);
			Lint<?> lint = this.processor.processNode(expression, this);
			// If the target did not resolve, the check is skipped and no cast entry is added.
			if (toType != null && !LintUtil.isAssignable(toType, lint.getType())) {
				this.reporter.
					addEntry(LintValidator.ERROR_LEVEL_TYPE, new LintSimpleNode(node),
						"Unable to cast {} to {}", lint.getType(), toType.getName())
						.setCause(this);
			}
		} catch (EvalError e) {
			// An EvalError from resolving the target type is reported here, and this.type then
			// remains null.
			this.getReporter().addEntry(LintValidator.ERROR_LEVEL_METHOD_DECLARATION, new LintSimpleNode(node), e).setCause(this);
		}
		return this;
	}
	
	@Override
	public Class<?> getType() {
		return this.type;
	}
}
