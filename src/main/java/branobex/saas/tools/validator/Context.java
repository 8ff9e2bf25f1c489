/*
 * Collects the command-line options and output settings for one validation run.
 * assimulateArguments first pairs each flag with the value that follows it in a map. It then
 * applies every entry through the setters, sets up the log output and passes the ANSI setting to
 * that output. The output stream is static, so all Context instances share it, and each call to
 * the logging methods replaces it for all of them. Each Context owns a Reporter that its
 * constructor builds with the Context itself.
 */
package branobex.saas.tools.validator;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Context
{
    /* Fields */
    private File file = null;
    /**
     * A non-null value is what turns watch mode on, as isWatchEnabled tests.
     */
    private File watchFolder = null;
    private List<File> libDirectories = null;

    private boolean verbose = false;
    private boolean noWarnings = false;
    /**
     * True by default; --disableAnsi turns it off, and assimulateArguments copies it to the output
     * stream when that stream is a DualAnsiPrintStream.
     */
    private boolean enableAnsiControlCharacters = true;
    private boolean recursive = false;
    private Reporter reporter = null;

    private static final Logger LOG = LogManager.getLogger(Context.class);
    public static final String LOG_FILENAME = "validation.log";

    private boolean noJavaExit = false;

    /**
     * Each flag has a long and a short spelling, and parsing matches either one exactly and
     * case-sensitively, so "--File" is rejected.
     */
    public static enum Argument
    {
        WATCH("--watch", "-w"),
        FILE("--file", "-f"),
        LIB_FOLDER("--lib", "-l"),
        VERBOSE("--verbose", "-v"),
        RECURSIVE("--recursive", "-r"),
        NO_WARNINGS("--noWarnings", "-nw"),
        NO_JAVA_EXIT("--noJavaExit", "-nje"),
        DISABLE_ANSI("--disableAnsi", "-da"),
        LOGGING_OPTION("--loggingOption", "-lo");

        private String name = null;
        private String shortName = null;

        Argument(String name, String shortName)
        {
            this.name = name;
            this.shortName = shortName;
        }

        public String getArgName()
        {
            return name;
        }

        public String getArgShortName()
        {
            return shortName;
        }
    }

    /**
     * Chooses the log output: APPEND and NEW both open the log file, with append on or off, and
     * NONE writes to standard output only.
     */
    public static enum LoggingOption
    {
        NONE, NEW, APPEND
    }

    /**
     * Maps each flag to its raw value, or to null when no value followed it; rebuilt on each
     * assimulateArguments call.
     */
    private Map<Argument, String> arguments;

    /**
     * Static and shared by every Context; initLogging and noLogging replace it.
     */
    private static PrintStream out = System.out;


    public Context()
    {
        super();
        // The Reporter receives this Context, so the two refer to each other.
        reporter = new Reporter(this);
    }

    /** Getters and Setters */



    public PrintStream out()
    {
        return out;
    }

    public File getFileSpec()
    {
        return file;
    }

    public boolean isAnsi()
    {
        return enableAnsiControlCharacters;
    }
    public void setAnsi(boolean enableAnsi)
    {
        enableAnsiControlCharacters = enableAnsi;
    }
    public void setFileSpec(File file) throws IOException
    {
        // A null argument leaves the current file spec unchanged.
        if (file == null)
            return;

        // The check runs before the assignment, so a failed check keeps the earlier value.
        Util.throwIfFileNotExists(file, false);

        this.file = file;
    }

    public void setFileSpec(String file) throws IOException
    {
        // A flag given without a value leaves the file spec unset.
        if (file == null)
            return;

        setFileSpec(new File(file));
    }

    public boolean hasFileSpec()
    {
        return this.file != null;
    }

    public boolean isWatchEnabled()
    {
        return watchFolder != null;
    }

    public File getWatchDirectory()
    {
        return watchFolder;
    }

    public void setWatchDirectory(File watchFolder) throws IOException
    {
        Util.throwIfFileNotExists(watchFolder, true);

        this.watchFolder = watchFolder;
    }

    public void setWatchDirectory(String watchFolder) throws IOException
    {
        if (watchFolder == null)
            return;

        setWatchDirectory(new File(watchFolder));
    }

    public boolean hasLibDirectories()
    {
        // An empty list counts the same as no list.
        return libDirectories != null && libDirectories.size() > 0;
    }

    public List<File> getLibDirectories()
    {
        return libDirectories;
    }

    public void setLibDirectories(List<File> dirs)
    {
        this.libDirectories = dirs;
    }

    public void addLibDirectories(File... dirs) throws IOException
    {
        if (libDirectories == null)
        {
            libDirectories = new ArrayList<File>();
        }

        // Each folder is checked before it is added, so a failing folder ends the loop with the
        // earlier folders already added.
        for (File file : dirs)
        {
            // check file
            Util.throwIfFileNotExists(file, true);

            libDirectories.add(file);
        }
    }

    public void addLibDirectories(String... dirs)
    {
        if (libDirectories == null)
        {
            libDirectories = new ArrayList<File>();
        }

        for (String file : dirs)
        {
            // A flag given without a value adds no folder.
            if (file == null)
                continue;

            // One value can name several folders separated by semicolons: "libA;libB" adds two
            // entries.
            String []files = file.split(";");

            for (String f: files)
            {
                libDirectories.add(new File(f));
            }
        }
    }

    public boolean isVerbose()
    {
        return verbose;
    }

    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    public boolean isNoWarnings()
    {
        return noWarnings;
    }

    public void setNoWarnings(boolean noWarnings)
    {
        this.noWarnings = noWarnings;
    }

    public boolean isRecursive()
    {
        return recursive;
    }

    public void setRecursive(boolean recursive)
    {
        this.recursive = recursive;
    }

    /* End Setters and Getters */

    public Map<Argument, String> getArguments()
    {
        return arguments;
    }

    /**
     * Gather, read and set arguments.
     *
     * @param cmdArgs
     * @throws IOException
     * @throws CommandLineParameterException
     */
    public void assimulateArguments(String[] cmdArgs) throws IOException, CommandLineParameterException
    {
        // Remembers the last flag seen so that a following value can be attached to it.
        Argument previousArg = null;
        arguments = new HashMap<>();

        // An empty command line is rejected before any parsing.
        if (cmdArgs == null || cmdArgs.length == 0)
            throw new IllegalArgumentException("No parameters have been provided.");

        for (String arg : cmdArgs)
        {
            // set argument
            if (arg.startsWith("-"))
            {
                // Any token starting with a dash is read as a flag, so a value cannot begin with a
                // dash.
                Argument foundArg = null;

                for (Argument v : Argument.values())
                {
                    if (arg.equals(v.getArgName()) || arg.equals(v.getArgShortName()))
                    {
                        foundArg = v;
                        break;
                    }
                }

                if (foundArg == null)
                    throw new IllegalArgumentException("Argument " + arg + " is not allowed.");

                // add new unique argument
                LOG.debug("Adding argument {}", foundArg);

                // Each flag may appear only once; "-f" together with "--file" also counts as a
                // repeat because both map to FILE.
                if (arguments.containsKey(foundArg))
                    throw new IllegalArgumentException("Argument " + arg + " has been specififed more than once.");

                // Stored with null first, so a flag with no following value keeps null.
                arguments.put(foundArg, null);

                previousArg = foundArg;
            }
            else // has to be a value
            {
                LOG.debug("Adding value {} to argument {}", arg, previousArg);
                // A value goes under the most recent flag and replaces any earlier value, so "-f a
                // b" leaves FILE mapped to "b". A value that comes before any flag lands under a
                // null key, which the second pass rejects.
                arguments.put(previousArg, arg);
            }
        }

        LOG.debug("Argument map: {}", arguments);

        boolean loggingInit = false;

        // The settings are applied in HashMap iteration order, not in command-line order.
        for (Map.Entry<Argument, String> entry : arguments.entrySet())
        {
            Argument a = entry.getKey();
            String v = entry.getValue();

            if (a == null)
                throw new CommandLineParameterException("Value does not have an argument: " + v);

            switch (a)
            {
                case DISABLE_ANSI:
                    setAnsi(false);
                    break;
                case NO_JAVA_EXIT:
                    setNoJavaExit(true);
                    break;
                case WATCH:
                    setWatchDirectory(v);
                    break;
                case FILE:
                    setFileSpec(v);
                    break;

                case RECURSIVE:
                    setRecursive(true);
                    break;

                case LIB_FOLDER:
                    addLibDirectories(v);
                    break;

                case LOGGING_OPTION:
                        // The text is parsed case-insensitively, then applied.
                        LoggingOption o = parseLoggingOption(v);

                        // Null covers both an unrecognised word and a missing value, such as "-lo"
                        // given alone.
                        if (o == null)
                            throw new CommandLineParameterException("Logging option not recognised: " + v +", please use Append, New or None");

                        setLoggingOption(o);

                        loggingInit = true;
                    break;
                case NO_WARNINGS:
                    setNoWarnings(true);
                    break;
                case VERBOSE:
                    // A bare flag means true; with a value, only "true" in any letter case gives
                    // true, so "-v yes" turns verbose off.
                    if (v == null) {
                        setVerbose(true);
                    }
                    else
                    {
                        setVerbose(Boolean.parseBoolean(v));
                    }
                    break;
                default:
                    break;
            }
        }

        // Without --loggingOption the log file is opened in append mode.
        if (!loggingInit)
        {
            setLoggingOption(LoggingOption.APPEND);
        }

        // This runs after the logging setup because that setup replaces the shared stream; doing
        // it earlier would configure a stream that is no longer in use.
        if (out instanceof DualAnsiPrintStream)
        {
            DualAnsiPrintStream o = (DualAnsiPrintStream)out;
            o.setEnableAnsi(enableAnsiControlCharacters);
        }

        LOG.debug("Arguments: {}", arguments);
    }

    /**
     * Initialize output
     */
    public static PrintStream initLogging(boolean append)
    {
        // Opens validation.log relative to the working directory; if that fails, output falls back
        // to standard output and prints the reason.
        try
        {
            out = new DualAnsiPrintStream(new File(LOG_FILENAME), append);
        }
        catch (IOException e)
        {
            out = System.out;

            out.println("Logging disabled due to error: " + e.getMessage());
        }

        return out;
    }

    public static PrintStream noLogging()
    {
        out = System.out;

        out.println("Logging disabled");

        return out;
    }

    /**
     * Only converts the name, for example "new" to NEW. Returns null for unknown or no names and does
     * not change the output stream.
     */
    public LoggingOption parseLoggingOption(String option)
    {
        LoggingOption o = null;

        if (option == null)
            return o;

        try
        {
            // Upper-casing accepts "append", "Append" and "APPEND" alike; an unknown name is
            // swallowed and yields null.
            o = LoggingOption.valueOf(option.toUpperCase());
        }
        catch (IllegalArgumentException e)
        {
        }

        return o;
    }

    public LoggingOption setLoggingOption(LoggingOption option)
    {
        // A null argument is returned as is and leaves the output stream as it was.
        if (option == null)
            return option;

        switch (option)
        {
            case APPEND:
                initLogging(true);
                break;
            case NEW:
                initLogging(false);
                break;
            case NONE:
                noLogging();
                break;
            default:
                break;
        }

        return option;
    }

    public Reporter getReporter()
    {
        return reporter;
    }

    public boolean isNoJavaExit()
    {
        return noJavaExit;
    }

    public void setNoJavaExit(boolean noJavaExit)
    {
        this.noJavaExit = noJavaExit;
    }

    @Override
    public String toString()
    {
        return String.format("File %s, NoExit %b, NoWarning: %b, Recursive: %b, Verbose: %b, Watch Folder: %s", file, noJavaExit, noWarnings, recursive, verbose, watchFolder);
    }
}
