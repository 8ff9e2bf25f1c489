package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * for (i : iter_list )
 * for (var i : iter_list)
 * 
 * An enhanced "for" statement.  When the loop variable is typed, it is declared
 * in the body namespace before the body statement is processed.
 */
public class LintBSHEnhancedForStatement extends AbstractLintBSH<BSHEnhancedForStatement> {
	private static final Logger log = LogManager.getLogger(LintBSHEnhancedForStatement.class);

	/**
	 * Constructor.
	 * @param node NA
	 * @param processor NA
	 * @throws LintException NA
	 */
	public LintBSHEnhancedForStatement(BSHEnhancedForStatement node, Lint<?> parent, LintProcessor processor) throws LintException {
		super(node, parent, processor);
	}
	
	@Override
	public LintBSHEnhancedForStatement process() throws LintException {
		log.debug("Processing enhanced for statement");
		if (node == null) {
			return this;
		}
		
		// The body namespace is pushed before the loop variable is declared, so the variable is
		// scoped to the loop. The finally restores the enclosing namespace on every return.
		NameSpace enclosingNameSpace = callstack.top();
		try {
			BlockNameSpace bodyNameSpace = new BlockNameSpace(enclosingNameSpace);
			bodyNameSpace.setParent(enclosingNameSpace);
			callstack.swap(bodyNameSpace);
			
			LintUtil.logNode(log, Level.TRACE, node, true);
			
	        if (node.jjtGetNumChildren() == 0) return this;
	        SimpleNode firstNode  = (SimpleNode)node.jjtGetChild(0);
	        int nodeCount = node.jjtGetNumChildren();
	        
	        Node expression = null;
	        Node statement  = null;
	        Class<?> elementType = null;

	        // The typed form has children type, iterable and optional body. The untyped form has
	        // iterable and optional body.
	        if ( firstNode instanceof BSHType ) {
	        	LintBSHType bshType = new LintBSHType((BSHType)firstNode, this, processor).process();
	    		elementType = bshType.getType();
				expression  = node.jjtGetChild(1);
	  	  		if(nodeCount > 2) statement  = node.jjtGetChild(2);
	      	}
	      	else
	      	{
	    		expression  = firstNode;
	        	if(nodeCount > 1) statement  = node.jjtGetChild(1);
	      	}
	        
			// Only the typed form declares the loop variable. If declaring it fails, the failure
			// is reported and the body is still processed.
			if ( expression instanceof BSHPrimaryExpression && elementType != null ) {
				String varName = node.varName;
				log.debug("EFS: Adding variable " + varName + "(" + elementType +")");
				try {
					processor.addVariable(varName, elementType, null);
				} catch (LintException e) {
					reporter.addEntry(Level.ERROR, new LintSimpleNode(node), e).setCause(this);
				}
			}

			
			// Only the body is linted here; the iterable expression is not processed.
			processor.processNode((SimpleNode)statement, this);
						
		} catch ( EvalError e ) {
			// An EvalError is reported; its stack trace is logged only when debug logging is enabled.
			reporter.addEntry(Level.ERROR, new LintSimpleNode(node), e).setCause(this);
			if (log.isDebugEnabled()) {
				log.error(e.getMessage(), e);
			}
			return this;
		} finally {
			callstack.swap(enclosingNameSpace);
		}
		return this;
	}

	public Object getValue() {
		return null;
	}

	/**
	 * Always null, so getType(true) on this element resolves to the nearest typed ancestor.
	 */
	@Override
	public Class<?> getType() {
		return null;
	}
}
