package branobex.saas.tools.validator;

import bsh.IDNLintProcessor;
import bsh.LintException;
import bsh.LintProcessor;
import bsh.ParseException;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.fusesource.jansi.Ansi;

import branobex.saas.tools.validator.object.Rule;
import branobex.saas.tools.validator.rule.RegExRuleValidator;

/**
 * The goal of the BeanShell Linter is to validate BeanShell logic to meet
 * BranoBex's standards.
 * 
 *
 */
public class Validator {

	public final static String VERSION = "3.0.26";

	/**
	 * Static and replaced in main by the context's stream once the arguments parse. Help and
	 * errors printed before that go to System.out.
	 */
	public static PrintStream OUT = System.out;
	private static final Logger LOG = LogManager.getLogger(Validator.class);
	private Context context;
	private int totalRuleCount = 0;
	private int totalErrorCount = 0;
	private int totalWarningCount = 0;


	/**
	 * 
	 * @param context Validator context
	 * @throws IOException Catchall for IO logic issues
	 * @throws CommandLineParameterException App was not setup properly
	 */
	public Validator(Context context) throws IOException, CommandLineParameterException {

		this.context = context;

	}
	
	// ------------------------------------------------------------------------
	// Getters / Setters
	// ------------------------------------------------------------------------

	public Context getContext() {
		return context;
	}

	public int getTotalRuleCount() {
		return totalRuleCount;
	}

	public void setTotalRuleCount(int totalRuleCount) {
		this.totalRuleCount = totalRuleCount;
	}

	public int getTotalErrorCount() {
		return totalErrorCount;
	}

	public void setTotalErrorCount(int totalErrorCount) {
		this.totalErrorCount = totalErrorCount;
	}

	public int getTotalWarningCount() {
		return totalWarningCount;
	}

	public void setTotalWarningCount(int totalWarningCount) {
		this.totalWarningCount = totalWarningCount;
	}


	/**
	 * Processes the Validator inputs and executes appropriate
	 * @throws ParseException BeanShell parsing error
	 * @throws IOException File IO error
	 * @throws URISyntaxException On library folders
	 * @throws LintException Bean shell logic error
	 */
	public void process() throws ParseException, IOException, URISyntaxException, LintException {
		
		// Both modes may run in one call. Files are validated first, then watching starts and does
		// not return until its loop ends.
		boolean run = false;

		if (context.hasFileSpec()) {
			run = true;
			validateFiles();
		}

		// watchFiles blocks in the watch loop, so nothing after this call runs while watching.
		if (context.isWatchEnabled()) {
			run = true;
			watchFiles();
		}

		if (!run) {
			throw new IllegalArgumentException("No files processed, must specify a parameter");
		}
	}


	// ------------------------------------------------------------------------
	// Process Files
	// ------------------------------------------------------------------------

	/**
	 * Process a file specification to validate 
	 * @throws URISyntaxException On library folders
	 * @throws ParseException Thrown if there's a parsing error for BeanShell
	 * @throws LintException Thrown if there's a Linting error for BeanShell
	 * @throws IOException Thrown if the file cannot be validated.
	 */
	private void validateFiles() throws URISyntaxException, ParseException, LintException, IOException {

		LOG.debug("Processing with filespec {}", context.getFileSpec());

		Date start = new Date();

		// Only files matching the .xml glob are collected, descending into sub folders only when
		// recursive is set.
		List<File> files = Util.getFiles(context.getFileSpec(), "**/*.{xml}", context.isRecursive());
		
		if (files == null || files.size() == 0) {
			OUT.println (Ansi.ansi().bold().fgMagenta().a("No files found to validate!").boldOff().fgDefault().a("\r\n"));
		}

		for (File file : files) {

			// Declared outside the try so the finally block can print stats for whatever was
			// created. If the Reporter itself is not created, nothing is printed for the file.
			Reporter reporter = null;
			LintProcessor lp = null;

			try {
				
				// Counts every file attempted, including files that later fail to read.
				totalRuleCount++;

				reporter = new Reporter(context);
				Rule rule = RuleService.getRule(file);

				// Output the file in processing
				reporter.outputHeader(rule, context.isVerbose());

				// Validate regular expressions in the rule can be compile.
				processValidateRule(file, reporter);

				// Error and warning totals are added after linting finishes, or with the read error
				// below when a file fails part way.
				lp = processLintFile(file, context.getLibDirectories(), context.isVerbose(), reporter, context.isNoWarnings());

				totalErrorCount += reporter.countEntries(Level.ERROR);
				totalWarningCount += reporter.countEntries(Level.WARN);

			} catch (IOException e) {
				// Only IOException is handled per file. ParseException and LintException leave the
				// loop after the finally block prints this file's stats.
				if (reporter != null) {
					reporter.addEntry(Level.ERROR, "Could not read file: {}", new Object[] { e.getMessage() });
					totalErrorCount += reporter.countEntries(Level.ERROR);
					totalWarningCount += reporter.countEntries(Level.WARN);
				} 
			} finally {

				// Display errors seperated by filename
				if (reporter != null) {
					reporter.outputStats();
					// lp is null when linting did not complete, so BeanShell stats are skipped.
					if (context.isVerbose() && lp != null)
						reporter.outputBeanShellStats(lp);
				} 
			}
		}
		Date finish = new Date();
		
		// Rounds up to whole seconds: 1200 ms gives 2, and 0 ms gives 0.
		int timeElapsed = (int)Math.ceil( (finish.getTime() - start.getTime()) / 1000.0D);
		
		OUT.println (Ansi.ansi().bold().fgBrightGreen().a("  Runtime stats:").boldOff().fgGreen());
		OUT.println(String.format("    Started validation at %s", start));
		OUT.println(String.format("    %d Rules Analyzed", totalRuleCount));
		OUT.println(String.format("    %d Errors", totalErrorCount));
		OUT.println(String.format("    %d Warnings", totalWarningCount));
		OUT.println (Ansi.ansi().bold().fgCyan());
		OUT.println(String.format("    Finished validation at:  %s", finish));
		// Plural only above one, so 0 prints "0 second".
		OUT.println(String.format("    Process completed in %d second%s.", timeElapsed, timeElapsed > 1 ? "s" : ""));
		OUT.print (Ansi.ansi().boldOff().fgDefault());

		OUT.println( Config.LINE_SEPERATOR);

		// Display pass / fail
		OUT.print (Ansi.ansi().a("Validation status: "));
		// Pass or fail depends on errors alone; warnings never cause FAILURE.
		if (totalErrorCount > 0) {
			OUT.print (Ansi.ansi().bold().bgBrightRed().fgBlack().a("FAILURE"));
		} else {
			OUT.print (Ansi.ansi().bold().bgBrightGreen().fgBlack().a("SUCCESS"));
		}

		// End of section
		OUT.print (Ansi.ansi().boldOff().fgDefault().bgDefault());
		OUT.println ();
		OUT.println( Config.LINE_SEPERATOR);

	}

	/**
	 * Process rule to validate using a lint process
	 * @param file File to validate
	 * @param libDirectories Folder directories of their bsh-lib
	 * @param verbose Flag used to determine verbosity of file
	 * @param reporter Reporter
	 * @param noWarnings Flag used to suppress warnings
	 * @throws ParseException
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws LintException
	 */
	private LintProcessor processLintFile(File file, List<File> libDirectories, boolean verbose, Reporter reporter, boolean noWarnings) throws ParseException, IOException, URISyntaxException, LintException  {

		LOG.debug("Linting file {}", file);

		// The rule is read again from the file rather than reused from the caller.
		Rule rule = RuleService.getRule(file);
		// Order matters: the processor is initialised for the rule, default variables are added,
		// then the reporter and library folders are set before lint runs.
		LintProcessor lp = IDNLintProcessor.initProcessor(new LintProcessor(context), rule);
		IDNLintProcessor.addDefaultVariables(lp, rule);

		lp.setReporter(reporter);
	
		lp.addLibDirectories(libDirectories);
		lp.lint(rule);

		LOG.debug("Finished");

		return lp;
	}

	/**
	 * Initialize validation
	 * @param file File to validate
	 * @param reporter Report object used for logging
	 * @throws IOException On Reading file.
	 */
	private void processValidateRule(File file, Reporter reporter) throws IOException {
		RegExRuleValidator regExValidator = new RegExRuleValidator(file, reporter);
		regExValidator.validateRule();
	}

	// ------------------------------------------------------------------------
	// Setup file services
	// ------------------------------------------------------------------------

	/**
	 * Implementation for watching files
	 * @throws IllegalArgumentException On Watching a file system
	 * @throws IOException File reading error
	 */
	private void watchFiles() throws IllegalArgumentException, IOException {
		File watchDirectory = context.getWatchDirectory();

		// Fails before any watch thread is started.
		if (!watchDirectory.isDirectory())
			throw new IllegalArgumentException("Cannot watch file system as file specification '" + watchDirectory + "' is not a directory.");

		// Each file detected to call the anonymous stater file (implements Watchable)
		Watch watch = new Watch(
			(Context context, File file) -> {
				try {
					Reporter reporter = new Reporter(context);
					
					// Non-.xml paths return without output. The queue listener filters the same
					// way before calling this.
					if (!file.toString().endsWith(".xml"))
						return;

					Rule rule = RuleService.getRule(file);
	
					// Output the file in processing
					reporter.outputHeader(rule, context.isVerbose());

					// Validate regular expressions in the rule can be compile.
					processValidateRule(file, reporter);

					LintProcessor lp = processLintFile(file, context.getLibDirectories(), context.isVerbose(), reporter, context.isNoWarnings());
					
					reporter.outputStats();
					// Watch mode prints per-file stats but does not add to the validator's totals.
					if (context.isVerbose()) reporter.outputBeanShellStats(lp);
				} catch (IOException | ParseException | URISyntaxException | LintException e) {
					// Errors are logged and swallowed so one bad file does not stop the watch.
					LOG.error("Error on Queue listener: " + e.getMessage(), e);
				}
			}
		);

		// Blocks until the watch loop ends.
		watch.listener(context);
	}


	// ------------------------------------------------------------------------
	// Main thread
	// ------------------------------------------------------------------------

	/**
	 * Generates the Help menu
	 */
	public final static void help() {

		OUT.print(Ansi.ansi().fgBrightGreen().bold().a("\r\nParameters:\r\n").fgGreen());
		helpOption("--file (-f) {file name or directory}", "Select a file or directory (and it's sub directories) to lint against.");
		helpOption("--watch (-w) {directory}", "Continuously watch a directory (and sub folders) for changes");
		helpOption("--lib  (-l) {folder}", "Set the library folder to beanshell lint against.  Defaults to current bsh-lib folder and the bsh-lib folder where the BeanShell Linter jar file is located.");

		helpOption("--noWarnings  (-nw)", "Suppress all warnings form the rule report output.");
		helpOption("--verbose (-v)", "Verbose output.");
		helpOption("--recursive (-r)", "Search sub folders for xml rule files if -w or -f is a directory.");
		helpOption("--loggingOption (-lo) { Append, New or None}", "Set the log file to append to an existing one, create a new file or turn off logging.  By default this value is set to \"Append\".");

		OUT.println (Ansi.ansi().fgDefault());

	}

	/**
	 * Provides formatted print line for an option for help output
	 * @param param Parameter to output
	 * @param description Parameter description
	 */
	private final static void helpOption(String param, String description) {
		OUT.println(Ansi.ansi().bold().fgBrightGreen());
		OUT.println(param);
		OUT.print(Ansi.ansi().boldOff().fgGreen());
		int maxLenght = 70;
		// Wraps at word boundaries, up to 70 characters per line. \G makes each match continue
		// where the last one ended, and the lookahead makes each chunk end at whitespace or at the
		// end of the text.
		Pattern p = Pattern.compile("\\G\\s*(.{1,"+maxLenght+"})(?=\\s|$)", Pattern.DOTALL);
		Matcher m = p.matcher(description);
		while(m.find()) {
			OUT.println("    "+m.group(1));
		}
	}

	public static void main(String[] args) throws ParseException, IOException, URISyntaxException, LintException  {
		
		int errors = 0;

		// Launch requirements, spawn and set System.out to outStream
		Validator validator = null;

		Ansi header = Ansi.ansi()
				.fgBlue().a(Config.LINE_SEPERATOR).bold().newline()
				.a("BranoBex SaaS Rule Validator v").a(VERSION).newline()
				.boldOff().a("By the SaaS Acceleration Team\r\n").fgBrightCyan().newline()
				.fgCyan().a("(c)2022-23 BranoBex Technologies Inc").newline().newline().fgDefault();

		boolean displayHeader = false;
		Context context = null;
		
		// Main logic
		try {

			context = new Context();
			context.assimulateArguments(args);


			// From here on, all static output, including help on error, goes to the context's
			// stream.
			OUT = context.out();
			validator = new Validator(context);
			// Set before printing so that a failure later in the try does not print the header a
			// second time.
			displayHeader = true;

			OUT.print(header);
			context.getReporter().outputArguments();
			
			validator.process();
			
		} catch (Exception e) {
			
			// Header is printed here only when the failure happened before it was shown.
			if (!displayHeader)
				OUT.print(header);

			OUT.println (Ansi.ansi().fgBrightRed().bold()
					.a(e.getClass().getSimpleName()).boldOff().fgRed()
					.a(": ").a(e.getMessage()).bgDefault());

			// Any exception, including one from linting, ends with the error and help text, and
			// the run fails.
			help();
			errors++;
		}

		boolean noJavaExit = false;
		
		// Read only when a Validator was built; otherwise the JVM always exits.
		if (validator != null) {
			noJavaExit = validator.getContext().isNoJavaExit();
			errors += validator.getTotalErrorCount();
		}

		// Keep the JVM running without closing the output or exiting
		if (noJavaExit) return;
		
		// close fileout;
		if (context != null)
			context.out().close();

		// Close with a Zero error code
		if (errors == 0) {
			System.exit(0);
		} else {
			// Close with a Error code on error(s)
			System.exit(1);			
		}
	}

}
