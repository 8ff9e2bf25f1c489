/*
 * Configures a LintProcessor for one rule. The File overload loads the Rule through RuleService;
 * if that fails it logs the error and returns the processor unchanged. Otherwise it delegates to
 * the Rule overload, which sets two fixed init variables, registers three validators, and then
 * copies the variables that Config defines for the rule's type. Cloud rule types and connector
 * rule types are looked up in separate maps. An unknown type or a null variable map leaves only
 * the fixed variables.
 */
package bsh;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import branobex.saas.tools.validator.Config;
import branobex.saas.tools.validator.RuleService;
import branobex.saas.tools.validator.Util;
import branobex.saas.tools.validator.object.Rule;

public class IDNLintProcessor {
	
	static final Logger LOG = LogManager.getLogger(IDNLintProcessor.class);

	
	public static final LintProcessor initProcessor(LintProcessor lp, File file) {
		Rule rule;
		try {
			rule = RuleService.getRule(file);
		} catch (IOException | URISyntaxException e) {
			LOG.error(e.getMessage(), e);
			// On a load failure the caller gets a processor with no variables or validators added,
			// not an exception.
			return lp;
		} 
		return initProcessor(lp, rule);
	}
	
	public static final LintProcessor initProcessor(LintProcessor lp, Rule rule) {
		// Add the variables
		lp
			.setInitVariable("context", "branobex.api.BranoBexContext")
			.setInitVariable("log", "org.apache.commons.logging.Log");
		
		// setup the validators
		addValidators(lp);
		
		addDefaultVariables(lp, rule);
		return lp;
	}
	
	public static final void addDefaultVariables(LintProcessor lp, Rule rule) {
		String type = rule.getType();
		// A null or empty type falls back to the generic rule type, so the lookup below always
		// uses a non-empty key.
		if (type == null || type.length() == 0)	type = Rule.RULE_TYPE_GENERIC;
		Config config = Config.getInstance();
		Map<String,String> vars = null;
		if ( Util.isCloudRule(type) ) {
			Config.TypeDefinition def = config.getCloudRuleTypes().get(type);
			// If the type has no definition in the chosen map, the method stops and adds no
			// type-specific variables.
			if ( def == null ) return;
			vars = def.getVariables();
		} else {
			Config.TypeDefinition def = config.getConnectorRuleTypes().get(type);
			if ( def == null ) return;
			vars = def.getVariables();
		}
		
		if (vars == null) return;
		// Each entry of the type's map becomes an init variable, set after the two fixed ones.
		for (String key : vars.keySet()) {
			lp.setInitVariable(key, vars.get(key));
		}
	}
	
	
	/**
	 * Add the concrete validators to the processor.
	 *  
	 * @param lp
	 */
	public static void addValidators(LintProcessor lp) {
		lp.addValidators(
				new LintValidatorWhileStatement(),
				new LintValidatorMethodInvocation(),
				new LintValidatorForStatement()
			);
	}
}
