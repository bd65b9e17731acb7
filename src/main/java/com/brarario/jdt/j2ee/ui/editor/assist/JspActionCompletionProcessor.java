/*
 * Computes content assist for JSP action tags from the text before the offset. It scans back word
 * by word until it reaches the opening "<" or the word containing "jsp:". It then chooses by the
 * character just before the offset: whitespace gives the tag's attributes, a colon or a lone "jsp"
 * gives every action name, and a letter completes the word being typed. Any other character yields
 * null.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import com.brarario.jdt.j2ee.ui.DocumentReader;

import java.util.ArrayList;
import java.util.Stack;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class JspActionCompletionProcessor implements IContentAssistProcessor {

	private String actionType = null;

	public JspActionCompletionProcessor(String type) {
		this.actionType = type;
	}

	/**
	 * Words come back nearest first, so element 0 is the partial word at the cursor and the last
	 * is the action name with "jsp:" cut off. Example: the text <jsp:useBean id="x" sc gives sc,
	 * id="x", useBean.
	 */
	private String[] getAllWords(char c, DocumentReader reader) {
		ArrayList all = new ArrayList(20);
		char currChar = trimBlanksBackward(reader, c);
		boolean done = false;
		while (!done) {
			Stack stack = new Stack();
			// Characters arrive in reverse, so they are stacked and then popped to rebuild the
			// word.
			while( !(currChar=='<' || currChar==DocumentReader.EOF || Character.isWhitespace(currChar))) {
				stack.push(new Character(currChar));
				currChar = reader.readBackward();
			}
			String s = new String();
			while (!stack.empty()) {
				s = s + stack.pop();
			}
			int jspPt = s.indexOf("jsp:");
			if (jspPt>=0) {
				s = s.substring(jspPt+4);
				done = true;
			}

			all.add(s);
			currChar = trimBlanksBackward(reader, currChar);
			// A "<" is left unread, and meeting one straight away adds an empty word.
			if (currChar=='<' || currChar==DocumentReader.EOF) done = true;
		}

		return (String[])all.toArray(new String[all.size()]);
	}

	private char trimBlanksBackward(DocumentReader reader, char currChar) {
		while( currChar!=DocumentReader.EOF && Character.isWhitespace(currChar)) {
			currChar = reader.readBackward();
		}
		return currChar;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset) {
		IDocument doc = viewer.getDocument();
		DocumentReader reader = new DocumentReader(doc, documentOffset);
		char c = reader.readBackward();
		ICompletionProposal[] result = null;

		String[] allWords = getAllWords(c, reader);

		// After a space, tab or newline, every attribute of the action named by the last word is
		// offered.
		if( Character.isWhitespace(c)){
			// The last word names the action; an unknown name makes the keyword lookup throw.
			String[] nonTagWords = JspActionKeywords.getInnerKeywordsFor(allWords[(allWords.length - 1)]);
			result = new ICompletionProposal[nonTagWords.length];
			for( int i = 0; i < nonTagWords.length; i++) {
				result[i] =
					new CompletionProposal(nonTagWords[i], documentOffset, 0, nonTagWords[i].length());
			}
			return result;
		}

		// This check comes before the letter case, because the final p of "jsp" is a letter and
		// would otherwise be matched against action names.
		if( c == ':' || (allWords.length==1 && "jsp".equals(allWords[0])) ) {
			String[] words = JspActionKeywords.getTags();
			result = new ICompletionProposal[words.length];
			for( int i = 0; i < words.length; i++) {
				result[i] =
					new CompletionProposal(words[i], documentOffset, 0, words[i].length(),
										   null,words[i], null, null);
			}
			return result;
		}

		if( Character.isLetter(c)) {
			String[] words;
			if (allWords.length>1) {
				words = JspActionKeywords.getNonTagsKeywordsWithPrefix(allWords[allWords.length-1],allWords[0]);
			} else {
				words = JspActionKeywords.getTagsWithPrefix(allWords[0]);
			}
			result = new ICompletionProposal[words.length];
			for( int i = 0; i < words.length; i++) {
				// Only the part after the typed prefix is inserted. Example: useB matches useBean,
				// so ean is inserted with the cursor at 3. Keyword matching ignores case, but the
				// cut uses only the prefix length.
				result[i] =
					new CompletionProposal(words[i].substring(allWords[0].length()), documentOffset, 0, (words[i].length() - allWords[0].length()),
										   null, words[i], null, null);
			}
			return result;
		}
		return result;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset) {
		return null;
	}

	/**
	 * Typing either character opens the proposal list automatically.
	 */
	public char[] getCompletionProposalAutoActivationCharacters() {
		return new char[] {'<', '/'};
	}
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
	public String getErrorMessage() {
		return null;
	}
}
