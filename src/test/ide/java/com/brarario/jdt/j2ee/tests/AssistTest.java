/*
 * Workbench tests of the JSP support. setUp builds one Java project whose web module holds a TLD,
 * a tag file, a jar carrying a TLD, and the servlet API on the classpath. The tests parse pages,
 * ask content assist and hovers, and wait for problem markers against that project. open creates a
 * page and opens it in the JSP editor, storing the editor and viewer in static fields that assist
 * and the later checks read, so each open replaces what the previous one left.
 */
package com.brarario.jdt.j2ee.tests;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.jsp.tagext.TagLibraryInfo;

import org.apache.jasper.compiler.PageInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.ui.ColorManager;
import com.brarario.jdt.j2ee.ui.editor.JSPEditor;
import com.brarario.jdt.j2ee.ui.editor.JSPEditorAnnotationHover;
import com.brarario.jdt.j2ee.ui.editor.JSPSourceViewerConfiguration;
import com.brarario.jdt.j2ee.ui.text.hover.JSPScriptletHover;

/**
 * Code assist, hovers and problem markers in a JSP of a web module, through the JSP editor.
 */
public class AssistTest {

	static IJavaProject java;

	static IFolder web;

	/**
	 * A minimal tag library with the given uri and one tag whose only attribute, name, is
	 * required; the same text serves the WEB-INF file and the jar entry.
	 */
	static String tld(String uri, String tag) {
		return "<taglib><tlib-version>1.0</tlib-version><short-name>d</short-name><uri>" + uri + "</uri><tag><name>" + tag
				+ "</name><tag-class>x.T</tag-class><body-content>empty</body-content><attribute><name>name</name>"
				+ "<required>true</required></attribute></tag></taglib>";
	}

	@BeforeClass
	public static void setUp() throws Exception {
		// in one workspace operation: the auto-build waits (it would make bin/ before the fixture does)
		ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				java = Fixture.javaProject("assist");
				web = Fixture.module(java.getProject(), "web", "web");
			}
		}, null);
		// Reached both by its path and by the uri declared inside it.
		Fixture.file(web, "WEB-INF/demo.tld", tld("http://demo/tags", "greet"));
		// A tag file in the tag directory; its attribute directive declares the required attribute
		// text.
		Fixture.file(web, "WEB-INF/tags/note.tag", "<%@ attribute name=\"text\" required=\"true\" %>\n${text}");
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(jar);
		// A TLD under META-INF of a jar in WEB-INF/lib, found by the uri it declares.
		zip.putNextEntry(new ZipEntry("META-INF/lib.tld"));
		zip.write(tld("http://demo/lib", "item").getBytes());
		zip.close();
		((IFolder) web.getFolder("WEB-INF/lib")).create(true, true, null);
		web.getFile("WEB-INF/lib/lib.jar").create(new ByteArrayInputStream(jar.toByteArray()), true, null);
		List entries = new ArrayList(Arrays.asList(java.getRawClasspath()));
		// The servlet API on the classpath lets scriptlet code such as request.getPar resolve.
		entries.add(JavaCore.newLibraryEntry(J2EEPlugin.getInstallLocation().append("lib/servlet-api.jar"), null, null));
		java.setRawClasspath((IClasspathEntry[]) entries.toArray(new IClasspathEntry[entries.size()]), null);
	}

	@Test
	public void taglibsComeFromTldsJarsAndTagDirsAndErrorsGetTheirLines() throws Exception {
		// Lines one to six: d by path, e by a uri from the WEB-INF TLD, l by the jar's uri, t by
		// tag directory, x by a uri nothing declares, then the unknown tag d:nope.
		String page = "<%@ taglib uri=\"/WEB-INF/demo.tld\" prefix=\"d\" %>\n<%@ taglib uri=\"http://demo/tags\" prefix=\"e\" %>\n"
				+ "<%@ taglib uri=\"http://demo/lib\" prefix=\"l\" %>\n<%@ taglib tagdir=\"/WEB-INF/tags\" prefix=\"t\" %>\n"
				+ "<%@ taglib uri=\"http://nowhere\" prefix=\"x\" %>\n<d:nope/>\n";
		IFile file = web.getFile("tags.jsp");
		com.brarario.jasper.JspParseInfo info = Project.findProject(java.getProject()).parseJSP(file, page);
		PageInfo pageInfo = info.getPageInfo();
		assertTrue(pageInfo.getTaglib(pageInfo.getURI("d")).getTag("greet").getAttributes()[0].isRequired());
		assertNotNull(pageInfo.getTaglib(pageInfo.getURI("e")).getTag("greet"));
		assertNotNull(pageInfo.getTaglib(pageInfo.getURI("l")).getTag("item"));
		TagLibraryInfo tagdir = pageInfo.getTaglib(pageInfo.getURI("t"));
		assertEquals("text", tagdir.getTag("note").getAttributes()[0].getName());
		// The failed directive registers no prefix.
		assertNull(pageInfo.getURI("x"));
		assertEquals(2, info.getProblems().size());
		assertEquals(5, ((com.brarario.jasper.JspParseInfo.Problem) info.getProblems().get(0)).line);
		assertEquals(6, ((com.brarario.jasper.JspParseInfo.Problem) info.getProblems().get(1)).line);
	}

	static JSPEditor editor;

	static ISourceViewer viewer;

	static IDocument open(final String name, final String text) throws Exception {
		final IFile file = Fixture.file(web, name, text);
		Fixture.ui(new Runnable() {
			public void run() {
				try {
					editor = (JSPEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// The ITextOperationTarget adapter of the editor is taken as its source viewer.
				viewer = (ISourceViewer) editor.getAdapter(ITextOperationTarget.class);
			}
		});
		return viewer.getDocument();
	}

	/** Asks the processor of the partition at the offset after before, applies the proposal shown as label. */
	static String assist(final IDocument document, final String before, final String label) {
		// An array, because the anonymous Runnable cannot assign a local.
		final String[] result = new String[1];
		Fixture.ui(new Runnable() {
			public void run() {
				try {
					// The offset sits just after the first occurrence of before; for "<%@ page "
					// that is between the two spaces of "<%@ page  %>".
					int offset = document.get().indexOf(before) + before.length();
					// The content type of the partition at the offset chooses the processor, as
					// the editor would.
					ICompletionProposal[] proposals = new JSPSourceViewerConfiguration(editor, new ColorManager())
							.getContentAssistant(viewer).getContentAssistProcessor(document.getContentType(offset))
							.computeCompletionProposals(viewer, offset);
					List labels = new ArrayList();
					for (int i = 0; i < proposals.length; i++) {
						labels.add(proposals[i].getDisplayString());
						// The first proposal whose label starts with the given text is applied; if
						// none does, the test fails listing every label offered.
						if (proposals[i].getDisplayString().startsWith(label)) {
							proposals[i].apply(document);
							result[0] = document.get();
							return;
						}
					}
					fail(label + " not in " + labels);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return result[0];
	}

	@Test
	public void eachKindOfAssistProposesAndInserts() throws Exception {
		// Every assist edits this same document, so each later lookup searches text that already
		// holds the earlier insertions.
		IDocument doc = open("assist.jsp", "<%@ taglib uri=\"http://demo/tags\" prefix=\"d\" %>\n<%@ page  %>\n<ta\n"
				+ "<jsp:useBean  id=\"b\" class=\"java.util.Date\"/>\n<d:greet  />\n<% String s = \"\"; s.len %>\n<%= request.getPar %>\n"
				+ "<p><%@  %>\n<%@ inc %>\n<table\n>\n<d:greet\n/>\n<jsp:forward\t/>\n<em></e\n<i></\n");
		assertTrue(assist(doc, "<%@ page ", "import").contains("<%@ page import=\"\" %>"));
		assertTrue(assist(doc, "<ta", "<table>").contains("<table></table>\n"));
		assertTrue(assist(doc, "<jsp:useBean ", "scope").contains("<jsp:useBean scope id="));
		assertTrue(assist(doc, "<d:greet ", "name").contains("<d:greet name=\"\" />"));
		assertTrue(assist(doc, "s.len", "length()").contains("s.length() %>"));
		assertTrue(assist(doc, "request.getPar", "getParameter(").contains("request.getParameter() %>"));
		// a directive without a name yet, or with half of one
		assertTrue(assist(doc, "<p><%@ ", "taglib").contains("<p><%@ taglib  %>"));
		assertTrue(assist(doc, "<%@ inc", "include").contains("<%@ include  %>"));
		// after a newline or a tab the tag's attributes; after "</" the name of a closing tag
		assertTrue(assist(doc, "<table\n", "border").contains("<table\nborder=''>"));
		assertTrue(assist(doc, "<d:greet\n", "name").contains("<d:greet\nname=\"\"/>"));
		assertTrue(assist(doc, "<jsp:forward\t", "page").contains("<jsp:forward\tpage/>"));
		assertTrue(assist(doc, "<em></e", "</em>").contains("<em></em>\n"));
		assertTrue(assist(doc, "<i></", "</i>").contains("<i></i>\n"));
	}

	/**
	 * The timeout stops the test should computing proposals hang.
	 */
	@Test(timeout = 60000)
	public void htmlAssistInTextBeforeAnyTagOffersNothing() throws Exception {
		// Offsets 3 and 0 lie in plain text with no tag before them.
		final IDocument doc = open("plain.jsp", "hello");
		Fixture.ui(new Runnable() {
			public void run() {
				try {
					IContentAssistProcessor processor = new JSPSourceViewerConfiguration(editor, new ColorManager())
							.getContentAssistant(viewer).getContentAssistProcessor(doc.getContentType(3));
					assertEquals(0, processor.computeCompletionProposals(viewer, 3).length);
					// nor at the start of the document
					assertEquals(0, processor.computeCompletionProposals(viewer, 0).length);
				} catch (BadLocationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Test
	public void brokenPageGetsAMarkerThatAFixRemovesAndBothHoversShow() throws Exception {
		final IDocument doc = open("broken.jsp", "<html>\n<% String s = \"\"; %><%= s.length() %>\n<%@ pgae import=\"java.util.*\" %>\n<%-- <%@ pgae import=\"java.util.*\" %> --%>\n</html>\n");
		final IFile file = web.getFile("broken.jsp");
		IMarker[] markers = waitForMarkers(file, 1);
		// Marker lines count from 1.
		assertEquals(3, markers[0].getAttribute(IMarker.LINE_NUMBER, 0));
		Fixture.ui(new Runnable() {
			public void run() {
				assertTrue(new JSPEditorAnnotationHover().getHoverInfo(viewer, 2).indexOf("Invalid directive pgae") >= 0);
				JSPScriptletHover hover = new JSPScriptletHover();
				hover.setEditor(editor);
				// Two characters into length; the region returned covers the whole six-letter
				// word.
				int offset = doc.get().indexOf("length") + 2;
				String info = hover.getHoverInfo(viewer, hover.getHoverRegion(viewer, offset));
				assertTrue(info, info.indexOf("java.lang.String.length()") >= 0);
				assertEquals(new Region(doc.get().indexOf("length"), 6), hover.getHoverRegion(viewer, offset));
				// Hovering the variable s shows its declaration.
				assertEquals("String s", hover.getHoverInfo(viewer, new Region(doc.get().indexOf("s ="), 1)));
				try {
					// Fixing the directive and saving must clear the marker, which the wait below
					// checks.
					doc.replace(doc.get().indexOf("pgae"), 4, "page");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				editor.doSave(null);
			}
		});
		waitForMarkers(file, 0);
	}

	static IMarker[] waitForMarkers(IFile file, int count) throws Exception {
		IMarker[] markers = null;
		// Markers come from a build after the save, so this polls up to 100 times at 100 ms, about
		// ten seconds, until exactly count markers exist.
		for (int i = 0; i < 100; i++) {
			markers = file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
			if (markers.length == count)
				return markers;
			Thread.sleep(100);
		}
		// fail throws, so the return is never reached; Java still needs one.
		fail(markers.length + " markers");
		return null;
	}
}
