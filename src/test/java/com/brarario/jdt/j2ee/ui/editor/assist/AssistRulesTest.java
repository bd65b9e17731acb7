/*
 * Exercises the JSP editor's content-assist helpers as plain Java, with no workbench running: HTML
 * keyword lookup, directive and action completion, and the mapping between JSP offsets and the
 * generated Java source. complete wraps the text in a Document and hands it over through a proxy
 * ITextViewer. It then asks the directive processor for proposals at the end of the text and can
 * apply the first one.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.junit.Test;

/**
 * Keyword lookups, directive completion and the JSP-to-Java offset mapping, without a platform.
 */
public class AssistRulesTest {

	@Test
	public void htmlKeywordsMatchPrefixesInAnyCaseAndKnowNoCustomTag() {
		// The prefix TAB finds table, so prefixes match in any case; the tag name A finds the
		// attributes of a.
		assertEquals(Arrays.asList("table"), Arrays.asList(HTMLKeywords.getAllWordsWithPrefix("TAB")));
		assertEquals(Arrays.asList("href", "hreflang"), Arrays.asList(HTMLKeywords.getAllWordsForTagWithPrefix("hr", "A")));
		assertTrue(Arrays.asList(HTMLKeywords.getTagKeywords("td")).contains("colspan"));
		assertFalse(Arrays.asList(HTMLKeywords.getTagKeywords("title")).contains("onclick"));
		// A prefixed custom tag and an unknown tag both give null, not an empty array.
		assertNull(HTMLKeywords.getTagKeywords("c:out"));
		assertNull(HTMLKeywords.getAllWordsForTagWithPrefix("x", "blink"));
	}

	private static String[] complete(String text, IDocument[] applied) {
		final IDocument document = new Document(text);
		ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(),
				new Class[] {ITextViewer.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Answers getDocument with the test document and gives null for every
						// other call.
						return method.getName().equals("getDocument") ? document : null;
					}
				});
		ICompletionProposal[] proposals = new JspDirectiveCompletionProcessor("x").computeCompletionProposals(viewer,
				text.length());
		String[] names = new String[proposals.length];
		for (int i = 0; i < names.length; i++)
			names[i] = proposals[i].getDisplayString();
		// applied receives the document after the first proposal is inserted, so callers can check
		// the edit.
		if (applied != null && proposals.length > 0) {
			proposals[0].apply(document);
			applied[0] = document;
		}
		return names;
	}

	@Test
	public void directiveNamesThenTheAttributesNotYetGiven() {
		IDocument[] applied = new IDocument[1];
		assertEquals(Arrays.asList("taglib", "tag"), Arrays.asList(complete("<p>\n<%@ ta", applied)));
		// Applying taglib replaces the typed "ta" and adds a trailing space.
		assertEquals("<p>\n<%@ taglib ", applied[0].get());
		String[] attributes = complete("<%@ taglib prefix=\"c\" ", applied);
		// prefix is already present, so only tagdir and uri remain to be offered.
		assertEquals(Arrays.asList("tagdir", "uri"), Arrays.asList(attributes));
		// The attribute proposal inserts name="" with no trailing space.
		assertEquals("<%@ taglib prefix=\"c\" tagdir=\"\"", applied[0].get());
		assertEquals(Arrays.asList("import", "info", "isELIgnored", "isErrorPage", "isThreadSafe"),
				Arrays.asList(complete("<%@ page i", null)));
	}

	@Test
	public void noDirectiveProposalsInAValueOrForAnUnknownDirective() {
		// Inside a quoted value, and after a misspelled directive, nothing is offered.
		assertEquals(0, complete("<%@ page import=\"java.", null).length);
		assertEquals(0, complete("<%@ pgae ", null).length);
	}

	@Test
	public void anActionIsOfferedForAPrefixOfItsJspNameOnly() {
		String[] tags = JspActionKeywords.getTags();
		for (int i = 0; i < tags.length; i++)
			assertNull(tags[i], JSPActionCompletionProposal.getCompletionProposalsForPrefix(tags[i], "inc", 0));
		// The offset 8 is the caret at the end of <jsp:inc. The include proposal replaces the
		// typed text with the full tag and an empty page attribute.
		IDocument doc = new Document("<jsp:inc");
		((ICompletionProposal) JSPActionCompletionProposal.getCompletionProposalsForPrefix("include", "jsp:inc", 8).get(0)).apply(doc);
		assertEquals("<jsp:include page=\"\"  />", doc.get());
	}

	@Test
	public void javaSourceHoldsImportsDeclarationsAndCodeAtMappedOffsets() {
		// The sample mixes an import list, a declaration, a JSP comment hiding a scriptlet, a real
		// scriptlet and an expression.
		String jsp = "<%@ page import=\"java.util.*, java.io.File\" %>\n<%! int count; %>\n<%-- <% no %> --%><% String s = \"\"; %>\n<%= s.length() %>";
		JspJavaSource java = new JspJavaSource(jsp);
		String source = java.getSource();
		// The comma-separated list becomes one import statement per entry.
		assertTrue(source.contains("import java.util.*;\nimport java.io.File;\n"));
		assertTrue(source.contains("out.print( s.length() );"));
		// The word "no" appears only inside the JSP comment, so its absence shows that comments
		// are dropped.
		assertFalse(source.contains("no"));
		int scriptlet = jsp.indexOf("String s");
		assertEquals(source.indexOf("String s"), java.toJava(scriptlet));
		// toJsp undoes toJava for an offset inside a scriptlet.
		assertEquals(scriptlet, java.toJsp(java.toJava(scriptlet)));
		// The declaration is placed before the _jspService method, as a class member.
		assertTrue(source.indexOf(" int count;") < source.indexOf("_jspService"));
		// The <%= delimiter has no Java counterpart, so its offset maps to -1.
		assertEquals(-1, java.toJava(jsp.indexOf("<%=")));
	}
}
