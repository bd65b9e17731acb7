/*
 * Runs the servlet, filter, JSP and HTML new-file wizards in a live workbench, fills their pages
 * through private fields, and checks the generated source and web.xml text exactly. setUp builds
 * one project shared by all tests. Module web targets Tomcat 9 and gets a hand-written web.xml
 * holding a comment and a welcome list; module docs keeps the descriptor the fixture created; src
 * is the source root. finish opens each wizard in a real WizardDialog on the UI thread, lets a
 * Page callback set the fields, then calls performFinish and compares its result with the expected
 * success. field, text and parameter reach private members by reflection, so renaming a page's
 * fields breaks these tests.
 */
package com.brarario.jdt.j2ee.tests;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Bean;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.ui.wizards.web.NewHTMLWizardPage;

/**
 * The servlet, filter, JSP and HTML wizards as File > New starts them, finished into a web module.
 */
public class WebWizardsTest {

	static IProject project;
	static IFolder web;
	/**
	 * The source root; typePage puts every generated class in its shop package.
	 */
	static IPackageFragmentRoot src;

	@BeforeClass
	public static void setUp() throws Exception {
		IJavaProject javaProject = Fixture.javaProject("webwizards");
		project = javaProject.getProject();
		web = Fixture.module(project, "web", "web");
		// the generated classes compile against Tomcat's servlet API
		Project.findProject(project).findModule("web").changeTargetedServers(new ArrayList(Collections.singleton(
				J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed("tomcat9"))), true);
		// The second web module gives the descriptor page's chooser two entries, and the filter
		// test registers into this module's descriptor.
		Fixture.module(project, "web", "docs");
		// The comment and the welcome list are anchors. The servlet test checks that new entries
		// land after the comment and right before the welcome list.
		web.getFile("WEB-INF/web.xml").setContents(new ByteArrayInputStream(("<?xml version=\"1.0\"?>\n<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n<web-app>\n"
				+ "\t<display-name>shop</display-name>\n\t<!-- <servlet-mapping> -->\n"
				+ "\t<welcome-file-list>\n\t\t<welcome-file>index.jsp</welcome-file>\n\t</welcome-file-list>\n</web-app>\n").getBytes()), true, false, null);
		src = javaProject.getPackageFragmentRoot(project.getFolder("src"));
	}

	@Test
	public void servletWithInitParametersAndLoadOrderIsCreatedAndRegistered() throws Exception {
		final IWizard wizard = finish("com.brarario.ui.wizards.web.ServletWizard", new StructuredSelection(src), new Page() {
			public void fill(IWizard wizard) throws Exception {
				typePage(wizard, "servletDetailsPage", "HelloServlet");
				// The page is made current as a user reaching it with Next would see it, then its
				// fields are written.
				IWizardPage page = wizard.getPage("servletDescriptorPage");
				((WizardDialog) wizard.getContainer()).showPage(page);
				((ComboDialogField) field(page, "webModuleField")).setText("web");
				text(page, "servletNameField", "hello");
				text(page, "displayNameField", "Hello");
				text(page, "mappingField", "/hello");
				((Button) field(page, "startLoadButton")).setSelection(true);
				// With start-on-load selected, the order 3 becomes the load-on-startup value.
				text(page, "orderField", "3");
				ListDialogField params = (ListDialogField) field(page, "paramsField");
				// The ampersand checks that parameter values are escaped to &amp; in web.xml.
				params.addElement(parameter(page, "greeting", "Hi & welcome"));
				params.addElement(parameter(page, "count", "2"));
				assertTrue(page.getErrorMessage(), page.isPageComplete());
			}
		});
		String java = read(project.getFile("src/shop/HelloServlet.java"));
		assertTrue(java, java.contains("public class HelloServlet extends HttpServlet"));
		// Whitespace is collapsed so the doGet signature matches however the generator wrapped its
		// lines.
		assertTrue(java, java.replaceAll("\\s+", " ").contains("protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException"));
		assertTrue(java, java.contains("protected void doPost("));
		String xml = read(web.getFile("WEB-INF/web.xml"));
		// The servlet block must start after the commented-out servlet-mapping, so a tag inside a
		// comment is not used as the insertion point. A missing block gives -1, which is below the
		// comment's index and fails.
		int servlet = xml.indexOf("\t<servlet>\n\t\t<servlet-name>hello</servlet-name>\n\t\t<display-name>Hello</display-name>\n\t\t<servlet-class>shop.HelloServlet</servlet-class>\n");
		assertTrue(xml, servlet > xml.indexOf("<!-- <servlet-mapping> -->"));
		assertTrue(xml, xml.contains("\t\t<init-param>\n\t\t\t<param-name>greeting</param-name>\n\t\t\t<param-value>Hi &amp; welcome</param-value>\n\t\t</init-param>\n"));
		assertTrue(xml, xml.contains("<param-name>count</param-name>"));
		// The load-on-startup closes the servlet, its mapping follows at once, and only then comes
		// the welcome list. So the servlet and its mapping are inserted together, just before
		// welcome-file-list.
		assertTrue(xml, xml.contains("\t\t<load-on-startup>3</load-on-startup>\n\t</servlet>\n\t<servlet-mapping>\n\t\t<servlet-name>hello</servlet-name>\n\t\t<url-pattern>/hello</url-pattern>\n\t</servlet-mapping>\n\t<welcome-file-list>"));
		// getCreatedElement, from the JDT new-element wizard, must resolve to the new Java file.
		assertEquals(project.getFile("src/shop/HelloServlet.java"), ((org.eclipse.jdt.internal.ui.wizards.NewElementWizard) wizard).getCreatedElement().getResource());
		assertNoCompileErrors();
	}

	@Test
	public void filterIsCreatedAndRegisteredInASchemaDescriptor() throws Exception {
		finish("com.brarario.ui.wizards.web.FilterWizard", new StructuredSelection(src), new Page() {
			public void fill(IWizard wizard) throws Exception {
				typePage(wizard, "filterClassDetails", "LogFilter");
				// The filter goes into the docs module, whose resulting descriptor has no DOCTYPE.
				IWizardPage page = wizard.getPage("Filter Descriptor");
				((WizardDialog) wizard.getContainer()).showPage(page);
				((ComboDialogField) field(page, "webModuleField")).setText("docs");
				text(page, "filterNameField", "log");
				text(page, "descriptionField", "logs requests");
				text(page, "mappingField", "/*");
				assertTrue(page.getErrorMessage(), page.isPageComplete());
			}
		});
		String java = read(project.getFile("src/shop/LogFilter.java"));
		assertTrue(java, java.contains("public class LogFilter implements Filter"));
		assertTrue(java, java.contains("chain.doFilter(request, response);"));
		String xml = read(project.getFile("docs/WEB-INF/web.xml"));
		// The whole descriptor is compared, so element order, tab indentation and the trailing
		// newline must all match exactly.
		assertEquals("<?xml version=\"1.0\"?>\n<web-app>\n\t<filter>\n\t\t<description>logs requests</description>\n"
				+ "\t\t<filter-name>log</filter-name>\n\t\t<filter-class>shop.LogFilter</filter-class>\n\t</filter>\n"
				+ "\t<filter-mapping>\n\t\t<filter-name>log</filter-name>\n\t\t<url-pattern>/*</url-pattern>\n\t</filter-mapping>\n</web-app>\n", xml);
		assertNoCompileErrors();
	}

	@Test
	public void descriptorPageRejectsEmptyMappingAndBadLoadOrderAndCanBeSkipped() throws Exception {
		// The descriptor text is saved before Finish, to show afterwards that skipping leaves
		// web.xml byte for byte unchanged.
		final String before = read(web.getFile("WEB-INF/web.xml"));
		finish("com.brarario.ui.wizards.web.ServletWizard", new StructuredSelection(src), new Page() {
			public void fill(IWizard wizard) throws Exception {
				typePage(wizard, "servletDetailsPage", "QuietServlet");
				IWizardPage page = wizard.getPage("servletDescriptorPage");
				((WizardDialog) wizard.getContainer()).showPage(page);
				// the chooser offers the project's web modules
				assertEquals(2, ((ComboDialogField) field(page, "webModuleField")).getItems().length);
				text(page, "servletNameField", "quiet");
				// With a name given but the mapping still empty, the mapping error is the one
				// reported.
				assertEquals("URL mapping can not be empty", page.getErrorMessage());
				Button load = (Button) field(page, "startLoadButton");
				load.setSelection(true);
				// In SWT, setSelection sends no event, so the Selection event is sent by hand to
				// make the page react to the checkbox.
				load.notifyListeners(SWT.Selection, null);
				// the empty order's error outlives a change to another field
				text(page, "mappingField", "/quiet");
				assertEquals("Invalid load order value", page.getErrorMessage());
				// A non-numeric order keeps the same error as an empty one.
				text(page, "orderField", "first");
				assertEquals("Invalid load order value", page.getErrorMessage());
				assertFalse(page.isPageComplete());
				Button skip = (Button) field(page, "fDoNotAddToDDButton");
				skip.setSelection(true);
				// Choosing not to add to the descriptor completes the page despite the pending
				// errors, and disables the descriptor fields.
				skip.notifyListeners(SWT.Selection, null);
				assertTrue(page.isPageComplete());
				assertFalse(((StringDialogField) field(page, "mappingField")).isEnabled());
			}
		});
		assertTrue(project.getFile("src/shop/QuietServlet.java").exists());
		assertEquals(before, read(web.getFile("WEB-INF/web.xml")));
	}

	@Test
	public void servletAndFilterWizardsFailWhenTheClassCannotBeCreated() throws Exception {
		// Each row holds the wizard id suffix, the type page name, the descriptor page name and
		// the name field.
		final String[][] wizards = { { "ServletWizard", "servletDetailsPage", "servletDescriptorPage", "servletNameField" },
				{ "FilterWizard", "filterClassDetails", "Filter Descriptor", "filterNameField" } };
		ErrorDialog.AUTOMATED_MODE = true; // the wizard's error dialog returns at once
		try {
			for (int i = 0; i < wizards.length; i++) {
				final String[] w = wizards[i];
				// A distinct class name per wizard keeps the second run from meeting the first
				// run's file.
				final String name = "Taken" + i;
				// a file of the class's name that is on disk but not yet in the workspace
				final File file = project.getFolder("src/shop").getLocation().append(name + ".java").toFile();
				try {
					finish("com.brarario.ui.wizards.web." + w[0], new StructuredSelection(src), new Page() {
						public void fill(IWizard wizard) throws Exception {
							typePage(wizard, w[1], name);
							IWizardPage page = wizard.getPage(w[2]);
							((WizardDialog) wizard.getContainer()).showPage(page);
							((ComboDialogField) field(page, "webModuleField")).setText("web");
							text(page, w[3], "taken");
							text(page, "mappingField", "/taken");
							// The file is created only after typePage has accepted the name, so
							// validation passes and only the creation at Finish runs into the
							// existing file.
							file.getParentFile().mkdirs();
							new FileOutputStream(file).close();
						}
					}, false);
				} finally {
					// The file is deleted even when the Finish assertion fails.
					file.delete();
				}
			}
		} finally {
			// Restored so later tests get real error dialogs.
			ErrorDialog.AUTOMATED_MODE = false;
		}
	}

	@Test
	public void jspWithBeanAndContentTypeIsCreated() throws Exception {
		finish("com.brarario.ui.wizards.web.NewJSPWizard", new StructuredSelection(web), new Page() {
			public void fill(IWizard wizard) throws Exception {
				((NewHTMLWizardPage) wizard.getPage("jsp_wizard_first_page")).setFileName("cart");
				// The file name cart comes out as cart.jsp. The second page then sets the content
				// type, the superclass and the beans.
				IWizardPage page = wizard.getPage("Second Page");
				((WizardDialog) wizard.getContainer()).showPage(page);
				((ComboDialogField) field(page, "contentTypeField")).setText("text/xml");
				// a superclass implements Servlet through its own superclass
				text(page, "extendsDialogField", "javax.servlet.http.HttpServlet");
				assertNull(page.getErrorMessage());
				text(page, "extendsDialogField", "java.lang.Thread");
				// Thread does not implement Servlet, so the page rejects it.
				assertEquals("invalid Type", page.getErrorMessage());
				// Clearing the superclass means the page directive carries no extends attribute,
				// as the expected first line shows.
				text(page, "extendsDialogField", "");
				// The bean turns into a jsp:useBean line directly after the page directive.
				Bean bean = new Bean();
				bean.setId("cart");
				bean.setScope("session");
				bean.setClassName("shop.Cart");
				((ListDialogField) field(page, "useBeanDialogField")).addElement(bean);
			}
		});
		String jsp = read(web.getFile("cart.jsp"));
		// The content type text/xml gets charset ISO-8859-1 appended, matching pageEncoding.
		assertTrue(jsp, jsp.startsWith("<%@ page language=\"java\" contentType=\"text/xml; charset=ISO-8859-1\" pageEncoding=\"ISO-8859-1\" %>\n"
				+ "<jsp:useBean id=\"cart\" scope=\"session\" class=\"shop.Cart\" />\n"));
	}

	@Test
	public void htmlFileGetsItsExtension() throws Exception {
		finish("com.brarario.ui.wizards.web.NewHTMLWizard", new StructuredSelection(web), new Page() {
			public void fill(IWizard wizard) throws Exception {
				((NewHTMLWizardPage) wizard.getPage(NewHTMLWizardPage.PAGE_NAME)).setFileName("about");
			}
		});
		// The name about comes out as about.html.
		assertTrue(read(web.getFile("about.html")).contains("<html>"));
	}

	/**
	 * A callback that fills a wizard's pages inside the dialog, on the UI thread, before Finish is
	 * pressed.
	 */
	interface Page {
		void fill(IWizard wizard) throws Exception;
	}

	/** Starts the wizard as File > New does, fills its pages and presses Finish. */
	static IWizard finish(final String id, final IStructuredSelection selection, final Page page) throws Exception {
		return finish(id, selection, page, true);
	}

	/** Starts the wizard, fills its pages and presses Finish, which succeeds or fails as said. */
	static IWizard finish(final String id, final IStructuredSelection selection, final Page page, final boolean succeeds) throws Exception {
		// A one-element array carries the wizard out of the Runnable, since the anonymous class
		// can change only an array's contents, not a local.
		final IWizard[] wizard = new IWizard[1];
		Fixture.ui(new Runnable() {
			public void run() {
				try {
					// Looks the wizard up by id in the New wizard registry. An id with no
					// registered wizard gives null here and ends in an exception.
					INewWizard w = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id).createWizard();
					w.init(PlatformUI.getWorkbench(), selection);
					WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), w);
					// create builds the dialog's controls so the fields that fill writes to exist.
					// The dialog is never opened, and Finish is called directly.
					dialog.create();
					page.fill(w);
					assertEquals(succeeds, w.performFinish());
					dialog.close();
					wizard[0] = w;
				} catch (Exception e) {
					// Wraps checked exceptions. An AssertionError is an Error, so it passes this
					// catch unchanged and reaches the test.
					throw new RuntimeException(e);
				}
			}
		});
		return wizard[0];
	}

	static void typePage(IWizard wizard, String name, String typeName) {
		NewTypeWizardPage page = (NewTypeWizardPage) wizard.getPage(name);
		// Places the type in package shop of src and requires the type page to accept it.
		page.setPackageFragment(src.getPackageFragment("shop"), true);
		page.setTypeName(typeName, true);
		assertTrue(page.getErrorMessage(), page.isPageComplete());
	}

	static Object field(Object page, String name) throws Exception {
		// Walks up from the page's class until some class declares the field. A name that no class
		// declares ends in a NullPointerException once the walk passes Object.
		for (Class c = page.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(page);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
	}

	static void text(Object page, String name, String text) throws Exception {
		((StringDialogField) field(page, name)).setText(text);
	}

	static Object parameter(Object page, String name, String value) throws Exception {
		// Finds the page's inner InitParameter class by its binary name. As a non-static inner
		// class, its constructor takes the enclosing page first, and that page's class must match
		// exactly.
		Constructor c = Class.forName(page.getClass().getName() + "$InitParameter").getDeclaredConstructor(new Class[] { page.getClass(), String.class, String.class });
		c.setAccessible(true);
		return c.newInstance(new Object[] { page, name, value });
	}

	static String read(IFile file) throws Exception {
		// Refreshes first so that content written to disk outside the workspace is read without an
		// out-of-sync error.
		file.refreshLocal(IResource.DEPTH_ZERO, null);
		java.io.InputStream in = file.getContents();
		String text = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return text;
	}

	static void assertNoCompileErrors() throws Exception {
		// A full build brings the new classes' problem markers up to date before they are read.
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IMarker[] markers = project.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
		// Only error markers fail the test; warnings pass. The marker's message becomes the
		// failure text.
		for (int i = 0; i < markers.length; i++)
			assertFalse(markers[i].getAttribute(IMarker.MESSAGE, ""), markers[i].getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR);
	}
}
