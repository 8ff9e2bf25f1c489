package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates the curly block segments.
 * This is attached for stand alone blocks as well as blocks for if, else, and loop statements.
 */
public class LintBSHBlock extends AbstractLintBSH<BSHBlock> {
	static final Logger log = LogManager.getLogger(LintBSHBlock.class);

	/**
	 * Constructor.
	 * @param node NA
	 * @param processor NA
	 * @throws LintException NA
	 */
	public LintBSHBlock(BSHBlock node, Lint<?> parent, LintProcessor processor) throws LintException {
		super(node, parent, processor);
	}

	
	@Override
	public LintBSHBlock process() throws LintException {
		LintUtil.logNode(log, Level.TRACE, node, true);
		// A fresh block namespace keeps the block's declarations out of the enclosing scope. The
		// finally restores the enclosing namespace on every exit, exceptions included.
		NameSpace enclosingNameSpace = this.callstack.top();
		try {
			BlockNameSpace bodyNameSpace = new BlockNameSpace( enclosingNameSpace );
			bodyNameSpace.setParent(enclosingNameSpace);
			this.callstack.swap(bodyNameSpace);
			getProcessor().processChildNodes(node, this);
		} catch (EvalError e) {
			this.getReporter().addEntry(Level.FATAL, "Error '{}' for line number: {} : {}.  {}", 
					new Object[] { e.getClass().getName(), node.getLineNumber(), node.jjtGetParent(), e.getMessage() }).setCause(this);
			return this;
		} finally {
			this.callstack.swap(enclosingNameSpace);
		}			
		return this;
	}
}
