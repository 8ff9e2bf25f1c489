/*
 * Runs RegExRuleValidator directly on one rule file at a time and reads the reporter's error and
 * warning entries, with no command line involved. Rule files are built in a temporary folder with
 * TestSupport.rule, which writes the declaration, doctype, Rule tag and CDATA source, so each test
 * can break one part of that layout. entries gives one stripped entry per line, and has checks
 * that a single line holds every expected fragment, such as a line prefix together with its
 * message.
 */
package branobex.saas.tools.validator.rule;

import static branobex.saas.tools.validator.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import branobex.saas.tools.validator.Context;
import branobex.saas.tools.validator.Reporter;

class RegExRuleValidatorTest
{
    @TempDir
    File dir;

    private Reporter validate(File file) throws IOException
    {
        // A new Context and Reporter per file, so findings never carry from one validation into
        // the next.
        Reporter reporter = new Reporter(new Context());
        new RegExRuleValidator(file, reporter).validateRule();
        return reporter;
    }

    /**
     * A one-line source with no flagged fragment, for tests about file names and tags only.
     */
    private static final String CLEAN = "return \"x\";";

    @Test
    void cleanRuleHasNoFindings() throws IOException
    {
        Reporter reporter = validate(CLEAN_EXAMPLE);
        // Errors and warnings joined must be empty: the clean example gives no entry of either
        // level.
        assertEquals("", entries(reporter, Level.ERROR) + entries(reporter, Level.WARN));
    }

    @Test
    void fileNameMustFollowTheConventionAndMatchTheRuleTag() throws IOException
    {
        File file = rule(dir, "Real Name", CLEAN);
        String[][] cases = {
            { "username.xml", "Invalid file naming convention" },
            { "Rule - AttributeGenerator - Other Name.xml", "Rule name defined within the Rule tag does not match name defined in the file name" },
            { "Rule - Correlation - Real Name.xml", "Line 3 - ", "Rule type defined within the Rule tag does not match type defined in the file name" },
        };
        for (String[] c : cases)
        {
            File renamed = new File(dir, c[0]);
            // file follows each rename, so the next case renames from the current name.
            assertTrue(file.renameTo(renamed));
            file = renamed;
            String errors = entries(validate(file), Level.ERROR);
            // Fragments after the name go to has, so a line prefix and its message must share one
            // line.
            assertTrue(has(errors, java.util.Arrays.copyOfRange(c, 1, c.length)), errors);
        }
    }

    @Test
    void ruleTagAttributesAndTypes() throws IOException
    {
        File file = write(new File(dir, "Rule - AttributeGenerator - Exported.xml"),
                "<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE Rule PUBLIC \"branobex.dtd\" \"branobex.dtd\">\n"
                + "<Rule name=\"Exported\" type=\"AttributeGenerator\" id=\"0a1b\" created=\"1700000000\" modified=\"1700000001\">\n"
                + "  <Source><![CDATA[\nreturn \"x\";\n]]></Source>\n</Rule>\n");
        String exported = entries(validate(file), Level.ERROR);
        for (String attribute : new String[] { "id", "created", "modified" })
            assertTrue(has(exported, "Line 3 - ", "Remove references to '" + attribute + "'"), exported);

        // The type comes before the name here: type Mystery, rule name Unknown.
        String unsupported = entries(validate(rule(dir, "Mystery", "Unknown", "", CLEAN)), Level.ERROR);
        assertTrue(unsupported.contains("Unsupported rule type. 'Mystery'"), unsupported);

        // A connector-executed type is flagged, but its matching name and type must raise no
        // mismatch.
        String connector = entries(validate(rule(dir, "WebServiceAfterOperationRule", "Parse", "", CLEAN)), Level.ERROR);
        assertTrue(connector.contains("This is a connector-executed rule"), connector);
        assertFalse(connector.contains("does not match"), connector);

        // The file name may give a web-service type without its "Rule" ending.
        File shortType = new File(dir, "Rule - WebServiceBeforeOperation - Short.xml");
        // The tag keeps the full type while the renamed file drops the ending; neither a mismatch
        // nor a suggestion may appear.
        assertTrue(rule(dir, "WebServiceBeforeOperationRule", "Short", "", CLEAN).renameTo(shortType));
        String mapped = entries(validate(shortType), Level.ERROR);
        assertTrue(mapped.contains("This is a connector-executed rule"), mapped);
        assertFalse(mapped.contains("does not match") || mapped.contains("filename suggests"), mapped);
    }

    @Test
    void fileStructureNeedsDeclarationDoctypeAndTags() throws IOException
    {
        File bare = write(new File(dir, "Rule - AttributeGenerator - Bare.xml"),
                "<Rule name=\"Bare\" type=\"AttributeGenerator\">\n<Source>return 1;</Source>\n</Rule>\n");
        String errors = entries(validate(bare), Level.ERROR);
        assertTrue(has(errors, "Line 1 - ", "Missing <?xml version='1.0' encoding='UTF-8'?> as first line of rule"), errors);
        assertTrue(has(errors, "Line 2 - ", "Missing <!DOCTYPE Rule PUBLIC"), errors);
        assertTrue(errors.contains("CDATA tags, Missing either or both"), errors);
        assertTrue(errors.contains("Rule tags: Missing either or both"), errors);
        assertTrue(errors.contains("Source tags: Missing either or both"), errors);
    }

    @Test
    void disallowedAndWarnFragments() throws IOException
    {
        // File.class is outside the allowed list and is quoted in its error while String.class
        // passes; the while loop and the print add two more errors.
        String errors = entries(validate(rule(dir, "Fragments",
                "Class allowed = String.class;\nClass other = java.io.File.class;\nwhile(allowed != null) { allowed = null; }\nSystem.out.println(\"x\");")), Level.ERROR);
        assertTrue(errors.contains("'Class other = java.io.File.class' Only 'Identity.class', 'Link.class'"), errors);
        assertFalse(errors.contains("String.class"), errors);
        assertTrue(errors.contains("Unbounded 'do...while' and 'while' loops are disallowed"), errors);
        assertTrue(errors.contains("Code fragment 'System.out.print' might be better handled"), errors);

        // In a connector-executed rule the same print is disallowed outright rather than only
        // suggested.
        String connector = entries(validate(rule(dir, "WebServiceBeforeOperationRule", "Print", "", "System.out.println(\"x\");")), Level.ERROR);
        assertTrue(connector.contains("Code fragment 'System.out.print' is not allowed in connector-executed rules"), connector);

        // Fragments on a last line with no newline before the end of the CDATA; an XML entity.
        String last = entries(validate(write(new File(dir, "Rule - AttributeGenerator - Last.xml"),
                "<?xml version='1.0' encoding='UTF-8'?>\n<!DOCTYPE Rule PUBLIC \"branobex.dtd\" \"branobex.dtd\">\n"
                + "<Rule name=\"Last\" type=\"AttributeGenerator\">\n  <Source><![CDATA[\n"
                + "if (1 &lt; 2) Thread.sleep(5); System.out.print(\"x\");]]></Source>\n</Rule>\n")), Level.ERROR);
        // The whole last line is quoted, entity included, though no newline comes before the end
        // of the CDATA.
        assertTrue(last.contains("Code fragment 'Thread.sleep' is disallowed: if (1 &lt; 2) Thread.sleep(5); System.out.print(\"x\");"), last);
        assertTrue(last.contains("Code fragment 'System.out.print' might be better handled"), last);
        // Only the entity form present is reported; &#60; does not occur, so no error may name it.
        assertTrue(last.contains("Use of '&lt;' Found XML-encoded"), last);
        assertFalse(last.contains("Use of '&#60;'"), last);
    }

    @Test
    void scriptingTypeWantsItsAttributesMap() throws IOException
    {
        // A ConnectorBeforeCreate rule without an Attributes tag gets a warning, not an error.
        String missing = entries(validate(rule(dir, "ConnectorBeforeCreate", "Script", "", "Write-Host 'x'")), Level.WARN);
        assertTrue(missing.contains("<Attributes> tag: rule type normally contains Attributes"), missing);

        // A Map holding only the program entry still lacks required pairs and warns again.
        String partial = entries(validate(rule(dir, "ConnectorBeforeCreate", "Partial",
                "  <Attributes><Map><entry key=\"program\" value=\"powershell.exe\"/></Map></Attributes>\n", "Write-Host 'x'")), Level.WARN);
        assertTrue(partial.contains("does not include all required key/value pairs"), partial);
    }
}
