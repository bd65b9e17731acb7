package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;

import org.eclipse.jface.text.rules.RuleBasedScanner;

/**
 * Colours a JSP comment as a whole.
 */
public class JspCommentScanner extends RuleBasedScanner {

	public JspCommentScanner(ColorManager manager) {
		// With no rules, the whole comment takes one colour.
		setDefaultReturnToken(manager.getToken("jsp_comments", true));
	}
}
