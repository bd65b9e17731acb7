/*
 * Wizard page that creates a servlet class. init seeds the source folder, package and type fields
 * from the workbench selection and fixes the superclass. createControl lays out the standard type
 * fields, and every field edit goes through handleFieldChanged into one combined status. When the
 * type is generated, createTypeMembers adds empty doGet and doPost methods whose parameter and
 * exception types are written through the imports manager.
 */
package com.brarario.ui.wizards.web;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * First servlet wizard page: the class, extending javax.servlet.http.HttpServlet, with doGet and
 * doPost stubs.
 */
public class ServletWizardPage extends NewTypeWizardPage {

	private static final String SUPER_CLASS = "javax.servlet.http.HttpServlet";

	public ServletWizardPage(boolean isClass, String pageName) {
		super(isClass, pageName);
		setTitle("Create a new Servlet");
		setDescription("Create a servlet class extending " + SUPER_CLASS);
	}

	public void init(IStructuredSelection selection) {
		IJavaElement element = getInitialJavaElement(selection);
		initContainerPage(element);
		initTypePage(element);
		// The true flag leaves the superclass field editable, so the user may still pick a
		// subclass of HttpServlet.
		setSuperClass(SUPER_CLASS, true);
		// Shows the combined status at once, so a selection with no package root opens the page
		// with its error.
		doStatusUpdate();
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		// Each create*Controls call fills all four columns of a row, so this count must match the
		// layout's.
		int nColumns = 4;
		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);
		createContainerControls(composite, nColumns);
		createPackageControls(composite, nColumns);
		createSeparator(composite, nColumns);
		createTypeNameControls(composite, nColumns);
		createModifierControls(composite, nColumns);
		createSuperClassControls(composite, nColumns);
		createSuperInterfacesControls(composite, nColumns);
		setControl(composite);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible)
			setFocus();
	}

	protected void handleFieldChanged(String fieldName) {
		super.handleFieldChanged(fieldName);
		// super recomputes the status of the changed field only; the page status is then rebuilt
		// from all six.
		doStatusUpdate();
	}

	private void doStatusUpdate() {
		// updateStatus shows the most severe of these, so one bad field blocks the page.
		updateStatus(new IStatus[] { fContainerStatus, fPackageStatus, fTypeNameStatus, fModifierStatus,
				fSuperClassStatus, fSuperInterfacesStatus });
	}

	protected void createTypeMembers(IType type, ImportsManager imports, IProgressMonitor monitor) throws CoreException {
		// addImport returns the name to write in source: the simple name once imported, the
		// qualified one if the simple name clashes.
		String request = imports.addImport("javax.servlet.http.HttpServletRequest");
		String response = imports.addImport("javax.servlet.http.HttpServletResponse");
		// With both imports added this reads "ServletException, IOException".
		String exceptions = imports.addImport("javax.servlet.ServletException") + ", " + imports.addImport("java.io.IOException");
		String[] methods = { "doGet", "doPost" };
		for (int i = 0; i < methods.length; i++) {
			// A null sibling appends each method at the end of the type; with force false, a
			// method of the same signature already there makes createMethod throw.
			type.createMethod("protected void " + methods[i] + "(" + request + " request, " + response
					+ " response) throws " + exceptions + " {\n}\n", null, false, monitor);
		}
	}
}
