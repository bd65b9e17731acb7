package com.brarario.jasper;

import org.apache.jasper.compiler.PageInfo;
import org.eclipse.core.resources.IFile;

/**
 * What parsing a JSP page tells: its page info with the tag libraries it declares.
 */
public class JspParseInfo {

	private PageInfo pageInfo = new PageInfo();

	public JspParseInfo(IFile file, String text) throws Exception {
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}
}
