/*
 * A wizard page that shows a server panel preloaded with a module's current target servers. The
 * module comes from setModule or from init and must be present before createControl. createControl
 * takes the servers of the module's first Targets entry, looks each one up by name in the plugin's
 * server definition manager, and gives those definitions to the panel. The panel reports edits
 * through handleFieldChanged, which completes the page only when at least one server is chosen.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class WizardServerClasspathPage extends WizardPage implements IStatusUpdater {
	Module module;
	ServerPanel serverPanel;
	
	public WizardServerClasspathPage() {
		super("Fix classpath for server");
	}

	public void createControl(Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);
		GridLayout gridLayout= new GridLayout();
		gridLayout.marginHeight= 0;
		gridLayout.marginWidth= 0;
		composite.setLayout(gridLayout);
		
		
		ArrayList servers = new ArrayList();
		// Only the first Targets entry is used; with no entries, the list stays empty and the
		// panel starts with nothing checked.
		if(module.getTargetServers() != null && module.getTargetServers().size() >0)
			servers = (ArrayList)((Targets)module.getTargetServers().get(0)).getTargetServers();
		// we have to sync the checked elements with the server registry
		Iterator tServers = servers.iterator();
		ArrayList serverDefs = new ArrayList();
		while (tServers.hasNext()) {
			TargetServer element = (TargetServer)tServers.next();
			// Each target server is matched to the registry by name, so the panel works with
			// definitions rather than the module's own TargetServer objects.
			serverDefs.add(J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed(element.getName()));
		}
		serverPanel = new ServerPanel(this);
		serverPanel.setServers(serverDefs);
		serverPanel.setParentControl(getControl());
		serverPanel.createContents("Server to connect", composite);
		setControl(composite);
	}
	
	/**
	 * Items in the selection that are not folders are ignored; for each folder, the project's
	 * container map is looked up with that folder as the key, and the last folder that maps to a
	 * module wins.
	 */
	public void init(IStructuredSelection selection) {
		Object[] elements = selection.toArray();
		for (int i= 0; i < elements.length; i++) {
			Object object= elements[i];
			if(IFolder.class.isAssignableFrom(object.getClass())) {
				IFolder folder = (IFolder)object;
				IProject p = folder.getProject();
				Project pr = Project.findProject(p);
				Module container = (Module)pr.getContainers().get(folder);
				if(container != null)
					module = container;
			}		
			
		}
		
	}
	/**
	 * Example: with no servers chosen the page cannot finish, and with one or more it can.
	 */
	public void handleFieldChanged(String fieldName) {
		if(serverPanel.getServers().size() <1) {
			setPageComplete(false); 
		}else setPageComplete(true);	
	}

	public Module getModule() {
		return module;
	}

	public void setModule(Module module) {
		this.module = module;
	}

}
