/*
 * Checks in a running workbench that the plugin bundle is active, has a default instance, and is
 * installed as a folder whose plugin.xml is a plain file.
 */
package com.brarario.jdt.j2ee.tests;

import static org.junit.Assert.*;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.brarario.jdt.j2ee.J2EEPlugin;

public class PluginTest {

	@Test
	public void pluginIsActiveAndInstalledUnpacked() {
		Bundle bundle = Platform.getBundle("com.brarario.jdt.j2ee");
		assertNotNull(J2EEPlugin.getDefault());
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertTrue(J2EEPlugin.getInstallLocation().append("plugin.xml").toFile().isFile());
	}
}
