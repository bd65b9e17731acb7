/*
 * Opens a web module in a browser. The action is enabled only when exactly one resource is
 * selected, that resource is a folder, and its project accepts the folder as a web container.
 * Running it looks up the folder's Module and passes it to BrowserClient.launch.
 */
package com.brarario.jdt.j2ee.ui.actions;

import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.webclient.BrowserClient;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;

public class ShowInWebClient extends J2EEAction{

    protected boolean isEnabled() throws Exception {
        
        if ( getSelectedResources().length!=1 ) return false;
        
        IResource res = getSelectedResources()[0];
        
        // select a Folder
        if ( res.getType()!=IResource.FOLDER){
            return false;
        }                
        
        // When no Project is found for the workspace project, the action stays disabled.
        Project p = Project.findProject(res.getProject());
                
        if (p!=null && p.isValidWebContainer( (IFolder)res) ){
            return true;
        }
                
        return false;
    }

    public void run(IAction action) {
        Module container = null;
        
        if ( getSelectedResources().length==1) {
            IFolder folder = (IFolder) getSelectedResources()[0];
            Project p = Project.findProject(folder.getProject());
            // Containers are keyed by folder; a folder with no entry leaves container null, and
            // nothing is launched.
            container = (Module)p.getContainers().get(folder);
        }     
        
        if (container!=null){
            BrowserClient.launch( container );
        }

    }

}
