/*
 * Fetches text from a resource bundle that is loaded once when the class initialises. A missing
 * key yields the key wrapped in '!' marks instead of an exception. setParameterValue replaces
 * every $name$ marker in a message with a value.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class XDocletTemplates {
	private static final String BUNDLE_NAME = "com.brarario.jdt.j2ee.templates.ejb.XdocletTags";
	
	/**
	 * getBundle throws MissingResourceException if the bundle is absent, which makes the class
	 * fail to initialise.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	/**
	 * Only static methods are offered, so instances are blocked.
	 */
	private XDocletTemplates() {		
	}
	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, a missing key "foo" returns "!foo!".
			return '!' + key + '!';
		}
	}
	
	public static String getStringReplacingParameter(String key, String parameter, String value) {
		try {
			String message = RESOURCE_BUNDLE.getString(key);
			
			message = setParameterValue(message, parameter, value);
			
			return message;
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
	/**
	 * The method keeps the text before the first $parameter$ marker, appends the value, and
	 * recurses on the text after the marker (parameter length plus two); the inserted value is
	 * never rescanned. For example, "a $x$ b $x$" with x=1 gives prefix "a ", then the rest " b
	 * $x$" becomes " b 1", so the result is "a 1 b 1".
	 */
	public static String setParameterValue(String message, String parameter, String value) {
		String newMessage= message;
		
		int index= message.indexOf('$' + parameter + '$'); 
		
		if (index > -1) {
			String startingPortion= message.substring(0,index);
			String endPortion= message.substring(index + parameter.length() + 2, message.length());
			newMessage= startingPortion;
			newMessage+= value;
			newMessage+= setParameterValue(endPortion, parameter, value);
		}
		
		return newMessage;
	}
}
