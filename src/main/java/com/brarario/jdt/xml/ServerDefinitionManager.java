/*
 * Scans the install folder's servers directory once, at construction. It loads each .server file
 * as properties and names the definition after the file without its extension. The definitions are
 * kept in a TreeMap, so they come out sorted by name. Files that cannot be read are logged and
 * skipped.
 */
package com.brarario.jdt.xml;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The server definitions: one per servers/*.server file of the plug-in's install folder.
 */
public class ServerDefinitionManager {

	private TreeMap definitions = new TreeMap();

	public ServerDefinitionManager() {
		File[] files = J2EEPlugin.getInstallLocation().append("servers").toFile().listFiles();
		// listFiles returns null when the folder is missing, which leaves no definitions.
		for (int i = 0; files != null && i < files.length; i++) {
			String fileName = files[i].getName();
			if (!fileName.endsWith(".server"))
				continue;
			try {
				Properties properties = new Properties();
				InputStream in = new FileInputStream(files[i]);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
				// Example: "local.server" becomes the name "local".
				String name = fileName.substring(0, fileName.length() - ".server".length());
				definitions.put(name, new ServerDefinition(name, properties));
			} catch (IOException e) {
				J2EEPlugin.log(e);
			}
		}
	}

	public ServerDefinition getDefinitionNamed(String name) {
		// A null name yields null, since a TreeMap with natural ordering throws on a null key.
		return name == null ? null : (ServerDefinition) definitions.get(name);
	}

	/**
	 * The definitions sorted by name.
	 */
	public Collection getDefinitions() {
		// A view of the map's values, in key order.
		return definitions.values();
	}
}
