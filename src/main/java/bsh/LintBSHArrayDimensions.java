package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Grammar element used to determine array dimensions for both initializers and allocations.
 */
public class LintBSHArrayDimensions extends AbstractLintBSH<BSHArrayDimensions> {
	private static final Logger log = LogManager.getLogger(LintBSHArrayDimensions.class);


	/**
	 * Constructor.
	 * @param node NA
	 * @param processor NA
	 * @throws LintException NA
	 */
	public LintBSHArrayDimensions(BSHArrayDimensions node, Lint<?> parent, LintProcessor processor) throws LintException {
		super(node, parent, processor);
	}

	
	@Override
	public LintBSHArrayDimensions process() throws LintException {
		LintUtil.logNode(log, Level.TRACE, node, true);
		SimpleNode child = (SimpleNode) node.jjtGetChild(0);
		Lint<?> l = processor.processNode(child, this);
		log.debug("Array dimensions linter: {}", l);
		type = l.getType();
		// Needs a parent. The type is the array version of the nearest ancestor type, which for an
		// allocation is set before its dimensions are processed.
		type = LintUtil.getArrayVersionOfClass(getParent().getType(true));
		log.debug("Array Dimensions Linter Returning type {}", type);
		return this;
	}
}
