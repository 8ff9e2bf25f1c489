/*
 * Checked exception raised when command-line flags or their values cannot be applied, carrying a
 * message and, optionally, the underlying cause.
 */
package branobex.saas.tools.validator;

public class CommandLineParameterException extends Exception
{
    private static final long serialVersionUID = 7592799199820133347L;

    public CommandLineParameterException(String errorMessage)
    {
        super(errorMessage);
    }

    public CommandLineParameterException(String errorMessage, Throwable throwable)
    {
        super(errorMessage, throwable);
    }
}
