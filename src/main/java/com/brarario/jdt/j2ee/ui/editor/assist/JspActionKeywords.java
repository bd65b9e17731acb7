/*
 * Holds static tables of JSP standard action names, their attributes and their required
 * attributes, and answers lookups on them. A static block copies the tables into sorted
 * structures: a set of action names and maps from each name to its attribute set. Prefix searches
 * run a case-insensitive matcher over the given array and keep its order.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

public class JspActionKeywords {
	/**
	 * Action names in declaration order, as returned by getTags.
	 */
	private static String[] actionTags =
		new String[] {
			"fallback",
			"forward",
			"getProperty",
			"include",
			"param",
			"params",
			"plugin",
			"setProperty",
			"useBean",
            "attribute",
            "body",
            "invoke",
            "doBody",
            "element",
            "text",
			"output",
			"root",
			"declaration",
			"scriptlet",
			"expression"
			};

	/**
	 * Each row starts with the action name, followed by all its attributes.
	 */
	private static String[][] tags = new String[][] {
			{"fallback"},
			{"forward", "page"},
			{"getProperty", "name", "property"},
			{"include", "page", "flush"},
			{"param", "name", "value"},
			{"params"},
			{"plugin", "type", "code", "codebase", "align", "archive", "height", "hspace", "width", "vspace", "jreversion",
             "name", "title", "nspluginurl", "iepluginurl", "mayscript"},
			{"setProperty", "name", "property", "param", "value"},
			{"useBean", "id", "scope", "type", "class", "beanName"},
            {"attribute", "name", "trim"},
            {"body"},
            {"invoke", "fragment", "var", "varReader", "scope"},
            {"doBody", "var", "varReader", "scope"},
            {"element", "name"},
            {"text"},
			{"output", "omit-xml-declaration", "doctype-root-element", "doctype-system", "doctype-public"},
            {"root"},
			{"declaration"},
			{"scriptlet"},
			{"expression"}
			};

	/**
	 * Same layout as tags, but listing only the required attributes.
	 */
	private static String[][] compulsoryAttributes = new String[][] {
			{"fallback"},
			{"forward", "page"},
			{"getProperty", "name", "property"},
			{"include", "page"},
			{"param", "name", "value"},
			{"params"},
			{"plugin", "type", "code", "codebase"},
			{"setProperty", "name", "property"},
			{"useBean", "id", "type", "scope"},
            {"attribute", "name"},
            {"body"},
            {"invoke", "fragment"},
            {"doBody"},
            {"element", "name"},
            {"text"},
			{"output"},
			{"root"},
			{"declaration"},
			{"scriptlet"},
			{"expression"}
			};

	/**
	 * These flags line up by index with actionTags and tags; the true entries are invoke and
	 * doBody.
	 */
	private static boolean[] isTagFileOnly = {
		false, false, false, false, false, false, false, false, false,
		false, false, true, true, false,
		false, false, false, false, false, false
	};

	/**
	 * Kept in natural String order, so lookups return names and attributes in that order.
	 */
	private static TreeSet keywordSet = new TreeSet();
	private static TreeMap innerMap = new TreeMap();
	private static TreeMap requiredInnerMap = new TreeMap();
	static {
		for (int i = 0; i < tags.length; i++) {
			keywordSet.add(tags[i][0]);
		}
		for (int i = 0; i < tags.length; i++) {
			TreeSet innerSet = new TreeSet();
			for (int j = 1; j < tags[i].length; j++) {
				innerSet.add(tags[i][j]);
			}
			innerMap.put(tags[i][0], innerSet);
		}
		for (int i = 0; i < compulsoryAttributes.length; i++) {
			TreeSet innerSet = new TreeSet();
			for (int j = 1; j < compulsoryAttributes[i].length; j++) {
				innerSet.add(compulsoryAttributes[i][j]);
			}
			requiredInnerMap.put(compulsoryAttributes[i][0], innerSet);
		}
	}

	/**
	 * Returns a new array of the action names in sorted order.
	 */
	public static String[] getAllKeywords() {
		return (String[])keywordSet.toArray(new String[keywordSet.size()]);
	}

	/**
	 * Keeps table order and duplicates, for example name from several actions.
	 */
	public static String[] getAllInnerKeywords() {
		ArrayList list = new ArrayList();
		for (int i = 0; i < tags.length; i++) {
			for (int j = 1; j < tags[i].length; j++) {
				list.add(tags[i][j]);
			}
		}
		return (String[])list.toArray(new String[list.size()]);
	}

	/**
	 * Returns the internal array itself, so a caller that writes into it changes it for every
	 * later caller.
	 */
	public static String[] getTags() {
		return actionTags;
	}

	public static String[] getInnerKeywordsFor(String key) {
		String k = key;
		// The substring assumes "jsp:" is at the very start, so "jsp:forward" becomes forward. An
		// unknown name gets null from the map and throws NullPointerException.
		int i = key.indexOf("jsp:");
		if (i>=0) k = key.substring(4);
		TreeSet set = (TreeSet) innerMap.get(k);
		return (String[])set.toArray(new String[set.size()]);
	}

	public static String[] getRequiredInnerKeywordsFor(String key) {
		String k = key;
		// Same stripping, and the same failure on unknown names, as getInnerKeywordsFor.
		int i = key.indexOf("jsp:");
		if (i>=0) k = key.substring(4);
		TreeSet set = (TreeSet) requiredInnerMap.get(k);
		return (String[])set.toArray(new String[set.size()]);
	}

	/**
	 * Both sides are lowercased, so usebean matches useBean.
	 */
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

	/**
	 * key names the action, and prefix filters its sorted attributes.
	 */
	public static String[] getNonTagsKeywordsWithPrefix(String key, String prefix){
		return getMatched(prefix, getInnerKeywordsFor(key));
	}
}
