/*
 * Checked exception for lint failures, optionally wrapping a cause.
 */
package bsh;

public class LintException extends Exception {
	
	private static final long serialVersionUID = 7592799199820133347L;

	public LintException( String errorMessage ) {
		super( errorMessage );
	}

	public LintException( String errorMessage, Throwable throwable) {
		super( errorMessage, throwable );
	}

	public LintException( String errorMessage, SimpleNode node) {
		this( errorMessage, node, null );
	}
	
	/**
	 * The message becomes, e.g., "bad name: at (BSHAmbiguousName) Line: 3: " followed by the node
	 * text; node must be non-null.
	 */
	public LintException( String errorMessage, SimpleNode node, Throwable throwable) {
		super( errorMessage + ": at (" 
				+ node.getClass().getSimpleName() 
				+ ") Line: " + node.getLineNumber() + ": " 
				+ node.getText(), throwable);
	}

}
