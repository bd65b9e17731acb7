/*
 * Reads and edits a module's META-INF/ejb-jar.xml through DOM, and deploys the module as a jar.
 * Each of getBeans, addBean and removeBean parses the descriptor afresh with readDescriptor, which
 * drops whitespace-only text. The two editing methods then save the whole document back with
 * writeDescriptor. Failures in those three are logged and swallowed, while deploy wraps any
 * failure in a RuntimeException.
 */
package com.brarario.jdt.j2ee.core;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * A EJB module: a folder holding META-INF/ejb-jar.xml.
 */
public class EJBModule extends Module {

	/**
	 * The path is relative to the module folder.
	 */
	public static final String DESCRIPTOR = "META-INF/ejb-jar.xml";

	public EJBModule(Project project, IFolder folder) {
		super(project, folder);
	}

	public IFile getDeploymentDescriptorFile() {
		return folder.getFile(DESCRIPTOR);
	}

	/**
	 * The base deploy file's path with ".jar" appended.
	 */
	public File getDeployFile() {
		return new File(super.getDeployFile().getPath() + ".jar");
	}

	/**
	 * Deploys as NAME.jar: the module folder and the project's compiled classes.
	 */
	public void deploy() {
		File archive = getDeployFile();
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
			try {
				// Both trees go to the archive root: the module folder first, then the project's
				// compiled classes.
				zip(out, folder.getLocation().toFile(), "");
				zip(out, getClassesFolder(), "");
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Any failure, including a failing close, becomes one unchecked exception naming the
			// module and the archive.
			throw new RuntimeException("Unable to deploy " + getName() + " to " + archive + ": " + e, e);
		}
	}

	/**
	 * The beans of META-INF/ejb-jar.xml: its session, entity and message-driven entries.
	 */
	public List getBeans() {
		ArrayList beans = new ArrayList();
		try {
			// Walks every element in document order and keeps those isBeanEntry accepts; a missing
			// ejb-name or ejb-class becomes "". On a failure the error is logged and the beans
			// collected so far are returned, none when the descriptor cannot be read.
			NodeList all = readDescriptor().getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Element entry = (Element) all.item(i);
				if (!isBeanEntry(entry))
					continue;
				Bean bean = new Bean();
				bean.setName(childText(entry, "ejb-name"));
				bean.setClassName(childText(entry, "ejb-class"));
				bean.setKind(entry.getTagName());
				bean.setContainer(this);
				beans.add(bean);
			}
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
		return beans;
	}

	/**
	 * Adds the bean's entry (its kind's element with ejb-name and ejb-class) to the
	 * enterprise-beans of ejb-jar.xml.
	 */
	public void addBean(Bean bean) {
		try {
			Document document = readDescriptor();
			// The first enterprise-beans element anywhere in the document is used. When there is
			// none, one is appended as the last child of the root.
			NodeList list = document.getElementsByTagName("enterprise-beans");
			Element beans;
			if (list.getLength() > 0)
				beans = (Element) list.item(0);
			else
				beans = (Element) document.getDocumentElement().appendChild(document.createElement("enterprise-beans"));
			// The entry's element name is the bean's kind, for example session. The bean's
			// container is set only after the descriptor has been written.
			Element entry = (Element) beans.appendChild(document.createElement(bean.getKind()));
			entry.appendChild(document.createElement("ejb-name")).appendChild(document.createTextNode(bean.getName()));
			entry.appendChild(document.createElement("ejb-class")).appendChild(document.createTextNode(bean.getClassName()));
			writeDescriptor(document, true);
			bean.setContainer(this);
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
	}

	/**
	 * Removes the entries of the bean's ejb-name from ejb-jar.xml; keepHistory keeps the former
	 * descriptor in the local history.
	 */
	public void removeBean(Bean bean, boolean keepHistory) {
		try {
			Document document = readDescriptor();
			NodeList all = document.getElementsByTagName("*");
			// The element list is live, so entries are removed working backwards. Removing one
			// drops only it and its descendants, which come after it, so the indices still to
			// visit stay in place. Every entry with the name goes, duplicates included, and the
			// file is rewritten even when nothing matched.
			for (int i = all.getLength() - 1; i >= 0; i--) {
				Element entry = (Element) all.item(i);
				if (isBeanEntry(entry) && childText(entry, "ejb-name").equals(bean.getName()))
					entry.getParentNode().removeChild(entry);
			}
			writeDescriptor(document, keepHistory);
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
	}

	/**
	 * The parent check excludes elements named session, entity or message-driven elsewhere in the
	 * descriptor. The root's parent is the document, which never matches.
	 */
	private static boolean isBeanEntry(Element element) {
		String tag = element.getTagName();
		return element.getParentNode().getNodeName().equals("enterprise-beans")
				&& (tag.equals("session") || tag.equals("entity") || tag.equals("message-driven"));
	}

	/**
	 * getElementsByTagName searches all descendants, so the first match in document order is used
	 * even when it is nested deeper.
	 */
	private static String childText(Element element, String tag) {
		NodeList list = element.getElementsByTagName(tag);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
	}

	/** The descriptor without its whitespace-only text, so that writing it indents it anew. */
	private Document readDescriptor() throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// the DTD a descriptor names is not fetched
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		// force true reads the file even when the workspace is out of sync with the disk.
		InputStream in = getDeploymentDescriptorFile().getContents(true);
		Document document;
		try {
			document = builder.parse(in);
		} finally {
			in.close();
		}
		NodeList all = document.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			NodeList children = all.item(i).getChildNodes();
			// Children are removed working backwards so the live child list does not shift the
			// indices still to visit.
			for (int j = children.getLength() - 1; j >= 0; j--) {
				Node child = children.item(j);
				if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
					all.item(i).removeChild(child);
			}
		}
		return document;
	}

	private void writeDescriptor(Document document, boolean keepHistory) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Indents four spaces per level. The doctype's public and system ids are written back so
		// the file still names its DTD.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// the declaration is written here, so that the root element starts its own line
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		if (document.getDoctype() != null) {
			transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, document.getDoctype().getPublicId());
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, document.getDoctype().getSystemId());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The hand-written declaration says UTF-8, matching the transformer's default encoding for
		// XML output.
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("UTF-8"));
		transformer.transform(new DOMSource(document), new StreamResult(out));
		// force true writes even when the file is out of sync with the disk, and no progress
		// monitor is passed.
		getDeploymentDescriptorFile().setContents(new ByteArrayInputStream(out.toByteArray()), true, keepHistory, null);
	}
}
