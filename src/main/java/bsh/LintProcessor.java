/*
 * Lints a BeanShell rule by creating a BeanShell interpreter and seeding it with library JARs,
 * default variables, the rule signature's inputs and an eval stub. It then parses the rule source
 * twice and turns each parsed node into a Lint object. The mapping from node to linter is by
 * reflection: a node class X in this package is handled by class LintX, built from the node, its
 * parent Lint and this processor. Findings go to the Reporter taken from the Context, with errors
 * suppressed on the first pass. The interpreter and call stack are kept between passes, and
 * validators registered for a Lint class run on every Lint of that class.
 */
package bsh;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.fusesource.jansi.Ansi;

import branobex.saas.tools.validator.Config;
import branobex.saas.tools.validator.Context;
import branobex.saas.tools.validator.Reporter;
import branobex.saas.tools.validator.RuleService;
import branobex.saas.tools.validator.object.Argument;
import branobex.saas.tools.validator.object.Rule;
import branobex.saas.tools.validator.object.Signature;

public class LintProcessor {
    /**
     * Folder name looked for both under the working directory and under the directory of the
     * running JAR; the JAR files directly inside it are added to the interpreter's class path.
     */
    private static final String DEFAULT_LIB_FOLDER = "bsh-lib";

    private PrintStream out;
    private boolean verbose = false;
    private boolean checkDeprecated = false;
    /**
     * Directories scanned for JARs at the start of each lint(); duplicates are not filtered, so a
     * directory added twice is scanned twice.
     */
    private List<File> libDirectories = new ArrayList<>();
    /**
     * Built lazily by getCallStack on the interpreter's global namespace; lint() sets it back to
     * null so that each new interpreter gets its own stack.
     */
    private CallStack callStack = null;
    private Interpreter interpreter = null;
    private Rule rule;
    /**
     * Maps a variable name to a class name; each entry is declared as a null typed variable before
     * parsing, e.g. this -> bsh.LintBSHThis becomes 'bsh.LintBSHThis this = null;'.
     */
    private Map<String, String> initVariables = new HashMap<>();
    private Reporter reporter = null;
    static final Logger LOG = LogManager.getLogger(LintProcessor.class);
    /**
     * Validators grouped by the exact Lint class they check; executeValidators looks up
     * lint.getClass(), so a validator registered for a superclass is not run for its subclasses.
     */
    private final Map<Class<?>, List<LintValidator>> validators = new HashMap<>();
    private String jarPath = null;
    private String currentPath = null;
    /**
     * 0 during the first walk over the source and 1 during the second; processNode reports a
     * missing linter only when it is non-zero.
     */
    private int pass = 0;
    private Class<?>[] firstPassNodes = new Class<?>[] {
        BSHMethodDeclaration.class, BSHImportDeclaration.class, BSHTypedVariableDeclaration.class,
        BSHVariableDeclarator.class, BSHArrayInitializer.class, BSHPrimaryExpression.class,
        BSHAllocationExpression.class, BSHAmbiguousName.class, BSHLiteral.class, BSHMethodInvocation.class,
        BSHPrimarySuffix.class, BSHBinaryExpression.class, BSHType.class, BSHArguments.class, 
        BSHArrayDimensions.class, BSHTernaryExpression.class, BSHPrimitiveType.class, BSHCastExpression.class,
        BSHFormalParameters.class, BSHFormalParameter.class, BSHAssignment.class
    };
    private Context context;
    private Map<String, LintNameSpace> lintNameSpaces = new HashMap<>();
    
    /**
     * Registers the working-directory lib folder first and the JAR-directory one second, whether
     * or not they exist; existence is checked only when lint() scans them.
     */
    public LintProcessor(Context context) {
        this.context = context;
        setVerbose(context.isVerbose());
        setReporter(context.getReporter());
        out = context.out();
        jarPath = LintUtil.getJarDirectory().getAbsolutePath();
        currentPath = LintUtil.getCurrentDirectory().getAbsolutePath();
        addLibDirectory(Paths.get(currentPath, DEFAULT_LIB_FOLDER).toFile());
        addLibDirectory(Paths.get(jarPath, DEFAULT_LIB_FOLDER).toFile());
        getInitVariables().put("this", "bsh.LintBSHThis");
        LOG.debug("LintProcessor instantiated");
    }

    public void addValidators(LintValidator ...lvs) {
        for (LintValidator lv : lvs) {
            addValidator(lv);
        }
    }

    /**
     * Appends to the list for the validator's Lint class and creates that list on first use;
     * adding the same validator twice makes it run twice.
     */
    public void addValidator(LintValidator lv) {
        Class<?> linterClass = lv.getLintClass();
        List<LintValidator> v = validators.get(linterClass);
        if (v == null) {
            v = new ArrayList<>();
            validators.put(linterClass, v);
        }
        v.add(lv);
        LOG.debug("Adding validator {} of type {}", lv.getClass(), linterClass.getName());
    }
    
    public void setReporter(Reporter reporter) {
        this.reporter = reporter;
    }

    public List<File> getLibFolders() { return libDirectories; }

    public void addLibDirectories(List<File> directories) {
        // A null list is ignored rather than treated as an error.
        if (directories == null) return;
        for (File f : directories) {
            addLibDirectory(f);
        }
    }

    public void addLibDirectory(File libFolder) {
        LOG.debug("Adding library folder: {}", libFolder);
        libDirectories.add(libFolder);
    }

    public Map<String, String> getInitVariables() { return initVariables; }

    /**
     * A repeated name replaces the earlier class; returns this so calls can be chained.
     */
    public LintProcessor setInitVariable(String name, String clazz) {
        LOG.debug("Adding variable '{}' of class {}", name, clazz);
        initVariables.put(name, clazz);
        return this;
    }
    
    public boolean isVerbose() { return verbose; }
    
    public LintProcessor setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    public boolean isCheckDeprecated() {
        return checkDeprecated;
    }

    public void setCheckDeprecated(boolean checkDeprecated) {
        this.checkDeprecated = checkDeprecated;
    }
    
    /**
     * A missing file, or a rule RuleService cannot read, is reported instead of thrown; every path
     * returns true, so callers learn of problems only through the reporter.
     */
    public boolean lint(final File file) throws ParseException, IOException, URISyntaxException, LintException {
        if (!file.exists()) {
            reporter.addEntry(new Reporter.Entry()
                .setLevel(Level.ERROR)
                .setText("File not found: {}", file)
                .setCause(this));
            return true;
        }
        Rule rule;
        try {
            rule = RuleService.getRule(file);
        } catch (IOException | URISyntaxException e) {
            LOG.error(e.getMessage(), e);
            reporter.addEntry(new Reporter.Entry()
                .setLevel(Level.ERROR)
                .setThrowable(e)
                .setText("Could not parse file: " + e.getMessage()));
            return true;
        }
        return lint(rule);
    }

    public boolean lint(final Rule rule) throws ParseException, IOException, URISyntaxException, LintException {
        // The rule is stored before the BeanShell check, so getRule returns it even when it is
        // rejected.
        this.rule = rule;
        if (!rule.isBeanShell()) {
            reporter.addEntry(new Reporter.Entry()
                .setLevel(Level.ERROR)
                .setText("File '" + rule.getFile().getAbsolutePath() + "' is not a beanshell rule, cannot be linted.")
                .setCause(this));
                return true;
        }
        lint();
        return true;
    }

    /**
     * Adds each .jar directly inside the directory (subfolders are not scanned) by evaluating a
     * BeanShell addClassPath call on the current interpreter. With checkExists false a missing
     * folder is skipped; with true it throws IOException.
     */
    private void addClassPath(Path directory, boolean checkExists) throws IOException {
        File folder = directory.toFile();
        if (checkExists) {
            if (!folder.exists() || !folder.isDirectory()) {
                throw new IOException("Beanshell lib folder does not exist or is not a directory: " + folder.toString());
            }
        } else if (!checkExists && (!folder.exists() || !folder.isDirectory())) {
            return;
        }
        LOG.debug("Import jar: " + directory.toString());
        File[] files = directory.toFile().listFiles();
        if (files.length == 0) {
            return;
        }
        int count = 0;
        int errorCount = 0;
        if (verbose) out.println(Ansi.ansi().fg(Ansi.Color.GREEN).a("\r\nJAR import for directory: ").a(directory.toAbsolutePath()));
        for (File file : files) {
            if (file.toString().endsWith(".jar")) {
                try {
                    // Backslashes are doubled so the path survives the BeanShell string literal:
                    // C:\lib\a.jar is written as C:\\lib\\a.jar.
                    String path = file.getAbsoluteFile().toString().replace("\\", "\\\\");
                    interpreter.eval("addClassPath( \"".concat(path).concat("\");"));
                    count += 1;
                    if (verbose) out.println(Ansi.ansi().fgBrightGreen().a("  Imported: ").fgGreen().a(file.getAbsoluteFile().toString()));
                } catch (Exception e) {
                    // A failing JAR is reported and counted, and the loop continues with the
                    // remaining files.
                    reporter.addEntry(Level.ERROR, "Could not add JAR '{}' to linter. {}", file.getAbsolutePath(), e.getMessage()).setCause(this);
                    out.println(Ansi.ansi().fgBrightRed().a("     Error: ").a(e.getClass().getSimpleName()).a(" ").fgRed().a(file.getAbsoluteFile().toString()));
                    errorCount++;
                }
            }
        }
        // Printed even when verbose is off, resetting the colour left by the green or red lines
        // above.
        out.println(Ansi.ansi().fgDefault());
        LOG.debug("Imported {} jars, {} errored on import from: {}", count, errorCount, folder.getAbsolutePath());
    }

    /**
     * Resolves a type name through the interpreter's class manager: first as given, then prefixed
     * with each listed package in order, returning the first hit or null. Before the prefixed
     * tries, dots become $, so Map.Entry is tried as java.util.Map$Entry.
     */
    private Class<?> checkType(String type ) {
        Class<?> clazz = null;
        String[] packages = {"java.util", "java.lang", "branobex.object", "branobex.api", "branobex.rule", "branobex.web.group"};
        clazz = interpreter.getClassManager().classForName(type);
        if (type.contains(".")) {
            type = type.replace(".", "$");
        }
        if (clazz == null) {
            for (String p : packages) {
                String classForName = p + "." + type;
                clazz = interpreter.getClassManager().classForName(classForName);
                if (clazz != null) {
                    return clazz;
                }
            }
            return clazz;
        } else {
            return clazz;
        }
    }

    /**
     * Declares an eval(String) that returns null without evaluating its argument, so calls to eval
     * in the rule resolve to it. Failure is only printed to stderr, not reported.
     */
    private void beanShellInitLocalMethods() {
        try {
            interpreter.eval("public Object eval(String evalString) {  return null; }");
        } catch (EvalError e) {
            e.printStackTrace();
        }
    }

    /**
     * Declares an uninitialized typed variable for each signature input so the rule body can refer
     * to it. A missing name is an error, a missing type falls back to java.lang.String with a
     * warning, and an unresolvable type is an error. Each of these skips or continues to the next
     * argument.
     */
    private void beanShellInitSigRuleVariables(Rule rule) {
        if (rule.hasInputArguments()) { 
            Signature sig = rule.getSignature();
            List<Argument> arguments = sig.getInputs();
            for (Argument arg : arguments) {
                String type = arg.getType();
                String name = arg.getName();
                try {
                    // A name already visible in the top namespace is left as is; a failed lookup
                    // is ignored and the argument is treated as undeclared.
                    if (getVariables().get(name) != null) continue;
                } catch (LintException e) {
                }
                if (name == null) {
                    reporter.addEntry(Level.ERROR, "Rule Signature Parameter does not have a variable name for type {}.  Remove or correct entry.", type).setCause(this);
                    continue;
                }
                if (type == null) {
                    reporter.addEntry(Level.WARN, "Rule Signature Parameter variable '{}' has not been specified with a type.  Defaulting to 'String' however this may give inaccurate linting errors.", name)
                        .setCause(this).addMessageKey(Config.MSG_KEY_MISSING_VARIABLE);
                    type = "java.lang.String";
                }
                Class<?> clazz = checkType(type);
                if (clazz == null) {
                    reporter.addEntry(Level.ERROR, "Rule XML Signature Parameter type '{}' for attribute name '{}' was not found in the beanshell namespace.", type, name).setCause(this);
                    continue;
                } else {
                    // The resolved class name replaces the declared one, so the declaration uses
                    // the fully qualified name returned by checkType.
                    type = clazz.getName();
                }
                try {
                    try {
                        // Only the global namespace itself is checked, not its parents, because
                        // the interpreter evaluates the declaration there.
                        if (!hasVariable(arg.getName(), getGlobalLintNameSpace(), false)) {
                            interpreter.eval(type + " " + arg.getName() + ";");
                        }
                    } catch (LintException e) {
                        reporter.addEntry(Level.FATAL, "Rule XML Signature Parameter name '{}' for type name '{}' could not be checked due to internal error: {}", name, type, e.getMessage())
                            .setCause(this);
                    }
                } catch (EvalError e) {
                    reporter.addEntry(Level.FATAL, "Rule XML Signature Parameter variable '{}' of type '{}' cannot be imported into BeanShell namespace due to: {}", arg.getName(), type, e.getMessage()).setCause(this);
                }
            }  // Process rule signature arguments
        }
    }
    
    /**
     * Evaluates 'Type name = null;' for each init variable. A type that cannot be resolved, e.g.
     * because its JAR is not on the class path, is reported with the missing-JAR key, and the
     * other variables are still declared.
     */
    private void beanShellInitDefaultVariables() {
        for (String variable : initVariables.keySet()) {
            try {
                interpreter.eval(initVariables.get(variable).concat(" ").concat(variable).concat(" = null;"));
            } catch (EvalError e) {
                reporter.addEntry(Level.ERROR, "Rule init variable '{}' of type '{}' cannot be imported into BeanShell namespace due to: {}",
                                variable, initVariables.get(variable), e.getMessage()).addMessageKey(Config.MSG_KEY_MISSING_JAR);
            }
        }
    }

    /**
     * Creates a fresh interpreter for the rule file, then loads lib JARs, imports bsh.* and
     * declares default variables, signature inputs and the eval stub in that order, then parses
     * the source twice. JARs go first so that the typed declarations after them can resolve their
     * classes.
     */
    private void lint() throws IOException, URISyntaxException, ParseException, LintException {
        try {
            interpreter = new Interpreter(new StringReader(""), System.out, System.err, false, null, null, rule.getFile().toString());
            // The call stack is made anew on this interpreter's global namespace.
            callStack = null;
        } catch (Exception e) {
            // Without an interpreter nothing can be parsed, so the run ends after reporting.
            reporter.addEntry(Level.FATAL, "Error when starting parse:  {}", e.getMessage()).setCause(LintProcessor.class);
            return;
        }
        // Library references in a cloud rule are reported, but linting continues.
        if (rule.isCloudRule() && rule.getRuleLibraries() != null && rule.getRuleLibraries().getReferences().size() > 0) {
            reporter.addEntry(Level.ERROR, "Cloud Rules cannot contain reference rules or rule libraries.");
        }
        LOG.debug("Source file: " + interpreter.getSourceFileInfo());
        try {
            StringBuilder initScript = new StringBuilder();
            for (File file : libDirectories) {
                addClassPath(file.toPath(), false);
            }
            initScript.append("import bsh.*;\r\n");
            final String init = initScript.toString();
            if (LOG.isTraceEnabled()) LOG.trace("Init script: \r\n" + init);
            interpreter.eval(init);
            beanShellInitDefaultVariables();  // Default variables declared for every beanshell rule.
            beanShellInitSigRuleVariables(rule);
            beanShellInitLocalMethods();
        } catch (EvalError e) {
            if (LOG.isDebugEnabled()) {
                LOG.error("Error when import lib: " + e.getMessage(), e);
            }
            reporter.addEntry(Level.FATAL, "Error when importing JARS:  {}", e.getMessage()).setCause(LintProcessor.class);
        } catch (Exception e) {
            // Any other setup failure aborts the run as a LintException.
            throw new LintException("A serious exception has occured which was not trapped by the Linter: " + e.getMessage(), e);
        }
        pass = 0;
        // The parser is reset onto the same source for each pass. Declarations made during pass 0
        // remain in the shared interpreter when pass 1 reports.
        while (pass < 2) {
            final String script = rule.getSource();
            // Reporter errors are ignored on pass 0 and kept on pass 1.
            reporter.setIgnoreErrors(pass == 0);
            // The source is encoded with the platform default charset before being fed to the
            // parser.
            final InputStream stream = new ByteArrayInputStream(script.getBytes(Charset.defaultCharset()));
            final Parser parser = interpreter.parser;
            parser.ReInit(stream); // Reset the environment.
            processBeanshell(parser);
            LOG.debug("End of pass {}", pass);
            pass++;
        }
    }
    
    public Rule getRule() {
        return rule;
    }

    public void setRule(Rule rule) {
        this.rule = rule;
    }

    /**
     * Declares a typed, unassigned variable in the namespace on top of the call stack; BeanShell's
     * UtilEvalError is rethrown as LintException.
     */
    public void addVariable(String name, Class<?> type, Modifiers modifiers) throws LintException {
        final NameSpace ns = getCallStack().top();
        LOG.debug("Adding variable '{}' of type {} to namespace: {}:{}", name, type.getName(), ns.getClass().getName(), ns);
        try {
            ns.setTypedVariable(name, type, null, modifiers);
        } catch (UtilEvalError e) {
            throw new LintException(e.getMessage(), e);
        }
    }

    /**
     * Only the ancestors of the namespace on top of the call stack are searched, not that
     * namespace itself.
     */
    public boolean isVariableShadowing(String name) throws LintException {
        LintNameSpace ns = getTopLintNameSpace();
        if (!ns.hasParent()) return false;
        return hasVariable(name, ns.getParent(), true);
    }

    /**
     * Starts at the namespace on top of the call stack; with recursive set, its ancestors are
     * searched too.
     */
    public boolean hasVariable(String name, boolean recursive) throws LintException {
        return hasVariable(name, getTopLintNameSpace(), recursive);
    }

    /**
     * With recursive false, only ns itself is consulted; otherwise the search climbs parent by
     * parent until a match or the root.
     */
    public boolean hasVariable(String name, LintNameSpace ns, boolean recursive) throws LintException {
        LOG.debug("Looking for variable name '{}'", name);
        if (ns.getVariable(name) != null) return true;
        if (ns.hasParent() && recursive) {
            return hasVariable(name, ns.getParent(), recursive);
        } else {
            return false;
        }
    }

    /**
     * Wraps the namespace on top of the call stack and searches it, then its ancestors.
     */
    public final Variable getVariableDefinition(Name name) throws LintException {
        LintNameSpace lns = new LintNameSpace(getCallStack().top());
        return getVariableDefinition(name, lns);
    }

    public final Variable getVariableDefinition(Name name, LintNameSpace lns) throws LintException {
        LOG.debug("Getting variable definition for '{}' from name space {}", name.value, lns.getNameSpace());
        // The name is trimmed first, so ' x ' finds x; null is returned when no namespace up to
        // the root defines it.
        String variableNameSearch = name.value.trim();
        Variable v = lns.getVariable(variableNameSearch);
        if (v == null && lns.hasParent()) {
            LintNameSpace parent = lns.getParent();
            LOG.debug("Variable '{}' not found, trying parent name space: {}", name.value, parent.getNameSpace());
            v = getVariableDefinition(name, parent);
        } else if (v != null) {
            LOG.debug("Variable '{}' found of type '{}'", v.getName(), v.getType().getName());
        } else {
            LOG.debug("Variable '{}' not found.", variableNameSearch);
        }
        return v;
    }

    /**
     * The call stack is created once per lint(), on the global namespace of its interpreter.
     * Calling this before lint() has created an interpreter fails.
     */
    public CallStack getCallStack() throws LintException {
        if (callStack == null) {
            // Requires lint() to have created the interpreter.
            NameSpace gns = getInterpreter().globalNameSpace;
            if (gns == null) throw new LintException("Could not get global name space!");
            callStack = new CallStack(gns);
        }
        return callStack;
    }

    public Interpreter getInterpreter() {
        return interpreter;
    }

    /**
     * Pulls one top-level statement at a time until Line() reports end of input and lints each
     * root node with no parent. The first ParseException or TokenMgrError ends the pass, so
     * statements after it are not linted.
     */
    private void processBeanshell(Parser parser) throws LintException {
        SimpleNode node = null;
        SimpleNode previous = null;
        try {
            while (!parser.Line()) {
                node = parser.popNode();
                if (node != null) {
                    processNode(node, null);
                } else if (LOG.isDebugEnabled()) {
                    LOG.error("Pop node returned null process beanshell?");
                }
                previous = node;
            }
        } catch (ParseException e) {
            String msg = "Could not parse line, check to ensure line is syntatically correct. Error: " + e.getMessage(false).replace("In file: <unknown>", "").trim()
                + ((previous != null) ? "  Error occured between lines " + previous.getLineNumber() + " and " + e.getErrorLineNumber() : "");
            LOG.debug("Parse exception in line " + e.getErrorLineNumber() + ":" + e.getMessage());
            reporter.addEntry(new Reporter.Entry()
                .setLevel(Level.ERROR)
                .setLineNumber(e.getErrorLineNumber())
                .setText(msg)
                .setCause(this));
        } catch (TokenMgrError e) {
            String msg = e.getMessage().replace("In file: <unknown>", "");
            if (LOG.isDebugEnabled()) {
                LOG.error(msg, e);
            }
            // The line of the last parsed node is used when there is one; otherwise the entry has
            // no line number.
            if (node == null) {
                reporter.addEntry(new Reporter.Entry()
                    .setLevel(Level.ERROR)
                    .setText(msg)
                    .setCause(this));
            } else {
                reporter.addEntry(new Reporter.Entry()
                    .setLevel(Level.ERROR)
                    .setLineNumber(node.getLineNumber())
                    .setText(msg)
                    .setCause(this));
            }
        }
    }

    /**
     * Returns the variables LintNameSpace reports for the namespace on top of the call stack.
     */
    public Map<String, Variable> getVariables() throws LintException {
        LintNameSpace ns = new LintNameSpace(getCallStack().top());
        return ns.getVariables();
    }

    /**
     * Lints each child of node in order under the given parent Lint and returns an empty list for
     * a null node. A null child, or a child that yields no Lint, aborts with LintException, so
     * callers get either a Lint for every child or an exception.
     */
    public List<Lint<?>> processChildNodes(SimpleNode node, Lint<?> parent) throws LintException {
        List<Lint<?>> lints = new ArrayList<>();
        if (node != null) {
            for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                SimpleNode n = (SimpleNode) node.jjtGetChild(i);
                if (n == null) {
                    throw new LintException("Cannot process null node");
                } else if (isProcessNode(node)) {
                    Lint<?> l = processNode(n, parent);
                    if (l == null) {
                        throw new LintException("Could not process node to Lint node: " + n.toString());
                    }
                    lints.add(l);
                }
            }
        }
        return lints;
    }

    /**
     * Returns true for every node; processNode and processChildNodes consult it before linting.
     */
    public boolean isProcessNode(SimpleNode node) {
        return true;
    }

    /**
     * Maps node class X to LintX in the same package, e.g. BSHLiteral to LintBSHLiteral, and
     * builds it through an (X, Lint, LintProcessor) constructor. The processed Lint goes to
     * matching validators and is returned. A node type with no linter class returns null and is
     * reported only on the second pass.
     */
    public Lint<?> processNode(SimpleNode node, Lint<?> parent) throws LintException {
        final boolean reportErrors = pass != 0;
        if (node == null) throw new LintException("Cannot process a null node");
        @SuppressWarnings({ "unchecked" })
        final Class<? extends SimpleNode> nodeType = (Class<? extends SimpleNode>) node.getClass();
        Class<? extends Lint<?>> linterClass = null;
        try {
            if (isProcessNode(node)) {
                linterClass = (Class<? extends Lint<?>>) Class.forName(nodeType.getPackageName() + ".Lint" + nodeType.getSimpleName());
            }
        } catch (ClassNotFoundException | LinkageError e) {
            LOG.error("No linter found for node {}", node.getClass().getName(), e);
        }
        if (linterClass != null) {
            LOG.debug("Processing {}: {}", node.getLineNumber(), node.getText());
            try {
                // The constructor is looked up with the node's exact runtime class, so LintX must
                // declare a parameter of exactly type X.
                final Lint<?> nodeLinter = linterClass.getConstructor(node.getClass(), Lint.class, LintProcessor.class).newInstance(node, parent, this);
                if (nodeLinter == null) {
                    reporter.addEntry(Level.INFO, new LintSimpleNode(node), "No linter established at line {} {} {}", node.getLineNumber(), node.getText(), node.getClass().getSimpleName()).setCause(this);
                    return null;
                }
                final String linterName = nodeLinter.getClass().getSimpleName();
                final Lint<?> lint = nodeLinter.process();
                LOG.debug("Result {}: {}.   | Linter '{}' returns type: '{}'.  Parent: {}", node.getLineNumber(), node.getText(), linterName, nodeLinter.getType(), parent == null ? "NONE" : parent.getClass().getSimpleName());
                executeValidators(lint);
                return lint;
            } catch (Exception e) {
                // Failures in construction or process() are reported at INFO and give null. With
                // debug logging on they are rethrown as LintException instead, which stops the
                // pass.
                final Throwable t = LintUtil.getCause(e);
                final String message = "ProcessNode exception cause: " + t.getClass().getName() + " while processing node type " + nodeType.getName() + ": " + t.getMessage() + "| " + node.getLineNumber() + ":" + node.getText();
                reporter.addEntry(Level.INFO, message);
                LOG.error(message, e);
                if (LOG.isDebugEnabled()) {
                    throw new LintException(e.getMessage(), e);
                }
            }
            return null;
        } else if (reportErrors) {
            reporter.addEntry(Level.INFO, new LintSimpleNode(node), "Cannot aquire linter for line: {} {} {}", node.getLineNumber(), node.getText(), node.getClass().getSimpleName()).setCause(this);
            LOG.error("No linter for line " + node.getLineNumber() + " " + node.getText() + " " + node.getClass().getSimpleName());
        } else {
            LOG.debug("Ignoring type '{}' for first pass", node.getClass().getSimpleName());
        }
        return null;
    }

    private void executeValidators(Lint<?> lint) {
        // Validators report directly to the shared reporter; a Lint class with no registered
        // validators is skipped.
        List<LintValidator> vs = validators.get(lint.getClass());
        if (vs == null) return;
        for (LintValidator v : vs) {
            v.validateNode(lint, reporter);
        }
    }

    public Reporter getReporter() { return this.reporter; }

    /**
     * A new wrapper is created on every call around the namespace on top of the call stack.
     */
    public LintNameSpace getTopLintNameSpace() throws LintException {
        NameSpace ns = getCallStack().top();
        return new LintNameSpace(ns);
    }
    
    public LintNameSpace getGlobalLintNameSpace() throws LintException {
        // Reads the interpreter field directly, so lint() must have created it first.
        NameSpace ns = interpreter.globalNameSpace;
        return new LintNameSpace(ns);
    }
}
