/*
 * Collects the issues found during a scan into lists keyed by log4j Level, and prints them grouped
 * by severity in ANSI colour to the context's output stream. Each Entry holds a message with
 * SLF4J-style {} substitution, an optional line number, a throwable and a parse node. When it is
 * built, an Entry also snapshots the current thread's stack to find the nearest frame whose class
 * name starts with "bsh.LintBSH", and records that frame as the cause. Every text and throwable
 * addEntry overload ends in the one taking a nullable Integer line number, which builds the Entry,
 * stores it unless errors are ignored or an equal entry exists, and may log it. Other methods
 * print the command-line arguments, a rule header and the BeanShell interpreter state.
 */
package branobex.saas.tools.validator;

import bsh.BshMethod;
import bsh.CallStack;
import bsh.LintException;
import bsh.LintNameSpace;
import bsh.LintProcessor;
import bsh.LintSimpleNode;
import bsh.LintUtil;
import bsh.Variable;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.fusesource.jansi.Ansi;

import branobex.saas.tools.validator.object.Argument;
import branobex.saas.tools.validator.object.Rule;
import branobex.saas.tools.validator.object.Signature;

/**
 * Used to store and report general issues found during a scan
 *
 */
public class Reporter {
    
    /**
     * Supplies the output stream, the noWarnings flag and the argument map used by the output
     * methods.
     */
    private Context context;    

    /**
     * Lists are created on demand per level by getEntries(Level); newReport replaces the whole
     * map.
     */
    private Map<Level, List<Entry> > entries;

    /**
     * Should we ignore errors reported?
     */
    private boolean ignoreErrors = false;

    /**
     * Its debug level decides whether causeReport also lists the chain of outer BeanShell frames.
     */
    private static final Logger LOG = LogManager.getLogger(Reporter.class);
    
    /**
     * One reported item; the setters return this so an entry can be built in one chained
     * expression.
     */
    public static class Entry {
        /**
         * Written back unchanged when a message has more placeholders than arguments.
         */
        private static final String REPLACE_TOKEN = "{}";
        /**
         * Caps how many outer frames causeReport lists after the cause itself.
         */
        private static final int LIMIT_CAUSES = 3;
        
        /**
         * From BeanShell
         */
        private int lineNumber = -1;
        
        /**
         * The text message to log
         */
        private String text;
        
        /**
         * Only its class name and message are used, in equals and in the printed text.
         */
        private Throwable throwable;
        
        /**
         * Helpful messages resolved from config message keys
         */
        private Set<String> messages;
        
        /**
         * Taken from the singleton at construction and used only to resolve message keys.
         */
        private Config config;
        
        /**
         * Set through setNode, which also copies the node's line number into lineNumber.
         */
        private LintSimpleNode node;
        
        /**
         * Snapshot from Thread.getStackTrace, so index 0 is the getStackTrace frame itself and
         * higher indexes are outer callers.
         */
        private StackTraceElement[] stackTraceElements;
        
        /**
         * -1 if not provided, otherwise the element where the exception occured
         */
        private int stackTraceElementCause = 0;
        
        /**
         * Class of the frame found by findStackTrace, or the class of any object passed to
         * setCause(Object).
         */
        private Class<?> cause;
        
        /**
         * Log level
         */
        private Level level;
        
        /**
         * Source line of the cause frame; 0 when no frame was found.
         */
        private int causeLineNumber = 0;
        
        /**
         * Captures the stack right away, so the cause reflects whatever code is building this
         * entry.
         */
        public Entry() {
            this.messages = new HashSet<>();
            this.config = Config.getInstance();
            findStackTrace(null);
        }
        
        /**
         * Scans from the innermost frame outward. With a null class it takes the first frame whose
         * class name starts with "bsh.LintBSH"; otherwise it needs an exact class-name match. A
         * hit records the frame index, the loaded class and its line. A miss clears the cause,
         * zeroes the line and sets the index to -1.
         */
        private void findStackTrace(Class<?> clazz) {
            this.stackTraceElements = Thread.currentThread().getStackTrace();
            StackTraceElement foundElement = null;
            int i = 0;
            try {
                for(i=0; i < this.stackTraceElements.length; ++i) {
                    // Start at index 0, this will get us the most recent Class method of interest
                    StackTraceElement element = this.stackTraceElements[i];
                    String c = element.getClassName();
                    if( clazz == null && c.startsWith("bsh.LintBSH") ) {
                        this.stackTraceElementCause = i;
                        foundElement = element;
                        break;
                    } else {
                        if( clazz != null && clazz.getName().equals(c) ) {
                            this.stackTraceElementCause = i;
                            foundElement = element;
                            break;        
                        }
                    }
                }
                if( foundElement != null ) {
                    // Class.forName loads the class by the name stored in the frame.
                    this.cause = Class.forName(foundElement.getClassName());
                    this.causeLineNumber = foundElement.getLineNumber();
                    return;
                }
                // An index of -1 tells causeReport to skip listing the frame chain.
                this.cause = null;
                this.causeLineNumber = 0;
                this.stackTraceElementCause = -1;
            } catch (ClassNotFoundException e) {
                
            }
            
        }

        /**
         * @return the lineNumber
         */
        public int getLineNumber() {
            return lineNumber;
        }
        
        /**
         * @return the level
         */
        public Level getLevel() {
            return level;
        }
        
        /**
         * @param level the level to set
         */
        public Entry setLevel(Level level) {
            this.level = level;
            return this;
        }
        
        /**
         * @param lineNumber the lineNumber to set
         */
        public Entry setLineNumber(int lineNumber) {
            this.lineNumber = lineNumber;
            return this;
        }
                        
        /**
         * @return the cause
         */
        public Class<?> getCause() {
            return cause;
        }
        
        /**
         * @param cause the cause to set
         */
        public Entry setCause(Class<?> cause) {
            // Takes a fresh stack snapshot at this call, then searches it for the given class. For
            // example, setCause(Foo.class) called from inside Foo records Foo's calling frame and
            // line.
            findStackTrace(cause);
            return this;
        }

        /**
         * A Class argument goes through the stack search. Any other object only replaces cause
         * with its class, leaving the line number and frame index from the last search. A null
         * argument fails on getClass with a NullPointerException.
         */
        public Entry setCause(Object cause) {
            if( cause instanceof Class ) {
                setCause((Class) cause);
            } else {
                this.cause = cause.getClass();
            }
            return this;
        }
        
        public int getCauseLineNumber() {
            return this.causeLineNumber;
        }

        /**
         * @param causeLineNumber the causeLineNumber to set
         */
        public void setCauseLineNumber(int causeLineNumber) {
            this.causeLineNumber = causeLineNumber;
        }

        /**
         * @return the text
         */
        public String getText() {
            return text;
        }
        
        /**
         * @param text the text to set
         */
        public Entry setText(String text) {
            // Casting null to Object[] makes the varargs array itself null, so the text is stored
            // exactly as given.
            return setText(text, (Object[]) null);
        }
        
        /**
         * Keys with no configured message are skipped; because messages is a Set, identical texts
         * are kept once.
         */
        public Entry addMessageKey(String key) {
            String msg = config.getMessage(key);
            if( msg != null )
                messages.add(msg);
            return this;
        }
        
        public Set<String> getMessages() {
            return messages;
        }
        
        public LintSimpleNode getNode() {
            return node;
        }

        public Entry setNode(LintSimpleNode node) {
            this.node = node;
            // The node must not be null, since its line number is read here.
            this.lineNumber = node.getLineNumber();
            return this;
        }

        public boolean hasMessages() {
            return this.messages.size() > 0;
        }

        /**
         * Stores the raw text first, so a null text or an absent or empty argument array leaves it
         * unformatted. Otherwise each "{}" takes the next argument's toString in order, a null
         * argument prints as "{null}", and surplus "{}" stay literal. Example: "a {} b {} c {}"
         * with (1, null) gives "a 1 b {null} c {}".
         */
        public Entry setText(String text, Object... objects) {
            this.text = text;
            // Shortcut processing
            if( text == null ) {
                return this;
            }
            if( objects == null ) {
                return this;
            }
            if( objects.length == 0 ) {
                return this;
            }
            // Emulate SLF4J
            StringBuilder sb = new StringBuilder();
            boolean start = false;
            int idx = 0;
            for(char c : text.toCharArray()) {
                // start means the previous character was a '{' that has not yet been written out.
                if( start && c == '}') {
                    // Replace
                    if( idx < objects.length ) {
                        Object o = objects[idx++];
                        sb.append(o != null ? o.toString() : "{null}");
                        start = false;
                    } else {
                        // Dont replace, keep the {} as is
                        sb.append(REPLACE_TOKEN);
                        start = false;
                    }
                } else {
                    // A pending '{' not followed by '}' is written back before the current
                    // character is handled. So "{{}" with argument x gives "{x": the first brace
                    // is emitted and the second starts the placeholder.
                    if( start ) {
                        start = false;
                        sb.append("{");
                    }
                    if( c == '{' && !start ) {
                        start = true;
                    } else {
                        sb.append(c);
                    }
                }
            }
            // Restores a '{' that ends the text.
            if( start ) {
                sb.append("{");
            }
            this.text = sb.toString();
            return this;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public Entry setThrowable(Throwable throwable) {
            this.throwable = throwable;
            return this;
        }
        
        /**
         * Searches from causeId outward for the first frame whose class differs from the class at
         * causeId and still starts with "bsh.LintBSH". It returns that index, or -1 if there is
         * none.
         */
        private int getNextCause(int causeId) {
            String className = this.stackTraceElements[causeId].getClassName();
            for(int i=causeId; i < this.stackTraceElements.length; ++i) {
                StackTraceElement ste = this.stackTraceElements[i];
                if( !ste.getClassName().equals(className) &&
                    ste.getClassName().startsWith("bsh.LintBSH") ) {
                    return i;
                }
            }
            return -1;
        }
        
        /**
         * Builds a "[SimpleName(line)] " prefix, or an empty string when no cause is known. With
         * debug logging and a found frame it also appends outer LintBSH frames, one per indented
         * line.
         */
        private String causeReport() {
            if( getCause() == null ) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            sb.append("[")
              .append(getCause().getSimpleName())
              .append("(")
              .append(getCauseLineNumber())
              .append(")] ")
              ;
            if( LOG.isDebugEnabled() && this.stackTraceElementCause > -1 ) {
                sb.append(System.lineSeparator());
                StackTraceElement ste = this.stackTraceElements[this.stackTraceElementCause];
                int nextCause = getNextCause(this.stackTraceElementCause);
                String indent = "   ";
                int count = 0;
                // count is raised before each frame is appended, so the fourth pass breaks and at
                // most LIMIT_CAUSES frames are listed.
                while(nextCause > 0) {
                    if( ++count > LIMIT_CAUSES )
                        break;
                    ste = this.stackTraceElements[nextCause];
                    sb.append(indent)
                      .append("[")
                      .append(ste.getClassName())
                      .append("(")
                      .append(ste.getLineNumber())
                      .append(")] ")
                      .append(System.lineSeparator());
                    nextCause = getNextCause(nextCause);
                }
            }
            return sb.toString();
        }
        
        /**
         * "Line N - " appears only for a positive line, so the default -1 and 0 are omitted. A
         * space always follows the text, and any node text goes on its own CRLF-terminated line.
         */
        @Override
        public String toString() {
            return 
                    (this.lineNumber>0 ? "Line " + this.lineNumber + " - " : "") +
                    causeReport() +
                    this.text +
                    " " +
                    (this.throwable == null ? "" : "Exception: "+this.throwable.getMessage()) +
                    (this.node == null ? "" : "\r\n    " + this.node.getHighlightedErrorText() + "\r\n")
                    ;
        }
        
        /**
         * Same layout as toString(), but the node's error text uses the given highlight and
         * lowlight colours.
         */
        public String toString(Ansi highlight, Ansi lowlight) {
            return 
                    (this.lineNumber>0 ? "Line " + this.lineNumber + " - " : "") +
                    causeReport() +
                    this.text +
                    " " +
                    (this.throwable == null ? "" : "Exception: "+this.throwable.getMessage()) +
                    (this.node == null ? "" : "\r\n    " + this.node.getHighlightedErrorText(highlight, lowlight) + "\r\n")
                    ;
        }

        /**
         * Takes an Entry rather than Object, so it overloads Object.equals; checkForDuplicate
         * calls it directly. It compares the level, line number, text, and the throwable's class
         * and message. The node, cause and help messages are ignored.
         */
        public boolean equals(Entry e) {
            String t1 = e.throwable == null ? null : e.getThrowable().getClass().getName() + ":" + e.getThrowable().getMessage();  
            String t2 = this.throwable == null ? null : this.getThrowable().getClass().getName() + ":" + this.getThrowable().getMessage();
            return compare(e.level, this.level)
                    && e.lineNumber == this.lineNumber
                    && compare(e.text, this.text)
                    && compare(t1,t2)
                    ;
        }
        
        /**
         * Null-safe equality: two nulls are equal, and a null on only one side is unequal.
         */
        private boolean compare(Object c1, Object c2) {
            if( c1 == null && c2 == null ) {
                return true;
            } else if( c1 == null ) {
                return false;
            }
            return c1.equals(c2);
        }
        
    }
    
    /**
     * Starts with an empty report.
     */
    public Reporter(Context context) {
        this.context = context;
        newReport();
    }
    
    /**
     * Discards every stored entry.
     */
    public void reset() {
        newReport();
    }

    /**
     * @return the ignoreErrors
     */
    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    /**
     * @param ignoreErrors the ignoreErrors to set
     */
    public void setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }
    
    /**
     * @return the entries
     */
    public Map<Level, List<Entry> > getEntries() {
        return this.entries;
    }
    
    /**
     * Return all errors for the specific level
     */
    public List<Entry> getEntries(Level level) {
        // On a miss it stores and returns a new empty list, so callers never get null. Adding to
        // the returned list changes the report directly.
        List<Entry> m = getEntries().get(level);
        if( m == null ) {
            m = new ArrayList<>();
            getEntries().put(level, m);
        }
        return m;
    }
    
    public int countEntries(Level level) {
        return getEntries(level).size();
    }
    
    /**
     * Adds an entry and return the same...
     */
    public Entry addEntry(Entry entry) {
        // The entry is still returned so chained setters work, but it is not stored.
        if( this.ignoreErrors ) {
            return entry;
        }
        // An equal entry at the same level already exists, so this one is dropped; the caller
        // still receives the new object.
        if( checkForDuplicate(entry) ) {
            return entry;
        }
        Level level = entry.getLevel();
        List<Entry> msgs = getEntries(level);
        if( msgs == null ) {
            msgs = new ArrayList<>();
            getEntries().put(level, msgs);
        }
        msgs.add(entry);
        return entry;
    }
        
    public boolean hasErrors() {
        // Tests for a non-empty list, as getEntries(Level) may have put an empty one.
        return countEntries(Level.ERROR) > 0;
    }
    
    public boolean hasWarnings() {
        return countEntries(Level.WARN) > 0;
    }
    
    /**
     * Replaces the map rather than clearing it, so lists handed out earlier no longer belong to
     * the report.
     */
    public void newReport() {
        this.entries = new HashMap<>();
    }

    /**
     * Without a line number the Integer is null, so the entry keeps its default of -1 and prints
     * no "Line" prefix.
     */
    public Entry addEntry(Level level, String text, Object... textArgs) {
        return addEntry(null, level, (Integer) null, null, text, textArgs);
    }
    
    public Entry addEntry(Level level, int lineNumber, String text, Object... textArgs) {
        return addEntry(null, level, Integer.valueOf(lineNumber), null, text, textArgs);
    }
    
    public Entry addEntry(Level level, LintSimpleNode node, String text, Object... textArgs) {
        // The node is attached after the entry is stored; this works because the stored list holds
        // the same object.
        return addEntry(null, level, Integer.valueOf(node.getLineNumber()), null, text, textArgs).setNode(node);
    }
    
    public Entry addEntry(Logger logger, Level level, String text, Object... textArgs) {
        return addEntry(logger, level, (Integer) null, null, text, textArgs);
    }
    
    
    public Entry addEntry(Level level, LintSimpleNode node, Throwable t) {
        // The Logger cast selects the (Logger, Level, int, Throwable) overload, with a null logger
        // so nothing is logged.
        return addEntry((Logger) null, level, node.getLineNumber(), t).setNode(node);
    }

    public Entry addEntry(Level level, int lineNumber, Throwable t) {
        return addEntry((Logger) null, level, lineNumber, t);
    }
    
    public Entry addEntry(Logger logger, Level level, LintSimpleNode node, Throwable t) {
        return addEntry(logger, level, Integer.valueOf(node.getLineNumber()), t, (String) null, (Object) null).setNode(node);
    }

    public Entry addEntry(Logger logger, Level level, int lineNumber, Throwable t) {
        // With a null text, setText returns at once, so the throwable's message carries the detail
        // when printed.
        return addEntry(logger, level, Integer.valueOf(lineNumber), t, (String) null, (Object) null);
    }
    
    public Entry addEntry(Logger logger, Level level, LintSimpleNode node, String text, Object... textArgs) {
        return addEntry(logger, level, Integer.valueOf(node.getLineNumber()), null, text, textArgs).setNode(node);
    }
    
    public Entry addEntry(Logger logger, Level level, int lineNumber, String text, Object... textArgs) {
        return addEntry(logger, level, Integer.valueOf(lineNumber), null, text, textArgs);
    }
    
    public Entry addEntry(Logger logger, Level level, LintSimpleNode node, Throwable e, String text, Object... textArgs) {
        return addEntry(logger, level, Integer.valueOf(node.getLineNumber()), e, text, textArgs)
                .setNode(node);
    }
    
    /**
     * Every text and throwable overload ends here. The Entry is built here, so its stack-based
     * cause is the nearest LintBSH frame on this call's stack. It is stored subject to the ignore
     * and duplicate rules. It is then logged with the throwable only when a logger is given and
     * debug is enabled, even if it was not stored.
     */
    public Entry addEntry(Logger logger, Level level, Integer lineNumber, Throwable e, String text, Object... textArgs) {
        Entry entry = new Entry().setLevel(level)
                .setThrowable(e)
                .setText(text, textArgs);
        if( lineNumber != null ) 
            entry.setLineNumber(lineNumber);
        addEntry(entry);
        if( logger!= null && logger.isDebugEnabled() ) {
            logger.log(level, "Reporter: " + entry, e);
        }
        return entry;
    }

    /**
     * Linear scan of the entry's own level; as a side effect getEntries creates an empty list for
     * a new level.
     */
    private boolean checkForDuplicate(Entry entry) {
        Level level = entry.getLevel();
        List<Entry> msgs = getEntries(level);
        if( msgs == null ) {
            return false;
        }
        for(Entry e : msgs) {
            if( e.equals(entry) ) {
                return true;
            }
        }
        return false;
    }        

    /**
     * The deDupe set is shared across a whole outputStats run, so each help message prints only at
     * its first occurrence, surrounded by blank lines.
     */
    private void renderMessages(PrintStream out, Entry e, Set<String> deDupe) {
        if( !e.hasMessages() )
            return;
        for(String msg : e.getMessages()) {
            if( deDupe.contains(msg))
                continue;
            out.println();
            out.println("    " + msg);
            out.println();
            deDupe.add(msg);
        }
    }

    /**
     * Output statistics about the unit under test
     */
    public void outputStats() throws LintException {
        // Prints in this order: FATAL as internal errors, ERROR, a green success line when no
        // errors printed, WARN unless the context suppresses warnings, and INFO as linter issues.
        // One dedupe set is used throughout.
        PrintStream out = this.context.out();
        Set<String> deDupeMsg = new HashSet<>();
        out.println(Config.LINE_SEPERATOR);
        
        // Internal Errors
        outputStatReportItems(deDupeMsg, "Internal Errors:", Level.FATAL, Ansi.ansi().fgMagenta(), Ansi.ansi().fgBrightMagenta());

        // Errors
        boolean hasErrors = outputStatReportItems(deDupeMsg, "Errors:", Level.ERROR, Ansi.ansi().fgBrightRed(), Ansi.ansi().fgBrightRed());
        // Way to go
        if( !hasErrors ) {
            out.println(Ansi.ansi().fgGreen().bold().newline().a("No errors found.").newline().boldOff().fgDefault());
        }

        // Warnings
        if( !this.context.isNoWarnings() ) {
            outputStatReportItems(deDupeMsg, "Warnings:", Level.WARN, Ansi.ansi().fgYellow(), Ansi.ansi().fgBrightYellow());
        }
        
        // Linter Issues
        outputStatReportItems(deDupeMsg, "Linter issues, please report:", Level.INFO, Ansi.ansi().fgBrightBlue(), Ansi.ansi().fgBrightBlue());
        
        out.println(Config.LINE_SEPERATOR);
    }

    /**
     * Prints particular categories of errors
     * @return true if any entries were printed for the level
     */
    private boolean outputStatReportItems(Set<String> deDupeMsg, String title, Level level, Ansi normal, Ansi highlight) {
        PrintStream out = this.context.out();
        List<Entry> entries = getEntries(level);
        Ansi error = Ansi.ansi().bold().fgDefault();
        if( entries.size() > 0 ) {
            out.print(normal.bold()); 
            out.println(title + " (" + entries.size() + ")");
            out.println(normal.boldOff());
            for(Entry e : entries) {
                out.print(normal);
                out.println("  " + e.toString(error, normal.boldOff()));
                out.print(highlight);
                renderMessages(out, e, deDupeMsg);
            }
            out.println();
            out.print(Ansi.ansi().fgDefault());
            return true;
        }
        return false;
    }
    
    /**
     * Each argument shows its name and its short name in braces; a value is quoted only when
     * non-empty. Both directory paths are then printed through toRealPath.
     */
    public void outputArguments() {
        PrintStream out = this.context.out();
        out.println( Ansi.ansi().fgBrightGreen().bold().a("Command line arguments:").boldOff().fgGreen() );
        Map<Context.Argument, String> args = this.context.getArguments();
        for(Context.Argument key : args.keySet()) {
            String value = args.get(key);
            out.println(
                    Ansi.ansi()
                    .bold().a("   ").a(key.getArgName()).boldOff()
                    .a(" {").a(key.getArgShortName()).a("}").fgBrightGreen()
                    .a(value == null || value.length() == 0 ? "" : " = \"" + value + "\"")
                    .fgGreen()
                );
        }
        out.println();
        out.println(Ansi.ansi().bold().a("Executed from: ").boldOff().a(toRealPath(LintUtil.getCurrentDirectory())));
        out.println(Ansi.ansi().bold().a("Jar location : ").boldOff().a(toRealPath(LintUtil.getJarDirectory())));
    }
    
    /**
     * Argument metadata is printed only when the rule has a signature and verbose output is
     * requested. A missing type prints "(Not set)" and a missing name prints a bold error.
     */
    public void outputHeader(Rule rule, boolean isVerbose) throws LintException {
        PrintStream out = this.context.out();
        out.println(Config.LINE_SEPERATOR);
        out.println(Ansi.ansi().bold().a("File name    : ").boldOff().a(toRealPath(rule.getFile())));
        out.println(Ansi.ansi().bold().a("Rule name    : ").boldOff().a(rule.getName()));
        if( rule.hasSignature() && isVerbose ) {
            out.println("\r\n  Rule XML file meta data:");
            Signature sig = rule.getSignature();
            if( rule.hasInputArguments() ) {
                for(Argument arg : sig.getInputs()) {
                    out.println("    Argument type: " + (arg.getType() == null ? "(Not set)" : arg.getType()) + ", Name: " + (arg.getName() == null ? Ansi.ansi().bold().a("Error: no name").boldOff() : arg.getName()));
                }
            }
            out.println("");
        }
        out.println(Ansi.ansi().bold().a("Process date : ").boldOff().a((new Date()).toString()));
    }

    /**
     * toRealPath resolves links but needs the file to exist. It falls back to the canonical path
     * and then to the plain path, so it never throws IOException.
     */
    private String toRealPath(File file) {
        try {
            Path p = file.toPath().toRealPath();
            return p.toString();
        } catch (IOException e) {
        }
        try {
            return file.getCanonicalFile().toString();
        } catch (IOException e) {
        }
        return file.toString();
    }

    /**
     * Lists the processor's variables with their types, then the methods in the top namespace of
     * its call stack with their parameter types, then the imports of that namespace.
     */
    public void outputBeanShellStats(LintProcessor lp) throws LintException {
        PrintStream out = this.context.out();
        out.println("Variables:");
        Map<String, Variable> vars = lp.getVariables();
        if( vars != null ) {
            for(String key : vars.keySet()) {
                Variable var = vars.get(key);
                out.println("  " + key + " == " + (var == null ? "Could not find variable" : var.getType()));    
            }
        }
        CallStack cs = lp.getCallStack();
        LintNameSpace ns = new LintNameSpace(cs.top());
        if( ns.getMethods() != null && ns.getMethods().length > 0 ) {
            out.println("Methods:");
            for(BshMethod method : ns.getMethods()) {
                out.print("  " + method.getName() + "(");
                Class<?>[] clazzes = method.getParameterTypes();
                if( clazzes != null && clazzes.length > 0 ) {
                    // d turns true after the first parameter, so a comma goes before every
                    // parameter but the first.
                    boolean d = false;
                    for(Class<?> clazz : clazzes) {
                        if( d ) {
                            out.print(", ");   
                        } else 
                            d = true;
                        // A null parameter type prints as "Unknown".
                        if( clazz == null ) {
                            out.print("Unknown");
                        } else {
                            out.print(clazz.getName());
                        }
                    }
                }
                out.println(")");
            }
        }
        out.println("Imported classes: " + ns.getImportedClasses());
        out.println("Imported packages: " + ns.getImportedPackages());
        out.println("Imported statics: " + ns.getImportedStatic());
        out.println("Imported class static: " + ns.getClassStatic());
        out.println(Config.LINE_SEPERATOR);
    }

}
