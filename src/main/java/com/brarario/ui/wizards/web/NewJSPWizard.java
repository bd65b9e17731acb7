/*
 * Two-page wizard for a new JSP. NewJSPWizardPage picks the location and name, and
 * JSPDetailWizardPage collects the directive details. Both pages share a "newJSPWizard" section of
 * the plugin's dialog settings, attached in the constructor. On finish, the details page builds a
 * JSPPage and hands it to the first page, which validates and creates the file; the wizard then
 * selects the file in the active part and opens it in an editor. init must run before addPages,
 * because the first page is built from the stored selection.
 */
package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.dialogs.DialogUtil;
import org.eclipse.ui.part.ISetSelectionTarget;

public class NewJSPWizard extends Wizard implements INewWizard {

	private NewJSPWizardPage pageOne;
	private JSPDetailWizardPage pageTwo;

	private IStructuredSelection selection;
	private IWorkbench workbench;
	// Dialog box section
	private static final String DIALOG_SETTING_SECTION = "newJSPWizard";

	public NewJSPWizard() {
		setDefaultPageImageDescriptor(Util.createImageDescriptor("icons/newJSP.gif"));
		// The settings are attached at construction time, so JSPDetailWizardPage can read its
		// saved defaults when its controls are created.
		doSetDialogSettings();
	}

	private void doSetDialogSettings() {
		IDialogSettings settings = J2EEPlugin.getDefault().getDialogSettings();
		// An existing section is reused, so saved content type and encoding values carry over
		// between runs of the wizard.
		IDialogSettings section = settings.getSection(DIALOG_SETTING_SECTION);
		if (section == null)
			section = settings.addNewSection(DIALOG_SETTING_SECTION);
		setDialogSettings(section);
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		this.workbench = workbench;
	}

	public void addPages() {
		super.addPages();
		pageOne = new NewJSPWizardPage(selection);
		pageTwo = new JSPDetailWizardPage("Second Page");
		addPage(pageOne);
		addPage(pageTwo);
	}
	
	public boolean performFinish() {
		// The details must be handed over before finish and createNewFile, which operate on the
		// first page.
		pageOne.setPage(pageTwo.prepareJSPPage());
		// Returning false keeps the wizard open; the same happens when no file was created.
		if (!pageOne.finish())
			return false;

		IFile file = pageOne.createNewFile();

		if (file == null)
			return false;
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();

		try {

			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				final IWorkbenchPart focusPart = page.getActivePart();
				if (focusPart instanceof ISetSelectionTarget) {
					// asyncExec delays selection until the current event has been handled. The
					// active part then selects and reveals the new file.
					getShell().getDisplay().asyncExec(new Runnable() {
						public void run() {
							ISelection selection = new StructuredSelection(file);
							((ISetSelectionTarget) focusPart).selectReveal(selection);
						}
					});
				}
				if (page != null)
					IDE.openEditor(page, file, true);
			}
		} catch (PartInitException e) {
			// An editor that fails to open only produces an error dialog; the file already exists,
			// so the wizard still reports success.
			DialogUtil.openError(window.getShell(), "Error opening editor", e.getMessage(), e);
		}
		return true;

	}

}
