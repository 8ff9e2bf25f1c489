/*
 * Runs the validator end to end through its command line and checks the console text for fixed
 * phrases. Most tests use run or capture, which call Validator.main in this JVM with --noJavaExit.
 * Tests that need the real exit code start a child JVM through java instead. Rule files are
 * written into the per-test folder dir with rule and write.
 */
package branobex.saas.tools.validator;

import static branobex.saas.tools.validator.TestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ValidatorTest
{
    /**
     * JUnit gives each test a new temporary folder, so rules written here never touch the shared
     * examples.
     */
    @TempDir
    File dir;

    @Test
    void fileReportsTheCleanRuleAsSuccess()
    {
        // run strips escape sequences, so labels match as plain text; the file name is printed
        // absolute even when the given path is relative.
        String out = run("-f", CLEAN_EXAMPLE.getPath(), "-lo", "None");
        assertTrue(out.contains("File name    : " + CLEAN_EXAMPLE.getAbsolutePath()), out);
        assertTrue(out.contains("Rule name    : Build Username"), out);
        assertTrue(out.contains("No errors found."), out);
        assertTrue(out.contains("1 Rules Analyzed"), out);
        assertTrue(out.contains("Validation status: SUCCESS"), out);
    }

    @Test
    void exitStatusFollowsTheValidationStatus() throws Exception
    {
        // A child JVM is used because the exit code exists only without --noJavaExit; the clean
        // example must give 0.
        Result clean = java(new File("."), "-f", CLEAN_EXAMPLE.getPath(), "-lo", "None");
        assertEquals(0, clean.exit, clean.out);

        // The examples folder as a whole fails with exit 1, and each of the four fault messages
        // must appear in its output.
        Result faulty = java(new File("."), "-f", EXAMPLES.getPath(), "-lo", "None");
        assertEquals(1, faulty.exit, faulty.out);
        assertTrue(faulty.out.contains("Validation status: FAILURE"), faulty.out);
        for (String fault : new String[] { "java.io.File.class", "Could not find method 'getFullName'",
                "Variable or class 'lastName' was not found", "Method 'exit" })
            assertTrue(faulty.out.contains(fault), fault + " in " + faulty.out);
    }

    @Test
    void unreadableRuleFileFails() throws Exception
    {
        // Text that is not XML must be counted as one unreadable-rule error and end in FAILURE.
        File broken = write(new File(dir, "Rule - AttributeGenerator - Broken.xml"), "not a rule");
        String out = run("-f", broken.getPath(), "-lo", "None");
        assertTrue(out.contains("Could not read file: Could not read rule"), out);
        assertTrue(out.contains("1 Errors") && out.contains("Validation status: FAILURE"), out);
    }

    @Test
    void folderTakesXmlFilesAndSubFoldersOnlyWhenRecursive() throws Exception
    {
        // Two rules, one a folder down, and a non-XML file that the flat run must skip.
        rule(dir, "Top", "return \"x\";");
        rule(new File(dir, "sub"), "Nested", "return \"x\";");
        write(new File(dir, "notes.txt"), "not a rule");

        String flat = run("-f", dir.getPath(), "-lo", "None");
        assertTrue(flat.contains("Rule name    : Top"), flat);
        assertFalse(flat.contains("Nested"), flat);
        assertFalse(flat.contains("notes.txt"), flat);
        // A count of 1 shows that neither the sub-folder rule nor notes.txt was analyzed.
        assertTrue(flat.contains("1 Rules Analyzed"), flat);

        // With -r the nested rule is found too, so the count becomes 2.
        String recursive = run("-f", dir.getPath(), "-r", "-lo", "None");
        assertTrue(recursive.contains("Rule name    : Nested"), recursive);
        assertTrue(recursive.contains("2 Rules Analyzed"), recursive);
    }

    @Test
    void verboseShowsSignatureArgumentsAndBeanShellStats()
    {
        // -v adds the signature's arguments, the bsh-lib JAR import, each variable's type and the
        // imported class map.
        String out = run("-f", CLEAN_EXAMPLE.getPath(), "-v", "-lo", "None");
        assertTrue(out.contains("Argument type: String, Name: separator"), out);
        assertTrue(out.contains("JAR import for directory: " + BSH_LIB), out);
        assertTrue(out.contains("separator == class java.lang.String"), out);
        assertTrue(out.contains("identity == interface branobex.object.Identity"), out);
        assertTrue(out.contains("Imported classes: {") && out.contains("List=java.util.List"), out);

        // Without -v no Variables section is printed.
        String quiet = run("-f", CLEAN_EXAMPLE.getPath(), "-lo", "None");
        assertFalse(quiet.contains("Variables:"), quiet);
    }

    @Test
    void noWarningsLeavesWarningsOutOfTheReport() throws Exception
    {
        // This loop gives exactly one warning by default, which -nw must hide along with its
        // heading while the status stays SUCCESS.
        File file = rule(dir, "Loop", "for (int i = 0; i < 2; i++) { log.debug(\"i\"); }");
        assertTrue(run("-f", file.getPath(), "-lo", "None").contains("Warnings: (1)"));

        String out = run("-f", file.getPath(), "-nw", "-lo", "None");
        assertFalse(out.contains("Warnings:"), out);
        assertTrue(out.contains("Validation status: SUCCESS"), out);
    }

    @Test
    void libImportsItsJarsSoTheirTypesResolve() throws Exception
    {
        // Started in a folder without bsh-lib: the platform's types can only come from --lib.
        Result without = java(dir, "-f", CLEAN_EXAMPLE.getPath(), "-lo", "None");
        // Without the library the init variable's type cannot be imported, which counts as an
        // error and gives exit 1.
        assertEquals(1, without.exit, without.out);
        assertTrue(without.out.contains("Rule init variable 'context' of type 'branobex.api.BranoBexContext' cannot be imported"), without.out);

        // -l names the library folder explicitly; -v lists each imported JAR, and the same rule
        // then passes with exit 0.
        Result with = java(dir, "-f", CLEAN_EXAMPLE.getPath(), "-l", BSH_LIB, "-v", "-lo", "None");
        assertEquals(0, with.exit, with.out);
        assertTrue(with.out.contains("Imported: " + new File(BSH_LIB, "platform-api-stand-in.jar")), with.out);
        assertTrue(with.out.contains("No errors found."), with.out);
    }

    @Test
    void loggingOptionsAndDisableAnsi() throws Exception
    {
        // Resolved once, so every read below checks the file the in-process runs write.
        File log = new File(Context.LOG_FILENAME).getAbsoluteFile();

        // capture keeps escape sequences, so finding one shows colour is on by default, while the
        // log written with New must have none.
        String console = capture("-f", CLEAN_EXAMPLE.getPath(), "-lo", "New");
        assertTrue(console.contains("\u001B["), "colours on the console by default");
        String once = Files.readString(log.toPath(), UTF_8);
        assertTrue(once.contains("Rule name    : Build Username"), once);
        assertFalse(once.contains("\u001B"), "no escape sequences in the log");

        // Append keeps the earlier log as a prefix and adds the second report after it.
        capture("-f", CLEAN_EXAMPLE.getPath(), "-lo", "Append");
        String twice = Files.readString(log.toPath(), UTF_8);
        assertTrue(twice.startsWith(once) && twice.length() > once.length(), "appended");

        // -da removes colour from the console and the lower-case new must still be accepted, so
        // the new log equals the console text exactly.
        String plain = capture("-f", CLEAN_EXAMPLE.getPath(), "-lo", "new", "-da");
        assertFalse(plain.contains("\u001B"), plain);
        assertTrue(plain.contains("Validation status: SUCCESS"), plain);
        assertEquals(plain, Files.readString(log.toPath(), UTF_8), "made anew, the same text as the console");

        // With None the file stays as the previous run left it.
        capture("-f", CLEAN_EXAMPLE.getPath(), "-lo", "None");
        assertEquals(plain, Files.readString(log.toPath(), UTF_8), "not written");
    }

    @Test
    void watchLintsARuleFileWrittenIntoTheFolder() throws Exception
    {
        // System.out is swapped for a buffer the watch thread prints into, and restored in
        // finally.
        PrintStream console = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, UTF_8));
        // The watch keeps main busy, so it runs on its own thread and is stopped by interrupt.
        Thread watch = new Thread(() -> {
            try
            {
                Validator.main(new String[] { "-w", dir.getPath(), "-lo", "None", "-nje" });
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
        });
        try
        {
            watch.start();
            // The folder is registered a moment after the start is printed, so the file is
            // written again until the watch has linted it.
            for (int i = 0; i < 60 && !bytes.toString(UTF_8).contains("'undeclared' was not found"); i++)
            {
                // Up to 60 writes at 500 ms apart, about 30 seconds, before giving up.
                rule(dir, "Watched", "return undeclared;");
                Thread.sleep(500);
            }
            // A folder tree moved in is watched down to its deepest folder.
            File tree = Files.createTempDirectory("tree").toFile();
            File deep = new File(tree, "b");
            assertTrue(deep.mkdir());
            // Moving a ready-made tree in at once checks that its nested folder b is watched, not
            // only a.
            Files.move(tree.toPath(), new File(dir, "a").toPath());
            for (int i = 0; i < 60 && !bytes.toString(UTF_8).contains("'deeper' was not found"); i++)
            {
                // The same retry, 60 tries at 500 ms, for a rule in the nested folder.
                rule(new File(dir, "a/b"), "Deep", "return deeper;");
                Thread.sleep(500);
            }
        }
        finally
        {
            // Interrupt ends the watch; join waits at most 30 seconds before the console is
            // restored.
            watch.interrupt();
            watch.join(30000);
            System.setOut(console);
        }
        String out = strip(bytes.toString(UTF_8));
        assertTrue(out.contains("Rule name    : Watched"), out);
        assertTrue(out.contains("Variable or class 'undeclared' was not found"), out);
        assertTrue(out.contains("Variable or class 'deeper' was not found"), out);
        // The thread must be gone after the join, which shows the interrupt ends the watch.
        assertFalse(watch.isAlive());
    }

    @Test
    void watchOfAFolderThatIsGoneLeavesNoListenerRunning() throws Exception
    {
        File gone = new File(dir, "gone");
        assertTrue(gone.mkdir());
        Context context = new Context();
        context.assimulateArguments(new String[] { "-w", gone.getPath(), "-lo", "None" });
        // The folder exists when the arguments are read but not when listener starts, so listener
        // must throw IOException.
        assertTrue(gone.delete());
        assertThrows(IOException.class, () -> new Watch((c, f) -> {}).listener(context));
        // Any thread named QueueListener must end within a second, so the failed start leaves no
        // listener behind.
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (thread.getName().equals("QueueListener"))
            {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    void argumentErrorsEndInTheMessageAndTheHelp() throws Exception
    {
        // Each case pairs by index with a message below: no arguments, an unknown option, a
        // repeated option, a stray value and a bad logging value.
        String[][] cases = {
            {},
            { "--nothing" },
            { "-f", EXAMPLES.getPath(), "--file", EXAMPLES.getPath() },
            { "stray", "-v" },
            { "-f", EXAMPLES.getPath(), "-lo", "Sometimes" },
        };
        String[] messages = {
            "IllegalArgumentException: No parameters have been provided.",
            "IllegalArgumentException: Argument --nothing is not allowed.",
            "IllegalArgumentException: Argument --file has been specififed more than once.",
            "CommandLineParameterException: Value does not have an argument: stray",
            "CommandLineParameterException: Logging option not recognised: Sometimes, please use Append, New or None",
        };
        for (int i = 0; i < cases.length; i++)
        {
            // Each case runs in a child JVM and must exit 1 with the message and the help text,
            // and no validation runs.
            Result result = java(new File("."), cases[i]);
            assertEquals(1, result.exit, result.out);
            assertTrue(result.out.contains(messages[i]), result.out);
            assertTrue(result.out.contains("Parameters:") && result.out.contains("--file (-f) {file name or directory}"), result.out);
            assertFalse(result.out.contains("Validation status"), result.out);
        }
    }
}
