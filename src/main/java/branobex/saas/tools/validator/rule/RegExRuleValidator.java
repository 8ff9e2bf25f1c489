package branobex.saas.tools.validator.rule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import branobex.saas.tools.validator.Config;
import branobex.saas.tools.validator.Reporter;
import branobex.saas.tools.validator.RuleService;
import branobex.saas.tools.validator.Util;
import branobex.saas.tools.validator.object.Attributes;
import branobex.saas.tools.validator.object.Entry;
import branobex.saas.tools.validator.object.Map;
import branobex.saas.tools.validator.object.Rule;

/**
 * provides regular expression rule validation functions 
 */
public class RegExRuleValidator {

	private static final Logger LOG = LogManager.getLogger(RegExRuleValidator.class);

	private Reporter reporter;
	private File file;
	
	private Config config;
	
	private static final String[] SPECIAL_XML_ENCODED_CHARCTERS = {"&#60;","&lt;","&#62;","&gt;","&#38;","&amp;","&#39;","&#34;"};

	/**
	 * XML objects handled in this class
	 */
	public enum Tag{
		RULE,CDATA,XML_VERSION,XML_DOCTYPE,SOURCE
	}

	/**
	 * class for holding name/type pairs from the input file 
	 */
	private class RuleNameAndType {
		private boolean _invalid = false;
		private String _name = null;
		private String _type = null;

		public boolean isGeneric() {
			String t = getType();
			// Case-insensitive match on "generic"; a missing or empty type is never Generic.
			return (!hasType()) ? false : t.toLowerCase().equals(Rule.RULE_TYPE_GENERIC.toLowerCase());
		}
		
		public boolean hasType() {
			String t = getType();
			return t != null && t.length() > 0;
		}

		public String getType() {
			return _type;
		}

		public boolean isInvalid() {
			return _invalid;
		}

		public void invalid() {
			this._invalid = true;
		}

		public void valid() {
			this._invalid = false;
		}

		public String getName() {
			return _name;
		}

		public void setName(final String name) {
			// Stored trimmed; a null argument throws NullPointerException.
			this._name = name.trim();
		}

		public void setType(final String type) {
			this._type = type.trim();
		}
		
		@Override
		public String toString() {
			return String.format("Name: '%s', type: '%s', invalid flag: %b", _name,_type,_invalid);
		}
	}

	/**
	 * standard constructor
	 * 
	 * @param file the rule file to validate
	 * @param reporter receives the validation entries
	 */
	public RegExRuleValidator(final File file, final Reporter reporter) {
		super();
		this.file = file;
		this.reporter = reporter;
		
		// Fragment lists and scripting rule types come from the shared Config instance.
		this.config = Config.getInstance();
	}

	/**
	 * validate file 
	 * @throws IOException
	 */
	public void validateRule() throws IOException {
		try {
			// first get the ruleContent as a Rule object
			final Rule rule = RuleService.getRule(file);

			// Filename parsing comes first because both rule checks compare against its result.
			final RuleNameAndType ruleFilename = validateFilename(file,rule.getName());
			
			// validate match between filename type/name and the Rule tag
			validateRule(rule,ruleFilename);

			validateRuleType(rule,ruleFilename);

			// includes checking to ensure all tags are opened, closed, and required tags are present
			validateBasicXmlFileStructure(file);

			// Both follow-up checks need the source, so they run only when validateSource found
			// one.
			final boolean vs = validateSource(rule);
			if(vs) {
				validateJavaBasicLint(rule);
			}
			if (vs) {
				validateForNonUtf8(rule);
			}
			
			} catch (IOException | URISyntaxException e) {
				// URISyntaxException from loading is wrapped so callers only handle IOException,
				// with the original kept as the cause.
				throw new IOException("Could not validate file " + file + ": " + e.getMessage(),e);
			}
		}

	private boolean validateForNonUtf8(final Rule rule) {
		boolean success = true;
		// A character UTF-8 cannot encode, such as a lone surrogate, makes encode throw.
		final CharsetEncoder encoder = Charset.forName("UTF8").newEncoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		
		final String[] lines = rule.getSourceLines();
		for (int i=0; i<lines.length; i++) {
			final String line = lines[i];
			for (final int codePoint : line.codePoints().toArray()) {
				final String currentChar = new String(Character.toChars(codePoint));
				try {
					encoder.encode(CharBuffer.wrap(currentChar));
				}
				catch(final Exception e)
				{
					reporter.addEntry(Level.WARN, i+1, "Non UTF-8 string found. Found usage of non UTF-8 character {} possible parse error upon import to IdentityNow: {}", currentChar, line).setCause(RegExRuleValidator.class);
				}
			}
		}
		return success;
	}
	
	private boolean validateJavaBasicLint(final Rule rule) {
		boolean success = true;
		final String ruleObject = rule.getSource();
 
		for(final String specialXmlChar : SPECIAL_XML_ENCODED_CHARCTERS) {
			if (ruleObject.contains(specialXmlChar)) {
					reporter.addEntry(Level.ERROR, "Use of '{}' Found XML-encoded usage of the ampersand; possible parse error",specialXmlChar).setCause(RegExRuleValidator.class);
					success = false;
			}
		}
		return success;
	}
	
	/**
	 * given a rule, validate source and issue logging 
	 * @param rule the rule to inspect
	 * @return false if the rule has no source
	 */
	private boolean validateSource(final Rule rule) {
		boolean success = true;
		final String source = rule.getSource();
		// A null source is the only case that returns false, and it makes validateRule skip the
		// lint and UTF-8 steps. Fragment findings are reported but leave the result true.
		if (source == null) return false;

		final List<String> disallowedFragments = config.getDisallowedFragments();
		for (final String fragment : disallowedFragments) {
			if (source.contains(fragment)) {
				if (fragment.equals(".class")) {
					// Quoted, so only a literal ".class" matches; each match is checked separately.
					final Pattern p = Pattern.compile(Pattern.quote(fragment));
					final Matcher m = p.matcher(source);
					while(m.find()) {
						final int endNum = m.end();
						// Takes the text from the start of the match's line up to the match end.
						// With no earlier newline, lastIndexOf gives -1, so the start is 0. For
						// source "a\nx = Foo.class;" the match ends at 15 and yields "x =
						// Foo.class".
						final int startNum = source.lastIndexOf("\n",endNum) + 1;
						// Because foundString starts at the line start, an allowed name earlier on
						// the same line also accepts later matches on that line.
						final String foundString = source.substring(startNum, endNum).trim();
						
						// Only 'Identity.class', 'Link.class', 'Map.class', 'String.class' and
						// 'LDAPConnectorService.class' references are accepted; any other *.class is reported
						if(	!foundString.contains("Identity.class")
								&&
							!foundString.contains("Link.class")
								&&
								!foundString.contains("Map.class")
								&&
								!foundString.contains("String.class")
								&&
								!foundString.contains("LDAPConnectorService.class")
							) {
							// errorLoc is the first source line containing foundString, which can
							// be an earlier line than the match when the same text repeats.
							final int errorLoc = getCodeFragmentLocation(source, foundString, true);
							reporter.addEntry(Level.ERROR, errorLoc, "'{}' Only 'Identity.class', 'Link.class' and standard Java class objects are allowed", foundString).setCause(RegExRuleValidator.class);
						}
					}
					}
					
				else 
				{
 
				int startNum = 0;
				// For other fragments only the first occurrence is located and reported, once per
				// configured fragment. endNum stops one character before the newline that follows
				// it, or at the end of the source.
				int  endNum = source.indexOf("\n", source.indexOf(fragment)) - 1;
				// A fragment on a last line with no newline after it ends with the source.
				if (endNum < -1) {
					endNum = source.length();
				}
				if (endNum > -1) {
					startNum = source.lastIndexOf("\n",endNum) + 1;
				}

				final String badCode = source.substring(startNum, endNum).trim();
				final int errorLoc = getCodeFragmentLocation(source, badCode, true);

				String errorMessage = "";
				// Only "while(" has a tailored message; every other fragment gets the generic one.
				switch(fragment) {
				case("while("):
					errorMessage = "Unbounded 'do...while' and 'while' loops are disallowed due to infinite loop risks; use a 'for' loop with explicit exit conditions instead.";
					break;
				default:
					errorMessage = "Code fragment '" + fragment + "' is disallowed";
				}
				reporter.addEntry(Level.ERROR, errorLoc, errorMessage + ": " + badCode).setCause(RegExRuleValidator.class);
				}
			}
		}

		// handle 'warn' fragments exactly like disallowed fragments 
		// but warn differently, give case to the rule type (cloud vs connector)
		final List<String> warnFragments = config.getWarnFragments();
		for (final String fragment : warnFragments) {
			if (source.contains(fragment)) {

				int startNum = 0;
				int  endNum = source.indexOf("\n", source.indexOf(fragment)) - 1;
				// A fragment on a last line with no newline after it ends with the source.
				if (endNum < -1) {
					endNum = source.length();
				}
				if (endNum > -1) {
					startNum = source.lastIndexOf("\n",endNum) + 1;
				}

				final String badCode = source.substring(startNum, endNum).trim();
				final int errorLoc = getCodeFragmentLocation(source, badCode, true);

				// Warn fragments are still reported at ERROR level; only the wording differs
				// between cloud rules and connector-executed rules.
				if (Util.isCloudRule(rule)) {
					reporter.addEntry(Level.ERROR, errorLoc, "Code fragment '{}' might be better handled via the IDN Rule Util; consider re-writing: {}", fragment, badCode).setCause(RegExRuleValidator.class);
				} else {
					reporter.addEntry(Level.ERROR, errorLoc, "Code fragment '{}' is not allowed in connector-executed rules: {}", fragment, badCode).setCause(RegExRuleValidator.class);
				}
			}
		}
		
		return success;
	}

	/**
	 * scan through the file to make sure we have correctly opening/closing Rule, Source and CDATA tags
	 * @param file the rule file to read
	 */
	private void validateBasicXmlFileStructure(final File file) {

		boolean foundRuleOpeningTag = false;
		boolean foundRuleClosingTag = false;

		boolean foundSourceOpeningTag = false;
		boolean foundSourceClosingTag = false;

		boolean foundCdataOpeningTag = false;
		boolean foundCdataClosingTag = false;

		BufferedReader fileReader;
		try {
			fileReader = new BufferedReader(new FileReader(file));

			int lineCounter = 0;
			String line;
			while ((line = fileReader.readLine()) != null) {
				// Double quotes are turned into single quotes first, so either quoting style is
				// accepted. A blank first line skips this check and falls through to the tag scan
				// below.
				if (lineCounter == 0 && !line.trim().equals("")) { 
					if (!line.replace("\"", "'").equals("<?xml version='1.0' encoding='UTF-8'?>")) {
						reporter.addEntry(Level.ERROR, lineCounter+1,"Missing <?xml version='1.0' encoding='UTF-8'?> as first line of rule");
					}
				} else if (lineCounter == 1 && !line.trim().equals("")) {
					if (!line.replace("\"", "'").equals("<!DOCTYPE Rule PUBLIC 'branobex.dtd' 'branobex.dtd'>")) {
						reporter.addEntry(Level.ERROR, lineCounter+1, "Missing <!DOCTYPE Rule PUBLIC \"branobex.dtd\" \"branobex.dtd\"> as second line of rule").setCause(RegExRuleValidator.class);
					}
				} else {
					// other lines ...
					if ( !foundRuleOpeningTag && line.contains("<Rule")) {
						foundRuleOpeningTag = true;
					}
					if ( !foundRuleClosingTag && line.contains("</Rule>")) {
						foundRuleClosingTag = true;
					}
					if ( !foundSourceOpeningTag && line.contains("<Source>")) {
						foundSourceOpeningTag = true;
					}
					if ( !foundSourceClosingTag && line.contains("</Source>")) {
						foundSourceClosingTag = true;
					}
					if ( !foundCdataOpeningTag && line.contains("<![CDATA[")) {
						foundCdataOpeningTag = true;
					}
					if ( !foundCdataClosingTag && line.contains("]]>")) {
						foundCdataClosingTag = true;
					}
				}
				lineCounter++;
			}

			// close the file reader
			fileReader.close();

		} catch (Exception ex) {
			reporter.addEntry(Level.ERROR, "Unable to open rule '{}' for inspection: {} ", file, ex.getLocalizedMessage()).setCause(RegExRuleValidator.class);
			ex.printStackTrace();
		}

		// if we do not have both CDATA tags, we have a problem
		if(!foundCdataOpeningTag || !foundCdataClosingTag) {
			reporter.addEntry(Level.ERROR,"CDATA tags, Missing either or both of opening and closing CDATA tags; unable to serialize XML to continue validation").setCause(RegExRuleValidator.class);
		}

		if (!foundRuleOpeningTag || !foundRuleClosingTag) {
			reporter.addEntry(Level.ERROR,"Rule tags: Missing either or both of opening and closing Rule tags; unable to serialize XML to continue validation").setCause(RegExRuleValidator.class);
		}

		if (!foundSourceOpeningTag || !foundSourceClosingTag) {
				reporter.addEntry(Level.ERROR,"Source tags: Missing either or both of opening and closing Source tags; unable to serialize XML to continue validation").setCause(RegExRuleValidator.class);
		}
	}

	/**
	 * validate the file name
	 * @param file the rule file
	 * @param ruleName the name from the Rule tag
	 * @return the name and type parsed from the file name
	 */
	private RuleNameAndType validateFilename(final File file,String ruleName) {
		final String filename = file.getName();

		final RuleNameAndType rf = new RuleNameAndType();

		// Expected form is "Rule - <RuleType> - <RuleName>.xml". "Rule - Foo - My Rule.xml" splits
		// into "Rule", "Foo", "My Rule.xml", giving type "Foo" and name "My Rule".
		if( !filename.contains(" - ")) {
			// the filename seems to be invalid then
			reporter.addEntry(Level.ERROR,"Invalid file naming convention. Ensure filename matches syntax of 'Rule - <RuleType> - <RuleName>.xml'").setCause(RegExRuleValidator.class);
			// The whole file name becomes the name, and the empty type makes hasType() false.
			rf.setName(filename);
			rf.setType("");
			rf.invalid();
		} else {
			final String[] filenameParts = filename.split(" - ");
			if ( filenameParts.length < 3) {
				reporter.addEntry(Level.ERROR,"Invalid file naming convention. Ensure filename matches syntax of 'Rule - <RuleType> - <RuleName>.xml'").setCause(RegExRuleValidator.class);
				rf.setName(filename);
				rf.setType("");
				rf.invalid();
			} else if( filenameParts.length > 3) {
				// More than three parts means the rule name itself contains " - ". The result is
				// still marked invalid, so name and type matching against the Rule tag is skipped
				// later.
				for(int i=2; i<filenameParts.length; i++) {
					if (i==2) {
						ruleName = filenameParts[i];
					}else {
						ruleName += " - " + filenameParts[i];
					}
				}
				// replace removes every ".xml" in the name, not just the suffix.
				rf.setName(ruleName.trim().replace(".xml", ""));
				rf.setType(filenameParts[1]);
				rf.invalid();
			} else {
				// we have a split with exactly 3 parts
				rf.setType(filenameParts[1]);
				rf.setName(filenameParts[2].trim().replace(".xml", ""));
				rf.valid();
			}

			// The first part must be exactly "Rule" after trimming, whatever the number of parts.
			if ( !filenameParts[0].trim().equals("Rule") ) {
				reporter.addEntry(Level.ERROR,"Invalid file naming convention. Ensure filename matches syntax of 'Rule - <RuleType> - <RuleName>.xml'").setCause(RegExRuleValidator.class);
				rf.invalid();
			}
		}
		
		LOG.debug("Parsed rule filename: {}", rf);

		return rf;
	}

	/**
	 * validate rule given data from the filename
	 * @param rule the parsed rule
	 * @param ruleFilename name and type parsed from the file name
	 * @return true if no errors were found
	 */
	private boolean validateRule(final Rule rule, final RuleNameAndType ruleFilename) {
		boolean success = true;

		final String id = rule.getId();
		final String created = rule.getCreated();
		final String modified = rule.getModified();

		// test for existence
		final String embeddedRuleType = rule.getType();
		final String embeddedRuleName = rule.getName();

		LOG.debug("Rule filename: {}",ruleFilename);

		final String filenameRuleType = ruleFilename.getType();
		final String filenameRuleName = ruleFilename.getName();

		// The Rule tag is expected on line 3, after the XML declaration and DOCTYPE.
		final int ruleLine = 3; // fixed line number reported for Rule tag entries

		// id, created, and modified should not exist if we're trying to get code review approval
		if(id != null) {
			reporter.addEntry(Level.ERROR, ruleLine,  "<Rule> tag: Remove references to 'id' in the Rule tag" ).setCause(RegExRuleValidator.class);
			success = false;
		}
		if(created != null) {
			reporter.addEntry(Level.ERROR, ruleLine, "<Rule> tag: Remove references to 'created' in the Rule tag" ).setCause(RegExRuleValidator.class);
			success = false;
		}
		if(modified != null) {
			reporter.addEntry(Level.ERROR, ruleLine, "<Rule> tag: Remove references to 'modified' in the Rule tag" ).setCause(RegExRuleValidator.class);
			success = false;
		}

		if (embeddedRuleType == null) {
			reporter.addEntry(Level.ERROR, ruleLine, "<Rule> tag: Missing 'type' attribute in the Rule tag" ).setCause(RegExRuleValidator.class);
			success = false;
		} else if (embeddedRuleType.toLowerCase().equals("generic")) {
			reporter.addEntry(Level.ERROR, ruleLine, "<Rule> tag: The 'Generic' rule type is not allowed in the Rule tag; please remove the 'type' attribute in the tag." ).setCause(RegExRuleValidator.class);
			success = false;

		} else if (!ruleFilename.isInvalid()) {
			// only check that the filename and the rule contents match when the filename is valid;
			// a short web-service type in the filename stands for the tag's type ending in "Rule"
			if (!filenameRuleType.equals(embeddedRuleType) && !filenameRuleType.toLowerCase().equals(Rule.RULE_TYPE_GENERIC.toLowerCase())
					&& !isWebServiceShortType(filenameRuleType, embeddedRuleType)) {
				reporter.addEntry(Level.ERROR, ruleLine, "<Rule> tag: Rule type defined within the Rule tag does not match type defined in the file name" ).setCause(RegExRuleValidator.class);
				success = false;
			} else if (filenameRuleType.equals("WebServiceBeforeOperation") && !embeddedRuleType.equals("WebServiceBeforeOperationRule")) {
				reporter.addEntry(Level.ERROR, ruleLine, "<Rule> tag: Rule type defined within the Rule tag does not match type defined in the file name" ).setCause(RegExRuleValidator.class);
				success = false;
			} else if (filenameRuleType.equals("WebServiceAfterOperation") && !embeddedRuleType.equals("WebServiceAfterOperationRule")) {
				reporter.addEntry(Level.ERROR, ruleLine, "<Rule> tag: Rule type defined within the Rule tag does not match type defined in the file name" ).setCause(RegExRuleValidator.class);
				success = false;
			} else {
				// for scripting rule types, validate that the Rule's attributes map
				// contains entries with the following keys:
				// ObjectOrientedScript, disabled, extension, program, timeout

				final List<String> scriptingRules = config.getScriptingRuleTypes();
				// A scripting type matches when it appears anywhere inside the filename type.
				if ( scriptingRules.stream().anyMatch( filenameRuleType::contains ) )  {
					final Attributes atts = rule.getAttributes();
					if ( atts !=null) {
						final Map attsMap = atts.getMap();
						if (attsMap != null) {
							final List<Entry> entries = attsMap.getEntries();
							if (entries != null) {
								// iterate through the keys to ensure that the required keys are present
								boolean ooScript = false;
								boolean disabled = false;
								boolean extension = false;
								boolean program = false;
								boolean timeout = false;
								// Keys are compared case-sensitively; unknown keys are ignored and
								// repeated keys change nothing.
								for(final Entry e : entries) {
									final String key = e.getKey();
									switch(key) {
									case "ObjectOrientedScript":
										ooScript = true;
										break;
									case "disabled":
										disabled = true;
										break;
									case "extension":
										extension = true;
										break;
									case "program":
										program = true;
										break;
									case "timeout":
										timeout = true;
										break;
									}
								}
								// Missing script settings only produce warnings and never change
								// the returned result.
								if (!ooScript || !disabled || !extension || !program || !timeout) {
									reporter.addEntry(Level.WARN, "<Map> tag: List of entries in the Attributes map does not include all required key/value pairs; possible issue calling PowerShell").setCause(RegExRuleValidator.class);
								}

							} else {
								// there were no entries in the map tag, so we have no settings
								reporter.addEntry(Level.WARN, "<Map> tag: rule type normally contains a list of entries for the script settings; possible issue calling PowerShell", embeddedRuleType).setCause(RegExRuleValidator.class);
							}

						} else {
							// the attributes have no map
							reporter.addEntry(Level.WARN, "<Map> tag: rule type normally contains an Attributes map for the script settings; possible issue calling PowerShell", embeddedRuleType).setCause(RegExRuleValidator.class);
						}
					} else {
						// the rule has no attributes
						reporter.addEntry(Level.WARN, "<Attributes> tag: rule type normally contains Attributes for the script settings; possible issue calling PowerShell", embeddedRuleType).setCause(RegExRuleValidator.class);
					}
				}
			}
		}
		// The name must be present in the Rule tag whatever the filename looked like.
		if (embeddedRuleName == null) {
			reporter.addEntry(Level.ERROR, "<Rule> tag: Missing 'name' attribute in the Rule tag" ).setCause(RegExRuleValidator.class);
			success = false;
		} else {
			// The name comparison is exact and runs only for a valid filename.
			if ( !filenameRuleName.equals(embeddedRuleName) && 
					!ruleFilename.isInvalid()
			){
				reporter.addEntry(Level.ERROR, "<Rule> tag: Rule name defined within the Rule tag does not match name defined in the file name" ).setCause(RegExRuleValidator.class);
				success = false;
			} 
		}


		return success;
	}
	
	private boolean validateRuleType(final Rule rule, final RuleNameAndType ruleFilename) {
		// A Generic filename with no type in the Rule tag passes outright; a Generic filename with
		// a type fails.
		if (!rule.hasType() && ruleFilename.isGeneric()) {
			return true; // Return pass if no type is defined and Generic is in the filename
		} else if (rule.hasType() && ruleFilename.isGeneric()) {
			reporter.addEntry(Level.ERROR, "Generic Rule type is set to '{}' in the filename but the rule xml has a type of '{}'.", ruleFilename.getType(), rule.getType()).setCause(this);
			return false;
		}else if(rule.isConnectorRule()) {
			reporter.addEntry(Level.ERROR, "This is a connector-executed rule. It should be deployed to the tenant via API instead of submitted for BranoBex code review").setCause(RegExRuleValidator.class);
		}

		if (!rule.isCloudRule() && !rule.isConnectorRule()) {
			if (!rule.hasType() && !ruleFilename.isGeneric() && ruleFilename.hasType()) {
				reporter.addEntry(Level.ERROR, "Rule does not have a type, but filename suggests type '{}'", ruleFilename.getType()).setCause(RegExRuleValidator.class);
			} else {
				// The message prefers the filename type, then the Rule tag type, then "[N/A]".
				final String type = ruleFilename.hasType()?ruleFilename.getType():(rule.hasType()?rule.getType():"[N/A]");
				reporter.addEntry(Level.ERROR, "Unsupported rule type. '{}' is neither a cloud- nor connector-executed rule type in IdentityNow.",type).setCause(RegExRuleValidator.class);
			}
			return false;
		} else if (rule.getType().equals(ruleFilename.getType()) || isWebServiceShortType(ruleFilename.getType(), rule.getType())) {
			return true;
		} else {
			reporter.addEntry(Level.ERROR, "Rule type is set to '{}' but the filename suggests a type of '{}'.", rule.getType(), ruleFilename.getType()).setCause(this);
			return false;
		}
	}

	private boolean isWebServiceShortType(final String filenameRuleType, final String ruleType) {
		return filenameRuleType.startsWith("WebService") && ruleType.equals(filenameRuleType + "Rule");
	}

	/**
	 * get the location of the first instance of the given code fragment in the file
	 * @param ruleContent the rule source
	 * @param codeFragment the fragment to look for
	 * @param partialMatch whether a line only needs to contain the fragment
	 * @return the line number of the fragment
	 */
	private int getCodeFragmentLocation(final String ruleContent, final String codeFragment, final boolean partialMatch) {

		// Counting starts at 3, the same fixed offset used for Rule tag entries. A fragment on the
		// first source line reports 3, and one on the third reports 5. If no line matches, the
		// result is 3 plus the number of source lines.
		int lineLoc = 3;

		final Scanner scanner = new Scanner(ruleContent); 
		while(scanner.hasNextLine()) {
			final String line = scanner.nextLine();
			if (partialMatch ? line.trim().contains(codeFragment) : line.trim().equals(codeFragment)) {
				break;
			}
			lineLoc++;
		}
		scanner.close();
		
		return lineLoc;
	}
}
