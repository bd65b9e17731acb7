/*
 * Represents one JSP custom tag as a content-assist proposal that inserts a full tag skeleton. On
 * first need, getReplacementString builds the text from the tag's prefix, name and required
 * attributes and records the cursor position at the same time. getCursorPosition and getSelection
 * depend on that call having run, so they trigger it while the cached string is still null. apply
 * inserts the text at the document offset without replacing anything, and the hover text lists the
 * tag's attributes as HTML.
 */
package com.brarario.jdt.j2ee.ui.editor.assist.taglib;

import java.util.ArrayList;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagInfo;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class TaglibCompletionProposal implements ICompletionProposal {
	private TagInfo fTagInfo= null;
	private int fReplacementOffset= 0;
	private String fHint = null;
	private int fCursorPosition= 0;
	private String fReplacementString= null;

	/**
	 * documentOffset is where the text is inserted; hint is the text already typed, and its length
	 * is cut from the front of the inserted text.
	 */
	public TaglibCompletionProposal(TagInfo tagInfo,String hint,int documentOffset) {
		  this.fTagInfo = tagInfo;
		  this.fReplacementOffset = documentOffset;
		  this.fHint = hint;
	}		

	/*
	 * @see ICompletionProposal#apply(IDocument)
	 */
	public void apply(IDocument document) {
		try {
			document.replace(fReplacementOffset, getReplacementLength(), getReplacementString());
		} catch (BadLocationException x) {
			// ignore
		}
	}

	private int getReplacementLength()
	{
			// A zero length makes apply a pure insertion at fReplacementOffset.
			return 0;
	}

	private String getReplacementString()
	{
	
		
		if (fReplacementString == null)
		{

			int hlen = 0;
			if(fHint != null)
				hlen = fHint.length();

			
		String tagName = fTagInfo.getTagLibrary().getPrefixString() + ":" + fTagInfo.getTagName();

		StringBuffer replacementBuffer= new StringBuffer(tagName);		
				
		// Tags whose body content is EMPTY close with />, all others get a separate end tag.
		// textLength counts the characters from the cursor target to the end of the text, so the
		// cursor is the buffer length minus textLength.
		if("EMPTY".equalsIgnoreCase(fTagInfo.getBodyContent()))
		{		
			String[] attribs = getRequiredAttributes();			
			int textLength = 0;
			
			replacementBuffer.append(" ");
			for(int i=0; i<attribs.length; i++)
			{
				// With tag p:t and required attributes a and bb, the text is p:t a="" bb="" /> of
				// length 17; textLength becomes 2, then 2+2+4 = 8, then 10, so the cursor is 7,
				// between the quotes of a.
				if(i==0){ textLength += 2;}
				else{textLength = textLength + attribs[i].length() + 4;}				
				replacementBuffer.append(attribs[i]);
				replacementBuffer.append("=\"\" ");
			}			
			replacementBuffer.append("/>");
			textLength = textLength + 2;
			if(fHint != null)
				replacementBuffer.delete(0,hlen);

			// Cutting the hint first keeps this right, since textLength is measured from the end
			// of the buffer.
			fCursorPosition= (replacementBuffer.length() - textLength);
		}
		else
		{	
			String[] attribs = getRequiredAttributes();			
			int textLength = 0;
			
			replacementBuffer.append(" ");
			for(int i=0; i<attribs.length; i++)
			{
				if(i==0){ textLength += 2;}
				else{textLength = textLength + attribs[i].length() + 4;}
				replacementBuffer.append(attribs[i]);
				replacementBuffer.append("=\"\" ");
			}
			replacementBuffer.append("></");
			replacementBuffer.append(tagName);
			replacementBuffer.append(">");
			
			// Without attributes, p:t gives p:t ></p:t> of length 11 and textLength 3+3 = 6, so
			// the cursor is 5, just after the opening tag; with attribute a the total is 2+3+4 = 9
			// against length 16, giving 7, inside its quotes.
			textLength = textLength + tagName.length();
			
			if(attribs.length > 0)
				textLength= textLength + 4;
			else
				textLength= textLength + 3;
						
			if(fHint != null)
				replacementBuffer.delete(0,hlen);
						
			fCursorPosition= (replacementBuffer.length() - textLength);
		}
	
			fReplacementString= replacementBuffer.toString();	
		}

		return fReplacementString;
	}

	/**
	 * Returns the names of attributes marked required, in the tag's declared order, or an empty
	 * array when there are none.
	 */
	private String[] getRequiredAttributes()
	{
		TagAttributeInfo[] attribs = this.fTagInfo.getAttributes();
		ArrayList requiredAttributes = new ArrayList();
		for(int i=0;i<attribs.length; i++)
		{
			if(attribs[i].isRequired())
			{
				requiredAttributes.add(attribs[i].getName());
			}
		}
		return (String[])requiredAttributes.toArray(new String[requiredAttributes.size()]);
	}

	private int getCursorPosition()
	{
			if (fReplacementString == null)
					getReplacementString();	
			return fCursorPosition;
	}

	/*
	 * @see ICompletionProposal#getSelection(IDocument)
	 */
	public Point getSelection(IDocument document) {
		// The selection has zero length, so it only places the caret at the insertion offset plus
		// the cursor position.
		return new Point(fReplacementOffset + getCursorPosition(), 0);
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
		 return new StringBuffer("<").append(this.fTagInfo.getTagLibrary().getPrefixString()).append(":").append(this.fTagInfo.getTagName()).append(">").toString();
	}

	/*
	 * @see ICompletionProposal#getAdditionalProposalInfo()
	 */
	public String getAdditionalProposalInfo() {

    StringBuffer buffer = new StringBuffer();
    if (this.fTagInfo.getDisplayName() != null)
    {
      buffer.append("<b>");
      buffer.append(this.fTagInfo.getDisplayName());
      buffer.append("</b>");
    }

    if (this.fTagInfo.getInfoString() != null)
    {
      buffer.append("<p>");
      buffer.append(this.fTagInfo.getInfoString());
      buffer.append("</p>");
    }		
    
		TagAttributeInfo[] attribs = this.fTagInfo.getAttributes();
    // Required attribute names are bold and marked (required); with no attributes the list tags
    // are left out and only the heading remains.
    buffer.append("<br><b>Attributes: </b>");
    if(attribs.length > 0)
    	buffer.append("<ul>");
		for(int i=0;i<attribs.length; i++)
		{   
      buffer.append("<li>");			
			if(attribs[i].isRequired())
	  			buffer.append("<b>");			
			buffer.append(attribs[i].getName());
			if(attribs[i].isRequired())
	  			buffer.append(" (required) </b>");
      buffer.append("</li>");
		}
    if(attribs.length > 0)
  		buffer.append("</ul>");

   	return buffer.toString();
	}
}
