/*
 * Creates an HTML file and opens it in an editor. init stores the workbench and the selection, and
 * addPages builds the page from that selection, so init must come first. performFinish asks the
 * page to finish, creates the file and opens it in the active page.
 */
package com.brarario.ui.wizards.web;

import com.brarario.jdt.j2ee.Util;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.dialogs.DialogUtil;

/**
 * Creates an HTML file from NewHTMLWizardPage and opens it.
 */
public class NewHTMLWizard extends Wizard implements INewWizard {

	private NewHTMLWizardPage page;
	private IStructuredSelection selection;
	private IWorkbench workbench;

	public NewHTMLWizard() {
		setWindowTitle("New HTML file");
		setDefaultPageImageDescriptor(Util.createImageDescriptor("icons/newJSP.gif"));
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
	}

	public void addPages() {
		page = new NewHTMLWizardPage(NewHTMLWizardPage.PAGE_NAME, selection);
		addPage(page);
	}

	public boolean performFinish() {
		// False keeps the wizard open so the page can show its problem.
		if (!page.finish())
			return false;
		IFile file = page.createNewFile();
		// When no file is created, the wizard stays open.
		if (file == null)
			return false;
		IWorkbenchPage activePage = workbench.getActiveWorkbenchWindow().getActivePage();
		try {
			// Without an active page the file is created but not opened, and the wizard still
			// finishes.
			if (activePage != null)
				IDE.openEditor(activePage, file, true);
		} catch (PartInitException e) {
			// An editor failure is shown in a dialog, but the wizard still finishes and the file
			// remains.
			DialogUtil.openError(getShell(), "Error opening editor", e.getMessage(), e);
		}
		return true;
	}
}
