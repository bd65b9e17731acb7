package com.brarario.jdt.j2ee.ui.preferences;

import com.brarario.jdt.j2ee.J2EEPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The J2EE preference page: whether deploying a module restarts its server. The JSP editor page
 * lies under it and builds its own contents.
 */
public class J2EEPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Boolean key for the restart checkbox; isServerRestartEnabled reads the same key from the
	 * same store.
	 */
	public static final String SERVER_RESTART = "serverRestart";

	/** The key of the scriptlet hover, set on the JSP editor page. */
	public static final String HOVER_ENABLE = "HOVERENABLE";

	private BooleanFieldEditor restartField;

	public J2EEPreferencePage() {
		// The page and the static readers below share the plug-in's store, so what the field
		// stores is what they read.
		setPreferenceStore(J2EEPlugin.getDefault().getPreferenceStore());
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		restartField = new BooleanFieldEditor(SERVER_RESTART, "Restart the server when deploying a module", composite);
		restartField.setPreferenceStore(getPreferenceStore());
		restartField.setPreferencePage(this);
		// Loading before the page shows makes the checkbox start at the stored value.
		restartField.load();
		return composite;
	}

	public void init(IWorkbench workbench) {
	}

	protected void performDefaults() {
		// the JSP editor page has no such field
		if (restartField != null)
			restartField.loadDefault();
		super.performDefaults();
	}

	public boolean performOk() {
		restartField.store();
		// Saving right after the store makes the choice persist as soon as OK is pressed.
		J2EEPlugin.getDefault().savePluginPreferences();
		return true;
	}

	public static boolean isServerRestartEnabled() {
		return J2EEPlugin.getDefault().getPreferenceStore().getBoolean(SERVER_RESTART);
	}

	public static boolean isHoverEnabled() {
		return J2EEPlugin.getDefault().getPreferenceStore().getBoolean(HOVER_ENABLE);
	}
}
