/*
 * A wizard that changes which target servers a module targets. The caller sets the module with
 * setSelectedModule before addPages runs, and addPages passes it to the single server classpath
 * page. On finish, the wizard reads the chosen server list and the path checkbox state from that
 * page's server panel and hands both to the module's changeTargetedServers.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;
import com.brarario.jdt.j2ee.core.Module;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Image;

public class WizardChangeTargetServer extends Wizard {

	public static final String WIZARD_ID = "com.brarario.jdt.j2ee.ui.wizards.WizardChangeTargetServer";
	
	private WizardServerClasspathPage serverClasspathPage;

	private Module selectedModule;
	/**
	 * Created when the wizard is built and released in dispose, so it lives exactly as long as the
	 * wizard.
	 */
	protected final Image fWContainerIcon= Util.createImage("icons/jar_pack_wiz.gif", getClass());

	public WizardChangeTargetServer() {
		super();
		setDialogSettings(J2EEPlugin.getDefault().getDialogSettings());
		setWindowTitle("J2EE Target Server Wizard");
    	// This descriptor comes from the icon beside this class; the next call replaces it
    	// whenever the banner URL can be built, so it only remains after a MalformedURLException.
    	setDefaultPageImageDescriptor(ImageDescriptor.createFromFile(this.getClass(),"icons/jar_pack_wiz.gif"));
		initializeDefaultPageImageDescriptor();

	}
	public void dispose() {
		fWContainerIcon.dispose();
		super.dispose();
	}
	protected void initializeDefaultPageImageDescriptor() {
		String iconPath= "icons/full/";
		try {
			// The icon path is resolved against the install location of the org.eclipse.ui plugin,
			// so the banner comes from that plugin's icons.
			URL installURL= Platform.getPlugin("org.eclipse.ui").getDescriptor().getInstallURL();
			URL url= new URL(installURL, iconPath + "wizban/new_wiz.png");
			ImageDescriptor desc= ImageDescriptor.createFromURL(url);
			setDefaultPageImageDescriptor(desc);
		} catch (MalformedURLException e) {
			// Should not happen. Ignore.
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		super.addPages();

		serverClasspathPage = new WizardServerClasspathPage();
		// The module must be on the page before its createControl runs, because createControl
		// reads the module's target servers.
		serverClasspathPage.setModule(getSelectedModule());
		addPage(serverClasspathPage);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// The panel exists only after the page's createControl has run, so finishing relies on the
		// page having been shown.
		ArrayList servers = serverClasspathPage.serverPanel.getServers();
		boolean fixPath = serverClasspathPage.serverPanel.fPathCheck.getSelection();
		changeTargetedServers(getSelectedModule(), servers, fixPath);
			
		// Always reports success, so the wizard closes after the change is applied.
		return true;
	}

	private void changeTargetedServers(Module module, ArrayList serverDefs, boolean fixPath) {
		module.changeTargetedServers(serverDefs, fixPath);
	}
	
	public Module getSelectedModule() {
		return selectedModule;
	}

	public void setSelectedModule(Module selectedModule) {
		this.selectedModule = selectedModule;
	}

}
