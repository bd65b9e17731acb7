/*
 * Tests module creation and server targeting, with a fresh project per test made through Fixture.
 * The tests drive the new module wizard taken from the workbench registry and the
 * change-target-server popup action created through the popupMenus extension point. They also
 * cover Module.changeTargetedServers, module discovery by Project.findProject, and how
 * ServerDefinition resolves and stores its properties. The helpers find controls depth-first, read
 * file text straight from disk, and search the raw classpath as a string.
 */
package com.brarario.jdt.j2ee.tests;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.Test;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.*;
import com.brarario.jdt.j2ee.ui.wizards.WizardProjectPage;
import com.brarario.jdt.xml.*;

public class ModuleTest {

	static Control find(Control control, Class type, String text) {
		// The control itself is tested first. text is compared only when it is not null, and the
		// cast then requires type to be Button, so callers pass null for other types.
		if (type.isInstance(control) && (text == null || text.equals(((Button) control).getText())))
			return control;
		Control[] children = control instanceof Composite ? ((Composite) control).getChildren() : new Control[0];
		for (int i = 0; i < children.length; i++) {
			Control found = find(children[i], type, text);
			if (found != null)
				return found;
		}
		return null;
	}

	static String text(IFile file) throws Exception {
		// Reads through the file's local path rather than the workspace, so no refresh is needed
		// to see what the code under test wrote.
		return new String(java.nio.file.Files.readAllBytes(file.getLocation().toFile().toPath()), "UTF-8");
	}

	static boolean onBuildPath(IJavaProject project, String jar) throws Exception {
		// A plain substring test on the printed entries. For example, any entry whose path ends
		// with "/lib/servlet-api.jar" matches.
		return Arrays.toString(project.getRawClasspath()).contains(jar);
	}

	@Test
	public void newModuleWizardCreatesEachKindThatProjectFinds() throws Exception {
		final IProject project = Fixture.javaProject("wizardProject").getProject();
		// Each row pairs the label of the kind button with the folder name to type.
		final String[][] kinds = { { "Web module", "site" }, { "EJB module", "beans" }, { "EAR module", "app" } };
		Fixture.ui(new Runnable() {
			public void run() {
				try {
					for (int i = 0; i < kinds.length; i++) {
						IWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry()
								.findWizard("com.brarario.jdt.j2ee.ui.wizards.NewModuleWizard").createWizard();
						WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
						dialog.create();
						((WizardProjectPage) wizard.getPages()[0]).setSelectedProject(project);
						Control page = wizard.getPages()[1].getControl();
						Button kind = (Button) find(page, Button.class, kinds[i][0]);
						kind.setSelection(true);
						kind.notifyListeners(SWT.Selection, new Event());
						((Text) find(page, Text.class, null)).setText(kinds[i][1]);
						assertTrue(wizard.canFinish());
						assertTrue(wizard.performFinish());
						dialog.close();
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		Project p = Project.findProject(project);
		// The web module is registered under its folder as the key, while the other two are looked
		// up by name.
		assertTrue(p.getContainers().get(project.getFolder("site")) instanceof WebModule);
		assertTrue(p.findModule("beans") instanceof EJBModule);
		assertTrue(p.findModule("app") instanceof EarModule);
		assertTrue(text(project.getFile("app/META-INF/application.xml")).contains("<display-name>app</display-name>"));
		assertEquals("tomcat9", p.findModule("site").getDefaultTargetServer().getName());
		// Only the EJB module is listed among the EJB containers.
		assertEquals(Arrays.asList(p.findModule("beans")), new ArrayList(p.getEjbContainers()));
		// Creating the web module put the servlet API jar on the project's build path.
		assertTrue(onBuildPath(p.getJavaProject(), "/lib/servlet-api.jar"));
	}

	@Test
	public void changeTargetServerActionRewritesTargetsAndFixesBuildPath() throws Exception {
		final IJavaProject javaProject = Fixture.javaProject("actionProject");
		final IFolder folder = Fixture.module(javaProject.getProject(), "web", "shop");
		// Empties targets.xml so that the action starts from a module with no target.
		folder.getFile("targets.xml").setContents(new java.io.ByteArrayInputStream("<targets/>".getBytes()), true, false, null);
		final Throwable[] failure = new Throwable[1];
		// Creates the delegate class registered for this id, as the popup menu would.
		final IObjectActionDelegate delegate = (IObjectActionDelegate) action("com.brarario.jdt.j2ee.ui.actions.ChangeTargetServerAction");
		Fixture.ui(new Runnable() {
			public void run() {
				Action action = new Action() {
				};
				delegate.selectionChanged(action, new StructuredSelection(folder));
				assertTrue(action.isEnabled());
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Same polling as in the EJB action test: the runnable re-posts itself
						// until a visible WizardDialog with a current page exists, because
						// delegate.run blocks in the wizard's event loop.
						WizardDialog dialog = (WizardDialog) Fixture.openWindow(WizardDialog.class);
						if (dialog == null || dialog.getCurrentPage() == null) {
							Display.getDefault().asyncExec(this); // the wizard is not open yet
							return;
						}
						try {
							Table table = (Table) find(dialog.getCurrentPage().getControl(), Table.class, null);
							// A user's click on a check box sends Selection with detail CHECK and
							// the row as item. setChecked alone sends nothing, so that event is
							// built and sent here.
							Event check = new Event();
							check.detail = SWT.CHECK;
							check.item = table.getItem(0);
							table.getItem(0).setChecked(true);
							table.notifyListeners(SWT.Selection, check);
							assertTrue(dialog.getCurrentPage().isPageComplete());
							dialog.getCurrentPage().getWizard().performFinish();
						} catch (Throwable t) {
							// An exception here would not reach the test thread, so it is kept and
							// asserted null after the UI run.
							failure[0] = t;
						}
						// The dialog is always closed, so delegate.run can return.
						dialog.close();
					}
				});
				delegate.run(action);
			}
		});
		assertNull(failure[0]);
		assertTrue(text(folder.getFile("targets.xml")).contains("<targetServer>tomcat9</targetServer>"));
		assertTrue(onBuildPath(javaProject, "/lib/jsp-api.jar"));
	}

	static Object action(String id) throws Exception {
		// Scans every action child of every popupMenus contribution for the id, and returns null
		// if there is none.
		IConfigurationElement[] contributions = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus");
		for (int i = 0; i < contributions.length; i++) {
			IConfigurationElement[] actions = contributions[i].getChildren("action");
			for (int j = 0; j < actions.length; j++)
				if (id.equals(actions[j].getAttribute("id")))
					return actions[j].createExecutableExtension("class");
		}
		return null;
	}

	@Test
	public void changeTargetedServersWithoutFixKeepsBuildPathAndNoServerLeavesNoDefault() throws Exception {
		IJavaProject javaProject = Fixture.javaProject("plainProject");
		Fixture.module(javaProject.getProject(), "ejb", "ejbs");
		Module module = Project.findProject(javaProject.getProject()).findModule("ejbs");
		IClasspathEntry[] before = javaProject.getRawClasspath();
		ServerDefinition tomcat = J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed("tomcat9");
		// The same definition passed twice is kept twice; false leaves the build path as it was,
		// which the next two assertions check.
		module.changeTargetedServers(new ArrayList(Arrays.asList(new Object[] { tomcat, tomcat })), false);
		assertEquals(2, ((Targets) module.getTargetServers().get(0)).getTargetServers().size());
		assertEquals(Arrays.asList(before), Arrays.asList(javaProject.getRawClasspath()));
		// An empty list leaves the module with no default target server.
		module.changeTargetedServers(new ArrayList(), false);
		assertNull(module.getDefaultTargetServer());
	}

	@Test
	public void projectIsAnOpenJavaProjectAndModulesAreFoundBelowFoldersButNotInTheOutput() throws Exception {
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("plain");
		if (!plain.exists())
			plain.create(null);
		plain.open(null);
		// A project without the Java nature yields no Project.
		assertNull(Project.findProject(plain));
		IProject project = Fixture.javaProject("nestedProject").getProject();
		Fixture.module(project, "web", "web");
		// Moves the module under src to show that discovery looks below folders.
		project.getFolder("web").move(project.getFullPath().append("src/web"), true, null);
		// A web.xml under the output folder bin must not count as a module.
		Fixture.file(project, "bin/copy/WEB-INF/web.xml", "<web-app/>");
		Project p = Project.findProject(project);
		assertEquals(Arrays.asList(project.getFolder("src/web")), new ArrayList(p.getContainers().keySet()));
	}

	@Test
	public void serverDefinitionResolvesHomeAndKeepsEditsInPreferences() throws Exception {
		// A TargetServer named for a definition adapts to that ServerDefinition.
		TargetServer target = new TargetServer();
		target.setName("tomcat9");
		ServerDefinition tomcat = (ServerDefinition) target.getAdapter(IPropertySource.class);
		String home = System.getProperty("j2ee.server.tomcat9.home");
		// deployDir derives from serverHome; it starts from the home given by the system property
		// and follows any change made to it.
		assertEquals(home + "/webapps", tomcat.getProperty("deployDir"));
		tomcat.setPropertyValue("serverHome", "/opt/tc");
		assertEquals("/opt/tc/webapps", tomcat.getProperty("deployDir"));
		// The edited home is kept in the plugin preferences under a key built from the definition
		// name.
		assertEquals("/opt/tc", J2EEPlugin.getDefault().getPreferenceStore().getString("server.tomcat9.serverHome"));
		tomcat.resetPropertyValue("serverHome");
		assertFalse(tomcat.isPropertySet("serverHome"));
		// After the reset the property is no longer set, and the home falls back to the system
		// property value.
		assertEquals(home, tomcat.getProperty("serverHome"));
	}
}
