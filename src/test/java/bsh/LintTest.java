/*
 * Tests a BeanShell lint by building each rule from a rule file written into a temporary
 * directory, reading it back through RuleService, and linting it with a LintProcessor prepared by
 * IDNLintProcessor.initProcessor. The lint helper is the shared path: it ties one Context to a
 * Reporter and returns that Reporter, and errors narrows its output to error entries. Each test
 * then looks for a "Line N - " prefix together with a message through has, or counts entries at
 * one level. For rule files the expected line numbers run one above the line's position in the
 * source string, while the script test expects the position itself.
 */
package bsh;

import static branobex.saas.tools.validator.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import branobex.saas.tools.validator.Context;
import branobex.saas.tools.validator.Reporter;
import branobex.saas.tools.validator.RuleService;
import branobex.saas.tools.validator.object.Rule;

/**
 * The BeanShell lint, set up as the validator sets it up for each rule file.
 */
class LintTest
{
    /**
     * JUnit injects a new temporary directory for each test, so the rule and script files written
     * there never carry over between tests.
     */
    @TempDir
    File dir;

    /**
     * Extra is XML spliced into the rule beside the source, such as a Signature or RuleLibraries,
     * and source is the script body. The reporter must be set before lint runs, since that is
     * where the findings land.
     */
    private Reporter lint(String extra, String source) throws Exception
    {
        Context context = new Context();
        Reporter reporter = new Reporter(context);
        // Going through RuleService means the lint sees the rule as it was parsed from the file,
        // not as a Java object built by hand.
        Rule rule = RuleService.getRule(rule(dir, "AttributeGenerator", "Lint", extra, source));
        LintProcessor lp = IDNLintProcessor.initProcessor(new LintProcessor(context), rule);
        lp.setReporter(reporter);
        lp.lint(rule);
        return reporter;
    }

    private String errors(String source) throws Exception
    {
        // Passes no extra XML and keeps only error entries, so tests built on it ignore warnings.
        return entries(lint("", source), Level.ERROR);
    }

    @Test
    void cleanSourceHasNoFindings() throws Exception
    {
        // Covers imports, instanceof, array initializers and nested arrays, casts, widening, unary
        // minus, a ternary and a script method, all of which must pass without findings.
        Reporter reporter = lint("", String.join("\n",
                "import java.util.HashMap;",
                "String name = identity.getName();",
                "boolean known = name instanceof String && name.length() > 2;",
                "int[] counts = { 1, 2 };",
                "int[][] grid = { { 1 }, { 2, 3 } };",
                "String[] parts = new String[] { \"a\", \"b\" };",
                "int total = parts.length + counts[0];",
                "long wide = total;",
                "int minus = -total;",
                "Object any = 5;",
                "HashMap map = new HashMap();",
                "map.put(\"k\", name);",
                "String back = (String) map.get(\"k\");",
                "String shown = known ? name.trim() : \"none\";",
                "System.out.println(shown);",
                "String greet(String who, int times) { return who + times; }",
                "return greet(name, 2);"));
        // Joining both levels into one string means any single error or warning makes the
        // comparison fail.
        assertEquals("", entries(reporter, Level.ERROR) + entries(reporter, Level.WARN));
    }

    @Test
    void parseErrorIsReportedWithItsLine() throws Exception
    {
        String errors = errors("String a = \"x\";\nString b = ;");
        assertTrue(has(errors, "Line 3 - ", "Could not parse line"), errors);

        String lexical = errors("`");
        assertTrue(lexical.contains("Lexical error at line 2"), lexical);
    }

    @Test
    void namesAndMethodsMustResolve() throws Exception
    {
        String errors = errors(String.join("\n",
                "String a = undeclared;",
                "String b = identity.getFullName();",
                "String c = nothing.trim();",
                "switch (1) { case nope: break; }"));
        assertTrue(has(errors, "Line 2 - ", "Variable or class 'undeclared' was not found"), errors);
        // The message names the declared type of identity; its type declares only getName and
        // getAttribute, so getFullName cannot be found.
        assertTrue(has(errors, "Line 3 - ", "Could not find method 'getFullName' on object 'identity' (branobex.object.Identity)"), errors);
        assertTrue(has(errors, "Line 4 - ", "Variable or class 'nothing' was not found"), errors);
        // A case label is resolved as a name like any other expression, so an unknown label is an
        // error.
        assertTrue(has(errors, "Line 5 - ", "Variable or class 'nope' was not found"), errors);
    }

    @Test
    void scriptMethodsMatchByNameAndEveryArgument() throws Exception
    {
        String errors = errors(String.join("\n",
                "String greet(String who, int times) { return who; }",
                "String ok = greet(\"a\", 2);",
                "String swapped = greet(2, 2);",
                "String missing = farewell(\"a\");"));
        // greet("a", 2) matches the declared (String, int) signature and so gives no finding.
        assertFalse(errors.contains("Line 3 - "), errors);
        // The literal arguments are shown as java.lang.Integer, so the message reports boxed types
        // in the signature it failed to find.
        assertTrue(has(errors, "Line 4 - ", "No beanshell method called 'greet' was found with signature: (java.lang.Integer, java.lang.Integer)"), errors);
        assertTrue(has(errors, "Line 5 - ", "No beanshell method called 'farewell'"), errors);
    }

    @Test
    void typesMustFitDeclarationsCastsAndArrayCells() throws Exception
    {
        String errors = errors(String.join("\n",
                "int x = \"a\";",
                "Integer i = (Integer) \"abc\";",
                "int[] cells = { 1, \"two\" };",
                "int narrow = 5L;",
                "String negative = -1;"));
        // For "int x" the message gives the declared type as Integer and the value as String,
        // which shows that primitives are reported boxed.
        assertTrue(has(errors, "Line 2 - ", "Variable name x of type 'class java.lang.Integer' cannot be cast to: class java.lang.String"), errors);
        assertTrue(has(errors, "Line 3 - ", "Unable to cast class java.lang.String to java.lang.Integer"), errors);
        assertTrue(has(errors, "Line 4 - ", "Parameter type expecting int but got class java.lang.String"), errors);
        // A long literal assigned to an int is flagged as a Long that cannot be cast, not treated
        // as a narrowing conversion.
        assertTrue(has(errors, "Line 5 - ", "cannot be cast to: class java.lang.Long"), errors);
        // The result of unary minus is still checked against the declared type String.
        assertTrue(has(errors, "Line 6 - ", "Variable name negative of type 'class java.lang.String' cannot be cast to"), errors);
    }

    @Test
    void configuredMethodCallsAreErrorsOrWarnings() throws Exception
    {
        Reporter reporter = lint("", "String home = System.getenv(\"HOME\");\nSystem.exit(1);\nRuntime.getRuntime().gc();");
        String errors = entries(reporter, Level.ERROR);
        String warnings = entries(reporter, Level.WARN);
        assertTrue(has(errors, "Line 3 - ", "Method 'exit <java.lang.System java.lang.System>' is not allowed"), errors);
        assertTrue(has(errors, "Line 4 - ", "Method 'getRuntime <java.lang.Runtime java.lang.Runtime>' is not allowed"), errors);
        assertTrue(has(warnings, "Line 2 - ", "Method 'getenv <java.lang.System java.lang.System>' is not recommended"), warnings);
        // getenv must only be a warning and must not also appear among the errors.
        assertFalse(errors.contains("getenv"), errors);
    }

    @Test
    void loopsAndShadowingAreWarnings() throws Exception
    {
        Reporter reporter = lint("", String.join("\n",
                "String s = \"a\";",
                "for (int i = 0; i < 2; i++) { log.debug(s); }",
                "int n = 0;",
                "while (n < 2) { n++; }",
                "void m() { String s = \"b\"; }",
                "void k() { String fresh = \"c\"; }",
                "boolean go = false;",
                "while (go);"));
        String warnings = entries(reporter, Level.WARN);
        assertTrue(has(warnings, "Line 3 - ", "For statement detected"), warnings);
        assertTrue(has(warnings, "Line 5 - ", "While statement detected"), warnings);
        assertTrue(has(warnings, "Line 6 - ", "Variable name 's' is shadowing an earlier variable declaration"), warnings);
        // A new name inside a script method gives no warning; only s, already declared at top
        // level, counts as shadowing.
        assertFalse(warnings.contains("'fresh'"), warnings);
        // A while with an empty body is still flagged.
        assertTrue(has(warnings, "Line 9 - ", "While statement detected"), warnings);
        // Loops and shadowing must not also be reported at info level.
        assertEquals("", entries(reporter, Level.INFO));
    }

    @Test
    void signatureArgumentsAndRuleLibraries() throws Exception
    {
        // The signature declares one argument with an unknown type, one typed Integer and one with
        // no type, and the rule also references a rule library.
        Reporter reporter = lint(String.join("\n",
                "  <Signature returnType=\"String\"><Inputs>",
                "    <Argument name=\"widget\" type=\"NoSuchType\"/>",
                "    <Argument name=\"count\" type=\"Integer\"/>",
                "    <Argument name=\"untyped\"/>",
                "  </Inputs></Signature>",
                "  <RuleLibraries><Reference class=\"branobex.object.Rule\" id=\"1\" name=\"Library\"/></RuleLibraries>",
                ""), "int more = count + 1;\nString text = untyped.trim();");
        String errors = entries(reporter, Level.ERROR);
        String warnings = entries(reporter, Level.WARN);
        assertTrue(errors.contains("Rule XML Signature Parameter type 'NoSuchType' for attribute name 'widget' was not found"), errors);
        assertTrue(errors.contains("Cloud Rules cannot contain reference rules or rule libraries."), errors);
        // count and untyped are used in the source without errors, so signature arguments are in
        // scope as variables even when their type is missing.
        assertFalse(errors.contains("'count'") || errors.contains("'untyped'"), errors);
        assertTrue(warnings.contains("Rule Signature Parameter variable 'untyped' has not been specified with a type"), warnings);
    }

    @Test
    void bshScriptLintsThroughIdnLintProcessor() throws Exception
    {
        // On the script path no Reporter is set by hand; findings are read from
        // context.getReporter() instead.
        Context context = new Context();
        File script = write(new File(dir, "script.bsh"), "log.debug(\"x\");\nString name = context.getName();\nreturn unknown;");
        LintProcessor lp = IDNLintProcessor.initProcessor(new LintProcessor(context), script);
        // lint returns true for this existing file even though it reports errors, so the return
        // value does not signal findings.
        assertTrue(lp.lint(script));
        String errors = entries(context.getReporter(), Level.ERROR);
        assertTrue(has(errors, "Line 2 - ", "Could not find method 'getName' on object 'context' (branobex.api.BranoBexContext)"), errors);
        assertTrue(has(errors, "Line 3 - ", "Variable or class 'unknown' was not found"), errors);
        // log is predefined for scripts, so using it is not an error.
        assertFalse(errors.contains("'log'"), errors);

        // Reset clears earlier entries so that each later check sees only what the next lint call
        // reports.
        context.getReporter().reset();
        // A missing file is reported as an error entry instead of being thrown.
        lp.lint(new File(dir, "missing.bsh"));
        String missing = entries(context.getReporter(), Level.ERROR);
        assertTrue(missing.contains("File not found: " + new File(dir, "missing.bsh")), missing);

        // A second script on the same processor does not see the first one's variables.
        context.getReporter().reset();
        lp.lint(write(new File(dir, "second.bsh"), "return name;"));
        String second = entries(context.getReporter(), Level.ERROR);
        assertTrue(second.contains("Variable or class 'name' was not found"), second);
    }
}
