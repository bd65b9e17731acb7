/*
 * A JDT new-type page for a servlet filter class. init seeds the container, package and type from
 * the selection and sets the filter interface as the only superinterface. createControl lays out
 * the standard controls in four columns. Whenever a field changes, the base page revalidates and
 * doStatusUpdate folds the six statuses into the page status. When the type is created,
 * createTypeMembers adds stub init, doFilter and destroy methods and adds their imports through
 * ImportsManager.
 */
package com.brarario.ui.wizards.web;

import java.util.Collections;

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
 * First filter wizard page: the class, implementing javax.servlet.Filter, with stubs of its
 * methods.
 */
public class FilterWizardPage extends NewTypeWizardPage {

	private static final String FILTER = "javax.servlet.Filter";

	public FilterWizardPage(boolean isClass, String pageName) {
		super(isClass, pageName);
		setTitle("Create a new Servlet Filter");
		setDescription("Create a class implementing " + FILTER);
	}

	public void init(IStructuredSelection selection) {
		IJavaElement element = getInitialJavaElement(selection);
		initContainerPage(element);
		initTypePage(element);
		// The true argument leaves the interface list editable on the page.
		setSuperInterfaces(Collections.singletonList(FILTER), true);
		// The status is computed once here, so the page starts with the correct completion state.
		doStatusUpdate();
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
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
		// The base page's setFocus puts the cursor in the type name field.
		if (visible)
			setFocus();
	}

	protected void handleFieldChanged(String fieldName) {
		super.handleFieldChanged(fieldName);
		doStatusUpdate();
	}

	private void doStatusUpdate() {
		// updateStatus shows the most severe of these statuses.
		updateStatus(new IStatus[] { fContainerStatus, fPackageStatus, fTypeNameStatus, fModifierStatus,
				fSuperClassStatus, fSuperInterfacesStatus });
	}

	protected void createTypeMembers(IType type, ImportsManager imports, IProgressMonitor monitor) throws CoreException {
		// addImport records the import and returns the name to write in the code.
		String exceptions = " throws " + imports.addImport("java.io.IOException") + ", "
				+ imports.addImport("javax.servlet.ServletException");
		type.createMethod("public void init(" + imports.addImport("javax.servlet.FilterConfig") + " config)"
				+ " throws " + imports.addImport("javax.servlet.ServletException") + " {\n}\n", null, false, monitor);
		type.createMethod("public void doFilter(" + imports.addImport("javax.servlet.ServletRequest") + " request, "
				+ imports.addImport("javax.servlet.ServletResponse") + " response, "
				+ imports.addImport("javax.servlet.FilterChain") + " chain)" + exceptions + " {\n"
				+ "\tchain.doFilter(request, response);\n}\n", null, false, monitor);
		type.createMethod("public void destroy() {\n}\n", null, false, monitor);
	}
}
