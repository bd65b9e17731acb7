package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;

/**
 * Colours custom tags (of a taglib): the tag with its name, and the attribute values, on the JSP
 * background.
 */
public class JSPCustomTagScanner extends RuleBasedScanner {

	public JSPCustomTagScanner(ColorManager manager) {
		IToken tag = manager.getToken("jsp_keywords", true);
		IToken string = manager.getToken("jsp_string", true);
		// Same rules as JSPActionScanner; only the tag token ("jsp_keywords") differs.
		setRules(new IRule[] { new DelimiterRule(new String[] { "</", "<" }, true, tag),
				new DelimiterRule(new String[] { "/>", ">" }, false, tag),
				new SingleLineRule("\"", "\"", string), new SingleLineRule("'", "'", string) });
		// Anything outside delimiters, names and strings, including attribute names, takes this
		// default token.
		setDefaultReturnToken(manager.getToken(null, true));
	}
}
