package com.brarario.jdt.j2ee;

import com.brarario.jdt.j2ee.core.JspErrorMarkers;
import com.brarario.jdt.j2ee.ui.preferences.EditorPreferencePage;
import com.brarario.jdt.xml.ServerDefinitionManager;

import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class of the J2EE plug-in: its bundle activator.
 */
public class J2EEPlugin extends AbstractUIPlugin {

	private static J2EEPlugin plugin;

	public J2EEPlugin() {
		// getDefault is null until the framework constructs the activator and again after stop.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	public static J2EEPlugin getDefault() {
		return plugin;
	}

	public static String getPluginId() {
		// This needs the plug-in to be started, since getDefault is dereferenced.
		return getDefault().getBundle().getSymbolicName();
	}

	/**
	 * The folder the plug-in is installed in (it is installed unpacked).
	 */
	public static Path getInstallLocation() {
		try {
			// On an IOException the error is logged and null is returned.
			return new Path(FileLocator.toFileURL(getDefault().getBundle().getEntry("/")).getPath());
		} catch (IOException e) {
			log(e);
			return null;
		}
	}

	public static Shell getActiveShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no active workbench window, the display's active shell is used, which may be null.
		return window != null ? window.getShell() : Display.getDefault().getActiveShell();
	}

	public static void log(Throwable e) {
		// String.valueOf logs a null message as "null".
		getDefault().getLog().log(new Status(IStatus.ERROR, getPluginId(), IStatus.ERROR, String.valueOf(e.getMessage()), e));
	}

	private ServerDefinitionManager serverDefinitionManager;

	/** The server definitions, loaded on first use from servers/ of the install folder. */
	public ServerDefinitionManager getServerDefinitionManager() {
		// The manager is created on the first call.
		if (serverDefinitionManager == null)
			serverDefinitionManager = new ServerDefinitionManager();
		return serverDefinitionManager;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The JSP error markers are installed only after the bundle has started.
		JspErrorMarkers.install();
	}

	/**
	 * The JSP editor's defaults, registered when the preferences are first read (the default colours
	 * come from the display, so on its thread).
	 */
	protected void initializeDefaultPreferences(final IPreferenceStore store) {
		// syncExec blocks until the defaults are registered on the display thread.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				EditorPreferencePage.initDefaults(store);
			}
		});
	}
}
