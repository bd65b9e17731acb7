/*
 * Workbench tests of enterprise archive modules. ear builds a project with web, EJB and EAR
 * modules and writes the EAR's application.xml and links file. The first test drives the EAR
 * editor's tree, context menu and fields through synthetic SWT events, then reads the saved result
 * back; the second deploys the EAR and checks the nested archives. The helpers find controls by
 * walking the shell's widget tree depth first, so they depend on the order in which the editor
 * creates its controls.
 */
package com.brarario.jdt.j2ee.tests;

import static org.junit.Assert.*;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.EarDefinition;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.templates.EarCreater;
import com.brarario.jdt.j2ee.ui.ear.EarEditor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

public class EarTest {

	/**
	 * Two modules, store.war and orders.jar, then the role buyer; the tree's children follow this
	 * order.
	 */
	static final String XML = "<?xml version=\"1.0\"?>\n<application><display-name>shop</display-name><description>d</description>"
		+ "<module><web><web-uri>store.war</web-uri><context-root>/store</context-root></web></module>"
		+ "<module><ejb>orders.jar</ejb></module>"
		+ "<security-role><role-name>buyer</role-name></security-role></application>";

	/** An EAR module "shop" beside the web and EJB modules "shopweb" and "shopejb". */
	static IFile ear(String project, String links) throws Exception {
		IProject p = Fixture.javaProject(project).getProject();
		Fixture.module(p, "web", "shopweb");
		Fixture.module(p, "ejb", "shopejb");
		IFolder ear = Fixture.module(p, "ear", "shop");
		IFile xml = ear.getFile("META-INF/application.xml");
		xml.setContents(new ByteArrayInputStream(XML.getBytes()), true, false, null);
		// Each line maps a module uri of application.xml to a workspace module name, e.g.
		// orders.jar=shopejb.
		Fixture.file(ear, "META-INF/links.properties", links);
		return xml;
	}

	/**
	 * Depth first, each parent before its children; control relies on this order.
	 */
	static ArrayList all(Control c, Class kind, ArrayList found) {
		if (kind.isInstance(c))
			found.add(c);
		if (c instanceof Composite) {
			Control[] children = ((Composite) c).getChildren();
			for (int i = 0; i < children.length; i++)
				all(children[i], kind, found);
		}
		return found;
	}

	static Tree earTree(IEditorPart editor) {
		ArrayList trees = all(editor.getSite().getShell(), Tree.class, new ArrayList());
		for (int i = 0; i < trees.size(); i++) {
			Tree t = (Tree) trees.get(i);
			// The EAR tree is the first one whose first item carries an EarDefinition.Element.
			if (t.getItemCount() > 0 && t.getItem(0).getData() instanceof EarDefinition.Element)
				return t;
		}
		return null;
	}

	/** Shows the tree's context menu and runs its entry with the label. */
	static void menu(Tree tree, String label) {
		Menu menu = tree.getMenu();
		// Sending SWT.Show first lets the menu's listeners set up its items, as a real popup
		// would.
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem[] items = menu.getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].getText().equals(label))
				items[i].notifyListeners(SWT.Selection, new Event());
	}

	static void select(Tree tree, TreeItem item) {
		tree.setSelection(new TreeItem[] { item });
		Event e = new Event();
		e.item = item;
		// setSelection fires no event, so the selection listeners are notified by hand with the
		// item set.
		tree.notifyListeners(SWT.Selection, e);
	}

	/** The control the offset after the first label or button with the text. */
	static Control control(Control parent, String text, int offset) {
		ArrayList controls = all(parent.getShell(), Control.class, new ArrayList());
		for (int i = 0; i < controls.size(); i++)
			if (controls.get(i) instanceof Label && ((Label) controls.get(i)).getText().equals(text)
					|| controls.get(i) instanceof Button && ((Button) controls.get(i)).getText().equals(text))
				return (Control) controls.get(i + offset);
		return null;
	}

	static ArrayList labels(Tree tree) {
		ArrayList result = new ArrayList();
		// Only the children of the root item.
		TreeItem[] items = tree.getItem(0).getItems();
		for (int i = 0; i < items.length; i++)
			result.add(items[i].getText());
		return result;
	}

	@Test
	public void editAddLinkSaveAndReopen() throws Exception {
		// Only orders.jar is linked at first.
		final IFile xml = ear("eartest", "orders.jar=shopejb\n");
		Fixture.ui(new Runnable() {
			public void run() {
				try {
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IEditorPart editor = IDE.openEditor(page, xml);
					assertTrue(editor instanceof EarEditor);
					Tree tree = earTree(editor);
					// with the EJB module selected, the web link box takes no link
					select(tree, tree.getItem(0).getItem(1));
					((Text) control(tree, "Linked web module", 1)).setText("shopweb");
					// a role with no description shows an empty one, and the one typed in is kept
					select(tree, tree.getItem(0).getItem(2));
					// The description box is taken to be the text created just before the box
					// showing buyer.
					ArrayList texts = all(tree.getShell(), Text.class, new ArrayList());
					for (int i = 0; i < texts.size(); i++)
						if (((Text) texts.get(i)).getText().equals("buyer"))
							((Text) texts.get(i - 1)).setText("Buyers");
					select(tree, tree.getItem(0));
					// The new web module lands after the two existing ones, hence item 2 below;
					// the new role follows buyer.
					menu(tree, "Add web module");
					menu(tree, "Add security role");
					assertTrue(editor.isDirty());
					TreeItem web = tree.getItem(0).getItem(2);
					assertEquals("myapp.war", web.getText());
					select(tree, web);
					// the web module picker closed with nothing ticked links nothing
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							Object dialog = Fixture.openWindow(ListSelectionDialog.class);
							if (dialog == null) {
								Display.getDefault().asyncExec(this); // not open yet
								return;
							}
							((Button) control(((ListSelectionDialog) dialog).getShell(), "OK", 0)).notifyListeners(SWT.Selection, new Event());
						}
					});
					// Offset 2 is the button after the link text box, which opens the picker.
					control(tree, "Linked web module", 2).notifyListeners(SWT.Selection, new Event());
					texts = all(tree.getShell(), Text.class, new ArrayList());
					for (int i = 0; i < texts.size(); i++)
						if (((Text) texts.get(i)).getText().equals("/myapp"))
							((Text) texts.get(i)).setText("/cart");
					((Text) control(tree, "Linked web module", 1)).setText("shopweb");
					page.saveEditor(editor, false);
					assertFalse(editor.isDirty());
					page.closeEditor(editor, false);

					EarDefinition def = EarCreater.read(xml);
					// store.war, orders.jar and the added module, which carries the edited context
					// root.
					assertEquals(3, def.getModules().size());
					EarDefinition.Element added = (EarDefinition.Element) def.getModules().get(2);
					assertEquals("/cart", added.getValues().get("context-root"));
					assertEquals("shopweb", def.getLinks().getProperty("myapp.war"));
					// Text typed while orders.jar was selected left its link unchanged.
					assertEquals("shopejb", def.getLinks().getProperty("orders.jar"));
					assertEquals("Buyers", ((EarDefinition.Element) def.getRoles().get(0)).getValues().get("description"));

					editor = IDE.openEditor(page, xml);
					// Reopening shows the role added from the menu as guest, after buyer.
					assertEquals("[store.war, orders.jar, myapp.war, buyer, guest]", labels(earTree(editor)).toString());
					page.closeEditor(editor, false);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Test
	public void deployPacksTheLinkedModules() throws Exception {
		IFile xml = ear("eardeploy", "orders.jar=shopejb\nstore.war=shopweb\n");
		Module module = Project.findProject(xml.getProject()).findModule("shop");
		module.deploy();
		// The archive lands in the deployDir of the server definition named tomcat9.
		File file = new File(J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed("tomcat9").getProperty("deployDir"), "shop.ear");
		ZipFile ear = new ZipFile(file);
		try {
			assertNotNull(ear.getEntry("META-INF/application.xml"));
			// Each linked module is packed as a nested archive holding its own descriptor.
			assertTrue(contains(ear, "store.war", "WEB-INF/web.xml"));
			assertTrue(contains(ear, "orders.jar", "META-INF/ejb-jar.xml"));
		} finally {
			ear.close();
		}
		module.undeploy();
		// undeploy removes the archive again.
		assertFalse(file.exists());
	}

	static boolean contains(ZipFile ear, String module, String name) throws Exception {
		// Reads the nested archive entry by entry as a zip stream.
		ZipInputStream in = new ZipInputStream(ear.getInputStream(ear.getEntry(module)));
		ZipEntry entry;
		while ((entry = in.getNextEntry()) != null)
			if (entry.getName().equals(name))
				return true;
		return false;
	}
}
