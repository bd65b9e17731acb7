/*
 * Runs every test class in the bundle when the workbench starts, but only when the j2ee.tests
 * property is set. earlyStartup finds the classes by scanning the bundle's entries and runs them
 * all in one JUnitCore call on the startup thread, which is not the UI thread; this is why the
 * tests wrap their UI work in Fixture.ui. It then writes the report to the file and to standard
 * output, and posts the shutdown to the UI thread.
 */
package com.brarario.jdt.j2ee.tests;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;

/**
 * Runs every *Test class of this bundle inside the started IDE when -Dj2ee.tests=FILE is set,
 * writes "N passed, N failed" to FILE, closes the editors unsaved and the workbench and exits with 1 on a failure.
 */
public class IdeTestRunner implements IStartup {

	public void earlyStartup() {
		String file = System.getProperty("j2ee.tests");
		if (file == null)
			return;
		StringBuffer report = new StringBuffer();
		int run = 0, failed = 0;
		try {
			Bundle bundle = Platform.getBundle("com.brarario.jdt.j2ee.tests");
			List classes = new ArrayList();
			// findEntries searches recursively and may return null when nothing matches, hence the
			// null check.
			for (Enumeration e = bundle.findEntries("/", "*Test.class", true); e != null && e.hasMoreElements();) {
				String path = ((URL) e.nextElement()).getPath();
				// An entry path such as "/a/b/XTest.class" loses its leading '/' and the six
				// characters of ".class", and its slashes become dots, giving the class name
				// "a.b.XTest".
				classes.add(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
			}
			Result result = new JUnitCore().run((Class[]) classes.toArray(new Class[classes.size()]));
			run = result.getRunCount();
			failed = result.getFailureCount();
			for (int i = 0; i < result.getFailures().size(); i++) {
				Failure f = (Failure) result.getFailures().get(i);
				report.append("FAILED ").append(f.getTestHeader()).append('\n').append(f.getTrace()).append('\n');
			}
		} catch (Throwable t) {
			// Any throw while finding, loading or running the classes counts as one failure, so
			// the exit status becomes 1.
			failed++;
			report.append("test runner failed: ").append(t).append('\n');
		}
		// The passed count is clamped at zero; for example, run 0 and failed 1 (a runner error)
		// gives "0 passed, 1 failed".
		report.append(run - failed < 0 ? 0 : run - failed).append(" passed, ").append(failed).append(" failed\n");
		try {
			PrintWriter out = new PrintWriter(new FileWriter(file));
			out.print(report);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.print(report);
		final int status = failed == 0 ? 0 : 1;
		// Shutdown runs on the UI thread. Editors are closed without saving, so no save prompt can
		// block the exit before System.exit reports the status.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
				for (int i = 0; i < windows.length; i++)
					if (windows[i].getActivePage() != null)
						windows[i].getActivePage().closeAllEditors(false);
				PlatformUI.getWorkbench().close();
				System.exit(status);
			}
		});
	}
}
