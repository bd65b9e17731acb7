/*
 * Answers the values of one server, with a preference override taking precedence over the file
 * value. getProperty also substitutes ${serverHome} into the value. As an IPropertySource it shows
 * and edits the raw values in the Properties view. The values are stored under server.NAME.key
 * preference keys, and each change is saved at once.
 */
package com.brarario.jdt.xml;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.util.Properties;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * A server the modules can target, read from servers/NAME.server (plain properties). Values may use
 * ${serverHome}; serverHome itself defaults to the system property j2ee.server.NAME.home. Values
 * changed in the Properties view are kept in the plug-in's preferences.
 */
public class ServerDefinition implements IPropertySource {

	public static final String SERVER_HOME = "serverHome";

	/**
	 * The keys the Properties view lists, in this order.
	 */
	public static final String[] KEYS = { SERVER_HOME, "host", "port", "startClass", "stopClass", "classPath",
			"vmArgs", "startArgs", "stopArgs", "deployDir", "clientLibs" };

	private String name;

	private Properties properties;

	public ServerDefinition(String name, Properties properties) {
		this.name = name;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	/**
	 * The value of the key with ${serverHome} resolved.
	 */
	public String getProperty(String key) {
		String value = getRawProperty(key);
		// serverHome itself is returned without substitution.
		if (value == null || SERVER_HOME.equals(key))
			return value;
		String home = getRawProperty(SERVER_HOME);
		int i;
		// Example: with serverHome "/opt/srv", "${serverHome}/lib" becomes "/opt/srv/lib"; the cut
		// skips the key plus 3 for "${" and "}". With no home, placeholders stay as they are.
		while (home != null && (i = value.indexOf("${" + SERVER_HOME + "}")) > -1)
			value = value.substring(0, i) + home + value.substring(i + SERVER_HOME.length() + 3);
		return value;
	}

	/**
	 * The value as the preferences or the definition file hold it.
	 */
	public String getRawProperty(String key) {
		IPreferenceStore store = J2EEPlugin.getDefault().getPreferenceStore();
		// A preference, even an empty one, takes precedence over the file.
		if (store.contains(preferenceKey(key)))
			return store.getString(preferenceKey(key));
		String value = properties.getProperty(key);
		// Only serverHome falls back to the system property, and only when the file lacks it or
		// leaves it empty.
		if (SERVER_HOME.equals(key) && (value == null || value.length() == 0))
			value = System.getProperty("j2ee.server." + name + ".home");
		return value;
	}

	private String preferenceKey(Object key) {
		// Example: for a server named "local", the key "port" maps to "server.local.port".
		return "server." + name + "." + key;
	}

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		IPropertyDescriptor[] descriptors = new IPropertyDescriptor[KEYS.length];
		for (int i = 0; i < KEYS.length; i++)
			descriptors[i] = new TextPropertyDescriptor(KEYS[i], KEYS[i]);
		return descriptors;
	}

	public Object getPropertyValue(Object id) {
		String value = getRawProperty((String) id);
		// A missing value shows as empty text in the Properties view.
		return value == null ? "" : value;
	}

	public boolean isPropertySet(Object id) {
		// A value counts as set only when the preferences hold it for this server.
		return J2EEPlugin.getDefault().getPreferenceStore().contains(preferenceKey(id));
	}

	public void resetPropertyValue(Object id) {
		// Resets the preference and saves the preferences at once.
		J2EEPlugin.getDefault().getPreferenceStore().setToDefault(preferenceKey(id));
		J2EEPlugin.getDefault().savePluginPreferences();
	}

	public void setPropertyValue(Object id, Object value) {
		// The value is stored in its string form and saved at once.
		J2EEPlugin.getDefault().getPreferenceStore().setValue(preferenceKey(id), String.valueOf(value));
		J2EEPlugin.getDefault().savePluginPreferences();
	}
}
