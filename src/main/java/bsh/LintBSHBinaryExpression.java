package bsh;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Defines a binary expression.
 * 
 * <P>
 * Unary expressions are encompassed in this node as well.
 * Negation or other prefix or postfixes.
 * 
 */
public class LintBSHBinaryExpression extends AbstractLintBSH<BSHBinaryExpression> {
	private static final Logger log = LogManager.getLogger(LintBSHBinaryExpression.class);

	
	/**
	 * Constructor.
	 * @param node NA
	 * @param processor NA
	 * @throws LintException NA
	 */
	public LintBSHBinaryExpression(BSHBinaryExpression node, Lint<?> parent, LintProcessor processor) throws LintException {
		super(node, parent, processor);
	}
	
	
	@Override
	public LintBSHBinaryExpression process() throws LintException {
		LintUtil.logNode(log, Level.TRACE, node, true);
		int kind = ((BSHBinaryExpression) node).kind;
		log.debug("BinaryExpression Kind: {}", kind);
		Class<?> rhsClass = null;
		SimpleNode lhs = (SimpleNode) node.jjtGetChild(0);
		SimpleNode rhs = null;
		Lint<?> lhsLint = processor.processNode(lhs, this);
		Lint<?> rhsLint = null;
		
		Class<?> lhsClass = lhsLint.getType(true);
		rhsClass = rhsLint != null ? rhsLint.getType(true) : null;
		// A single child is the unary form, and rhsClass stays null.
		if ( node.jjtGetNumChildren() > 1 ) {
			rhs = (SimpleNode) node.jjtGetChild(1);
			rhsLint = processor.processNode(rhs, this);
			rhsClass = rhsLint.getType(true);
		}
		
		log.debug("Linter got type {} or {}", lhsLint.getType(), lhsLint.getType(true));
		// The default result is the left side's type, searched upward. The kind branches below
		// override it.
		this.type = lhsLint.getType(true);

		// kind is the parser's operator token. This kind, instanceof, yields a boolean.
		if ( kind == 35 ) {
			this.setType(Boolean.class);
		}
		// Operator kinds that yield a boolean result
		else if ( kind == 98 || kind == 99 ||
					kind == 96 || kind == 97 ||
					kind == 96 || kind == 97 ||
					kind == 90 || kind == 95 || kind == 91 ||
					kind == 92 ||
					kind == 93 || kind == 94 ||
					kind == 82 || kind == 83 || kind == 84 ||
					kind == 85 || kind == 86) {
			this.setType(Boolean.class);
		}
		// Operator kinds that keep the type of the left hand side
		else if (  kind == 103 ||
				kind == 100 ||
				kind == 101 ||
				kind == 104 || 
				kind == 105 || kind == 111 || 
				kind == 110)	{
			// The result takes the left type whatever the right side is. A null left type is only
			// a warning.
			this.setType(lhsClass);
			if ( lhsClass == null ) {
				this.getReporter().addEntry(Level.WARN, new LintSimpleNode(node), "Parser could not derive type when processing kind {},", kind);
			}
		}
		else if ( kind == 102 ) {
			// If either side is String, the result is String: String + Integer and Integer +
			// String both give String. Other pairs take the left type.
			if ( lhsClass == null || rhsClass == null ) {
				this.getReporter().addEntry(Level.WARN, new LintSimpleNode(node), "Parser could not derive type when adding objects together,", kind);
			}
			if (lhsClass == String.class || rhsClass == String.class) { 
				this.setType(String.class);
			} else {
				this.setType(lhsClass);
			}
		} else {
			// Unhandled kinds are only reported at INFO and keep the left type set above.
			this.getReporter().addEntry(Level.INFO, new LintSimpleNode(node), "Kind '{}' has not been encapsulted for Binary Expressions.",kind);
		}
		return this;
	}

	
}
