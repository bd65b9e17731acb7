package com.brarario.jdt.j2ee.ui.editor.scanners;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Matches one of some fixed strings (such as "<%=" or "%>"), tried in the given order; with
 * withName, the tag name that follows too (such as "<jsp:useBean").
 */
class DelimiterRule implements IRule {

	private String[] delimiters;

	private boolean withName;

	private IToken token;

	DelimiterRule(String[] delimiters, boolean withName, IToken token) {
		this.delimiters = delimiters;
		this.withName = withName;
		this.token = token;
	}

	public IToken evaluate(ICharacterScanner scanner) {
		// Delimiters are tried in the given order, so longer ones must come first, for example
		// "<%=" before "<%" and "</" before "<".
		for (int i = 0; i < delimiters.length; i++) {
			String d = delimiters[i];
			int n = 0;
			// A mismatch has already read one more character than n, possibly EOF.
			while (n < d.length() && scanner.read() == d.charAt(n))
				n++;
			if (n == d.length()) {
				if (withName) {
					int c;
					while ((c = scanner.read()) != ICharacterScanner.EOF
							&& (Character.isLetterOrDigit((char) c) || c == ':' || c == '_' || c == '-' || c == '.'))
						;
					// Puts back the character, or EOF, that ended the name.
					scanner.unread();
				}
				return token;
			}
			// Unreads n + 1 characters: the n matched ones plus the mismatching read.
			for (int j = 0; j <= n; j++)
				scanner.unread();
		}
		return Token.UNDEFINED;
	}
}
