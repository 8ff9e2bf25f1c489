package bsh;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Encapsulate NS object options
 *
 */
public class LintNameSpace {

	private NameSpace ns = null;
	
	final static Logger log = LogManager.getLogger(LintNameSpace.class);
	
	/**
	 * Every method reads ns, so a null namespace is rejected here.
	 */
	public LintNameSpace(NameSpace ns) throws LintException {
		if(ns == null) {
			throw new LintException("LintNameSpace constructor passed a null namespace");
		}
		this.ns = ns;
	}
	
	public NameSpace getNameSpace() {
		return this.ns;
	}
	
	public boolean hasParent() {
		return ns.getParent() != null;
	}
	
	public LintNameSpace getParent() throws LintException {
		if(!hasParent()) {
			return null;
		}
		// Wraps a new instance on each call; repeated calls give distinct wrappers over the same
		// parent.
		return new LintNameSpace(ns.getParent());
	}
	
	public Class<?> getClass(String name) throws UtilEvalError {
		return ns.getClass(name);
	}
	
	@SuppressWarnings("unchecked")
	public Map<String,String> getImportedClasses() {
		return (Map<String, String>) accessField("importedClasses");
	}
	
	public List getImportedPackages() {
		return (List) accessField("importedPackages");
	}
	
	@SuppressWarnings("unchecked")
	public  List<Class<?>> getImportedStatic() {
		// Assumes the field holds a Vector; another List type would fail the cast.
		return (Vector<Class<?>>) accessField("importedStatic");
	}
	
	public Class<?> getClassStatic() {
		return (Class<?>) accessField("classInstance");
	}
	
	public String[] getVariableNames() {
		return ns.getVariableNames();
	}
	
	public List<String> getMethodNames() {
		List<String> ms = new ArrayList<String>();
		// Always returns a list, which is empty when there are no method names.
		if(this.ns != null && this.ns.getMethodNames() != null) {
			for(String m : this.ns.getMethodNames() )
				ms.add(m);
		}
		return ms;
	}
	
	public BshMethod[] getMethods() {
		return this.ns.getMethods();
	}
	
	public BshMethod getMethod(String name, Class<?>[] classes, boolean declaredOnly) throws UtilEvalError {
		log.debug("Get Method {} with params {}, declared Only: {}", name, LintUtil.reportArgClasses(classes), declaredOnly);
		return ns.getMethod(name, classes, declaredOnly);
	}

	/**
	 * gather the declared variables of this namespace, keyed by name
	 * @return the variables by name
	 */
	public Map<String, Variable> getVariables() {
		// Pairs names and variables by index, so both arrays must have the same length and order.
		String[] names = ns.getVariableNames();
		Variable[] variables = ns.getDeclaredVariables();
		Map<String, Variable> vars = new HashMap<String, Variable>();
		for(int i=0; i<names.length; i++ ) {
			log.trace("Variable name: {}", names[i]);
			vars.put(names[i], variables[i]);
		}
		return vars;
	}
	
	/**
	 * retrieve a declared variable of this namespace by name
	 * 
	 * @param name - the variable name
	 * @return the variable, or null if not declared here
	 */
	public Variable getVariable(String name) {
		log.trace("Looking for {}", name);
		Map<String, Variable> vars = getVariables();
		if(vars == null) {
			return null;
		}
		Variable v = vars.get(name);
		log.trace("Returning {}", v);
		return v;
	}
	
	/**
	 * retrieve a variable by name, optionally searching parent namespaces
	 * 
	 * @param name - the variable name
	 * @param recursive - whether parent namespaces are searched
	 * @return the variable, or null if not found
	 */
	public Variable getVariable(String name, boolean recursive) throws LintException {
		try {
			// recursive controls whether parent namespaces are searched; bsh lookup errors are
			// rethrown as LintException.
			return ns.getVariableImpl(name, recursive);
		} catch (UtilEvalError e) {
			throw new LintException(e.getMessage(), e);
		}
	}
	
	/**
	 * Utility method to get a field access to a NS field
	 * 
	 * @param name - the field name to retrieve
	 * @return - the requested field
	 */
	private Object accessField(String name) {
		Object returnValue = null;
		try {
			// The fields are declared on NameSpace, so subclasses such as BlockNameSpace are read
			// through it.
			Field field = NameSpace.class.getDeclaredField(name);
			// Needed to read the namespace's non-public fields.
			field.setAccessible(true);
			returnValue = field.get(ns);
		} catch (NoSuchFieldException e) {
			return null;
		} catch (IllegalArgumentException |
		           IllegalAccessException e) {
			// An access failure is logged and the method returns null, the same result as a
			// missing field.
			log.error("Error when accessing NS field: " + e.getMessage(), e);
		}
		return returnValue;
	}

}
