package bsh;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import branobex.saas.tools.validator.Reporter;

/**
 * Default implementation of the Lint interface.
 *
 * @param <T> The SimpleNode subclass.
 */
public abstract class AbstractLintBSH<T extends SimpleNode> implements Lint<T> {
	
	/** A reference to the BSH node being linted */
	final T node;
	
	/** A reference to the processor being used to do the linting */
	final LintProcessor processor;
	
	/**
	 * Set once from the processor in the constructor and final, so they cannot be reassigned
	 * afterwards.
	 */
	final Interpreter interpreter;
	final CallStack callstack;

	final Reporter reporter;
	
	/** A reference to the parent object being linted */
	private Lint<?> parent = null;
	
	/** The type of the BSH element, determined after processing */
	Class<?> type = null;
	
	static final Logger log = LogManager.getLogger(AbstractLintBSH.class);
	/**
	 * Constructor.
	 * @param node
	 * @param parent 
	 * @param processor 
	 * @throws LintException 
	 */
	public AbstractLintBSH(final T node, final Lint<?> parent, final LintProcessor processor) throws LintException {
		this.node = node;
		this.processor = processor;
		this.interpreter = processor.getInterpreter();
		this.callstack = processor.getCallStack();
		this.reporter = processor.getReporter();
		this.parent = parent;
	}
	
	/**
	 * Returns the parent object being linted.  Null possible.
	 * @return parent
	 */
	@Override
	public Lint<?> getParent() {
		return parent;
	}
	
	/**
	 * Return the BSH simple node instance for this Lint element.
	 * @return node
	 */
	@Override
	public T getNode() {
		return node;
	}
	
	/**
	 * Return the processor for this Lint element.
	 * @return processor
	 */
	@Override
	public LintProcessor getProcessor() {
		return this.processor;
	}
	
	/**
	 * Return the type of this Lint element.  
	 * Null potential.
	 * @return type
	 */
	@Override
	public Class<?> getType() {
		return type;
	}
	
	/**
	 * Return the type of this Lint element.  
	 * A true second parameter will attempt to search up the hierarchy.
	 * Null potential.
	 * @param search 
	 * @return type
	 */
	@Override
	public Class<?> getType(final boolean search) {
		// Without search this is the element's own type. With search, the element's own type wins
		// if set; otherwise the nearest ancestor with a non-null type supplies it. The result is
		// null when no element in the chain has a type.
		if ( !search ) {
			return getType();
		}
		Class<?> searchType = type;
		if ( searchType == null ) {
			Lint<?> parent = getParent();
			// Stops at the first ancestor that has a type, so a closer ancestor shadows any
			// farther one.
			while (parent != null && searchType == null) {
				log.debug("Searching for type in parent: {}", parent);
				searchType = parent.getType();
				parent = parent.getParent();
			}
		}
		log.debug("Found type {}", searchType);
		return searchType;
	}
	
	/**
	 * Returns the type tree for the Lint instance.
	 * This includes all the types up the generational tree.
	 * Empty possible.
	 * @return the types of this element and its ancestors
	 */
	@Override
	public List<Class<?>> getTypeTree() {
		// Ordered nearest first, starting with this element. Null types are skipped, so the list
		// can be shorter than the ancestor chain, or empty.
		final List<Class<?>> typeTree = new ArrayList<>();
		if (type != null) {
			typeTree.add(type);
		}
		Lint<?> parent = getParent();
		while(parent != null) {
			// Reads each ancestor's own type without searching, so no type appears twice because
			// of a search.
			if (parent.getType() != null) {
				typeTree.add(parent.getType());
			}
			parent = parent.getParent();
		}
		return typeTree;
	}
	
	
	public Reporter getReporter() {
		return reporter;
	}
	
	/**
	 * Set the type of the lint element.
	 * Available for additional processors to manipulate if needed.
	 * @param clazz
	 */
	@Override
	public void setType(final Class<?> clazz) {
		this.type = clazz;
	}
	
	/**
	 * Set the parent of the lint element.
	 * Available for additional processors to manipulate if needed.
	 * @param parent
	 */
	@Override
	public void setParent(final Lint<?> parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		return this.hashCode()
				+ "@" 
				+ this.getClass().getSimpleName()
				+ "|Type: " + this.type
				+ "|Text: " + this.node.getText();
	}
}
