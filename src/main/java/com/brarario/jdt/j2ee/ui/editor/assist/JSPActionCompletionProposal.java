/*
 * Offers JSP action completions: one proposal that inserts a whole action tag, and JFace proposals
 * for attribute names inside an open tag. The factory accepts a hint only when "jsp:" plus the tag
 * starts with it. The proposal then builds its insertion text lazily from the action's required
 * attributes in JspActionKeywords. That build also sets the cursor offset, which is why
 * getSelection forces it first.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class JSPActionCompletionProposal implements ICompletionProposal  {

	/** The replacement string. */
	private String fReplacementString;
	/** The replacement offset. */
	private int fReplacementOffset = 0;
	/** The cursor position after this proposal has been applied. */
	private int fCursorPosition = 0;

	String[] attributes;
	String tag;
	private String fHint = null;
	String[] requiredAttributes;

	/**
	 * The tag must be a name known to JspActionKeywords, or its lookups fail with
	 * NullPointerException.
	 */
	public JSPActionCompletionProposal(String hint, String tag, int documentOffset) {
		this.tag = tag;
		attributes = JspActionKeywords.getInnerKeywordsFor(tag);
		requiredAttributes = JspActionKeywords.getRequiredInnerKeywordsFor(tag);
		fReplacementOffset = documentOffset;
		fHint = hint;
	}

	/*
	 * @see ICompletionProposal#apply(IDocument)
	 */
	public void apply(IDocument document) {
		try {
			// A length of zero means pure insertion at the offset, and an offset outside the
			// document is ignored.
			document.replace(fReplacementOffset, getReplacementLength(),
							 getReplacementString());
		} catch (BadLocationException x) {
			// ignore
		}
	}

	private int getReplacementLength() {
		return 0;
	}
	private String getReplacementString() {
		if (fReplacementString == null) {
			int hlen = (fHint != null ? fHint.length() : 0);
			String tagName = (new StringBuffer("jsp:")).append(tag).toString();
			StringBuffer replacementBuffer = new StringBuffer(tagName);
			int textLength = 0;
			replacementBuffer.append(" ");
			for (int i = 0; i < this.requiredAttributes.length; i++) {
				// Counts the name plus the four characters of the equals sign, two quotes and
				// space appended below.
				textLength += requiredAttributes[i].length() + 1 + 3;
				replacementBuffer.append(requiredAttributes[i]);
				replacementBuffer.append("=\"\" ");
			}
			textLength += 3;
			replacementBuffer.append(" />");
			// The hint is the already typed start of "jsp:" plus the tag, so its length is cut
			// from the front.
			if (fHint != null)
				replacementBuffer.delete(0, hlen);
			// textLength covers everything after "jsp:" plus the tag and its space. Example: tag
			// forward, hint jsp:fo, required page gives 23 characters, minus 6 is 17; textLength
			// is 4+4+3=11, so the cursor is 6, just before page.
			fCursorPosition = replacementBuffer.length() - textLength;

			fReplacementString = replacementBuffer.toString();
		}
		return fReplacementString;
	}

	private String[] getRequiredAttributes() {
		ArrayList ra = new ArrayList();
		for (int i = 0; i < requiredAttributes.length; i++) {
			ra.add(requiredAttributes[i]);
		}
		return (String[])ra.toArray(new String[requiredAttributes.length]);
	}

	/**
	 * The cursor offset is only set while the string is built.
	 */
	private int getCursorPosition() {
		if (fReplacementString == null)
			getReplacementString();
		return fCursorPosition;
	}

	/*
	 * @see ICompletionProposal#getSelection(IDocument)
	 */
	public Point getSelection(IDocument document) {
		// The selection has zero length, so the proposal leaves a caret rather than a selection.
		return new Point( fReplacementOffset + getCursorPosition(), 0);
	}

	/*
	 * @see ICompletionProposal#getContextInformation()
	 */
	public IContextInformation getContextInformation() {
		return null;
	}

	/*
	 * @see ICompletionProposal#getImage()
	 */
	public Image getImage() {
		return null;
	}

	/*
	 * @see ICompletionProposal#getDisplayString()
	 */
	public String getDisplayString() {
			return (new StringBuffer("<jsp:")).append(tag).append(">").toString();
	}

	/**
	 * Builds HTML for the info popup: the action name in bold, then, under the guard below, a bold
	 * list of required attributes.
	 */
	public String getAdditionalProposalInfo() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("<b>");
			buffer.append(new StringBuffer("jsp:").append(tag).toString());

			buffer.append("</b><br>");
			if (requiredAttributes.length>1) {
				buffer.append("<br><b>Required Attributes: </b>");
				buffer.append("<ul>");
				for (int i = 0; i < requiredAttributes.length; i++) {
					buffer.append("<li>");
					buffer.append("<b>");
					buffer.append(requiredAttributes[i]);
					buffer.append("</b>");
					buffer.append("</li>");
				}
				buffer.append("</ul>");
			}
			return buffer.toString();
	}

	public static List getCompletionProposalsForPrefix(String tag, String hint, int documentOffset) {
		// Returns null rather than an empty list when nothing applies. The hint must be a leading
		// part of "jsp:" plus the tag, as the proposal replaces it.
		if (hint==null) return null;
		String jspTag = new StringBuffer("jsp:").append(tag).toString();
		// The test is case-sensitive, and a hint equal to the whole "jsp:" plus tag also passes,
		// leaving only the attribute part to insert.
		if (!jspTag.startsWith(hint)) return null;
		JSPActionCompletionProposal proposal
			= new JSPActionCompletionProposal(hint, tag, documentOffset);
		ArrayList arrayList = new ArrayList();
		arrayList.add(proposal);
		return arrayList;
	}

	public static List getAttributeCompletionProposalsForPrefix(String tagString, String prefix, boolean partialTag, String[] hints, int documentOffset) {
		String[] allTags = JspActionKeywords.getAllKeywords();
		ArrayList arrayList = new ArrayList();
		// tagString may sit anywhere in "jsp:" plus the name, so "jsp:param" selects both param
		// and params and merges their attributes into one list.
		for (int i=0; i<allTags.length; i++) {
			String tag = allTags [i];
			if (tagString==null) return null;
			String jspTag = new StringBuffer("jsp:").append(tag).toString();
			int index = jspTag.indexOf(tagString);
			if (index<0) continue;
			String[] attributes = JspActionKeywords.getInnerKeywordsFor(tag);
			int plen = (prefix != null ? prefix.length() : 0);
			for (int j=0; j<attributes.length; j++) {
				String attribute = attributes [j];
				// skip attributes already named in one of the hints
				int k = 0;
				// A hint that contains the name anywhere hides it, so a hint varReader also hides
				// var; hints must not be null.
				for (; k<hints.length; k++) {
					String h = hints [k];
					index = h.indexOf(attribute);
					if (index>=0) break;
				}
				if (k==hints.length) {
					// Only names that start with the typed prefix are offered, case-sensitively.
					// Example: prefix pa with page inserts ge="" with the cursor at 2+2=4, between
					// the quotes.
					if (prefix != null && partialTag) {
						if (attribute.startsWith(prefix)) {
							int alen = attribute.length();
							arrayList.add(new CompletionProposal(attribute.substring(plen, alen) + "=\"\"", documentOffset,
								0, (alen - plen+2), null, attribute, null, attribute));
						}
					} else {
						// The whole name is inserted, and the cursor again ends between the
						// quotes.
						arrayList.add(new CompletionProposal(attribute + "=\"\"", documentOffset,
							0, attribute.length()+2, null, attribute, null, attribute));
					}
				}
			}
		}
		return arrayList;
	}
}
