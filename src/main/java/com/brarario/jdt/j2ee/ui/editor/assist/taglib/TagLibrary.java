package com.brarario.jdt.j2ee.ui.editor.assist.taglib;

import com.brarario.jasper.JspParseInfo;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JSPPartitioner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagFileInfo;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;

import org.apache.jasper.compiler.PageInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextViewer;

/**
 * Gives tag library lookups for a JSP page, using the page info from the document's partition
 * scanner.
 */
public class TagLibrary
{
	private ITextViewer viewer;

	private IFile file;

	private PageInfo pageInfo;

	/**
	 * Create a new TagLibrary instance.
	 * @param viewer The viewer that contains the document with
	 *            <taglib directive... tags
	 */
	public TagLibrary(ITextViewer viewer,IFile file,int offset) {
		this.viewer = viewer;
		this.file = file;
		// Sets pageInfo. If this fails, pageInfo stays null, and getTagPrefixes then returns an
		// empty array and getTagAttributes returns null.
		this.parseTagLibraries(viewer,offset,file);

	}

	/**
	 * Take the page info of the document from the partition scanner's parse
	 * result. Always returns null.
	 */
	private HashMap parseTagLibraries(ITextViewer viewer,int documentOffset, IFile jspFile)
	{
	
		try
		{
	        // The document partitioner must be a JSPPartitioner. Any exception, including a failed
	        // cast, is swallowed and leaves pageInfo null.
	        JspParseInfo parseInfo = ((JSPPartitioner)viewer.getDocument().getDocumentPartitioner()).getScanner().getParseInfo();	        
	        this.pageInfo = parseInfo.getPageInfo();
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Return the jsp tag library prefixes.
	 */
	public String[] getTagPrefixes()
	{
		if (this.pageInfo != null)
		{
			Iterator iterator = this.pageInfo.getTaglibs().iterator();
			List prefixes = new ArrayList();
			while (iterator.hasNext())
			{
				TagLibraryInfo info = (TagLibraryInfo) iterator.next();
				prefixes.add(info.getPrefixString());
			}
			return (String[]) prefixes.toArray(new String[prefixes.size()]);
		}
		else
			return new String[0];
	}

	public TagAttributeInfo[] getTagAttributes(String tagWord)
	{
		// tagWord must contain ':'. Without one, indexOf gives -1 and substring(0, -1) throws. For
		// example, "c:out" splits into prefix "c" and tag "out".
		int sepLocation = tagWord.indexOf(':');
		String prefix = tagWord.substring(0,sepLocation);
		String tag = tagWord.substring(sepLocation+1);
		
		if(pageInfo == null)
			return null;
				
		String uri = this.pageInfo.getURI(prefix);
		TagLibraryInfo info = this.pageInfo.getTaglib(uri);
		if (info == null)
			return null;
		TagInfo tagInfo = info.getTag(tag);
		if (tagInfo == null)
			return null;
		return tagInfo.getAttributes();
	}

	/**
	 * @return the completion proposals for the prefix
	 *          */
	public List getCompletionProposalsForPrefix(String prefix, String hint, int documentOffset)
	{
		// Unlike getTagAttributes there is no null check, so pageInfo and a taglib for this prefix
		// must exist.
		String uri = this.pageInfo.getURI(prefix);
		TagLibraryInfo info = this.pageInfo.getTaglib(uri);
		
		TagInfo[] tags = info.getTags();
		List proposals = new ArrayList();
		// The library's tags are offered first, then its tag files.
		if(tags != null)
		{
			for (int i = 0; i < tags.length; i++)
			{
				String tagName = prefix + ":" + tags[i].getTagName();
				// The hint is matched against the full "prefix:name". For example, hint "c:o"
				// matches "c:out", and a null hint accepts every tag.
				if (hint == null || tagName.startsWith(hint))
					proposals.add(new TaglibCompletionProposal(tags[i], hint, documentOffset));
			}
		}
		// could be tag files
		TagFileInfo[] fileInfo = info.getTagFiles();
		if(fileInfo != null)
		{
			for (int i = 0; i < fileInfo.length; i++)
			{
				TagInfo tInfo = fileInfo[i].getTagInfo();
				String tagName = prefix + ":" + tInfo.getTagName();
				if (hint == null || tagName.startsWith(hint))
					proposals.add(new TaglibCompletionProposal(tInfo, hint, documentOffset));
			}
			return proposals;			
		}
		
		return proposals;
	}
}
