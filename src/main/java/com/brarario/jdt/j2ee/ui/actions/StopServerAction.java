/*
 * Stops the server a module is deployed to. isEnabled accepts exactly one selected folder that the
 * project treats as a web, EJB or EAR container, and only when the module found under the folder's
 * name lists at least one target server. run hands a progress runnable and an error title to the
 * inherited run helper; the runnable finds the module by folder in the project's container map and
 * stops its default target server.
 */
package com.brarario.jdt.j2ee.ui.actions;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.launcher.J2EELaunchConfiguration;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class StopServerAction extends J2EEAction {
    protected boolean isEnabled() throws Exception {
        IResource[] resources = getSelectedResources();
        if (resources.length != 1) return false;

        IResource resource = resources[0];

        if (resource.getType() != IResource.FOLDER) {
            return false;
        }
        

        Project p = Project.findProject(resource.getProject());

        if (p != null && (p.isValidWebContainer((IFolder) resource) || p.isValidEjbContainer((IFolder) resource) || p.isValidEarContainer((IFolder) resource))) {
            // Here the module is found by the folder's name, whereas run looks it up by the folder
            // object in getContainers().
            Module m = p.findModule(resource.getName());
            if (m.getTargetServers() != null && m.getTargetServers().size()>0) return true;
        }

        return false;
    }

    public void run(IAction action) {
        run(new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                IFolder folder = (IFolder)getSelectedResources()[0];
                Project p = Project.findProject(folder.getProject());
                Module container = (Module) p.getContainers().get(folder);

                if (container != null) {
                    try {
                        // A failed stop is shown in an error dialog and logged inside the runnable
                        // instead of being thrown out of it.
                        J2EELaunchConfiguration.stop(p.getProject(),container.getDefaultTargetServer());
                    } catch (Exception e) {
                        MessageDialog.openError(getShell(), "Error", "Unable to stop the server. Check your server configuration.");
                        J2EEPlugin.log(e);
                    }
                }
            }
        }, "Error launching container", MessageDialog.ERROR);
    }
}
