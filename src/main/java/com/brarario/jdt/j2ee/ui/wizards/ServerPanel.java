/*
 * Keeps the list of checked server definitions, and builds a checkbox table over every definition
 * known to the plug-in plus a class path checkbox. setServers works before or after
 * createContents: before, the list is applied when the table is built, and after, it is applied to
 * the table at once. Each check change replaces the list with the table's checked elements and
 * notifies the updater with SERVERS.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.TargetServerLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The server definitions to check as a module's target servers, and whether the servers' client
 * libraries go on the project's class path.
 */
public class ServerPanel {

	/**
	 * The field name handed to the updater when the checks change.
	 */
	public static final String SERVERS = "servers";

	/**
	 * Public so the wizard can read its selection; it stays null until createContents runs.
	 */
	public Button fPathCheck;

	private IStatusUpdater updater;

	private ArrayList servers = new ArrayList();

	private Control parentControl;

	private CheckboxTableViewer viewer;

	public ServerPanel(IStatusUpdater updater) {
		this.updater = updater;
	}

	/**
	 * The checked ServerDefinitions.
	 */
	public ArrayList getServers() {
		return servers;
	}

	public void setServers(ArrayList serverDefinitions) {
		// Builds a fresh list, so the caller's list is not shared, and drops null entries.
		servers = new ArrayList();
		Iterator i = serverDefinitions.iterator();
		while (i.hasNext()) {
			Object definition = i.next();
			if (definition != null)
				servers.add(definition);
		}
		if (viewer != null)
			viewer.setCheckedElements(servers.toArray());
	}

	public void setParentControl(Control parentControl) {
		this.parentControl = parentControl;
	}

	public void createContents(String label, Composite parent) {
		Label title = new Label(parent, SWT.NONE);
		title.setText(label);
		viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new TargetServerLabelProvider());
		viewer.setInput(J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitions().toArray());
		// Applies any list set before the table existed.
		viewer.setCheckedElements(servers.toArray());
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 120;
		viewer.getTable().setLayoutData(gd);
		viewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// The list is replaced, not mutated, so a list obtained earlier from getServers
				// keeps its old contents.
				servers = new ArrayList(Arrays.asList(viewer.getCheckedElements()));
				updater.handleFieldChanged(SERVERS);
			}
		});
		fPathCheck = new Button(parent, SWT.CHECK);
		fPathCheck.setText("Fix the project's class path (add the servers' client libraries)");
		// Fixing the class path is the default.
		fPathCheck.setSelection(true);
	}
}
