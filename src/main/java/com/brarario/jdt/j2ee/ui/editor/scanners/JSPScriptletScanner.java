/*
 * Colours a scriptlet, expression or declaration partition. The script delimiters take the bracket
 * colour, Java comments the JSP comment colour, and strings and character literals the Java string
 * colour. Java keywords take the keyword colour, while any other text, including identifiers, gets
 * the plain JSP token.
 */
package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;

import org.eclipse.jdt.ui.text.IJavaColorConstants;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Colours scriptlets, expressions and declarations: the delimiters, and the Java keywords, strings
 * and comments between them, on the JSP background.
 */
public class JSPScriptletScanner extends RuleBasedScanner {

	/**
	 * Reserved words and literals coloured as keywords; any identifier outside this list keeps the
	 * plain token.
	 */
	private static final String[] KEYWORDS = { "abstract", "assert", "boolean", "break", "byte",
			"case", "catch", "char", "class", "const", "continue", "default", "do", "double", "else",
			"enum", "extends", "false", "final", "finally", "float", "for", "goto", "if",
			"implements", "import", "instanceof", "int", "interface", "long", "native", "new",
			"null", "package", "private", "protected", "public", "return", "short", "static",
			"strictfp", "super", "switch", "synchronized", "this", "throw", "throws", "transient",
			"true", "try", "void", "volatile", "while" };

	public JSPScriptletScanner(ColorManager manager) {
		IToken comment = manager.getToken("jsp_comments", true);
		IToken string = manager.getToken(IJavaColorConstants.JAVA_STRING, true);
		IToken keyword = manager.getToken(IJavaColorConstants.JAVA_KEYWORD, true);
		IToken other = manager.getToken(null, true);
		// Words follow Java identifier rules, so "$x" or "a1" is read as one word and only exact
		// keyword matches are highlighted.
		WordRule words = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}
		}, other);
		for (int i = 0; i < KEYWORDS.length; i++)
			words.addWord(KEYWORDS[i], keyword);
		// "<%=" and "<%!" are listed before "<%", since the delimiter rule takes the first match
		// and "<%" first would leave the "=" or "!" uncoloured. The comment rules come before the
		// string rules, so quotes inside a comment stay part of the comment.
		setRules(new IRule[] {
				new DelimiterRule(new String[] { "<%=", "<%!", "<%", "%>" }, false,
						manager.getToken("jsp_brackets", true)),
				new MultiLineRule("/*", "*/", comment), new LineCommentRule(comment),
				new SingleLineRule("\"", "\"", string, '\\'), new SingleLineRule("'", "'", string, '\\'),
				words });
		setDefaultReturnToken(other);
	}

	/** A "//" comment: it ends at the line's end or before the "%>" that ends the scriptlet. */
	private static class LineCommentRule extends EndOfLineRule {

		LineCommentRule(IToken token) {
			super("//", token);
		}

		/**
		 * Reads up to the line end or the end of input, but a "%>" on the same line also ends the
		 * comment, so "// note %>" colours only "// note " and leaves "%>" to the delimiter rule.
		 */
		protected boolean endSequenceDetected(ICharacterScanner scanner) {
			int c;
			while ((c = scanner.read()) != ICharacterScanner.EOF && c != '\n' && c != '\r') {
				if (c == '%') {
					if (scanner.read() == '>') {
						// Both characters of "%>" are pushed back so they are not part of the
						// comment token.
						scanner.unread();
						scanner.unread();
						return true;
					}
					// A '%' not followed by '>' stays in the comment; only the extra character
					// read is pushed back.
					scanner.unread();
				}
			}
			// Pushes back the line break (or end of input) that stopped the loop, so it is not
			// part of the comment token.
			scanner.unread();
			return true;
		}
	}
}
