/*
 * Launches a target server for a folder in a structured selection. searchAndLaunch walks the
 * selected elements and finds the first folder that is a module container of its project. It reads
 * that module's target servers and either uses the only one or asks the user to pick one in a
 * dialog. It then runs the chosen server, and any exception from the run is logged by the plugin
 * rather than passed to the caller.
 */
package com.brarario.jdt.j2ee.launcher;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.ui.TargetServerLabelProvider;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;

import java.util.ArrayList;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class ServerLaunchShortcut implements ILaunchShortcut {
	
	private static final String EMPTY_STRING = ""; 
	
	protected void searchAndLaunch(Object[] search, String mode) {
		
		TargetServer server = null;
		for (int i=0; i< search.length; i++) {
			
			Object object = search[i];
			// Only IFolder elements are considered; other selected objects are skipped.
			if (IFolder.class.isAssignableFrom(object.getClass())) {
				IFolder folder = (IFolder) object;
				IProject project = folder.getProject();
				Project j2eeProject = Project.findProject(project);
				// The project's containers are looked up by folder, so a folder that is not a
				// module yields null and the loop moves on to the next element.
				Module container = (Module) j2eeProject.getContainers().get(folder);
				if (container != null) {
					ArrayList targets = null;
					// Servers are read only when the module has exactly one Targets entry. With
					// zero or several entries, targets stays null and the whole search returns
					// without launching.
					if (container.getTargetServers().size() == 1) {
						targets = (ArrayList) ((Targets) container.getTargetServers().get(0)).getTargetServers();
					} 
					if (targets == null) {
						return;
					}
					// A single server launches straight away. Two or more open the chooser, which
					// returns null if the user cancels.
					if (targets.size() == 1) {
						server = (TargetServer) targets.get(0);
					} else {
						server = chooseServer(targets, mode);
					}
					if (server != null) {
						launch(project, server, mode);
					}
					// The search stops after the first folder that maps to a module, so each
					// selection starts at most one launch.
					break;
				}
			}			
		}
	}
	
	public void launch(IEditorPart editor, String mode) {		
	}
	
	public void launch(ISelection selection, String mode) {
		if (selection instanceof IStructuredSelection) {
			searchAndLaunch(((IStructuredSelection) selection).toArray(), mode);
		}
	}

	protected TargetServer chooseServer(ArrayList defs, String mode) {
		ElementListSelectionDialog dialog= new ElementListSelectionDialog(getShell(), new TargetServerLabelProvider());
		dialog.setElements(defs.toArray());
		dialog.setTitle("Choose a server");
		// The message shows "Debug" for debug mode and "Run" for any other mode.
		if (mode.equals(ILaunchManager.DEBUG_MODE)) {
			dialog.setMessage("Debug");
		} else {
			dialog.setMessage("Run");
		}
		dialog.setMultipleSelection(false);
		int result= dialog.open();
		if (result == Window.OK) {
			return (TargetServer) dialog.getFirstResult();
		}
		return null;		
	}
	
	protected void launch(IProject project, TargetServer server, String mode) {
		try {
			J2EELaunchConfiguration.run(project, server, mode);
		} catch(Exception e) {
			J2EEPlugin.log(e);			
		}
	}
	
	protected Shell getShell() {
		return J2EEPlugin.getActiveShell();
	}
	
	protected IStructuredSelection resolveSelection(IWorkbenchWindow window) {
		if (window == null) {
			return null;
		}
		ISelection selection = window.getSelectionService().getSelection();
		return (IStructuredSelection)selection;
	}
}
