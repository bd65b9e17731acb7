/*
 * Tests the EJB tooling against one static project, "ejbs", prepared once in setUp. setUp adds a
 * plain class, an EJB module whose descriptor carries a 2.0 DOCTYPE, and three beans made with
 * CreateEJBWizard: a stateless session bean, a message-driven bean and a CMP entity bean. The
 * tests read the generated sources, build the project and probe wizard validation. One test adds a
 * bean to the descriptor through AddEJBToContainerAction and removes it again in the module view.
 * Others check the server definition's property source and the label decorator. UI work goes
 * through Fixture.ui, and file checks go through read, which refreshes from disk first.
 */
package com.brarario.jdt.j2ee.tests;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.ui.actions.AddEJBToContainerAction;
import com.brarario.jdt.j2ee.ui.ejb.EjbModuleMappingDialog;
import com.brarario.jdt.j2ee.ui.wizards.CreateEJBWizard;
import com.brarario.jdt.j2ee.ui.wizards.FieldDescriptor;
import com.brarario.jdt.j2ee.ui.wizards.NewModuleWizard;
import com.brarario.jdt.xml.ServerDefinition;
import com.brarario.jdt.xml.ServerDefinitionManager;

public class EjbTest {

	/**
	 * Assigned in setUp and read by every test and by the helpers finishWizard and item.
	 */
	static IProject project;

	/**
	 * Written into the descriptor by setUp and expected again at the head of the file after
	 * AddEJBToContainerAction rewrites it.
	 */
	static final String DOCTYPE = "<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN\" \"http://java.sun.com/dtd/ejb-jar_2_0.dtd\">";

	@BeforeClass
	public static void setUp() throws Exception {
		// in one workspace operation, so that no auto-build creates bin/ before the fixture does
		ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				project = Fixture.javaProject("ejbs").getProject();
			}
		}, null);
		// Plain implements Runnable and no EJB interface, so it is the negative case for
		// Util.isEJBClass.
		Fixture.file(project, "src/p/Plain.java", "package p; public class Plain implements Runnable { public void run() {} }");
		// a module targeting tomee8 with the class path fixed (its EJB API);
		// a 2.0 descriptor names its DTD, which is neither fetched nor lost
		ArrayList tomee = new ArrayList(Arrays.asList(new Object[] { J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed("tomee8") }));
		// Overwrites the descriptor that createModule made with one that starts with the DOCTYPE
		// and has an empty enterprise-beans element. The arguments force the write and keep no
		// local history.
		NewModuleWizard.createModule(project, NewModuleWizard.EJB, "ejbmod", tomee, true).getRootFolder().getFile("META-INF/ejb-jar.xml").setContents(new ByteArrayInputStream((DOCTYPE
				+ "\n<ejb-jar>\n\t<enterprise-beans>\n\t</enterprise-beans>\n</ejb-jar>\n").getBytes()), true, false, null);
		Fixture.ui(new Runnable() {
			public void run() {
				// With null, no bean type button is pressed, so the page's default is used.
				finishWizard("Sales", null);
				finishWizard("Orders", "Message Driven Bean[Queue]");
				finishWizard("Account", "Container Managed Entity EJB");
			}
		});
	}

	/** Finishes the EJB wizard on package p for the bean type button (null: the stateless default). */
	static void finishWizard(String name, String beanType) {
		// The selection of folder src/p gives the wizard its starting location for the new type.
		CreateEJBWizard wizard = new CreateEJBWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project.getFolder("src/p")));
		WizardDialog dialog = new WizardDialog(J2EEPlugin.getActiveShell(), wizard);
		// create builds the page controls, which setTypeName and the button search below need.
		dialog.create();
		wizard.fPage.setTypeName(name, true);
		if (beanType == null) // the page takes the name on a 1.4 project
			assertTrue(wizard.canFinish());
		else {
			Button button = find((Composite) wizard.fPage.getControl(), beanType);
			// setSelection alone sends no event in SWT, so the Selection event is sent by hand to
			// make the wizard react as it would to a click.
			button.setSelection(true);
			button.notifyListeners(SWT.Selection, new Event());
			// Both fields are added for every non-null bean type, the message-driven one included.
			// The field made with true is "id", which the CMP source test expects as primkey-field
			// and @ejb.pk-field.
			FieldDescriptor id = new FieldDescriptor("id", "java.lang.Integer", true);
			id.setDbColumn("ID");
			id.setDbType("INTEGER");
			FieldDescriptor owner = new FieldDescriptor("owner", "java.lang.String", false);
			owner.setDbColumn("OWNER");
			owner.setDbType("VARCHAR");
			wizard.fCMPPage.getFields().add(id);
			wizard.fCMPPage.getFields().add(owner);
		}
		// performFinish writes the bean source; the dialog is closed afterwards either way the
		// assertion goes.
		assertTrue(wizard.performFinish());
		dialog.close();
	}

	/**
	 * Depth-first search over the children only; the parent itself is never tested, so a shell or
	 * a page control can be passed in. A matching subtree is searched twice.
	 */
	static Button find(Composite parent, String text) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Button && text.equals(((Button) children[i]).getText()))
				return (Button) children[i];
			if (children[i] instanceof Composite && find((Composite) children[i], text) != null)
				return find((Composite) children[i], text);
		}
		return null;
	}

	static String read(IFile file) throws Exception {
		// Depth 0 refreshes just this file, so changes that the code under test wrote straight to
		// disk become visible to getContents.
		file.refreshLocal(0, null);
		InputStream in = file.getContents(true);
		// The "\\A" delimiter makes the whole stream a single token, so next() returns all of the
		// text. On an empty file, next() throws NoSuchElementException.
		String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return text;
	}

	@Test
	public void wizardCreatesStatelessBean() throws Exception {
		String source = read(project.getFile("src/p/SalesBean.java"));
		// The source is passed as the assertion message, so a failure prints the generated file.
		assertTrue(source, source.contains("public class SalesBean implements SessionBean"));
		assertTrue(source, source.contains("import javax.ejb.SessionBean;"));
		assertTrue(source, source.contains(" * @ejb.bean name=\"Sales\" type=\"Stateless\" jndi-name=\"SampleEjb\""));
		assertTrue(source, source.contains(" * @ejb.transaction type=\"Required\""));
	}

	@Test
	public void wizardCreatesCmpBeanWithAccessors() throws Exception {
		String source = read(project.getFile("src/p/AccountBean.java"));
		assertTrue(source, source.contains("public abstract class AccountBean implements EntityBean"));
		assertTrue(source, source.contains("type=\"CMP\" cmp-version=\"2.x\" schema=\"mySchema\" primkey-field=\"id\""));
		// The expected text fixes the exact layout: tabs, line breaks and the order of the
		// persistence, interface-method and pk-field tags.
		assertTrue(source, source.contains("@ejb.persistence column-name=\"ID\" sql-type=\"INTEGER\"\n\t * @ejb.interface-method\n\t * @ejb.pk-field\n\t */\n\tpublic abstract java.lang.Integer getId();"));
		assertTrue(source, source.contains("sql-type=\"VARCHAR\"\n\t * @ejb.interface-method\n\t */\n\tpublic abstract java.lang.String getOwner();"));
		assertTrue(source, source.contains("public abstract void setOwner(java.lang.String owner);"));
	}

	@Test
	public void beansCompileWithTheirMethodStubs() throws Exception {
		// A full build compiles all three beans together with the stubs that the wizard generated.
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IMarker[] problems = project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		for (int i = 0; i < problems.length; i++)
			assertTrue(problems[i].getResource() + ": " + problems[i].getAttribute(IMarker.MESSAGE), problems[i].getAttribute(IMarker.SEVERITY, 0) < IMarker.SEVERITY_ERROR);
		// The session bean and the message-driven bean must both produce class files under bin.
		assertTrue(project.getFile("bin/p/SalesBean.class").exists());
		assertTrue(project.getFile("bin/p/OrdersBean.class").exists());
	}

	@Test
	public void wrongInputsAreErrorsNotFailures() {
		Fixture.ui(new Runnable() {
			public void run() {
				CreateEJBWizard wizard = new CreateEJBWizard();
				wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project.getFolder("src/p")));
				WizardDialog dialog = new WizardDialog(J2EEPlugin.getActiveShell(), wizard);
				dialog.create();
				try {
					wizard.fPage.setTypeName("", true);
					// An empty type name must give a page error and block Finish, not throw.
					assertNotNull(wizard.fPage.getErrorMessage());
					assertFalse(wizard.canFinish());
					// text typed into the transaction combo leaves a listed choice
					((Combo) WebWizardsTest.field(wizard.fPage, "transactionType")).setText("Sometimes");
					assertEquals("Required", wizard.fPage.getTransactionType());
					// the CMP page's inputs once the source folder is cleared
					wizard.fPage.setPackageFragmentRoot(null, true);
					((Text) WebWizardsTest.field(wizard.fCMPPage, "fieldNameText")).setText("id");
					wizard.fCMPPage.getFields().add(new FieldDescriptor("id", "java.lang.Integer", true));
					((Text) WebWizardsTest.field(wizard.fCMPPage, "tableFieldText")).setText("T");
					assertFalse(wizard.fCMPPage.isPageComplete());
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					// Closing in finally keeps a failed assertion from leaving the dialog open for
					// later tests.
					dialog.close();
				}
			}
		});
	}

	@Test
	public void isEJBClassAcceptsBeansOnly() {
		assertTrue(Util.isEJBClass(project.getFile("src/p/SalesBean.java")));
		assertTrue(Util.isEJBClass(project.getFile("src/p/AccountBean.java")));
		assertFalse(Util.isEJBClass(project.getFile("src/p/Plain.java")));
	}

	@Test
	public void beanIsAddedThroughTheActionAndRemovedInTheModuleView() throws Exception {
		final IFile descriptor = project.getFile("ejbmod/META-INF/ejb-jar.xml");
		Fixture.ui(new Runnable() {
			public void run() {
				// An empty Action stands in for the plugin's proxy action, whose enabled state
				// selectionChanged sets.
				IAction proxy = new Action() {
				};
				AddEJBToContainerAction action = new AddEJBToContainerAction();
				action.selectionChanged(proxy, new StructuredSelection(project.getFile("src/p/SalesBean.java")));
				assertTrue(proxy.isEnabled());
				// action.run opens a modal dialog and blocks in its event loop. This runnable,
				// posted first, runs inside that loop and re-posts itself until openWindow finds a
				// visible shell whose data is the dialog. It then presses OK.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() { // in the dialog's event loop
						EjbModuleMappingDialog dialog = (EjbModuleMappingDialog) Fixture.openWindow(EjbModuleMappingDialog.class);
						if (dialog == null)
							Display.getDefault().asyncExec(this); // the dialog is not open yet
						else
							find(dialog.getShell(), "OK").notifyListeners(SWT.Selection, new Event());
					}
				});
				// Returns only once the dialog has been closed by the runnable above.
				action.run(proxy);
			}
		});
		String xml = read(descriptor);
		// The rewritten descriptor must begin with the XML declaration followed directly by the
		// original DOCTYPE.
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + DOCTYPE));
		// The expected text fixes the twelve-space indentation that the writer uses for bean
		// elements.
		assertTrue(xml, xml.contains("<session>\n            <ejb-name>Sales</ejb-name>\n            <ejb-class>p.SalesBean</ejb-class>"));

		Fixture.ui(new Runnable() {
			public void run() {
				// Done in a second UI run, so that read has already seen the descriptor with the
				// added bean.
				TreeViewer viewer = showModuleView();
				// Beans appear in the module view as "ejb-name (class)".
				TreeItem bean = item(viewer, "Sales (p.SalesBean)");
				viewer.setSelection(new StructuredSelection(bean.getData()));
				// Sending Show lets the context menu fill in its items, as it does when it opens,
				// before they are read.
				viewer.getTree().getMenu().notifyListeners(SWT.Show, new Event());
				MenuItem[] items = viewer.getTree().getMenu().getItems();
				assertEquals("Remove", items[0].getText());
				items[0].notifyListeners(SWT.Selection, new Event());
				// item returns null once the tree no longer has that label under ejbmod.
				assertNull(item(viewer, "Sales (p.SalesBean)"));
			}
		});
		xml = read(descriptor);
		assertFalse(xml, xml.contains("Sales"));
		// With its only bean gone, the element is written collapsed as an empty tag.
		assertTrue(xml, xml.contains("<enterprise-beans/>"));
	}

	@Test
	public void targetServerInTheViewAdaptsToItsDefinition() {
		Fixture.ui(new Runnable() {
			public void run() {
				TreeViewer viewer = showModuleView();
				// The target server appears in the module view as an item under the ejbmod module.
				Object server = item(viewer, "tomee8").getData();
				// The node's property source adapter is the ServerDefinition itself, as the cast
				// on the next line requires.
				IPropertySource source = (IPropertySource) ((org.eclipse.core.runtime.IAdaptable) server).getAdapter(IPropertySource.class);
				assertEquals("tomee8", ((ServerDefinition) source).getName());
				source.setPropertyValue("port", "8181");
				// A new ServerDefinitionManager sees the edited port, so the edit is kept outside
				// this one instance.
				assertEquals("8181", new ServerDefinitionManager().getDefinitionNamed("tomee8").getProperty("port"));
				source.resetPropertyValue("port");
				// Resetting brings the port back to 8080.
				assertEquals("8080", new ServerDefinitionManager().getDefinitionNamed("tomee8").getProperty("port"));
			}
		});
	}

	@Test
	public void decoratorLeavesUncontrolledResourcesAsTheyAre() {
		Fixture.ui(new Runnable() {
			public void run() {
				// Looks up the plugin's decorator by its id in the workbench decorator manager.
				ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator("com.brarario.jdt.j2ee.resourcemanagement.ImageProvider");
				Image image = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
				IFile bean = project.getFile("src/p/SalesBean.java");
				// The very same image instance must come back, and the label text must stay
				// unchanged, for a resource the decorator leaves alone.
				assertSame(image, decorator.decorateImage(image, bean));
				assertEquals("SalesBean.java", decorator.decorateText("SalesBean.java", bean));
			}
		});
	}

	static TreeViewer showModuleView() {
		try {
			// showView opens the view, or brings it to the front if it is already open.
			IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.brarario.jdt.j2ee.ui.ModuleView");
			TreeViewer viewer = (TreeViewer) view.getSite().getSelectionProvider();
			viewer.refresh();
			// A TreeViewer creates TreeItems only for expanded nodes, so refresh followed by
			// expandAll makes every current node reachable through item.
			viewer.expandAll();
			return viewer;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The item with the text under the module ejbmod of project ejbs. */
	static TreeItem item(TreeViewer viewer, String text) {
		// Top-level items are projects, compared by identity with the Project found for the shared
		// project. Their children are modules, whose own children are searched for text only when
		// the module is labelled "ejbmod".
		TreeItem[] projects = viewer.getTree().getItems();
		for (int i = 0; i < projects.length; i++) {
			if (projects[i].getData() != Project.findProject(project))
				continue;
			TreeItem[] modules = projects[i].getItems();
			for (int j = 0; j < modules.length; j++) {
				TreeItem[] items = modules[j].getItems();
				for (int k = 0; k < items.length; k++)
					if (modules[j].getText().equals("ejbmod") && items[k].getText().equals(text))
						return items[k];
			}
		}
		// Nothing found; the removal check relies on this null.
		return null;
	}
}
