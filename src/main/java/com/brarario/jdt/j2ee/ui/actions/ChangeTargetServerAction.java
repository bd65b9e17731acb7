/*
 * Enables a popup action only when exactly one selected folder maps to a module of its project,
 * and on run opens the target server wizard for that module in a dialog. The workbench calls
 * selectionChanged before run, so the module that run hands to the wizard is the one found for the
 * latest selection.
 */
package com.brarario.jdt.j2ee.ui.actions;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.ui.wizards.WizardChangeTargetServer;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Popup action on a module folder: opens the wizard that changes the module's target servers.
 */
public class ChangeTargetServerAction implements IObjectActionDelegate {

	private IWorkbenchPart part;

	private Module module;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Reset first, so a selection that finds no module leaves the action disabled instead of
		// keeping the previous module.
		module = null;
		if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			// Elements that are not resources are asked for a resource adapter; a null adapter
			// then fails the folder test below.
			if (element instanceof IAdaptable && !(element instanceof IResource))
				element = ((IAdaptable) element).getAdapter(IResource.class);
			if (element instanceof IFolder) {
				Project project = Project.findProject(((IFolder) element).getProject());
				if (project != null)
					module = (Module) project.getContainers().get(element);
			}
		}
		action.setEnabled(module != null);
	}

	public void run(IAction action) {
		WizardChangeTargetServer wizard = new WizardChangeTargetServer();
		wizard.setSelectedModule(module);
		// The active part's shell is used, or the plug-in's active shell when no part has been
		// set.
		new WizardDialog(part != null ? part.getSite().getShell() : J2EEPlugin.getActiveShell(), wizard).open();
	}
}
