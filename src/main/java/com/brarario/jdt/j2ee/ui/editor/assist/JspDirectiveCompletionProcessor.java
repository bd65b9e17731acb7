/*
 * Proposes JSP directive completions from the text between the last "<%@" before the caret and the
 * caret. The word being typed is the prefix; with nothing before it the directive names match,
 * otherwise the first word names the directive and its attributes matching the prefix are offered
 * unless already written with "=". Each proposal inserts only the missing part at the caret, and
 * every failing case records a message that getErrorMessage returns.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Completion in a directive: after "<%@" the directive names, after the name the attributes of
 * that directive not yet given. Only the untyped rest of a word is inserted.
 */
public class JspDirectiveCompletionProcessor implements IContentAssistProcessor {

	private String directiveType = null;

	private String errorMessage = null;

	public JspDirectiveCompletionProcessor(String type) {
		this.directiveType = type;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset) {
		// Cleared on each request so the message reflects only the latest one.
		errorMessage = null;
		IDocument doc = viewer.getDocument();
		String inside;
		try {
			String text = doc.get(0, documentOffset);
			int start = text.lastIndexOf("<%@");
			if (start < 0)
				return noCompletions();
			inside = text.substring(start + 3);
		} catch (BadLocationException e) {
			return noCompletions();
		}
		// inside a quoted value
		if (count(inside, '"') % 2 == 1)
			return noCompletions();

		int p = inside.length();
		// Walks back over letters, digits and hyphens, so "<%@ page isErr" gives prefix "isErr"
		// and before "page".
		while (p > 0 && (Character.isLetterOrDigit(inside.charAt(p - 1)) || inside.charAt(p - 1) == '-'))
			p--;
		String prefix = inside.substring(p);
		String before = inside.substring(0, p).trim();

		ArrayList result = new ArrayList();
		if (before.length() == 0) {
			// the directive name itself, e.g. "<%@ ta" gives taglib
			String[] words = JspDirectiveKeywords.getTagsWithPrefix(prefix);
			for (int i = 0; i < words.length; i++) {
				String rest = words[i].substring(prefix.length()) + " ";
				// The cursor position is the length of rest, so the caret lands after the added
				// space.
				result.add(new CompletionProposal(rest, documentOffset, 0, rest.length(), null, words[i], null, null));
			}
		} else {
			// The first whitespace-separated word of before is the directive name; a name that is
			// not a known directive yields no proposals.
			String directive = before.split("\\s")[0];
			if (!Arrays.asList(JspDirectiveKeywords.getTags()).contains(directive))
				return noCompletions();
			String[] words = JspDirectiveKeywords.getNonTagsKeywordsWithPrefix(directive, prefix);
			for (int i = 0; i < words.length; i++) {
				// Skips an attribute already followed by "=", e.g. with before "page
				// language="java"" the language attribute is dropped.
				if (before.matches("(?s).*\\s" + words[i] + "\\s*=.*"))
					continue;
				// "pre" and prefix insert "fix=\"\"" with the caret between the quotes
				String rest = words[i].substring(prefix.length()) + "=\"\"";
				result.add(new CompletionProposal(rest, documentOffset, 0, rest.length() - 1, null, words[i], null, null));
			}
		}
		if (result.isEmpty())
			return noCompletions();
		return (ICompletionProposal[]) result.toArray(new ICompletionProposal[result.size()]);
	}

	private ICompletionProposal[] noCompletions() {
		// Also set when the list would be empty, so the viewer has a message to show.
		errorMessage = "No completions found";
		return new ICompletionProposal[0];
	}

	private static int count(String s, char c) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c)
				n++;
		}
		return n;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
