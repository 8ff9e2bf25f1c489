package bsh;

public class Message
{
	private int lineNumber;

	private String text;

	private Exception exception;

	private Lint<?> linter;

	public int getLineNumber()
	{
		return lineNumber;
	}

	public void setLineNumber(int lineNumber)
	{
		this.lineNumber = lineNumber;
	}

	public Lint<?> getLinter()
	{
		return linter;
	}

	public void setLinter(Lint<?> linter)
	{
		this.linter = linter;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public Exception getException()
	{
		return exception;
	}

	public void setException(Exception exception)
	{
		this.exception = exception;
	}

	@Override
	public String toString()
	{
		// The line prefix appears only for positive line numbers. For example, "Line 12 - [Name]
		// text", or " text" with no line number and no linter.
		return (lineNumber > 0 ? "Line " + lineNumber + " -": "") + (linter == null ? "" : " [" + linter.getClass().getSimpleName() + "]") + " " + text + (exception == null ? "" : " Exception: " + exception.getMessage());
	}
}
