/*
 * Lints an assignment. The constructor already processes the left-hand primary expression and
 * stores its type, so that type is set before process() runs. process() then hands the node's
 * children to the processor with this linter as parent. Children that search up the parent chain,
 * such as an array initializer, take their expected type from the left-hand side.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Assignment statements between the left and right side.
 */
public class LintBSHAssignment extends AbstractLintBSH<BSHAssignment> {
	static final Logger log = LogManager.getLogger(LintBSHAssignment.class);

	/**
	 * Constructor.
	 * @param node NA
	 * @param processor NA
	 * @throws LintException NA
	 */
	public LintBSHAssignment(BSHAssignment node, Lint<?> parent, LintProcessor processor) throws LintException {
		super(node, parent, processor);
		LintUtil.logNode(log, Level.TRACE, node, true);
		// Child 0 must be a BSHPrimaryExpression; any other node fails with a ClassCastException.
		// A null child raises an unchecked InterpreterError, not a LintException.
		BSHPrimaryExpression lhsNode = (BSHPrimaryExpression) node.jjtGetChild(0);
		if ( lhsNode == null ) {
			throw new InterpreterError("Error, null LHSnode");
		}
		log.debug("lhs: {}", lhsNode.getText());
		Lint<?> l = processor.processNode(lhsNode, this);
		// A null linter leaves the type null rather than failing.
		this.setType( l == null ? null : l.getType() );
	}

	
	@Override
	public LintBSHAssignment process() throws LintException {
		LintUtil.logNode(log, Level.TRACE, node, true);
		getProcessor().processChildNodes(node, this);
		return this;
	}
}
