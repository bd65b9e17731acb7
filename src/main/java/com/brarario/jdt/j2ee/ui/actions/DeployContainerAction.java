/*
 * Deploys the module behind a selected folder. The action is enabled only for a single folder that
 * its project accepts as a web, EJB or EAR container and whose module lists at least one target
 * server. The work runs as a progress runnable. When the server-restart preference is on, the
 * default target server is stopped before the deploy and started again in debug mode after it;
 * otherwise only the deploy runs. A failure to stop the server is shown in a dialog and logged,
 * while a failure to start it is only logged.
 */
package com.brarario.jdt.j2ee.ui.actions;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.launcher.J2EELaunchConfiguration;
import com.brarario.jdt.j2ee.ui.preferences.J2EEPreferencePage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class DeployContainerAction extends J2EEAction
{
    protected boolean isEnabled() throws Exception
    {
        IResource[] resources = getSelectedResources();
        if (resources.length != 1)
            return false;

        IResource resource = resources[0];

        if (resource.getType() != IResource.FOLDER)
            return false;

        Project p = Project.findProject(resource.getProject());
        if (p != null && (p.isValidWebContainer((IFolder) resource) || p.isValidEjbContainer((IFolder) resource)
                || p.isValidEarContainer((IFolder) resource)))
        {
            // Looks the module up by the folder's name; a null or empty target-server list keeps
            // the action disabled.
            Module m = p.findModule(resource.getName());
            if (m.getTargetServers() != null && m.getTargetServers().size() > 0)
                return true;
        }
        return false;
    }

    public void run(IAction action)
    {
        IRunnableWithProgress runnable = new IRunnableWithProgress()
        {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                // The task declares 4 units, one for each step: stop, deploy, deployed, start.
                monitor.beginTask("Deploying module ...", 4);

                Project.getWorkspaceProjects();
                IFolder folder = (IFolder) getSelectedResources()[0];
                Project p = Project.findProject(folder.getProject());

                // Here the module is looked up by folder in the project's containers. A null
                // container skips the stop, deploy and start, but the monitor still advances.
                Module container = (Module) p.getContainers().get(folder);

                if (J2EEPreferencePage.isServerRestartEnabled())
                {
                    monitor.subTask("Server stopping");
                    // The stop step counts as worked even when there is no container or the stop
                    // fails.
                    monitor.worked(1);
                    if (container != null)
                    {
                        try
                        {
                            J2EELaunchConfiguration.stop(p.getProject(), container.getDefaultTargetServer());
                        }
                        catch (Exception e)
                        {
                            // A stop failure does not abort the runnable: the deploy still runs
                            // after this dialog.
                            MessageDialog.openError(getShell(), "Error",
                                    "Unable to stop the server. Check the " + "configuration in the server.xml file");
                            J2EEPlugin.log(e);
                        }
                    }
                }

                monitor.subTask("Starting to deploy module");
                monitor.worked(1);
                if (container != null)
                {
                    container.deploy();
                }
                // With restart disabled, only three of the four declared units are reported.
                monitor.worked(1);
                monitor.subTask("Finished deploying");

                if (J2EEPreferencePage.isServerRestartEnabled())
                {
                    monitor.subTask("Server starting");
                    if (container != null)
                    {
                        try
                        {

                            // Restarts the default target server, the one stopped above, in debug
                            // mode.
                            J2EELaunchConfiguration.run(p.getProject(), container.getDefaultTargetServer(), "debug");
                        }
                        catch (Exception e)
                        {
                            // Unlike a stop failure, a start failure is only logged and no dialog
                            // is shown.
                            J2EEPlugin.log(e);
                        }
                    }
                }
                monitor.worked(1);
                monitor.subTask("Finished deploying");
            }
        };

        // Passes the runnable to the inherited run helper, together with an error title and the
        // MessageDialog.ERROR kind.
        run(runnable, "Error deploying module", MessageDialog.ERROR);
    }
}
