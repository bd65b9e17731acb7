package com.brarario.ui.wizards.web;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Adds servlets, filters and their mappings to a web module's WEB-INF/web.xml. The entries are put
 * as text at the place the web-app element order gives them; the rest of the file stays as it was.
 * write() stores the file through java.io, so the caller refreshes the workspace file.
 */
public class WebModuleDDHandler {

	/** the top-level elements of web-app in the order the descriptor wants them */
	private static final List ORDER = Arrays.asList(new String[] { "icon", "display-name", "description",
			"distributable", "context-param", "filter", "filter-mapping", "listener", "servlet", "servlet-mapping",
			"session-config", "mime-mapping", "welcome-file-list", "error-page", "jsp-config", "taglib",
			"resource-env-ref", "resource-ref", "security-constraint", "login-config", "security-role", "env-entry",
			"ejb-ref", "ejb-local-ref" });

	private IFile file;
	private String charset;
	private StringBuffer text;
	/** a DOCTYPE (2.2, 2.3) descriptor; else the schema (2.4) one */
	private boolean dtd;

	public class ServletDescription {
		public String servletName;
		public String servletClass;
		public String mappingURL;
		public String description;
		public String displayName;
		/** a negative order writes no load-on-startup */
		public int loadOnStartUpOrder = -1;
		public Map initParams;

		public ServletDescription(String servletName, String servletClass, String mappingURL) {
			this.servletName = servletName;
			this.servletClass = servletClass;
			this.mappingURL = mappingURL;
		}
	}

	public class FilterDescription {
		public String filterName;
		public String filterClass;
		public String mappingURL;
		public String description;
		public String displayName;
		public Map initParams;

		public FilterDescription(String filterName, String filterClass, String mappingURL) {
			this.filterName = filterName;
			this.filterClass = filterClass;
			this.mappingURL = mappingURL;
		}
	}

	public WebModuleDDHandler(IFile webxml) {
		file = webxml;
		try {
			// The file's charset is kept so write() encodes with the one the file was read in.
			charset = file.getCharset();
			InputStream in = file.getContents(true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			// Stops when read returns -1 at end of stream.
			for (int n; (n = in.read(b)) > 0;)
				bytes.write(b, 0, n);
			in.close();
			text = new StringBuffer(bytes.toString(charset));
			// Any "<!DOCTYPE" in the text counts, wherever it appears.
			dtd = text.indexOf("<!DOCTYPE") >= 0;
		} catch (CoreException e) {
			// Read failures surface as unchecked exceptions from the constructor.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void addServlet(ServletDescription servlet) {
		StringBuffer e = new StringBuffer("\t<servlet>\n");
		names(e, "servlet-name", servlet.servletName, servlet.displayName, servlet.description);
		element(e, "servlet-class", servlet.servletClass);
		initParams(e, servlet.initParams);
		// Zero is written; only a negative order leaves the element out.
		if (servlet.loadOnStartUpOrder >= 0)
			element(e, "load-on-startup", String.valueOf(servlet.loadOnStartUpOrder));
		insert("servlet", e.append("\t</servlet>\n"));
	}

	public void addServletMapping(ServletDescription servlet) {
		StringBuffer e = new StringBuffer("\t<servlet-mapping>\n");
		element(e, "servlet-name", servlet.servletName);
		element(e, "url-pattern", servlet.mappingURL);
		insert("servlet-mapping", e.append("\t</servlet-mapping>\n"));
	}

	public void addFilter(FilterDescription filter) {
		StringBuffer e = new StringBuffer("\t<filter>\n");
		names(e, "filter-name", filter.filterName, filter.displayName, filter.description);
		element(e, "filter-class", filter.filterClass);
		initParams(e, filter.initParams);
		insert("filter", e.append("\t</filter>\n"));
	}

	public void addFilterMapping(FilterDescription filter) {
		StringBuffer e = new StringBuffer("\t<filter-mapping>\n");
		element(e, "filter-name", filter.filterName);
		element(e, "url-pattern", filter.mappingURL);
		insert("filter-mapping", e.append("\t</filter-mapping>\n"));
	}

	public void write() throws IOException {
		OutputStream out = new FileOutputStream(file.getLocation().toFile());
		try {
			// The whole buffer is written, so every add call since construction lands in one
			// write.
			out.write(text.toString().getBytes(charset));
		} finally {
			out.close();
		}
	}

	private void initParams(StringBuffer e, Map params) {
		if (params == null)
			return;
		for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
			Map.Entry param = (Map.Entry) i.next();
			// The extra tab here and below puts param-name and param-value one level deeper than
			// element()'s two tabs.
			e.append("\t\t<init-param>\n\t");
			element(e, "param-name", (String) param.getKey());
			e.append("\t");
			element(e, "param-value", (String) param.getValue());
			e.append("\t\t</init-param>\n");
		}
	}

	/** The DTD wants the name before display name and description, the schema after them. */
	private void names(StringBuffer e, String tag, String name, String displayName, String description) {
		if (dtd)
			element(e, tag, name);
		element(e, dtd ? "display-name" : "description", dtd ? displayName : description);
		element(e, dtd ? "description" : "display-name", dtd ? description : displayName);
		if (!dtd)
			element(e, tag, name);
	}

	/** An empty or missing value writes no element. */
	private static void element(StringBuffer e, String name, String value) {
		if (value != null && value.length() > 0)
			e.append("\t\t<" + name + ">" + escape(value) + "</" + name + ">\n");
	}

	private static String escape(String value) {
		// The ampersand goes first, so the ampersands of the entities added after it are not
		// escaped again.
		return value.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

	/**
	 * Puts the element before the first top-level element that follows it in ORDER, else before
	 * the end tag of web-app: after the entries of its own kind that are there.
	 */
	private void insert(String name, StringBuffer element) {
		String s = text.toString();
		int end = s.lastIndexOf("</web-app>");
		int at = end;
		// Comments match as a whole and leave group 1 empty, so tags inside them are never
		// positions. End tags, "<?" and "<!" never match.
		Matcher m = Pattern.compile("<!--.*?-->|<([\\w-]+)[\\s>/]", Pattern.DOTALL).matcher(s);
		while (m.find() && m.start() < end) {
			// Names not in ORDER give -1 and never stop the scan. Example: a servlet placed into a
			// file holding filter-mapping and welcome-file-list goes before welcome-file-list,
			// after any servlet entries there.
			if (m.group(1) != null && ORDER.indexOf(m.group(1)) > ORDER.indexOf(name)) {
				at = m.start();
				break;
			}
		}
		// the new entry starts a line of its own and the next one keeps its indentation
		int lineStart = s.lastIndexOf('\n', at - 1) + 1;
		// Example: at pointing at "\t<welcome-file-list>" moves back to the tab, so the new entry
		// goes in front of the whole line.
		if (s.substring(lineStart, at).trim().length() == 0)
			at = lineStart;
		else
			element.insert(0, '\n');
		// Only the buffer changes; nothing reaches the file before write().
		text.insert(at, element.toString());
	}
}
