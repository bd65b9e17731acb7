/*
 * Dialog that lists the EJB modules of the project holding a bean class, by their root folder
 * paths, with the first one preselected. On OK it builds a Bean from the file's primary type and
 * kind and adds it to the chosen module. The modules list and the SWT list share the same indices,
 * which is how the selection maps back to a module.
 */
package com.brarario.jdt.j2ee.ui.ejb;

import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.Bean;
import com.brarario.jdt.j2ee.core.EJBModule;
import com.brarario.jdt.j2ee.core.Project;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Lists the EJB modules of the bean class's project; OK adds the bean to the chosen one.
 */
public class EjbModuleMappingDialog extends Dialog {

	private IFile file;

	/**
	 * Same order as the entries of list, so a selection index picks its module directly.
	 */
	private ArrayList modules;

	private List list;

	public EjbModuleMappingDialog(Shell parent, IFile file) {
		super(parent);
		this.file = file;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Add EJB to Module");
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		new Label(composite, SWT.NONE).setText("Add " + file.getName() + " to the EJB module:");
		list = new List(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = convertHeightInCharsToPixels(6);
		list.setLayoutData(data);
		// Copied into a list so each module can be reached by its index.
		modules = new ArrayList(Project.findProject(file.getProject()).getEjbContainers());
		for (int i = 0; i < modules.size(); i++)
			list.add(((EJBModule) modules.get(i)).getRootFolder().getProjectRelativePath().toString());
		if (!modules.isEmpty())
			list.select(0);
		return composite;
	}

	/**
	 * The bean's ejb-name is its class name without the "Bean" the EJB wizard appends.
	 */
	protected void okPressed() {
		// The index is -1 when nothing is selected, as when the project has no modules; OK then
		// just closes the dialog.
		int index = list.getSelectionIndex();
		if (index >= 0) {
			IType type = JavaCore.createCompilationUnitFrom(file).findPrimaryType();
			String name = type.getElementName();
			// "AccountBean" becomes "Account", while a class named just "Bean" keeps its name
			// because the length check stops it from becoming empty.
			if (name.endsWith("Bean") && name.length() > 4)
				name = name.substring(0, name.length() - 4);
			Bean bean = new Bean();
			bean.setName(name);
			bean.setClassName(type.getFullyQualifiedName());
			bean.setKind(Util.getEJBKind(file));
			((EJBModule) modules.get(index)).addBean(bean);
		}
		super.okPressed();
	}
}
