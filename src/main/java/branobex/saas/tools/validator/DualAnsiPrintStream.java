package branobex.saas.tools.validator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.fusesource.jansi.AnsiColors;
import org.fusesource.jansi.AnsiMode;
import org.fusesource.jansi.AnsiType;
import org.fusesource.jansi.io.AnsiOutputStream;

/**
 * Prints to the console and to a log file at once. The log file gets the text without ANSI
 * escape sequences; the console keeps them unless they are disabled.
 */
public class DualAnsiPrintStream extends PrintStream
{
    /**
     * The console as it was when this stream was made.
     */
    private final PrintStream console = System.out;

    private final OutputStream strippedConsole = strip(console);

    private boolean enableAnsi = true;

    public DualAnsiPrintStream(File file, boolean append) throws IOException
    {
        super(strip(new BufferedOutputStream(new FileOutputStream(file, append))), true, StandardCharsets.UTF_8);
    }

    public void setEnableAnsi(boolean enableAnsi)
    {
        this.enableAnsi = enableAnsi;
    }

    /**
     * PrintStream sends its text through here, so this is where the output is split.
     */
    @Override
    public void write(byte[] buf, int off, int len)
    {
        super.write(buf, off, len);
        try
        {
            (enableAnsi ? console : strippedConsole).write(buf, off, len);
        }
        catch (IOException e)
        {
            setError();
        }
    }

    @Override
    public void write(int b)
    {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void flush()
    {
        super.flush();
        try
        {
            strippedConsole.flush();
        }
        catch (IOException e)
        {
            setError();
        }
    }

    private static AnsiOutputStream strip(OutputStream out)
    {
        return new AnsiOutputStream(out, new AnsiOutputStream.ZeroWidthSupplier(), AnsiMode.Strip, null,
                AnsiType.Redirected, AnsiColors.Colors16, StandardCharsets.UTF_8, null, null, false);
    }
}
