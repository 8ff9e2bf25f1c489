/*
 * Holds validation settings that Gson reads once from the ValidationConfig.json classpath resource
 * and that a static instance shares. getInstance parses the file on its first call and returns the
 * same object to every later caller, so changes made through the setters are seen everywhere. Gson
 * fills the private fields by matching JSON keys to field names, so renaming a field changes the
 * JSON the class expects. The rule type maps pair a type name with a TypeDefinition holding
 * variables and an exclusion flag. The lists hold fragments and method calls to flag, and messages
 * maps keys to display text.
 */
package branobex.saas.tools.validator;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Config
{

	/**
	 * Per-type settings: variable names mapped to their type names, and whether the type is
	 * excluded.
	 */
	public static class TypeDefinition
	{
		private Map<String, String> variables;

		/**
		 * Stays false unless the JSON sets it, because Gson runs the default constructor and its
		 * field initializers.
		 */
		private boolean exclude = false;

		public boolean isExclude()
		{
			return exclude;
		}

		public void setExclude(boolean exclude)
		{
			this.exclude = exclude;
		}

		public Map<String, String> getVariables()
		{
			// Created on first read so callers can add to it even when the JSON omitted the key.
			if (variables == null)
			{
				variables = new HashMap<String, String>();
			}

			return variables;
		}

		public void setVariables(Map<String, String> initVars)
		{
			variables = initVars;
		}

		public void addVariable(String name, String type)
		{
			variables.put(name, type);
		}
	}

	/*
	 * Fields
	 */
	private Map<String, TypeDefinition>	cloudRuleTypes;
	private Map<String, TypeDefinition>	connectorRuleTypes;
	private List<String>				scriptingRuleTypes;
	private List<String>				disallowedFragments;
	private List<String>				warnFragments;
	private List<String>				errorMethodCalls;
	private List<String>				warnMethodCalls;
	private Map<String, String>			messages;
	private List<String>				objectCastSuggestions;

	private static Config config;

	/*
	 * End Fields
	 */

	/*
	 * Getters and Setters
	 */

	public List<String> getObjectCastSuggestions()
	{
		return objectCastSuggestions;
	}

	public void setObjectCastSuggestions(List<String> objectCastSuggestions)
	{
		this.objectCastSuggestions = objectCastSuggestions;
	}


	public Map<String, TypeDefinition> getCloudRuleTypes()
	{
		// Here and in the lazy getters below, a missing JSON key reads as an empty collection
		// rather than null.
		if (cloudRuleTypes == null)
		{
			cloudRuleTypes = new HashMap<String, TypeDefinition>();
		}

		return cloudRuleTypes;
	}

	public Map<String, TypeDefinition> getConnectorRuleTypes()
	{
		if (connectorRuleTypes == null)
		{
			connectorRuleTypes = new HashMap<String, TypeDefinition>();
		}

		return connectorRuleTypes;
	}

	public List<String> getScriptingRuleTypes()
	{
		if (scriptingRuleTypes == null)
		{
			scriptingRuleTypes = new ArrayList<String>();
		}

		return scriptingRuleTypes;
	}

	public List<String> getErrorMethodCalls()
	{
		if (errorMethodCalls == null)
		{
			errorMethodCalls = new ArrayList<String>();
		}

		return errorMethodCalls;
	}

	public List<String> getWarnMethodCalls()
	{
		if (warnMethodCalls == null)
		{
			warnMethodCalls = new ArrayList<String>();
		}

		return warnMethodCalls;
	}

	public void setCloudRuleTypes(Map<String, TypeDefinition> cloudRuleTypes)
	{
		this.cloudRuleTypes = cloudRuleTypes;
	}

	public void setConnectorRuleTypes(Map<String, TypeDefinition> connectorRuleTypes)
	{
		this.connectorRuleTypes = connectorRuleTypes;
	}

	public void setScriptingRuleTypes(List<String> scriptingRuleTypes)
	{
		this.scriptingRuleTypes = scriptingRuleTypes;
	}

	/**
	 * This getter and the other plain getters have no lazy default and return null when the JSON
	 * lacks the key.
	 */
	public List<String> getDisallowedFragments()
	{
		return disallowedFragments;
	}

	public void setDisallowedFragments(List<String> disallowedFragments)
	{
		this.disallowedFragments = disallowedFragments;
	}


	public List<String> getWarnFragments()
	{
		return warnFragments;
	}

	public void setWarnFragments(List<String> warnFragments)
	{
		this.warnFragments = warnFragments;
	}

	public void setErrorMethodCalls(List<String> errorMethodCalls)
	{
		this.errorMethodCalls = errorMethodCalls;
	}

	public void setWarnMethodCalls(List<String> warnMethodCalls)
	{
		this.warnMethodCalls = warnMethodCalls;
	}

	/* End Getters and Setters */

	/*
	 * Messages and Formatting
	 */

	public static final String LINE_SEPERATOR = "_".repeat(80);

	/**
	 * Keys looked up in the messages map through getMessage.
	 */
	public static final String	MSG_KEY_MISSING_VARIABLE	= "missingVariable";
	public static final String	MSG_KEY_MISSING_JAR			= "importMissingJar";
	public static final String	MSG_KEY_LINT_THIS			= "cannotLintThis";
	
	Map<String, String> getMessages()
	{
		return this.messages;
	}
	
	void setMessages(Map<String, String> messages)
	{
		this.messages = messages;
	}
	
	/**
	 * Returns the text stored under the key, or null when the map has no such key.
	 */
	public String getMessage(String key)
	{
		return this.messages.get(key);
	}
	/*
	 * End Messages and Formatting
	 */

	public final static Config getInstance()
	{
		// The file is parsed only while no instance exists; later calls return the cached object
		// without rereading it.
		if (config == null)
		{
			// read config
			Gson gson = new Gson();

			// The resource is resolved through the class loader, so the name is relative to the
			// classpath root, not the working directory.
			InputStream is = Config.class.getClassLoader().getResourceAsStream("ValidationConfig.json");

			Reader reader = new InputStreamReader(is);

			config = gson.fromJson(reader, Config.class);
		}

		return config;
	}

}
