/*
 * Builds a Targets object from start-tag and end-tag callbacks. Each targetServer start tag
 * creates a TargetServer, and the matching end tag takes the element's text as its name and
 * appends it to a list. getConfigObject hands that list to the Targets once parsing is done.
 */
package com.brarario.jdt.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TargetsBuildConfig implements BuildConfigInterface {

  private Targets servers = new Targets();
  private TargetServer currentServer = null;
  private List serverList = new ArrayList(5);

  /**
   * @see com.brarario.jdt.xml.BuildConfigInterface#assesTagEnd(java.lang.String, java.lang.String)
   */
  public void assesTagEnd(String tagName, String content) {
	  if (tagName.equals("targetServer")) {
			// The entry is appended before the null check, so an end tag with no start tag adds a
			// null entry.
			serverList.add(currentServer);
			if (currentServer != null) {
				currentServer.setName(content);
			}
	  }
	}

/* (non-Javadoc)
 * @see com.brarario.jdt.xml.BuildConfigInterface#assesTagStart(java.lang.String, org.xml.sax.Attributes)
 */
public void assesTagStart(String tagName, Attributes attributes) {
	if (tagName.equals("targetServer")) {
		currentServer = new TargetServer();
	}
	
}

  /* (non-Javadoc)
   * @see com.brarario.jdt.xml.BuildConfigInterface#getConfigObject()
   */
  public Object getConfigObject() {
	// When no servers were collected, the Targets keeps its own initial empty list.
	if (serverList.size() > 0) {
		servers.setTargetServers(serverList);
	}
    return servers;
  }

}
