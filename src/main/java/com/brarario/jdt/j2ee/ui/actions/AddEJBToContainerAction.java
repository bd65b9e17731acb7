/*
 * Offers an action that is enabled only when exactly one selected resource is an EJB class, and
 * that opens a dialog for mapping that class file to an EJB module.
 */
package com.brarario.jdt.j2ee.ui.actions;

import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.ui.ejb.EjbModuleMappingDialog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;

public class AddEJBToContainerAction extends J2EEAction
{
    protected boolean isEnabled() throws Exception
    {
        IResource[] resources = getSelectedResources();
        // Selecting no resources, or several, disables the action.
        if (resources.length != 1)
            return false;

        IResource resource = resources[0];

        if (Util.isEJBClass(resource))
            return true;

        return false;
    }

    public void run(IAction action)
    {
        // Relies on isEnabled having allowed exactly one selection, and the cast assumes that
        // selection is a file.
        IFile file = (IFile) getSelectedResources()[0];

        Project.getWorkspaceProjects();
        Project.findProject(file.getProject());

        EjbModuleMappingDialog dialog = new EjbModuleMappingDialog(getShell(), file);
        dialog.open();
    }
}
