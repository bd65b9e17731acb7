/*
 * Second page of the new-JSP wizard. It collects page directive settings (superclass, buffer,
 * error page, content type, encoding and four check boxes) plus a list of beans, and
 * prepareJSPPage turns them into a JSPPage. Edits in the extends, buffer and error page fields
 * reach FieldsAdapter, which runs the matching validate method; each validator publishes its
 * result through updateStatus. The extends checks and both browse dialogs fetch the wizard page
 * named "jsp_wizard_first_page" for its project, container and search scope. Content type and
 * encoding are saved to the wizard's dialog settings when the JSPPage is built, and read back as
 * defaults the next time the controls are created.
 */
package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.Bean;
import com.brarario.jdt.j2ee.core.Encoding;
import com.brarario.jdt.j2ee.core.JSPPage;
import com.brarario.jdt.j2ee.core.MimeTypes;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.internal.ui.dialogs.TypeSelectionDialog2;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class JSPDetailWizardPage extends NewElementWizardPage {

	/**
	 * private class which implements ISelectionStatusValidator.
	 * this validates the class handles Servlet interface.
	 */

	private class ExtendedClassValidator implements ISelectionStatusValidator {

		private IJavaSearchScope extendedClassScope;
		public ExtendedClassValidator(IJavaSearchScope scope) {
			this.extendedClassScope = scope;
		}

		/**
		 * Only the first element is checked, which fits the single-selection dialog built in
		 * changeControlPressed; each element is cast to IType.
		 */
		public IStatus validate(Object[] selection) {
			// TypeSelectionDialog2 hands the validator the resolved types
			return validate((IType) selection[0]);
		}
		/**
		 * Method validate.
		 * is the type implements Servlet interface?
		 * @param type
		 * @return IStatus
		 */
		public IStatus validate(IType type) {

			IType[] interfaces = null;
			// If the hierarchy cannot be built, the exception is logged and interfaces stays null,
			// so the loop below is skipped and the type is reported as invalid.
			try {
				interfaces = type.newSupertypeHierarchy(null).getAllSuperInterfaces(type);
			} catch (JavaModelException e) {
				J2EEPlugin.log(e);
			}

			boolean found = false;
			// Every interface the type gets, also through its superclasses and sub-interfaces, is
			// compared by its fully qualified name.
			for (int i = 0; interfaces != null && i < interfaces.length && !found; i++) {
				// The loop stops at the first match through the !found condition. A type is
				// accepted only when javax.servlet.Servlet appears among all its super interfaces.
				found = interfaces[i].getFullyQualifiedName().equals("javax.servlet.Servlet");
			}

			// ERROR severity marks the type as rejected. An OK status with an empty message is the
			// accepted result.
			if (!found)
				return new Status(IStatus.ERROR, J2EEPlugin.getPluginId(), IStatus.ERROR, "invalid Type", null);
			else
				return new Status(IStatus.OK, J2EEPlugin.getPluginId(), IStatus.OK, "", null);
		}
	}

	/**
	 * Label provider for the beans list; shows a bean icon for each entry.
	 */
	private static class BeansListLabelProvider extends LabelProvider {

		final JSPDetailWizardPage wizardPage;
		private Image fInterfaceImage;
		/**
		 * This image is created here, so this provider owns it and releases it in dispose.
		 * fInterfaceImage comes from the shared JavaPluginImages registry and is therefore not
		 * disposed.
		 */
		private Image fBeanImage = Util.createImageDescriptor("icons/full/ctool16/bean.jpg").createImage();
		public BeansListLabelProvider(JSPDetailWizardPage page) {
			super();
			this.wizardPage = page;
			fInterfaceImage = JavaPluginImages.get(JavaPluginImages.IMG_OBJS_CLASS);
		}

		/**
		 * Every bean gets the same icon. The row text comes from the inherited
		 * LabelProvider.getText, which uses the element's toString.
		 */
		public Image getImage(Object element) {
			return fBeanImage;
		}

		public void dispose() {
			fBeanImage.dispose();
			super.dispose();
		}
	}

	/**
	 * private class for adapter classes
	 */

	private class FieldsAdapter implements IStringButtonAdapter, IDialogFieldListener, IListAdapter {

		/**
		 * FieldsAdapter holds no state of its own, so the shared adapter instance and the separate
		 * instances given as field listeners all behave the same.
		 */
		FieldsAdapter() {
		}

		/**
		 * Runs when the Browse button of the extends field is pressed. The first page's container
		 * path is resolved to a workspace resource, and the search scope is built from that
		 * resource's Java project. findMember returns null for a path that is not in the
		 * workspace, so the container chosen on the first page is expected to exist.
		 */
		public void changeControlPressed(DialogField field) {

			NewJSPWizardPage pageOne = (NewJSPWizardPage) getWizard().getPage("jsp_wizard_first_page");

			IPath path = pageOne.getContainerFullPath();
			IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(path);

			// The scope uses root.getJavaProject(), so the dialog lists classes from the whole
			// project, not only from this package fragment root.
			IPackageFragmentRoot root = JavaCore.create(res.getProject()).getPackageFragmentRoot(res);
			IJavaElement[] elements = { root.getJavaProject()};
			IJavaSearchScope scope = SearchEngine.createJavaSearchScope(elements);

			// false requests single selection; IJavaSearchConstants.CLASS limits the listed
			// elements to classes.
			TypeSelectionDialog2 dialog = new TypeSelectionDialog2(JSPDetailWizardPage.this.getShell(), false, getWizard().getContainer(), scope, IJavaSearchConstants.CLASS);
			dialog.setTitle("Select Class");
			dialog.setMessage("Select extended class");
			// With this validator the dialog accepts only types that implement
			// javax.servlet.Servlet.
			dialog.setValidator(new ExtendedClassValidator(scope));
			if (dialog.open() == TypeSelectionDialog2.OK) {

				IType type = (IType) dialog.getFirstResult();
				if (type != null) {
					// setText notifies the field listener, so a picked class is validated at once
					// by validateExtends.
					extendsDialogField.setText(JavaModelUtil.getFullyQualifiedName(type));
				}
			}
		}

		// ListDialogField.IListAdapter

		public void customButtonPressed(ListDialogField field, int index) {
			// Only the bean list is wired to this adapter as a list adapter. Its "Remove" button
			// at index 1 is handled by ListDialogField itself (see setRemoveButtonIndex), so in
			// practice "Add.." leads here.
			if (field == useBeanDialogField) {
				IJavaSearchScope scope = ((NewJSPWizardPage) getWizard().getPage("jsp_wizard_first_page")).getJavaSearchScope();
				UseBeanSelectionDialog dialog = new UseBeanSelectionDialog(JSPDetailWizardPage.this.getShell(), getWizard().getContainer(), IJavaSearchConstants.CLASS, scope);
				dialog.setTitle("Select Beans");
				dialog.setMessage("Select class");
				dialog.setUpperListLabel("Class");
				if (dialog.open() == TypeSelectionDialog2.OK) {
					// The chosen class name, if any, is stored into the dialog's bean before the
					// bean is appended. The bean is added to the list even when no type was
					// picked.
					Bean bean = dialog.getBean();
					IType type = (IType) dialog.getFirstResult();
					if (type != null) {
						bean.setClassName(JavaModelUtil.getFullyQualifiedName(type));
					}
					useBeanDialogField.addElement(bean);
				}
			}
		}

		public void selectionChanged(ListDialogField field) {
		}

		public void doubleClicked(ListDialogField field) {
		}

		/**
		 * Fields are matched by identity, and each of the three fields has its own validator.
		 */
		public void dialogFieldChanged(DialogField field) {
			if (field == bufferField)
				validateBuffer();
			if (field == extendsDialogField)
				validateExtends();
			if (field == errorPageField)
				validateErrorPage();
		}
	}

	// UI Fields
	private ListDialogField useBeanDialogField = null;
	private StringButtonDialogField extendsDialogField = null;
	private StringDialogField bufferField = null;
	private StringDialogField errorPageField = null;
	private ComboDialogField contentTypeField = null;
	private ComboDialogField pageencodingField = null;
	/**
	 * This single instance serves as the list adapter for the bean list and as the button adapter
	 * for the extends field.
	 */
	private FieldsAdapter adapter = new FieldsAdapter();
	private Button sessionButton = null;
	private Button threadsafeButton = null;
	private Button autoflushButton = null;
	private Button iserrorpageButton = null;
	/**
	 * Keys inside the wizard's dialog settings section. saveDialogSettings writes them, and the
	 * combo creators read them as defaults.
	 */
	private static final String SETTING_CONTENT_TYPE = "ContentType";
	private static final String SETTING_ENCODING = "Encoding";

	/**
	 * An OK status is published up front, so the page starts out complete before any field is
	 * edited.
	 */
	public JSPDetailWizardPage(String pageName) {
		super(pageName);
		setTitle("Set JSP details");
		updateStatus(getOKStatus());
	}

	public JSPDetailWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName);
		setTitle(title);
		setImageDescriptor(titleImage);
	}

	/**
	 * The outer grid has four columns, and each create method fills whole rows of it, so the call
	 * order here is the top-to-bottom order of the controls.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		final int numOfCols = 4;
		GridLayout layout = new GridLayout();
		layout.numColumns = numOfCols;
		composite.setLayout(layout);

		createExtendsDialogList(composite, numOfCols);
		createBufferField(composite, numOfCols);
		createErrorPageField(composite, numOfCols);
		createContentTypeField(composite, numOfCols);
		createPageEncodingField(composite, numOfCols);
		createSelectionControls(composite, numOfCols);
		createSeparator(composite, numOfCols);
		createUseBeanListDialog(composite, numOfCols);

		setControl(composite);
	}

	private void createUseBeanListDialog(Composite composite, int numOfCols) {
		String[] buttonLabels = { "Add..", "Remove" };

		// The label provider is disposed by the viewer with the list, which releases the bean
		// image it created.
		useBeanDialogField = new ListDialogField(adapter, buttonLabels, new BeansListLabelProvider(this));
		useBeanDialogField.setLabelText("Beans:");
		useBeanDialogField.doFillIntoGrid(composite, numOfCols);
		// Index 1 is "Remove" in buttonLabels, so that button gets the list's built-in remove
		// behaviour.
		useBeanDialogField.setRemoveButtonIndex(1);
	}

	private void createExtendsDialogList(Composite composite, int numOfCols) {
		extendsDialogField = new StringButtonDialogField(adapter);
		extendsDialogField.setLabelText("Extends:");
		extendsDialogField.setButtonLabel("Browse..");
		extendsDialogField.doFillIntoGrid(composite, numOfCols);
		// A dialog field listener is set separately from the button adapter given to the
		// constructor; edits to the text then reach validateExtends.
		extendsDialogField.setDialogFieldListener(new FieldsAdapter());
	}

	/**
	 * Generate dialog field for buffer size
	 * 
	 *  
	 */
	private void createBufferField(Composite composite, int numOfCols) {
		bufferField = new StringDialogField();
		bufferField.setLabelText("Buffer size:");
		// The field takes numOfCols - 1 = 3 cells, and the empty cell below fills the fourth, so
		// the next control starts a new row.
		bufferField.doFillIntoGrid(composite, numOfCols - 1);
		bufferField.setDialogFieldListener(new FieldsAdapter());
		DialogField.createEmptySpace(composite, 1);
	}
	/**
	 * Generate error page dialog field 
	 *  
	 */
	private void createErrorPageField(Composite composite, int numOfCols) {
		errorPageField = new StringDialogField();
		errorPageField.setLabelText("Error page:");
		errorPageField.doFillIntoGrid(composite, numOfCols - 1);
		DialogField.createEmptySpace(composite, 1);
		errorPageField.setDialogFieldListener(new FieldsAdapter());
	}

	/**
	 * generates content type control
	 */
	private void createContentTypeField(Composite composite, int numOfCols) {

		// A DROP_DOWN combo without READ_ONLY is editable, so a type not listed by MimeTypes can
		// still be typed.
		contentTypeField = new ComboDialogField(SWT.DROP_DOWN);
		contentTypeField.setLabelText("Content type:");
		String[] types = MimeTypes.getAllTypes();
		// Two cells for the combo plus two empty cells make up the four-column row.
		contentTypeField.doFillIntoGrid(composite, 2);
		DialogField.createEmptySpace(composite, 2);
		String defaultContent = JSPPage.DEFAULT_CONTENT_TYPE;

		// A value saved by an earlier run wins over JSPPage.DEFAULT_CONTENT_TYPE. getWizard() must
		// already be set here, so the page has to be added to a wizard before its controls are
		// created.
		if (getWizard().getDialogSettings().get(SETTING_CONTENT_TYPE) != null) {
			defaultContent = getWizard().getDialogSettings().get(SETTING_CONTENT_TYPE);
		}

		contentTypeField.setItems(types);
		// The text is set without notifying any field listener.
		contentTypeField.setTextWithoutUpdate(defaultContent);
	}

	/**
	 * generates page encoding field
	 *  
	 */

	private void createPageEncodingField(Composite composite, int numOfCols) {
		pageencodingField = new ComboDialogField(SWT.DROP_DOWN);
		pageencodingField.setLabelText("Page encoding:");
		pageencodingField.doFillIntoGrid(composite, 2);
		DialogField.createEmptySpace(composite, 2);
		String[] encodings = Encoding.getEncodings();

		String defaultEncoding = JSPPage.DEFAULT_ENCODING;

		// As with the content type, a previously saved encoding replaces JSPPage.DEFAULT_ENCODING
		// as the starting value.
		if (getWizard().getDialogSettings().get(SETTING_ENCODING) != null) {
			defaultEncoding = getWizard().getDialogSettings().get(SETTING_ENCODING);
		}

		pageencodingField.setItems(encodings);
		pageencodingField.setTextWithoutUpdate(defaultEncoding);
	}

	private void createSelectionControls(Composite composite, int numOfCols) {
		// A nested four-column composite lays out the four check boxes on one line. Its layout
		// data spans numOfCols, so it takes a full row of the outer grid.
		Composite selectsComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		selectsComposite.setLayout(layout);
		GridData groupGridData = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER);
		groupGridData.horizontalAlignment = GridData.CENTER;
		groupGridData.horizontalSpan = numOfCols;
		selectsComposite.setLayoutData(groupGridData);
		// A new JSPPage supplies the initial check box states, so those defaults are defined only
		// in JSPPage.
		JSPPage defaults = new JSPPage();
		sessionButton = new Button(selectsComposite, SWT.CHECK);
		sessionButton.setText("Session");
		sessionButton.setSelection(defaults.isSession());

		threadsafeButton = new Button(selectsComposite, SWT.CHECK);
		threadsafeButton.setText("isThreadSafe");
		threadsafeButton.setSelection(defaults.isThreadSafe());

		autoflushButton = new Button(selectsComposite, SWT.CHECK);
		autoflushButton.setText("AutoFlush");
		autoflushButton.setSelection(defaults.isAutoFlush());

		iserrorpageButton = new Button(selectsComposite, SWT.CHECK);
		iserrorpageButton.setText("isErrorPage");
		iserrorpageButton.setSelection(defaults.isErrorPage());

	}

	/**
	 * The separator's height is one character row converted to pixels.
	 */
	private void createSeparator(Composite composite, int nColumns) {
		(new Separator(SWT.SEPARATOR | SWT.HORIZONTAL)).doFillIntoGrid(composite, nColumns, convertHeightInCharsToPixels(1));
	}

	/**
	 * 
	 * 
	 * validation methods
	 */
	private void validateBuffer() {
		// An empty value and "none" are accepted as they are. Any other value must consist only of
		// digits: "8192" passes, while "12a" fails at 'a'. Character.isDigit also counts non-ASCII
		// digits.
		String bufferData = bufferField.getText();
		IStatus status = getOKStatus();
		if (bufferData.length() > 0 && !bufferData.equals("none")) {
			for (int i = 0; i < bufferData.length(); i++) {
				if (!Character.isDigit(bufferData.charAt(i))) {
					status = new Status(IStatus.ERROR, J2EEPlugin.getPluginId(), IStatus.ERROR, "Buffer size must be a numeric", null);
				}
			}
		}
		// The single status replaces the page status set by any other validator.
		updateStatus(status);
	}

	private IStatus getOKStatus() {
		return new Status(IStatus.OK, J2EEPlugin.getPluginId(), IStatus.OK, "", null);
	}

	private void validateExtends() {
		NewJSPWizardPage pageOne = getPageOne();
		ArrayList statusList = new ArrayList();
		// The list is seeded with OK so the array is never empty; updateStatus(IStatus[]) then
		// shows the most severe entry.
		statusList.add(getOKStatus());
		String superClassName = extendsDialogField.getText();
		// an empty superclass is allowed
		if (superClassName.length() == 0) {
			updateStatus((IStatus[]) statusList.toArray(new IStatus[statusList.size()]));
			return;
		}
		// This is a syntax check of the name only; whether the type exists is checked against the
		// project below.
		statusList.add(JavaConventions.validateJavaTypeName(superClassName));
		IJavaProject javaProject = JavaCore.create(pageOne.getProject());
		try {
			// check this class is present in the project
			IType type = javaProject.findType(superClassName);
			if (type == null) {
				// A missing type is only a WARNING, which does not mark the page incomplete, so a
				// name not yet in the project can still be used.
				statusList.add(new Status(IStatus.WARNING, J2EEPlugin.getPluginId(), IStatus.WARNING, "Super Class does not exist", null));
			}
			if (type != null) {
				// The Servlet check is reused here. For example, "java.lang.Object" exists but is
				// not a Servlet, so the ERROR "invalid Type" is the most severe status and the
				// page becomes incomplete.
				statusList.add(new ExtendedClassValidator(pageOne.getJavaSearchScope()).validate(type));
				//  is this an Interface??
				if (type.isInterface())
					statusList.add(new Status(IStatus.WARNING, J2EEPlugin.getPluginId(), IStatus.WARNING, "Super is not a class", null));
				// check is this Final??
				if (Flags.isFinal(type.getFlags()))
					statusList.add(new Status(IStatus.WARNING, J2EEPlugin.getPluginId(), IStatus.WARNING, "Super Class is Final", null));
			}

		} catch (JavaModelException e) {
			// A failed lookup is logged, and the statuses collected so far are still reported
			// below.
			J2EEPlugin.log(e);
		}
		updateStatus((IStatus[]) statusList.toArray(new IStatus[statusList.size()]));

	}

	/**
	 * This method returns the first page of the wizard.
	 * 
	 * @return NewJSPWizardPage
	 */
	private NewJSPWizardPage getPageOne() {

		// The first page is looked up by its registered name and cast to NewJSPWizardPage.
		return (NewJSPWizardPage) getWizard().getPage("jsp_wizard_first_page");
	}

	/**
	 * method to validate Error Page validity.
	 *  
	 */
	private void validateErrorPage() {

		// An empty name is accepted. Otherwise the name is resolved relative to the first page's
		// project: a missing member gives a WARNING, and a folder gives an ERROR. For example,
		// "error.jsp" that names a file at the project root yields OK only.
		NewJSPWizardPage pageOne = getPageOne();
		String errorPageName = errorPageField.getText();
		ArrayList statusList = new ArrayList();
		statusList.add(getOKStatus());

		if (errorPageName.length() == 0) {
			updateStatus((IStatus[]) statusList.toArray(new IStatus[statusList.size()]));
			return;
		}
		//		check this is file resource
		IResource resource = pageOne.getProject().findMember(errorPageName);
		if (resource == null)
			statusList.add(new Status(IStatus.WARNING, J2EEPlugin.getPluginId(), IStatus.WARNING, "Error page does not exist", null));

		if (resource != null && resource.getType() != IResource.FILE)
			statusList.add(new Status(IStatus.ERROR, J2EEPlugin.getPluginId(), IStatus.ERROR, "Error page must be a file", null));
		updateStatus((IStatus[]) statusList.toArray(new IStatus[statusList.size()]));
	}

	/**
	 * This method will return the JSPPage
	 */
	public JSPPage prepareJSPPage() {

		// The dialog settings are saved first. Then text values are copied only when they are
		// non-empty or differ from JSPPage's defaults, so the JSPPage keeps its own defaults
		// otherwise; check boxes and beans are always copied. The controls must exist, so
		// createControl has to have run.
		JSPPage page = new JSPPage();
		saveDialogSettings();

		if (bufferField.getText().length() != 0)
			page.setBufferSize(bufferField.getText());

		// A content type equal to JSPPage.DEFAULT_CONTENT_TYPE is left unset on the page, and the
		// encoding is handled the same way.
		if (!contentTypeField.getText().equals(JSPPage.DEFAULT_CONTENT_TYPE))
			page.setContentType(contentTypeField.getText());
		if (!pageencodingField.getText().equals(JSPPage.DEFAULT_ENCODING))
			page.setEncoding(pageencodingField.getText());

		if (errorPageField.getText().length() != 0)
			page.setErrorPage(errorPageField.getText());

		if (extendsDialogField.getText().length() != 0)
			page.setSuperClass(extendsDialogField.getText());
		page.setAutoFlush(autoflushButton.getSelection());
		page.setIsErrorPage(iserrorpageButton.getSelection());
		page.setSession(sessionButton.getSelection());
		page.setThreadSafe(threadsafeButton.getSelection());
		// The page receives the bean elements gathered through the "Add.." dialog.
		page.setUseBeans(useBeanDialogField.getElements());
		return page;
	}

	private void saveDialogSettings() {

		IDialogSettings section = getWizard().getDialogSettings();
		// Empty combo text is not written, so a value saved earlier stays in place for the next
		// run.
		if (pageencodingField.getText().length() > 0)
			section.put(SETTING_ENCODING, pageencodingField.getText());

		if (contentTypeField.getText().length() > 0)
			section.put(SETTING_CONTENT_TYPE, contentTypeField.getText());

	}

}
