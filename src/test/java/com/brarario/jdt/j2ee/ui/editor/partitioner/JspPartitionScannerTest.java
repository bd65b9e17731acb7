/*
 * Checks the JSP editor's document partitioning by attaching a JSPPartitioner, driven by a
 * JspPartitionScanner, to a JFace Document and rendering the resulting partitions as "Type:text"
 * lines. document builds a partitioned Document and partitions renders it, and the tests compare
 * that listing with an expected one. The first two tests cover each kind of JSP part and text that
 * cannot be parsed. The editing test checks that partitions kept up to date through edits match
 * those of a freshly built document holding the same text.
 */
package com.brarario.jdt.j2ee.ui.editor.partitioner;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITypedRegion;
import org.junit.Test;

public class JspPartitionScannerTest {

	/**
	 * The sample has directives, an HTML comment, an escaped \${x} and a useBean with a body. It
	 * also has custom tags whose attributes contain '>' inside a JSP expression and inside EL, an
	 * undeclared prefix x:, a JSP comment, the three scripting elements and a bare EL expression.
	 */
	static final String JSP = "<%@ page import=\"java.util.*\" %>\n"
			+ "<%@ taglib prefix=\"c\" uri=\"http://java.sun.com/jsp/jstl/core\" %>\n"
			+ "<html><!-- note --><body a=\"\\${x}\">\n"
			+ "<jsp:useBean id=\"b\" class=\"a.B\" scope=\"page\">x</jsp:useBean>\n"
			+ "<c:out value=\"<%= \"q>\" %>\"/><c:if test=\"${a > 1}\">y</c:if><x:y/>\n"
			+ "<%-- gone --%><% int i = 0; %><%= i %><%! int j; %>${b.name}\n"
			+ "</body></html>";

	static Document document(String text) {
		Document doc = new Document(text);
		JSPPartitioner partitioner = new JSPPartitioner(new JspPartitionScanner(), JspPartitionScanner.TOKENTYPES);
		// The partitioner is connected to the text first and only then installed on the document,
		// so computePartitioning on the returned document goes through it.
		partitioner.connect(doc);
		doc.setDocumentPartitioner(partitioner);
		return doc;
	}

	/** The partitions as "Type:text" lines. */
	static String partitions(Document doc) throws Exception {
		StringBuffer b = new StringBuffer();
		ITypedRegion[] regions = doc.computePartitioning(0, doc.getLength());
		for (int i = 0; i < regions.length; i++) {
			String type = regions[i].getType();
			// Keeps the type after its first '$', so "org.apache.jasper.compiler.Node$Scriptlet"
			// becomes "Scriptlet"; with no '$', indexOf gives -1 and the whole type is kept.
			b.append(type.substring(type.indexOf('$') + 1)).append(':')
					.append(doc.get(regions[i].getOffset(), regions[i].getLength())).append('\n');
		}
		return b.toString();
	}

	@Test
	public void partitionsEveryKindOfPart() throws Exception {
		// The newline after each directive or tag forms its own TemplateText partition. The '>'
		// inside `<%= "q>" %>` and `${a > 1}` does not end the custom tag, and <x:y/> stays
		// template text because no taglib declares x.
		assertEquals("PageDirective:<%@ page import=\"java.util.*\" %>\nTemplateText:\n\n"
				+ "TaglibDirective:<%@ taglib prefix=\"c\" uri=\"http://java.sun.com/jsp/jstl/core\" %>\n"
				+ "TemplateText:\n<html><!-- note --><body a=\"\\${x}\">\n\n"
				+ "UseBean:<jsp:useBean id=\"b\" class=\"a.B\" scope=\"page\">\nTemplateText:x\n"
				+ "EndTag:</jsp:useBean>\nTemplateText:\n\n"
				+ "CustomTag:<c:out value=\"<%= \"q>\" %>\"/>\nCustomTag:<c:if test=\"${a > 1}\">\n"
				+ "TemplateText:y\nEndTag:</c:if>\nTemplateText:<x:y/>\n\n"
				+ "Comment:<%-- gone --%>\nScriptlet:<% int i = 0; %>\nExpression:<%= i %>\n"
				+ "Declaration:<%! int j; %>\nELExpression:${b.name}\nTemplateText:\n</body></html>\n",
				partitions(document(JSP)));
	}

	@Test
	public void unparsableRestIsTemplateText() throws Exception {
		// An unclosed "<% x;" turns everything from there to the end, including <jsp:nope/>, into
		// one TemplateText partition.
		assertEquals("TemplateText:<p>\nELExpression:${a}\nTemplateText:<% x; <jsp:nope/> </p>\n",
				partitions(document("<p>${a}<% x; <jsp:nope/> </p>")));
		// An unknown jsp: action also makes the rest template text, even the valid page directive
		// after it, and "<p>" stays a separate TemplateText partition rather than being merged.
		assertEquals("TemplateText:<p>\nTemplateText:<jsp:nope/> <%@ page %>\n",
				partitions(document("<p><jsp:nope/> <%@ page %>")));
	}

	/** After each edit the partitions are those of the edited text parsed afresh. */
	@Test
	public void editingRepartitions() throws Exception {
		Document doc = document(JSP);
		// The edits build on each other: the second edit finds the "<html><%" left by the first.
		// Together they open an unclosed scriptlet and then close it, delete the comment, add a
		// getProperty action, put EL ahead of the first directive and finally cut the last EL
		// expression short so that it is left unclosed.
		String[][] edits = { { "<html>", "<html><%" }, { "<html><%", "<html><% x %>" },
				{ "<%-- gone --%>", "" }, { "\n<c:out", "\n<jsp:getProperty name=\"b\"/><c:out" },
				{ "<%@ page", "${p}<%@ page" }, { "${b.name}", "${b.na" } };
		for (int i = 0; i < edits.length; i++) {
			// Each edit replaces only the first occurrence of its search text.
			doc.replace(doc.get().indexOf(edits[i][0]), edits[i][0].length(), edits[i][1]);
			assertEquals(partitions(document(doc.get())), partitions(doc));
		}
	}
}
