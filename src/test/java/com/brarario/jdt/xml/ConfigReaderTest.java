/*
 * Reads a targets file from UTF-8 bytes through ConfigReader, with a TargetsBuildConfig, into
 * Targets. It checks that the target servers come back in file order with whitespace trimmed, and
 * that a file without any servers gives an empty list.
 */
package com.brarario.jdt.xml;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

public class ConfigReaderTest {

	private static Targets read(String xml) throws Exception {
		return (Targets) ConfigReader.read(new ByteArrayInputStream(xml.getBytes("UTF-8")), new TargetsBuildConfig());
	}

	@Test
	public void targetsFileNamesEachServerInOrder() throws Exception {
		// The DOCTYPE points at an unresolvable .invalid host, so this test passes only if reading
		// does not depend on fetching that DTD.
		List servers = read("<?xml version=\"1.0\"?>\n<!DOCTYPE targets SYSTEM \"http://example.invalid/t.dtd\">\n<targets>\n\t<targetServer> tomcat9 </targetServer>\n"
				+ "\t<targetServer>jboss</targetServer>\n</targets>\n").getTargetServers();
		assertEquals(2, servers.size());
		// The name is given as " tomcat9 " in the file, so this also checks the trimming.
		assertEquals("tomcat9", ((TargetServer) servers.get(0)).getName());
		assertEquals("jboss", ((TargetServer) servers.get(1)).getName());
	}

	@Test
	public void targetsFileWithoutServersGivesAnEmptyList() throws Exception {
		assertTrue(read("<targets/>").getTargetServers().isEmpty());
	}
}
