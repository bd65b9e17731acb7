/*
 * Holds static tables of JSP directive names and their attributes, and answers lookups on them. A
 * static block builds a sorted set of directive names, a sorted set of all attributes with
 * duplicates merged, and a map from each directive to its attribute set. Prefix searches use a
 * case-insensitive matcher and keep the order of the array they filter.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

public class JspDirectiveKeywords {

	/**
	 * Directive names in declaration order, as returned by getTags.
	 */
	private static String[] rootTags =
		new String[] {"page", "taglib", "include", "tag",
            		  "attribute", "variable"};

	private static String[][] tags = new String[][] {
		{"page", "language", "extends", "import", "session",
		 "buffer", "autoFlush", "isThreadSafe", "info", "errorPage",
		 "isErrorPage", "contentType", "pageEncoding", "isELIgnored"},
		{"taglib", "uri", "tagdir", "prefix"},
		{"include", "file"},
		{"tag", "import"},
		{"attribute", "name", "fragment"},
		{"variable", "name-given"}
		};

	private static TreeSet keywordSet = new TreeSet();
	/**
	 * import appears under both page and tag but is stored here only once.
	 */
	private static TreeSet innerKeywordSet = new TreeSet();
	private static TreeMap innerMap = new TreeMap();
	static {
		for (int i = 0; i < tags.length; i++) {
			keywordSet.add(tags[i][0]);
		}
		for (int i = 0; i < tags.length; i++) {
			TreeSet innerSet = new TreeSet();
			for (int j = 1; j < tags[i].length; j++) {
				innerSet.add(tags[i][j]);
				innerKeywordSet.add(tags[i][j]);
			}
			innerMap.put(tags[i][0], innerSet);
		}
	}

	public static String[] getAllKeywords() {
		return (String[])keywordSet.toArray(new String[keywordSet.size()]);
	}

	public static String[] getAllInnerKeywords() {
		return (String[])innerKeywordSet.toArray(new String[innerKeywordSet.size()]);
	}

	public static String[] getTags() {
		// Returns the internal array itself, so writes by a caller persist.
		return rootTags;
	}

	/**
	 * No "jsp:" is stripped here. An empty key returns every directive name, and any other unknown
	 * key throws NullPointerException.
	 */
	public static String[] getInnerKeywordsFor(String key) {
		TreeSet set = (TreeSet) innerMap.get(key);
		if (set==null && key.length()==0) return getTags();
		return (String[])set.toArray(new String[set.size()]);
	}

	private static boolean prefixMatches(String prefix, String word) {
		prefix = prefix.toLowerCase();
		return word.toLowerCase().startsWith(prefix);
	}

	public static String[] getAllWordsWithPrefix(String prefix) {
		String[] all = getAllKeywords();
		return getMatched(prefix, all);
	}

	private static String[] getMatched(String prefix, String[] all) {
		ArrayList matched = new ArrayList(10);
		for( int i = 0; i < all.length; i++) {
			if(prefixMatches(prefix, all[i])) {
				matched.add(all[i]);
			}
		}
		return (String[])matched.toArray(new String[matched.size()]);
	}

	public static String[] getTagsWithPrefix(String prefix) {
		return getMatched(prefix, getTags());
	}

	public static String[] getNonTagsKeywordsWithPrefix(String key, String prefix){
		return getMatched(prefix, getInnerKeywordsFor(key));
	}
}
