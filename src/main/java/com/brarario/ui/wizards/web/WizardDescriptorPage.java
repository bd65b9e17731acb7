/*
 * Base for wizard pages that register a newly created servlet or filter in a web module's
 * descriptor. A checkbox turns registration off through toggleEditDD. A read-only combo lists the
 * web modules of the project chosen on the companion type page that getTypeCreatePage returns. The
 * combo is refilled whenever the page becomes visible, and its choice is checked into
 * fWebModuleNameStatus for subclasses to combine with their own statuses.
 */
package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.core.WebModule;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the pages that register a created servlet or filter in the deployment descriptor
 * (WEB-INF/web.xml) of a web module of the project the type is created in.
 */
public abstract class WizardDescriptorPage extends NewElementWizardPage {

	/**
	 * Field key passed to handleFieldChanged when the web module combo changes.
	 */
	private static final String WEB_MODULE = "web_module";

	/** selected: the descriptor is left alone */
	protected Button fDoNotAddToDDButton;

	protected ComboDialogField webModuleField;

	protected IStatus fWebModuleNameStatus;

	public WizardDescriptorPage(String name) {
		super(name);
		// Starts as an OK status, so the page reports no module error before the combo is first
		// checked.
		fWebModuleNameStatus = new StatusInfo();
	}

	/** Enables (addToDD) or disables the descriptor fields. */
	protected abstract void toggleEditDD(boolean addToDD);

	/** The page that creates the type this page registers. */
	protected abstract NewTypeWizardPage getTypeCreatePage();

	protected void createAddToDDescriptorControls(Composite composite, int nColumns) {
		fDoNotAddToDDButton = new Button(composite, SWT.CHECK);
		fDoNotAddToDDButton.setText("Do not add to the deployment descriptor (web.xml)");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = nColumns;
		fDoNotAddToDDButton.setLayoutData(gd);
		fDoNotAddToDDButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The box is worded negatively: ticked means skip, so toggleEditDD gets the
				// inverse.
				toggleEditDD(!fDoNotAddToDDButton.getSelection());
			}
		});
	}

	protected void createChooseWebModuleControls(Composite composite, int nColumns) {
		webModuleField = new ComboDialogField(SWT.READ_ONLY);
		webModuleField.setLabelText("Web module:");
		webModuleField.doFillIntoGrid(composite, nColumns);
		webModuleField.setDialogFieldListener(new IDialogFieldListener() {
			public void dialogFieldChanged(DialogField field) {
				handleFieldChanged(WEB_MODULE);
			}
		});
		// First fill; the type page's project can still change, so setVisible fills again.
		fillWebModules();
	}

	/** The web modules offered are those of the project the type page creates the type in. */
	public void setVisible(boolean visible) {
		// Refills only while registration is on and the combo exists; this assumes the checkbox is
		// created whenever the combo is. The recheck below updates the status for a project chosen
		// since the last visit.
		if (visible && webModuleField != null && !fDoNotAddToDDButton.getSelection()) {
			fillWebModules();
			handleFieldChanged(WEB_MODULE);
		}
		super.setVisible(visible);
	}

	private void fillWebModules() {
		String selected = webModuleField.getText();
		ArrayList names = new ArrayList();
		Project project = getProject();
		if (project != null) {
			for (Iterator i = project.getWebContainers().iterator(); i.hasNext();)
				names.add(((Module) i.next()).getName());
		}
		webModuleField.setItems((String[]) names.toArray(new String[names.size()]));
		// Keeps the previous choice if it is still offered, else takes the first: with items admin
		// and web, a previous web stays, while a previous shop becomes admin.
		if (names.contains(selected))
			webModuleField.setText(selected);
		else if (!names.isEmpty())
			webModuleField.setText((String) names.get(0));
	}

	private Project getProject() {
		NewTypeWizardPage typePage = getTypeCreatePage();
		IPackageFragmentRoot root = typePage == null ? null : typePage.getPackageFragmentRoot();
		// Null when there is no type page or it has no source folder yet, which leaves the combo
		// empty.
		return root == null ? null : Project.findProject(root.getJavaProject().getProject());
	}

	protected void handleFieldChanged(String field) {
		if (field.equals(WEB_MODULE))
			fWebModuleNameStatus = checkWebModuleStatus();
	}

	protected IStatus checkWebModuleStatus() {
		StatusInfo status = new StatusInfo();
		// An empty combo, as after a project with no web modules, gives the first error.
		if (webModuleField.getText().length() == 0)
			status.setError("Choose a web module (a folder holding WEB-INF/web.xml) of the project");
		else if (findWebModule(webModuleField.getText()) == null)
			status.setError("No web module " + webModuleField.getText());
		return status;
	}

	protected WebModule findWebModule(String name) {
		Project project = getProject();
		Module module = project == null ? null : project.findModule(name);
		// A module of that name but of another kind counts as not found.
		return module instanceof WebModule ? (WebModule) module : null;
	}

	/** The fully qualified name of the type the type page created. */
	protected String getCreatedTypeName() {
		// Only valid once the type page has created the type, since getCreatedType is null before
		// that.
		return getTypeCreatePage().getCreatedType().getFullyQualifiedName();
	}
}
