/*
 * A SAX handler that forwards each start tag and its attributes to the builder, and passes each
 * element's own trimmed text at its end tag. After the parse it returns the builder's object. A
 * stack holds one text buffer per open element, so the text of a child never lands in its parent's
 * buffer.
 */
package com.brarario.jdt.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX reader that feeds the tags of an XML file to a BuildConfigInterface and returns its config
 * object. DTDs named in the file are not fetched.
 */
public class ConfigReader extends DefaultHandler {

	private BuildConfigInterface config;

	private Stack texts = new Stack();

	public ConfigReader(BuildConfigInterface config) {
		this.config = config;
	}

	public static Object read(IFile file, BuildConfigInterface config) throws Exception {
		// The stream is closed in finally, even when parsing throws.
		InputStream in = file.getContents(true);
		try {
			return read(in, config);
		} finally {
			in.close();
		}
	}

	public static Object read(InputStream in, BuildConfigInterface config) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(in, new ConfigReader(config));
		return config.getConfigObject();
	}

	public InputSource resolveEntity(String publicId, String systemId) throws IOException {
		// Every external entity resolves to empty input, so no DTD is fetched.
		return new InputSource(new StringReader(""));
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The element's buffer is pushed before the builder sees the start tag.
		texts.push(new StringBuffer());
		config.assesTagStart(qName, attributes);
	}

	public void endElement(String uri, String localName, String qName) {
		// Example: for "<a> x <b>y</b> z</a>", b gets "y" and a gets " x " plus " z" trimmed,
		// which is "x  z".
		config.assesTagEnd(qName, texts.pop().toString().trim());
	}

	public void characters(char[] ch, int start, int length) {
		// Guards against character data arriving while no element is open.
		if (!texts.isEmpty())
			((StringBuffer) texts.peek()).append(ch, start, length);
	}
}
