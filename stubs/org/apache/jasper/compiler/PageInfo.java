/*
 * Stand-in for the modified Jasper's org.apache.jasper.compiler.PageInfo, which no registry serves
 * (stock Jasper keeps it package-private). Holds what a page declares: its taglib prefixes and the
 * tag libraries they name. Only the members the plug-in calls.
 */
package org.apache.jasper.compiler;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.tagext.TagLibraryInfo;

public class PageInfo {

	private Map prefixes = new HashMap();

	private Map taglibs = new HashMap();

	public void addPrefixMapping(String prefix, String uri) {
		prefixes.put(prefix, uri);
	}

	public void addTaglib(String uri, TagLibraryInfo info) {
		taglibs.put(uri, info);
	}

	public String getURI(String prefix) {
		return (String) prefixes.get(prefix);
	}

	public TagLibraryInfo getTaglib(String uri) {
		return (TagLibraryInfo) taglibs.get(uri);
	}

	public Collection getTaglibs() {
		return taglibs.values();
	}
}
