/*
 * Undeploys the module behind the selected folder. Enablement matches the stop action: a single
 * folder that is a web, EJB or EAR container, whose module, looked up by folder name, has at least
 * one target server. run performs the undeploy inside a progress runnable handed to the inherited
 * run helper with an error title.
 */
package com.brarario.jdt.j2ee.ui.actions;

import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class UndeployContainerAction extends J2EEAction {
    protected boolean isEnabled() throws Exception {
        IResource[] resources = getSelectedResources();
        if (resources.length != 1) return false;

        IResource resource = resources[0];

        if (resource.getType() != IResource.FOLDER) {
            return false;
        }
        

        Project p = Project.findProject(resource.getProject());

        if (p != null && (p.isValidWebContainer((IFolder) resource) || p.isValidEjbContainer((IFolder) resource) || p.isValidEarContainer((IFolder) resource))) {
            Module m = p.findModule(resource.getName());
            // A null or empty target server list leaves the action disabled.
            if (m.getTargetServers() != null && m.getTargetServers().size()>0) return true;
        }

        return false;
    }

    public void run(IAction action) {
        run(new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                Project.getWorkspaceProjects();
                IFolder folder = (IFolder)getSelectedResources()[0];
                Project p = Project.findProject(folder.getProject());
                // The folder maps to its Module through the project's container map; when there is
                // no entry, undeploy is skipped and the runnable simply ends.
                Module container = (Module) p.getContainers().get(folder);

                if (container != null) {
                    container.undeploy();
                }
            }
        }, "Error undeploying container", MessageDialog.ERROR);
    }
}
