package bsh;

import java.util.List;

/**
 * A common interface to be implemented by all new BSH tree walking objects.
 */
public interface Lint<T extends SimpleNode> {
	
	/**
	 * Walks this element's node and returns the element, whose derived type is then read through
	 * getType.
	 */
	public Lint<T> process() throws LintException;

	public SimpleNode getNode();
	
	public LintProcessor getProcessor();

	public Class<?> getType();
	
	public Class<?> getType(boolean search);

	public void setType(Class<?> clazz);

	public void setParent(Lint<?> parent);
	
	public Lint<?> getParent();

	public List<Class<?>> getTypeTree();
}
