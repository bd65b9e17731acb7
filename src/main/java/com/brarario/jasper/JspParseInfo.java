/*
 * Parses the directives and custom tags of one JSP page's text when constructed, and collects the
 * page's problems with their lines. The constructor first finds the web module folder holding the
 * file, then scans the page for directives and comments. Each taglib directive is resolved through
 * readUri (TLD files and jars) or readTagDir (tag files), and the library it yields is registered
 * in pageInfo under its prefix. Only after every directive has been read does checkCustomTags
 * match prefixed tags against those libraries, so a tag written above its taglib directive is
 * still checked. Results are read afterwards through getPageInfo and getProblems.
 */
package com.brarario.jasper;

import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagFileInfo;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.jasper.compiler.PageInfo;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * What parsing a JSP page tells: its page info with the tag libraries it declares, read from their
 * TLDs and tag files, and the errors of the page (a broken or unknown directive, a tag library that
 * cannot be found, a tag its library does not define), each on its line.
 */
public class JspParseInfo {

	/** An error of the page: its 1-based line and message. */
	public static class Problem {
		public int line;

		public String message;

		Problem(int line, String message) {
			this.line = line;
			this.message = message;
		}
	}

	/**
	 * Matches name="value" or name='value': group 1 is the name, group 3 holds a double-quoted
	 * value and group 4 a single-quoted one, and exactly one of those two is non-null.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

	/** A custom tag, or a JSP comment (no groups): tags inside one are not checked. */
	private static final Pattern CUSTOM_TAG = Pattern.compile("<%--.*?--%>|</?([\\w-]+):([\\w.-]+)", Pattern.DOTALL);

	/**
	 * Each row is a directive name followed by its allowed attributes. A row holding only the name
	 * (tag, attribute, variable) accepts any attribute, since directive() checks names only when
	 * the row is longer than one.
	 */
	private static final String[][] DIRECTIVES = {
		{"page", "language", "extends", "import", "session", "buffer", "autoFlush", "isThreadSafe", "info",
			"errorPage", "isErrorPage", "contentType", "pageEncoding", "isELIgnored"},
		{"taglib", "uri", "tagdir", "prefix"},
		{"include", "file"},
		{"tag"}, {"attribute"}, {"variable"}};

	/**
	 * Filled by directive() with prefix-to-uri mappings and the libraries read, then consulted by
	 * checkCustomTags.
	 */
	private PageInfo pageInfo = new PageInfo();

	private List problems = new ArrayList();

	/**
	 * The whole page; problem() turns offsets into it into line numbers.
	 */
	private String text;

	/** the web module folder holding the page, or null */
	private IFolder root;

	/**
	 * root ends as the last web container whose folder contains the file. It stays null when the
	 * project is unknown or no web module holds the file, and then only uris that have no scheme
	 * and no leading slash, resolved from the file's own folder, can be found.
	 */
	public JspParseInfo(IFile file, String text) throws Exception {
		this.text = text;
		Project project = Project.findProject(file.getProject());
		if (project != null) {
			Iterator i = project.getWebContainers().iterator();
			while (i.hasNext()) {
				IFolder folder = ((Module) i.next()).getRootFolder();
				if (folder.getFullPath().isPrefixOf(file.getFullPath()))
					root = folder;
			}
		}
		// One matcher finds both directive starts and comment starts. find(from) resets it, so
		// each step restarts the search past the end of what was just consumed.
		Matcher tag = Pattern.compile("<%(@|--)").matcher(text);
		int i = tag.find() ? tag.start() : -1;
		while (i >= 0) {
			int end = text.indexOf("%>", i);
			// A comment is skipped up to its closing, so a "<%@" inside it is never read as a
			// directive. An unterminated comment ends the scan without a problem.
			if (text.startsWith("<%--", i)) {
				end = text.indexOf("--%>", i);
				i = end < 0 ? -1 : tag.find(end) ? tag.start() : -1;
				continue;
			}
			// Without "%>" the rest of the page cannot be split into directives, so scanning stops
			// after this one problem.
			if (end < 0) {
				problem(i, "Unterminated <%@ tag");
				break;
			}
			// i + 3 drops "<%@": for <%@ taglib prefix="c" uri="x" %> the body is " taglib
			// prefix="c" uri="x" ".
			directive(file, i, text.substring(i + 3, end));
			i = tag.find(end) ? tag.start() : -1;
		}
		checkCustomTags();
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	/** The errors of the page (Problem), in the order found. */
	public List getProblems() {
		return problems;
	}

	private void problem(int offset, String message) {
		int line = 1;
		for (int i = 0; i < offset; i++) {
			if (text.charAt(i) == '\n')
				line++;
		}
		problems.add(new Problem(line, message));
	}

	/**
	 * name is the first whitespace-separated word of the trimmed body, so "<%@%>" gives the empty
	 * name and an invalid directive problem.
	 */
	private void directive(IFile file, int offset, String body) throws Exception {
		String name = body.trim().split("\\s")[0];
		String[] allowed = null;
		for (int i = 0; i < DIRECTIVES.length; i++) {
			if (DIRECTIVES[i][0].equals(name))
				allowed = DIRECTIVES[i];
		}
		if (allowed == null) {
			problem(offset, "Invalid directive " + name);
			return;
		}
		Map attributes = new HashMap();
		Matcher m = ATTRIBUTE.matcher(body);
		// Every attribute is kept, and a repeated name keeps its last value. An attribute missing
		// from the row adds one problem each time it appears.
		while (m.find()) {
			String value = m.group(3) != null ? m.group(3) : m.group(4);
			attributes.put(m.group(1), value);
			if (allowed.length > 1 && !java.util.Arrays.asList(allowed).contains(m.group(1)))
				problem(offset, name + " directive has invalid attribute: " + m.group(1));
		}
		if (!name.equals("taglib"))
			return;
		String prefix = (String) attributes.get("prefix");
		String uri = (String) attributes.get("uri");
		String tagdir = (String) attributes.get("tagdir");
		// Needs a prefix and exactly one of uri and tagdir: the comparison is true when both are
		// missing or when both are given.
		if (prefix == null || (uri == null) == (tagdir == null)) {
			problem(offset, "A taglib directive needs a prefix and either a uri or a tagdir");
			return;
		}
		TagLibraryInfo taglib;
		try {
			if (tagdir != null) {
				// A tag directory is registered under "urn:jsptagdir:" plus its path, the same uri
				// readTagDir gives its library, so the prefix maps to it.
				uri = "urn:jsptagdir:" + tagdir;
				taglib = readTagDir(prefix, tagdir);
			} else
				taglib = readUri(file, prefix, uri);
		} catch (Exception e) {
			problem(offset, "Unable to read the tag library " + (tagdir != null ? tagdir : uri) + ": " + e);
			return;
		}
		// null means nothing was found, as distinct from an exception thrown while reading.
		if (taglib == null) {
			problem(offset, tagdir != null ? "Unable to find the tag directory " + tagdir
					: "The absolute uri: " + uri + " cannot be resolved in either web.xml or the jar files deployed with this application");
			return;
		}
		pageInfo.addPrefixMapping(prefix, uri);
		pageInfo.addTaglib(uri, taglib);
	}

	/** A tag named with the prefix of a library the page imports must be defined by it. */
	private void checkCustomTags() {
		// The comment alternative comes first and consumes the whole comment, so prefixed tags
		// inside a comment never match. A prefix that no taglib directive mapped yields no uri and
		// is not checked. Start and end tags are both checked, and one is reported only when its
		// library is known but lacks the tag.
		Matcher m = CUSTOM_TAG.matcher(text);
		while (m.find()) {
			String uri = m.group(1) == null ? null : pageInfo.getURI(m.group(1));
			TagLibraryInfo taglib = uri == null ? null : pageInfo.getTaglib(uri);
			if (taglib != null && taglib.getTag(m.group(2)) == null)
				problem(m.start(), "No tag \"" + m.group(2) + "\" defined in tag library imported with prefix \"" + m.group(1) + "\"");
		}
	}

	/**
	 * A uri without a scheme names a TLD (or a jar holding META-INF/taglib.tld) of the web module;
	 * any other uri is looked up among the TLDs under WEB-INF and in the jars of WEB-INF/lib.
	 */
	private TagLibraryInfo readUri(IFile file, String prefix, String uri) throws Exception {
		// Without a scheme, "tags/my.tld" is read from the page's folder and "/WEB-INF/my.tld"
		// from the module root; with no root, a leading slash finds nothing. A TLD named this way
		// is taken whatever uri it declares.
		if (uri.indexOf(':') < 0) {
			IContainer base = uri.startsWith("/") ? (IContainer) root : file.getParent();
			IFile tld = base == null ? null : base.getFile(new Path(uri));
			if (tld == null || !tld.exists())
				return null;
			// A jar named directly is read only for its META-INF/taglib.tld.
			if (uri.endsWith(".jar"))
				return readJar(tld, prefix, uri, "META-INF/taglib.tld");
			InputStream in = tld.getContents();
			try {
				return readTld(in, prefix, uri, null);
			} finally {
				in.close();
			}
		}
		// A uri with a scheme needs the module. WEB-INF is searched first, then the jars of
		// WEB-INF/lib in the order members() returns, stopping at the first match.
		if (root == null)
			return null;
		IFolder webInf = root.getFolder("WEB-INF");
		TagLibraryInfo taglib = webInf.exists() ? findTld(webInf, prefix, uri) : null;
		IFolder lib = webInf.getFolder("lib");
		IResource[] jars = lib.exists() ? lib.members() : new IResource[0];
		for (int i = 0; taglib == null && i < jars.length; i++) {
			if (jars[i] instanceof IFile && jars[i].getName().endsWith(".jar"))
				taglib = readJar((IFile) jars[i], prefix, uri, null);
		}
		return taglib;
	}

	/**
	 * Depth first in members() order: a subfolder is searched completely before the members after
	 * it, and the first TLD declaring uri wins.
	 */
	private TagLibraryInfo findTld(IFolder folder, String prefix, String uri) throws Exception {
		IResource[] members = folder.members();
		for (int i = 0; i < members.length; i++) {
			TagLibraryInfo taglib = null;
			if (members[i] instanceof IFolder)
				taglib = findTld((IFolder) members[i], prefix, uri);
			else if (members[i].getName().endsWith(".tld")) {
				InputStream in = ((IFile) members[i]).getContents();
				try {
					taglib = readTld(in, prefix, uri, uri);
				} finally {
					in.close();
				}
			}
			if (taglib != null)
				return taglib;
		}
		return null;
	}

	/** The TLD of the jar named entryName, or else the first of its META-INF TLDs declaring uri. */
	private TagLibraryInfo readJar(IFile jar, String prefix, String uri, String entryName) throws Exception {
		// The jar is read from its local file-system location and its entries are tried in the
		// zip's own order. Closing the ZipFile in finally also closes the entry streams opened
		// from it.
		ZipFile zip = new ZipFile(jar.getLocation().toFile());
		try {
			Enumeration entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String name = entry.getName();
				// The META-INF/ prefix also covers TLDs in subfolders of META-INF.
				if (entryName != null ? name.equals(entryName) : name.startsWith("META-INF/") && name.endsWith(".tld")) {
					TagLibraryInfo taglib = readTld(zip.getInputStream(entry), prefix, uri, entryName == null ? uri : null);
					if (taglib != null)
						return taglib;
				}
			}
			return null;
		} finally {
			zip.close();
		}
	}

	/**
	 * The library a TLD describes (JSP 1.1 to 2.0 element names); null when declaredUri is given and
	 * the TLD declares another uri.
	 */
	private TagLibraryInfo readTld(InputStream in, String prefix, String uri, String declaredUri) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		// the DTDs named by old TLDs are not fetched
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document document = builder.parse(in);
		Element element = document.getDocumentElement();
		if (declaredUri != null && !declaredUri.equals(child(element, "uri", null)))
			return null;
		// The library keeps the page's prefix and uri, and describe() stores the TLD's own uri
		// separately as urn. child accepts both element spellings, for example short-name or
		// shortname.
		Taglib taglib = new Taglib(prefix, uri);
		taglib.describe(child(element, "short-name", "shortname"), child(element, "uri", null),
				child(element, "description", "info"), child(element, "tlib-version", "tlibversion"),
				child(element, "jsp-version", "jspversion"));
		List tags = new ArrayList();
		// Only direct tag children of the root are read. required, rtexprvalue and fragment are
		// false when absent, through isTrue.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!"tag".equals(n.getNodeName()))
				continue;
			Element tag = (Element) n;
			List attributes = new ArrayList();
			for (Node a = tag.getFirstChild(); a != null; a = a.getNextSibling()) {
				if ("attribute".equals(a.getNodeName()))
					attributes.add(new TagAttributeInfo(child((Element) a, "name", null), isTrue(child((Element) a, "required", null)),
							child((Element) a, "type", null), isTrue(child((Element) a, "rtexprvalue", null)),
							isTrue(child((Element) a, "fragment", null))));
			}
			// A tag without body-content gets JSP.
			String bodyContent = child(tag, "body-content", "bodycontent");
			tags.add(new TagInfo(child(tag, "name", null), child(tag, "tag-class", "tagclass"),
					bodyContent == null ? TagInfo.BODY_CONTENT_JSP : bodyContent, child(tag, "description", "info"), taglib,
					null, (TagAttributeInfo[]) attributes.toArray(new TagAttributeInfo[attributes.size()]),
					child(tag, "display-name", null), null, null, null));
		}
		// Tags are set and tag files left null here; readTagDir does the reverse, and
		// Taglib.getTag chooses its lookup by whether tags is null.
		taglib.setTags((TagInfo[]) tags.toArray(new TagInfo[tags.size()]), null);
		return taglib;
	}

	/** The tag files (*.tag, *.tagx) of a folder of the web module, their attributes from their directives. */
	private TagLibraryInfo readTagDir(String prefix, String tagdir) throws Exception {
		// Only a folder under /WEB-INF/tags is accepted. Any other tagdir, a missing folder, or a
		// page outside a web module gives null, which is reported as not found.
		IFolder folder = root == null ? null : root.getFolder(new Path(tagdir));
		if (folder == null || !tagdir.startsWith("/WEB-INF/tags") || !folder.exists())
			return null;
		Taglib taglib = new Taglib(prefix, "urn:jsptagdir:" + tagdir);
		IResource[] members = folder.members();
		List files = new ArrayList();
		// Only files directly in the folder and ending in .tag or .tagx are read; subfolders are
		// not searched.
		for (int i = 0; i < members.length; i++) {
			String name = members[i].getName();
			if (!(members[i] instanceof IFile) || !(name.endsWith(".tag") || name.endsWith(".tagx")))
				continue;
			String tagText = read((IFile) members[i]);
			// Scriptless unless a tag directive gives body-content, and the last such directive
			// wins.
			String bodyContent = TagInfo.BODY_CONTENT_SCRIPTLESS;
			List attributes = new ArrayList();
			// The non-greedy match stops each directive at its first "%>", and DOTALL lets a
			// directive span lines.
			Matcher d = Pattern.compile("<%@\\s*(tag|attribute)\\s(.*?)%>", Pattern.DOTALL).matcher(tagText);
			while (d.find()) {
				Map values = new HashMap();
				Matcher m = ATTRIBUTE.matcher(d.group(2));
				while (m.find())
					values.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4));
				// Here rtexprvalue is true unless it is exactly "false", unlike the TLD path,
				// where a missing value is false.
				if (d.group(1).equals("tag") && values.get("body-content") != null)
					bodyContent = (String) values.get("body-content");
				else if (d.group(1).equals("attribute"))
					attributes.add(new TagAttributeInfo((String) values.get("name"), isTrue((String) values.get("required")),
							(String) values.get("type"), !"false".equals(values.get("rtexprvalue")),
							isTrue((String) values.get("fragment"))));
			}
			// "hello.tag" gives the tag hello, with the path tagdir + "/hello.tag".
			String tagName = name.substring(0, name.lastIndexOf('.'));
			TagInfo info = new TagInfo(tagName, null, bodyContent, null, taglib, null,
					(TagAttributeInfo[]) attributes.toArray(new TagAttributeInfo[attributes.size()]));
			files.add(new TagFileInfo(tagName, tagdir + "/" + name, info));
		}
		taglib.setTags(null, (TagFileInfo[]) files.toArray(new TagFileInfo[files.size()]));
		return taglib;
	}

	/**
	 * Reads the whole file and decodes it with the file's own charset; the loop ends when read
	 * returns -1 at the end of the stream.
	 */
	public static String read(IFile file) throws Exception {
		InputStream in = file.getContents();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
				bytes.write(buffer, 0, n);
			return bytes.toString(file.getCharset());
		} finally {
			in.close();
		}
	}

	/** The trimmed text of the first child element named name (or else oldName), or null. */
	private static String child(Element element, String name, String oldName) {
		// A null oldName never equals a node name, and text nodes are named "#text", so only
		// elements match; the first element with either name wins.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeName().equals(name) || n.getNodeName().equals(oldName))
				return n.getTextContent().trim();
		}
		return null;
	}

	/**
	 * "yes" counts as well as "true", ignoring case; null and any other value give false.
	 */
	private static boolean isTrue(String value) {
		return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
	}

	/** A library read by the page: its tags from a TLD, or its tag files from a tag directory. */
	private static class Taglib extends TagLibraryInfo {

		/**
		 * The subclass exists to set TagLibraryInfo's protected fields, which that API offers no
		 * setters for.
		 */
		Taglib(String prefix, String uri) {
			super(prefix, uri);
		}

		void describe(String shortname, String urn, String info, String tlibversion, String jspversion) {
			this.shortname = shortname;
			this.urn = urn;
			this.info = info;
			this.tlibversion = tlibversion;
			this.jspversion = jspversion;
		}

		void setTags(TagInfo[] tags, TagFileInfo[] tagFiles) {
			this.tags = tags;
			this.tagFiles = tagFiles;
		}

		/**
		 * A TLD library answers from its tags array. A tag-directory library, whose tags are null,
		 * answers from its tag files, so checkCustomTags treats both kinds alike.
		 */
		public TagInfo getTag(String shortname) {
			if (tags != null)
				return super.getTag(shortname);
			TagFileInfo tagFile = getTagFile(shortname);
			return tagFile == null ? null : tagFile.getTagInfo();
		}
	}
}
