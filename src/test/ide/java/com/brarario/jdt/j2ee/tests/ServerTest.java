/*
 * Drives a Tomcat 9 server from the IDE in a running workbench. setUp builds one shared project
 * once: two web modules, a docs folder and one compiled class. The tests then deploy, launch,
 * fetch a JSP over HTTP, and stop or undeploy. Actions go through run, which follows the popup
 * menu's enable-then-run order on the UI thread. fetch polls for the page, and serverLaunch finds
 * the live launch named tomcat9. tearDown terminates every launch after each test, so no test
 * starts with a server left running.
 */
package com.brarario.jdt.j2ee.tests;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.launcher.J2EELaunchConfiguration;
import com.brarario.jdt.j2ee.launcher.ServerLaunchShortcut;
import com.brarario.jdt.j2ee.ui.actions.DeployContainerAction;
import com.brarario.jdt.j2ee.ui.actions.J2EEAction;
import com.brarario.jdt.j2ee.ui.actions.ShowInWebClient;
import com.brarario.jdt.j2ee.ui.actions.StopServerAction;
import com.brarario.jdt.j2ee.ui.actions.UndeployContainerAction;
import com.brarario.jdt.j2ee.ui.preferences.J2EEPreferencePage;

/**
 * Deploy, undeploy, run and stop Tomcat through the popup actions and the launch shortcut.
 */
public class ServerTest {

	static IProject project;

	static IFolder web;

	/**
	 * The exploded srvshop module in Tomcat's webapps folder. The path is resolved from the system
	 * property when the class loads, so the property has to be set before this test class is
	 * initialized.
	 */
	static File deployed = new File(System.getProperty("j2ee.server.tomcat9.home"), "webapps/srvshop");

	@BeforeClass
	public static void setUp() throws Exception {
		project = Fixture.javaProject("srv").getProject();
		web = Fixture.module(project, "web", "srvshop");
		// The JSP computes 6 * 7 on the server, so "answer 42" in a response shows the page was
		// compiled and executed, not served as plain text.
		Fixture.file(web, "index.jsp", "<html><body>answer <%= 6 * 7 %></body></html>\n");
		// A second module, used only to build a two-module selection that every action must
		// refuse.
		Fixture.module(project, "web", "srvother");
		// A plain folder that is not a module, for the same refusal check.
		project.getFolder("docs").create(true, true, null);
		Fixture.file(project, "src/p/A.java", "package p;\npublic class A {}\n");
		// A full build makes p/A.class exist before deploy copies WEB-INF/classes.
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
	}

	@After
	public void tearDown() throws Exception {
		// Ends every launch, including a server left running by a failed assertion.
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		for (int i = 0; i < launches.length; i++)
			launches[i].terminate();
	}

	/** Runs the action on the selection in the UI thread, as the popup menu does; false when disabled. */
	static boolean run(final J2EEAction action, final Object[] selection) {
		// A bare action whose enabled flag the J2EE action sets from the selection. That flag
		// decides both whether run is called and what this method returns.
		final IAction proxy = new Action() {
		};
		Fixture.ui(new Runnable() {
			public void run() {
				action.selectionChanged(proxy, new StructuredSelection(selection));
				if (proxy.isEnabled())
					action.run(proxy);
			}
		});
		return proxy.isEnabled();
	}

	@Test
	public void deployPutsTheExplodedModuleThereAndUndeployRemovesIt() {
		assertTrue(run(new DeployContainerAction(), new Object[] { web }));
		assertTrue(new File(deployed, "index.jsp").isFile());
		assertTrue(new File(deployed, "WEB-INF/web.xml").isFile());
		assertTrue(new File(deployed, "WEB-INF/classes/p/A.class").isFile());
		// The check after undeploy is on the deployed directory itself, so undeploy must remove
		// the whole directory, not only its files.
		assertTrue(run(new UndeployContainerAction(), new Object[] { web }));
		assertFalse(deployed.exists());
	}

	/** The page at the URL once the server answers 200 within a minute, else null. */
	static String fetch(String url) throws InterruptedException {
		// Up to 120 attempts 500 ms apart, about one minute. A refused connection while Tomcat
		// starts lands in the catch, and a non-200 answer falls through; both just wait and retry.
		for (int i = 0; i < 120; i++) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				if (c.getResponseCode() == 200) {
					InputStream in = c.getInputStream();
					// The \A delimiter matches only at the start of input, so next() returns the
					// whole body as one token.
					String page = new Scanner(in).useDelimiter("\\A").next();
					in.close();
					return page;
				}
			} catch (Exception e) {
				// not up yet
			}
			Thread.sleep(500);
		}
		return null;
	}

	/** The running launch of the server, which the stop action ends. */
	static ILaunch serverLaunch() {
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		// Skips terminated launches so an entry left from an earlier test is not returned. When
		// none is running it returns null, and callers then fail with a NullPointerException.
		for (int i = 0; i < launches.length; i++)
			if (!launches[i].isTerminated() && "tomcat9".equals(launches[i].getLaunchConfiguration().getName()))
				return launches[i];
		return null;
	}

	@Test
	public void serverRunsFromTheShortcutServesTheJspAndStops() throws Exception {
		// Deploys through the core model rather than an action, so only the shortcut is
		// responsible for starting the server.
		Project.findProject(project).findModule("srvshop").deploy();
		Fixture.ui(new Runnable() {
			public void run() {
				new ServerLaunchShortcut().launch(new StructuredSelection(web), "run");
			}
		});
		ILaunch launch = serverLaunch();
		// The type identifier shows the shortcut created a configuration of the plugin's own
		// launch type.
		assertEquals(J2EELaunchConfiguration.TYPE_ID, launch.getLaunchConfiguration().getType().getIdentifier());
		String page = fetch("http://localhost:8080/srvshop/index.jsp");
		// The page is the failure message, so a failed check shows what the server actually
		// returned.
		assertTrue(page, page.indexOf("answer 42") > -1);
		assertTrue(run(new StopServerAction(), new Object[] { web }));
		// Termination is checked as soon as the action returns, so stopping must end the launch
		// before run returns.
		assertTrue(launch.isTerminated());
		Project.findProject(project).findModule("srvshop").undeploy();
	}

	@Test
	public void deployWithRestartSetStartsTheServerInDebugMode() throws Exception {
		IPreferenceStore store = J2EEPlugin.getDefault().getPreferenceStore();
		// With the restart preference set, deploy also starts the server. It is reset in finally
		// so later tests deploy without starting Tomcat.
		store.setValue(J2EEPreferencePage.SERVER_RESTART, true);
		try {
			assertTrue(run(new DeployContainerAction(), new Object[] { web }));
		} finally {
			store.setToDefault(J2EEPreferencePage.SERVER_RESTART);
		}
		// A server started by a deploy with restart runs in debug mode, not run mode.
		assertEquals("debug", serverLaunch().getLaunchMode());
		// Fetching the bare context root must still produce the JSP's output.
		assertTrue(fetch("http://localhost:8080/srvshop/").indexOf("answer 42") > -1);
		Project.findProject(project).findModule("srvshop").undeploy();
	}

	@Test
	public void actionsNeedOneModuleFolder() {
		// Each action is disabled both for a folder that is not a module and for a selection of
		// two modules, so each needs exactly one module folder.
		J2EEAction[] actions = { new DeployContainerAction(), new UndeployContainerAction(), new StopServerAction(),
				new ShowInWebClient() };
		for (int i = 0; i < actions.length; i++) {
			assertFalse(run(actions[i], new Object[] { project.getFolder("docs") }));
			assertFalse(run(actions[i], new Object[] { web, project.getFolder("srvother") }));
		}
	}
}
