/*
 * Checks XDocletTemplates: setParameterValue replaces every $name$ placeholder, and
 * getStringReplacingParameter looks up a template by key and fills one parameter. A key with no
 * template gives "!key!".
 */
package com.brarario.jdt.j2ee.ui.wizards;

import static org.junit.Assert.*;

import org.junit.Test;

public class XDocletTemplatesTest {

	@Test
	public void replacesEveryOccurrenceOfTheParameter() {
		assertEquals("a1b1c", XDocletTemplates.setParameterValue("a$x$b$x$c", "x", "1"));
		// A placeholder with a different name is left as it is.
		assertEquals("a$y$", XDocletTemplates.setParameterValue("a$y$", "x", "1"));
	}

	@Test
	public void fillsTheBundlesTagsAndMarksAMissingKey() {
		String tags = XDocletTemplates.getStringReplacingParameter("JMSQUEUE", "name", "Orders");
		tags = XDocletTemplates.setParameterValue(tags, "destination", "queue/orders");
		assertTrue(tags, tags.startsWith("@ejb.bean name=\"Orders\" transaction-type=\"Container\" destination-type=\"javax.jms.Queue\" destination-jndi-name=\"queue/orders\"\n@ejb.transaction"));
		assertEquals("!nokey!", XDocletTemplates.getStringReplacingParameter("nokey", "name", "x"));
	}
}
