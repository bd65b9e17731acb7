package com.brarario.jdt.j2ee.ui.editor;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JSPEditorMessages {

	private static final String RESOURCE_BUNDLE= JSPEditorMessages.class.getName();
	/**
	 * Loaded once, when the class initializes, from the bundle named after this class. If the
	 * bundle is missing, class initialization itself fails.
	 */
	private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);
	private JSPEditorMessages() {
	}
	
	/**
	 * Returns the string from the resource bundle for the given key.
	 * 
	 * @param key the key to be looked up
	 * @return he string for the given key
	 */
	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			J2EEPlugin.log(e);
			// A missing key is logged and returned inside exclamation marks, so "save" gives
			// "!save!". Callers never get null, and the gap shows in the UI.
			return "!" + key + "!";//$NON-NLS-2$ //$NON-NLS-1$
		}
	}
	
	/**
	 * Gets the resource bundle.
	 * @return the resource bundle
	 */
	public static ResourceBundle getResourceBundle() {
		return fgResourceBundle;
	}
}
