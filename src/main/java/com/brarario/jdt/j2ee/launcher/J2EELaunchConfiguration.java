package com.brarario.jdt.j2ee.launcher;

import com.brarario.jdt.xml.ServerDefinition;
import com.brarario.jdt.xml.TargetServer;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * The delegate of the plug-in's launch configuration type; run and stop build a configuration of
 * that type from a target server's definition and launch it.
 */
public class J2EELaunchConfiguration extends LaunchConfiguration {

	public static final String TYPE_ID = "com.brarario.jdt.j2ee.launcher.J2EELaunchConfiguration";

	/**
	 * Starts the server (its start class and arguments) in the given mode, run or debug.
	 */
	public static ILaunch run(IProject project, TargetServer server, String mode) throws CoreException {
		ServerDefinition def = (ServerDefinition) server.getAdapter(ServerDefinition.class);
		// The configuration is named after the server, so every run reuses and updates the same
		// one.
		return launch(project, def, def.getName(), def.getProperty("startClass"), def.getProperty("startArgs"), mode);
	}

	/**
	 * Runs the server's stop command and waits up to 30 seconds for the server's launches to end, so
	 * that a start right after finds the port free.
	 */
	public static ILaunch stop(IProject project, TargetServer server) throws CoreException, InterruptedException {
		ServerDefinition def = (ServerDefinition) server.getAdapter(ServerDefinition.class);
		// The stop configuration gets its own name, so it never replaces the start configuration
		// and is not waited on below.
		ILaunch stop = launch(project, def, def.getName() + " stop", def.getProperty("stopClass"),
				def.getProperty("stopArgs"), ILaunchManager.RUN_MODE);
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		for (int i = 0; i < launches.length; i++) {
			ILaunchConfiguration config = launches[i].getLaunchConfiguration();
			// 150 waits of 200 ms make 30 seconds per launch of the server's configuration. After
			// that the method returns without error while the server may still be running.
			for (int wait = 0; wait < 150 && config != null && config.getName().equals(def.getName())
					&& !launches[i].isTerminated(); wait++)
				Thread.sleep(200);
		}
		return stop;
	}

	/**
	 * Saves the configuration under the name (an existing one of that name is updated) and
	 * launches it.
	 */
	private static ILaunch launch(IProject project, ServerDefinition def, String name, String mainClass, String args,
			String mode) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager.getLaunchConfigurationType(TYPE_ID);
		ILaunchConfigurationWorkingCopy wc = null;
		ILaunchConfiguration[] configs = manager.getLaunchConfigurations(type);
		// The first configuration of that name is updated, and the others of that name are left as
		// they are.
		for (int i = 0; i < configs.length && wc == null; i++) {
			if (configs[i].getName().equals(name))
				wc = configs[i].getWorkingCopy();
		}
		if (wc == null)
			wc = type.newInstance(null, name);

		ArrayList classpath = new ArrayList();
		// classPath is comma separated, and each trimmed item is an archive. For example,
		// "lib/a.jar, lib/b.jar" gives two entries.
		String[] entries = def.getProperty("classPath").split(",");
		for (int i = 0; i < entries.length; i++) {
			IRuntimeClasspathEntry entry = JavaRuntime.newArchiveRuntimeClasspathEntry(new Path(entries[i].trim()));
			entry.setClasspathProperty(IRuntimeClasspathEntry.USER_CLASSES);
			classpath.add(entry.getMemento());
		}
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, project.getName());
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, mainClass);
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, args);
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, def.getProperty("vmArgs"));
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, def.getProperty(ServerDefinition.SERVER_HOME));
		// Without this, JDT would use the project's own classpath in place of the server's list.
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_DEFAULT_CLASSPATH, false);
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CLASSPATH, classpath);
		wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_SOURCE_PATH_PROVIDER, "com.brarario.jdt.j2ee.launcher.SourcepathProvider");
		// doSave stores the configuration under its name, and the saved copy is what gets
		// launched.
		return wc.doSave().launch(mode, null);
	}
}
