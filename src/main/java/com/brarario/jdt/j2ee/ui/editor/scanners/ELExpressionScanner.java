/*
 * Colours the inside of an EL partition: "${" and "}" take the bracket colour, quoted strings the
 * JSP string colour, and everything else the variable colour.
 */
package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;

/**
 * Colours EL expressions: "${" and "}", strings, and the expression itself, on the JSP background.
 */
public class ELExpressionScanner extends RuleBasedScanner {

	public ELExpressionScanner(ColorManager manager) {
		IToken string = manager.getToken("jsp_string", true);
		// The delimiter rule comes first so the braces are claimed before anything else, and the
		// backslash escape keeps \" from ending a string early.
		setRules(new IRule[] {
				new DelimiterRule(new String[] { "${", "}" }, false, manager.getToken("jsp_brackets", true)),
				new SingleLineRule("\"", "\"", string, '\\'), new SingleLineRule("'", "'", string, '\\') });
		setDefaultReturnToken(manager.getToken("jsp_variables", true));
	}
}
