/*
 * Resolves the type of a bare or dotted name. For a compound name, the first part is looked up as
 * a variable in the processor's top lint namespace, and each later part is resolved against the
 * previous part's type. If that leaves no type, the first part (or the whole simple name) is
 * looked up as a variable, with LintUtil.getType as the fallback. A LintException or a type that
 * is still null is reported as a missing-variable entry.
 */
package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Whenever an isolated variable is referenced by itself, it is 
 * encompassed in this node.
 */
public class LintBSHAmbiguousName extends AbstractLintBSH<BSHAmbiguousName> {
	private static final Logger log = LogManager.getLogger(LintBSHAmbiguousName.class);

	/**
	 * Constructor.
	 * @param node NA
	 * @param processor NA
	 * @throws LintException NA
	 */
	public LintBSHAmbiguousName(BSHAmbiguousName node, Lint<?> parent, LintProcessor processor) throws LintException {
		super(node, parent, processor);
	}

	
	@Override
	public Lint<BSHAmbiguousName> process() throws LintException {
		log.debug("Ambiguous name check: {}", node.getText());
		LintUtil.logNode(log, Level.DEBUG, node, true);
		Name name = node.getName(interpreter.getNameSpace());
		String varName;
		try {
			varName = name.value;
			if (Name.isCompound(name.value)) {
				String[] names = name.value.split("\\.");
				log.debug("Name '{}' has '{}' parts", name.value, names.length);

				// For "a.b.c" the prefix of one part is "a". It is used by the variable lookup
				// below if walking the chain yields no type.
				varName = Name.prefix(varName, 1);

				Class<?> foundType = null;
				Variable var = null;
				for(String n : names) {
					if ( var == null ) {
						log.debug("Getting variable {}", n);
						var = processor.getTopLintNameSpace().getVariable(n, true);
						if ( var == null ) {
							// When the first part is not a variable, the walk stops with foundType
							// null, so the fallback lookup below runs.
							break;
						}
						foundType = var.type;
					} else {
						// Each later part is resolved against the type found so far. For "a.b",
						// "b" is looked up on the type of variable a.
						foundType = LintUtil.getType(n, foundType);
					}
					log.debug("Part {} found type {}", n, foundType);
				}
				type = foundType;
			} 
			// This branch is also taken for simple names, where varName is still the whole name.
			if ( type == null ) {
				log.debug("Get NAME value: '{}', variable name: {}", name.value, varName);
				Variable var = processor.getTopLintNameSpace().getVariable(varName, true);
				if ( var == null ) {
					log.debug("Variable not found in namespace");
					type = LintUtil.getType(name, processor);
				} else {
					type = var.getType();
				}
			}
		} catch (LintException e) {
			// The exception is reported and the method returns at once, so the second "could not
			// find" entry below is not added as well.
			this.getReporter().addEntry(log, LintValidator.ERROR_LEVEL_MISSING_VARIABLE, new LintSimpleNode(node), e).setCause(this);
			return this;
		}
		log.debug("Found type {} for variable name: {}", getType(), name);
		if ( type == null ) {
			this.getReporter().addEntry(log, LintValidator.ERROR_LEVEL_MISSING_VARIABLE, new LintSimpleNode(node),
						"Could not find variable name '{}'", node.getText()).setCause(this);
		}		
		return this;
	}
}
