/*
 * Lints a while or do loop by processing the node's children inside a fresh block namespace whose
 * parent is the namespace on top of the call stack, then putting that enclosing namespace back.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LintBSHWhileStatement extends AbstractLintBSH<BSHWhileStatement> {
	
	final static Logger log = LogManager.getLogger(LintBSHWhileStatement.class);

	public LintBSHWhileStatement(BSHWhileStatement node, Lint<?> parent, LintProcessor processor) throws LintException {
		super(node, parent, processor);
	}
	
	@Override
	public LintBSHWhileStatement process() throws LintException {
		LintUtil.logNode(log, Level.TRACE, node, true); 
		
		Node primaryExpression = null, block = null;
		// A while statement has the condition first, with an optional body after it; a do
		// statement has the body first and the condition second.
		if(!node.isDoStatement) {
			primaryExpression = node.children[0];
			if(node.jjtGetNumChildren() > 1) {
				block = node.children[1];
			}
		} else {
			primaryExpression = node.children[1];
			block = node.children[0];
		}
		
		// The enclosing namespace is kept here because swap replaces the top frame rather than
		// pushing a new one, so it must be swapped back by hand.
		NameSpace enclosingNameSpace = this.callstack.top();
		
		try {
			BlockNameSpace bodyNameSpace = new BlockNameSpace(enclosingNameSpace);
			bodyNameSpace.setParent(enclosingNameSpace);
			this.callstack.swap(bodyNameSpace);
			this.processor.processChildNodes(node, this);
		} catch(EvalError e ) {
			// An evaluation error is recorded against this node and ends the loop's processing
			// instead of being rethrown.
			this.getReporter().addEntry(Level.ERROR,  new LintSimpleNode(node), e).setCause(this);
			return this;
		} finally {
			// This runs on success and on EvalError alike, so later siblings are linted in the
			// enclosing scope rather than the loop body's.
			this.callstack.swap(enclosingNameSpace);
		}
		
		return this;
	}

}
