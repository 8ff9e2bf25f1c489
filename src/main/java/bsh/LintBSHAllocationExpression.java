/*
 * Lints a `new` expression. It processes child 0 (the type) and then child 1 (arguments or array
 * dimensions), each with this linter as parent. The type comes from the type child unless the
 * second child's linter reports a type of its own.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 'new' allocations of new objects.
 */
public class LintBSHAllocationExpression extends AbstractLintBSH<BSHAllocationExpression> {
	private static final Logger log = LogManager.getLogger(LintBSHAllocationExpression.class);

	/**
	 * LintBSHAllocationExpression constructor.
	 * 
	 * @param node NA
	 * @param processor NA
	 * @throws LintException NA
	 */
	public LintBSHAllocationExpression(BSHAllocationExpression node, Lint<?> parent, LintProcessor processor) throws LintException {
		super(node, parent, processor);
	}

	@Override
	public LintBSHAllocationExpression process() throws LintException {
		LintUtil.logNode(log, Level.TRACE, node, true);
		SimpleNode typeNode = (SimpleNode) node.jjtGetChild(0);
		log.debug("Type node {}", typeNode);
		SimpleNode argsNode = (SimpleNode) node.jjtGetChild(1);
		// The type child is processed first so its type is already set on this linter when the
		// second child runs. LintBSHArrayDimensions reads that type through
		// getParent().getType(true) to build the array class.
		Lint<?> l = processor.processNode(typeNode, this);
		if ( l.getType() != null ) {
			type = l.getType();
		}
		if ( type != null ) log.debug("Allocation Expression found type {}", type);
		setType(type);
		Lint<?> argsLinter = processor.processNode(argsNode,this);
		// LintBSHArguments clears its own type, so for a constructor call the allocated class is
		// kept. A non-null type, such as the array class from dimensions, replaces it.
		type = argsLinter.getType() != null ? argsLinter.getType() : type;
		log.debug("Allocation Expression returned type: {}", type);
		return this;
	}
}
