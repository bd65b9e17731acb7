package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;

import org.eclipse.jface.text.rules.RuleBasedScanner;

/**
 * Colours an HTML or XML comment as a whole.
 */
public class HTMLCommentScanner extends RuleBasedScanner {

	public HTMLCommentScanner(ColorManager manager) {
		// With no rules, every character gets the default token, so the whole comment takes one
		// colour.
		setDefaultReturnToken(manager.getToken("xml_comment", false));
	}
}
