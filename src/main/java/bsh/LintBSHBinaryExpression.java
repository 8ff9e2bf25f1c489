package bsh;

import static bsh.ParserConstants.*;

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
		int kind = node.kind;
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
		if ( kind == INSTANCEOF ) {
			this.setType(Boolean.class);
		}
		// Operator kinds that yield a boolean result
		else if ( kind == BOOL_AND || kind == BOOL_ANDX ||
					kind == BOOL_OR || kind == BOOL_ORX ||
					kind == EQ || kind == NE || kind == LE ||
					kind == LEX ||
					kind == GE || kind == GEX ||
					kind == GT || kind == GTX || kind == LT ||
					kind == LTX || kind == BANG) {
			this.setType(Boolean.class);
		}
		// Operator kinds that keep the type of the left hand side
		else if (  kind == MINUS ||
				kind == INCR ||
				kind == DECR ||
				kind == STAR || 
				kind == SLASH || kind == MOD || 
				kind == XOR)	{
			// The result takes the left type whatever the right side is. A null left type is only
			// a warning.
			this.setType(lhsClass);
			if ( lhsClass == null ) {
				this.getReporter().addEntry(Level.WARN, new LintSimpleNode(node), "Parser could not derive type when processing kind {},", kind);
			}
		}
		else if ( kind == PLUS ) {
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
