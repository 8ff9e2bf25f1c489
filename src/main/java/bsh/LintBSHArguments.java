package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An argument list; collects the type of each argument.
 */
public class LintBSHArguments extends AbstractLintBSH<BSHArguments> {
	static final Logger log = LogManager.getLogger(LintBSHArguments.class);
	
	private Class<?>[] args = null;

	/**
	 * Constructor.
	 * @param node
	 * @param processor
	 * @throws LintException
	 */
	public LintBSHArguments(BSHArguments node, Lint<?> parent, LintProcessor processor) throws LintException {
		super(node, parent, processor);
	}
	
	
	@Override
	public LintBSHArguments process() throws LintException {
		LintUtil.logNode(log, Level.TRACE, node, true);
		// One slot per child, in source order. A slot is null when that argument's type could not
		// be derived. No children gives an empty array, and getTypes returns null until process
		// runs.
		this.args = new Class[node.jjtGetNumChildren()];
		for ( int i=0; i < args.length; i++ ) {
			args[i] = processor.processNode((SimpleNode)node.jjtGetChild(i), this).getType();
		}
		// Cleared so that a parent adopting a non-null child type, as an allocation does, keeps
		// its own type.
		this.setType(null);
		return this;
	}
	
	/**
	 * Get the argument types.
	 * @return argument types
	 */
	public Class<?>[] getTypes() {
		return this.args;
	}
	
}
