package com.brarario.jdt.xml;

import org.xml.sax.Attributes;

/**
 * Receives the tags of an XML file from ConfigReader and builds an object from them.
 */
public interface BuildConfigInterface {

	/**
	 * Called at each element start with its qualified name, before any of its content.
	 */
	public void assesTagStart(String tagName, Attributes attributes);

	/**
	 * @param content the trimmed text directly inside the element
	 */
	public void assesTagEnd(String tagName, String content);

	/**
	 * Called once the whole file is parsed.
	 */
	public Object getConfigObject();
}
