/*
 * Colours a directive partition. "<%@" and "%>" take the bracket colour and quoted values the
 * string colour. Of the bare words, only the directive names in DIRECTIVES become keywords.
 */
package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;

import org.eclipse.jdt.ui.text.IJavaColorConstants;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Colours directives: the delimiters, the directive's name (a JSP keyword) and the attribute values,
 * on the JSP background.
 */
public class JSPDirectiveScanner extends RuleBasedScanner {

	/**
	 * The directive names that get the keyword colour; an attribute name such as "import" is not
	 * among them and stays plain.
	 */
	private static final String[] DIRECTIVES = { "page", "include", "taglib", "tag", "attribute",
			"variable" };

	public JSPDirectiveScanner(ColorManager manager) {
		IToken string = manager.getToken("jsp_string", true);
		IToken keyword = manager.getToken(IJavaColorConstants.JAVA_KEYWORD, true);
		IToken other = manager.getToken(null, true);
		// Words start with a letter and go on through letters and digits; a word not in the list
		// gets the plain JSP token.
		WordRule words = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isLetter(c);
			}

			public boolean isWordPart(char c) {
				return Character.isLetterOrDigit(c);
			}
		}, other);
		for (int i = 0; i < DIRECTIVES.length; i++)
			words.addWord(DIRECTIVES[i], keyword);
		// Strings are tried before words, so a directive name inside quotes keeps the string
		// colour.
		setRules(new IRule[] {
				new DelimiterRule(new String[] { "<%@", "%>" }, false, manager.getToken("jsp_brackets", true)),
				new SingleLineRule("\"", "\"", string), new SingleLineRule("'", "'", string), words });
		setDefaultReturnToken(other);
	}
}
