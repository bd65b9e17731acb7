/*
 * Type selection dialog for a jsp:useBean. It finds the class through the JDT type search, can
 * rename the label above the list, and adds an id text box and a scope combo below it. okPressed
 * copies the typed id and chosen scope into fields before the dialog closes, and getBean later
 * combines them with the selected type.
 */
package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.core.Bean;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.internal.ui.JavaUIMessages;
import org.eclipse.jdt.internal.ui.dialogs.TypeSelectionDialog2;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Picks the class of a jsp:useBean and gives the bean its id and scope.
 */
public class UseBeanSelectionDialog extends TypeSelectionDialog2 {

	/**
	 * The first scope, page, is both the combo's initial selection and the field's default.
	 */
	private static final String[] SCOPES = { "page", "request", "session", "application" };

	private String upperListLabel;
	private Text idText;
	private Combo scopeCombo;
	private String id = "";
	private String scope = SCOPES[0];

	public UseBeanSelectionDialog(Shell parent, IRunnableContext context, int elementKinds, IJavaSearchScope scope) {
		// false asks the base dialog for single selection, so getFirstResult is the only result.
		super(parent, false, context, scope, elementKinds);
	}

	/** The label above the list of matching types. */
	public void setUpperListLabel(String label) {
		upperListLabel = label;
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Without a label set, the default label stays.
		if (upperListLabel != null)
			relabel(area);
		Composite beanArea = new Composite(area, SWT.NONE);
		beanArea.setLayout(new GridLayout(2, false));
		beanArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(beanArea, SWT.NONE).setText("Id:");
		idText = new Text(beanArea, SWT.BORDER);
		idText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(beanArea, SWT.NONE).setText("Scope:");
		scopeCombo = new Combo(beanArea, SWT.READ_ONLY);
		scopeCombo.setItems(SCOPES);
		scopeCombo.select(0);
		return area;
	}

	private void relabel(Composite composite) {
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			// Walks the control tree depth first and replaces each label that shows the default
			// JDT text.
			if (children[i] instanceof Label && JavaUIMessages.TypeSelectionComponent_label.equals(((Label) children[i]).getText()))
				((Label) children[i]).setText(upperListLabel);
			else if (children[i] instanceof Composite)
				relabel((Composite) children[i]);
		}
	}

	protected void okPressed() {
		// Read before super.okPressed, which closes the dialog and disposes these widgets.
		id = idText.getText().trim();
		scope = scopeCombo.getText();
		super.okPressed();
	}

	/**
	 * The bean of the chosen class; without an id it gets the class's name with a lower-case first
	 * letter.
	 */
	public Bean getBean() {
		Bean bean = new Bean();
		IType type = (IType) getFirstResult();
		if (type != null) {
			bean.setClassName(type.getFullyQualifiedName('.'));
			// For a type named OrderCart and no id typed, the id becomes orderCart; it is stored
			// in the field, so later calls give the same id.
			if (id.length() == 0)
				id = Character.toLowerCase(type.getElementName().charAt(0)) + type.getElementName().substring(1);
		}
		// With no type selected, the bean gets no class name, only the typed id and scope.
		bean.setId(id);
		bean.setScope(scope);
		return bean;
	}
}
