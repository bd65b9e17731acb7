/*
 * Colours template text by trying four multi-line rules in turn, so a construct may span lines.
 */
package com.brarario.jdt.j2ee.ui.editor.scanners;

import com.brarario.jdt.j2ee.ui.ColorManager;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;

/**
 * Colours template text: HTML comments, processing instructions and declarations, and tags.
 */
public class HTMLScanner extends RuleBasedScanner {

	public HTMLScanner(ColorManager manager) {
		// The rules are tried in order and the first match wins: "<!--" must come before "<!", and
		// both "<?" and "<!" before the bare "<". Otherwise a comment would take the processing
		// colour and a declaration the tag colour.
		setRules(new IRule[] {
				new MultiLineRule("<!--", "-->", manager.getToken("xml_comment", false)),
				new MultiLineRule("<?", "?>", manager.getToken("xml_processing", false)),
				new MultiLineRule("<!", ">", manager.getToken("xml_processing", false)),
				new MultiLineRule("<", ">", manager.getToken("xml_tag", false)) });
	}
}
