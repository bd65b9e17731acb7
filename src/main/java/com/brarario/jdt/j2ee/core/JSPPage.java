/*
 * Holds the settings of a new JSP file, starting from the defaults below, and builds its text in
 * getContent. The setters only store values. getContent reads them all when called, so it should
 * be called after the last setter. A null optional string and the null bean list add nothing to
 * the text.
 */
package com.brarario.jdt.j2ee.core;

import java.util.Iterator;
import java.util.List;

/**
 * The settings of a new JSP file and the text made from them: a page directive, one jsp:useBean
 * per bean and an empty HTML page.
 */
public class JSPPage {

	public static final String DEFAULT_CONTENT_TYPE = "text/html";
	public static final String DEFAULT_ENCODING = "ISO-8859-1";

	private String contentType = DEFAULT_CONTENT_TYPE;
	private String encoding = DEFAULT_ENCODING;
	/**
	 * Null means no buffer attribute is written.
	 */
	private String bufferSize;
	private String errorPage;
	private String superClass;
	private boolean autoFlush = true;
	private boolean session = true;
	private boolean threadSafe = true;
	private boolean isErrorPage = false;
	/**
	 * Raw list of Bean. The setter keeps the caller's list itself, so changes made to it before
	 * getContent show in the text.
	 */
	private List useBeans;

	public String getContent() {
		StringBuffer buf = new StringBuffer();
		// The encoding appears twice. With the defaults this gives contentType="text/html;
		// charset=ISO-8859-1" pageEncoding="ISO-8859-1".
		buf.append("<%@ page language=\"java\" contentType=\"" + contentType + "; charset=" + encoding + "\"");
		buf.append(" pageEncoding=\"" + encoding + "\"");
		// Any value other than "none" gets "kb" appended, so "8" gives buffer="8kb".
		if (bufferSize != null)
			// a plain number is a size in kilobytes
			buf.append(" buffer=\"" + (bufferSize.equals("none") ? bufferSize : bufferSize + "kb") + "\"");
		if (errorPage != null)
			buf.append(" errorPage=\"" + errorPage + "\"");
		if (superClass != null)
			buf.append(" extends=\"" + superClass + "\"");
		// only the values that differ from the JSP defaults are written
		if (!autoFlush)
			buf.append(" autoFlush=\"false\"");
		if (!session)
			buf.append(" session=\"false\"");
		if (!threadSafe)
			buf.append(" isThreadSafe=\"false\"");
		if (isErrorPage)
			buf.append(" isErrorPage=\"true\"");
		buf.append(" %>\n");
		// Each element must be a Bean, or the cast below throws ClassCastException.
		if (useBeans != null) {
			for (Iterator i = useBeans.iterator(); i.hasNext();) {
				Bean bean = (Bean) i.next();
				buf.append("<jsp:useBean id=\"" + bean.getId() + "\" scope=\"" + bean.getScope() + "\" class=\"" + bean.getClassName() + "\" />\n");
			}
		}
		buf.append("<html>\n<head>\n");
		// The meta tag repeats the directive's content type and charset, so the HTML states the
		// same encoding.
		buf.append("<meta http-equiv=\"Content-Type\" content=\"" + contentType + "; charset=" + encoding + "\">\n");
		buf.append("<title></title>\n</head>\n<body>\n\n</body>\n</html>\n");
		return buf.toString();
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setBufferSize(String bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}

	public void setSuperClass(String superClass) {
		this.superClass = superClass;
	}

	public boolean isAutoFlush() {
		return autoFlush;
	}

	public void setAutoFlush(boolean autoFlush) {
		this.autoFlush = autoFlush;
	}

	public boolean isSession() {
		return session;
	}

	public void setSession(boolean session) {
		this.session = session;
	}

	public boolean isThreadSafe() {
		return threadSafe;
	}

	public void setThreadSafe(boolean threadSafe) {
		this.threadSafe = threadSafe;
	}

	public boolean isErrorPage() {
		return isErrorPage;
	}

	public void setIsErrorPage(boolean isErrorPage) {
		this.isErrorPage = isErrorPage;
	}

	public void setUseBeans(List useBeans) {
		this.useBeans = useBeans;
	}
}
