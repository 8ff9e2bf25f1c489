package branobex.saas.tools.validator;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;

/**
 * Runs the validator as a user would and writes the rule files the tests check. The tests run in
 * target/, so the working folder's bsh-lib is target/bsh-lib.
 */
public final class TestSupport
{
    public static final String BSH_LIB = new File("bsh-lib").getAbsolutePath();

    public static final File EXAMPLES = Paths.get(System.getProperty("basedir", ".."), "examples").toFile();

    public static final File CLEAN_EXAMPLE = new File(EXAMPLES, "Rule - AttributeGenerator - Build Username.xml");

    public static final File FAULTY_EXAMPLE = new File(EXAMPLES, "Rule - AttributeGenerator - Faulty Username.xml");

    private TestSupport()
    {
    }

    public static String strip(String text)
    {
        return text.replaceAll("\u001B\\[[;\\d]*m", "");
    }

    /**
     * Validator.main with --noJavaExit; what it printed to the console, escape sequences kept.
     */
    public static String capture(String... args)
    {
        PrintStream console = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true, UTF_8);
        System.setOut(out);
        Validator.OUT = out;
        try
        {
            List<String> all = new ArrayList<>(Arrays.asList(args));
            all.add("--noJavaExit");
            Validator.main(all.toArray(new String[0]));
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
        finally
        {
            System.setOut(console);
            Validator.OUT = console;
        }
        return bytes.toString(UTF_8);
    }

    public static String run(String... args)
    {
        return strip(capture(args));
    }

    public static class Result
    {
        public final int exit;
        public final String out;

        Result(int exit, String out)
        {
            this.exit = exit;
            this.out = out;
        }
    }

    /**
     * The validator in a child JVM on the test class path, started in the folder dir.
     */
    public static Result java(File dir, String... args) throws IOException, InterruptedException
    {
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Validator.class.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), UTF_8);
        if (!process.waitFor(2, TimeUnit.MINUTES))
            process.destroyForcibly();
        return new Result(process.exitValue(), strip(out));
    }

    public static File write(File file, String text) throws IOException
    {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text, UTF_8);
        return file;
    }

    /**
     * A rule file as RegExRuleValidator wants it; extra goes before the Source element.
     */
    public static File rule(File dir, String type, String name, String extra, String source) throws IOException
    {
        return write(new File(dir, "Rule - " + type + " - " + name + ".xml"),
                "<?xml version='1.0' encoding='UTF-8'?>\n"
                + "<!DOCTYPE Rule PUBLIC \"branobex.dtd\" \"branobex.dtd\">\n"
                + "<Rule name=\"" + name + "\" type=\"" + type + "\">\n"
                + extra
                + "  <Source><![CDATA[\n" + source + "\n]]></Source>\n"
                + "</Rule>\n");
    }

    public static File rule(File dir, String name, String source) throws IOException
    {
        return rule(dir, "AttributeGenerator", name, "", source);
    }

    /**
     * The reporter's entries of that level, one a line, escape sequences stripped.
     */
    public static String entries(Reporter reporter, Level level)
    {
        return reporter.getEntries(level).stream().map(e -> strip(e.toString()).replace("\r\n", " ")).collect(Collectors.joining("\n"));
    }

    /**
     * Whether one line of the text holds all the parts.
     */
    public static boolean has(String text, String... parts)
    {
        return text.lines().anyMatch(line -> Arrays.stream(parts).allMatch(line::contains));
    }
}
