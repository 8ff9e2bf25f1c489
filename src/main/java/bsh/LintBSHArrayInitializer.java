/*
 * Lints an array initializer. The expected element type is the component type of the nearest typed
 * ancestor. Each cell is processed with this linter as parent, and its type is checked against
 * that element type. During the loop this.type holds the component type, and afterwards it is set
 * back to the ancestor's array type.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Linter to handle array initialization statements.
 *
 */
@SuppressWarnings("restriction")
public class LintBSHArrayInitializer extends AbstractLintBSH<BSHArrayInitializer> {
	
	private static final Logger log = LogManager.getLogger(LintBSHArrayInitializer.class);

	/**
	 * Constructor.
	 * @param node
	 * @param processor 
	 * @throws LintException 
	 */
	public LintBSHArrayInitializer(BSHArrayInitializer node, Lint<?> parent, LintProcessor processor) throws LintException {
		super(node, parent, processor);
	}
	
	@Override
	public LintBSHArrayInitializer process() throws LintException {
		int numInitializers = this.node.jjtGetNumChildren();
		SimpleNode parent = (SimpleNode) this.node.jjtGetParent();
		LintUtil.logLinter(log, Level.TRACE, this);
		Class<?> parentClass = this.getParent() != null ? this.getParent().getType(true) : null;
		// Parent type String[][] gives check String[]. A non-array or null ancestor type gives
		// null, which turns off the assignability check below.
		Class<?> check = parentClass != null ? parentClass.getComponentType() : null;
		// This is set before the cells are processed so that a nested initializer, searching up
		// through getType(true), sees one dimension less. For String[][], an inner row expects
		// String.
		this.type = check;
		log.debug("Parent: {}, check class: {}", parent, check);
		for (int i = 0; i < numInitializers; i++) {
			SimpleNode node = (SimpleNode) getNode().jjtGetChild(i);
			Lint<?> l = processor.processNode(node, this);
			log.debug("Node in Array cell {} Text:'{}' of type {} has type {}", i, node.getText(), node.getClass().getSimpleName(), l.getType());
			Class<?> c = l.getType();
			if ( c == null ) {
				getReporter().addEntry(log, LintValidator.ERROR_LEVEL_FORMAL_PARAMETER, new LintSimpleNode(node),
						"Parameter type was not found, object was not defined.")
						.setCause(this);
			}
			else {
				// A cell typed as Primitive is evaluated by the interpreter and unwrapped to get
				// its boxed class; "1", for example, becomes Integer. If LintUtil.unwrap disagrees
				// with that class, a LintException leaves process. An EvalError is ignored, and c
				// stays Primitive.class.
				if ( c.equals(Primitive.class) ) {
					log.debug("Need to unwrap " + l.getNode().getText());
					try {
						Class<?> same = LintUtil.unwrap(c, l.getNode());
						Object o = processor.getInterpreter().eval("return " + l.getNode().getText() + ";");
						o = Primitive.unwrap(o);
						c = o.getClass();
						if (!c.equals(same))
							throw new LintException("My unwrap is not as good as BSH: " + c + " != " + same);
					} catch ( EvalError e ) {
					}
				}

				
				// Cells with a null type were already reported above, so only resolved types reach
				// this check.
				if (check != null && !LintUtil.isAssignable(check, c)) {
					getReporter().addEntry(log, LintValidator.ERROR_LEVEL_FORMAL_PARAMETER, new LintSimpleNode(node),
						"Parameter type expecting {} but got {}", check, c)
						.setCause(this);
				}
			}
		}
		// After the cells, the type is restored to the parent type.
		this.type = parentClass;
		return this;
	}

}
