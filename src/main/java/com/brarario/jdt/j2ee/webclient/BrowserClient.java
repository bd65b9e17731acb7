package com.brarario.jdt.j2ee.webclient;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Module;
import com.brarario.jdt.xml.ServerDefinition;
import com.brarario.jdt.xml.TargetServer;

import java.net.URL;

import org.eclipse.ui.PlatformUI;

/**
 * Opens a module in the workbench's web browser, at http://host:port/module/ of its default target
 * server; a module with no target server opens nothing.
 */
public class BrowserClient {

	public static void launch(Module module) {
		TargetServer server = module.getDefaultTargetServer(); // read from the module's targets.xml
		if (server == null)
			return;
		ServerDefinition def = (ServerDefinition) server.getAdapter(ServerDefinition.class);
		try {
			URL url = new URL("http://" + def.getProperty("host") + ":" + def.getProperty("port") + "/" + module.getName() + "/");
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser(module.getName()).openURL(url);
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
	}
}
