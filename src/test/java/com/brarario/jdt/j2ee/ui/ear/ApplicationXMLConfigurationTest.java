/*
 * Parses a J2EE 1.2 application.xml through ConfigReader with ApplicationXMLConfiguration and
 * checks the resulting EarDefinition. A second test prints the definition with toString and parses
 * that text again, so the printed form and the parser must agree. The sample holds one module of
 * each kind, web, ejb and java, plus one security role.
 */
package com.brarario.jdt.j2ee.ui.ear;

import static org.junit.Assert.assertEquals;

import com.brarario.jdt.j2ee.core.EarDefinition;
import com.brarario.jdt.xml.ConfigReader;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ApplicationXMLConfigurationTest {

	/**
	 * The web module's store.war is expected to come out as module name store, while the ejb and
	 * java modules keep their file names.
	 */
	static final String XML = "<?xml version=\"1.0\"?>\n"
		+ "<!DOCTYPE application PUBLIC \"-//Sun Microsystems, Inc.//DTD J2EE Application 1.2//EN\" \"http://java.sun.com/j2ee/dtds/application_1_2.dtd\">\n"
		+ "<application><display-name>shop</display-name><description>The shop</description>"
		+ "<module><web><web-uri>store.war</web-uri><context-root>/store</context-root></web></module>"
		+ "<module><ejb>orders.jar</ejb></module>"
		+ "<module><java>client.jar</java></module>"
		+ "<security-role><description>Buyers</description><role-name>buyer</role-name></security-role>"
		+ "</application>";

	static EarDefinition read(String xml) throws Exception {
		// The text is encoded to UTF-8 bytes so the reader gets a stream, as it would from a file.
		return (EarDefinition) ConfigReader.read(new ByteArrayInputStream(xml.getBytes("UTF-8")), new ApplicationXMLConfiguration());
	}

	/** Every element kind lands in its element; a role's description stays with the role. */
	static void check(EarDefinition def) {
		assertEquals("shop", def.getDisplayName());
		assertEquals("The shop", def.getDescription());
		// Modules keep document order, so index 0 is web, 1 is ejb and 2 is java.
		assertEquals(3, def.getModules().size());
		EarDefinition.Element web = (EarDefinition.Element) def.getModules().get(0);
		assertEquals(EarDefinition.WEB, web.getType());
		assertEquals("store", web.getModuleName());
		assertEquals("/store", web.getValues().get("context-root"));
		EarDefinition.Element ejb = (EarDefinition.Element) def.getModules().get(1);
		assertEquals(EarDefinition.EJB, ejb.getType());
		assertEquals("orders.jar", ejb.getModuleFile());
		EarDefinition.Element java = (EarDefinition.Element) def.getModules().get(2);
		assertEquals(EarDefinition.JAVA, java.getType());
		assertEquals("client.jar", java.getModuleFile());
		assertEquals(1, def.getRoles().size());
		EarDefinition.Element role = (EarDefinition.Element) def.getRoles().get(0);
		assertEquals("buyer", role.getValues().get("role-name"));
		assertEquals("Buyers", role.getValues().get("description"));
	}

	@Test
	public void readsEveryElementKind() throws Exception {
		check(read(XML));
	}

	@Test
	public void toStringReadsBackTheSame() throws Exception {
		// Anything toString drops, such as a context-root, fails check here even when the first
		// test passes.
		check(read(read(XML).toString()));
	}
}
