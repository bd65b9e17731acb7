/*
 * Holds the HTML tag names and, per tag, its sorted attribute names, built once in the static
 * initializer from three tables. Tags listed in plain get only their own attributes; every other
 * tag also gets the common ones, merged into a sorted set so duplicates collapse. The lookup
 * methods copy these sets into fresh arrays and filter them by a lower-cased prefix.
 */
package com.brarario.jdt.j2ee.ui.editor.assist;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Static tables of the HTML 4.01 tags and their attributes, built once when the class loads.
 */
public class HTMLKeywords {

	/**
	 * Attributes of almost every element (core, i18n and the intrinsic events).
	 */
	private static String[] common = new String[] {"id", "class", "style", "title", "lang", "dir",
		"onclick", "ondblclick", "onmousedown", "onmouseup", "onmouseover", "onmousemove",
		"onmouseout", "onkeypress", "onkeydown", "onkeyup"};

	/**
	 * Elements that take none of the common attributes.
	 */
	private static String[] plain = new String[] {"base", "basefont", "head", "html", "meta",
		"param", "script", "style", "title"};

	/**
	 * Each row holds the tag name, then its own attributes.
	 */
	private static String[][] tags = new String[][] {
		{"a", "charset", "type", "name", "href", "hreflang", "rel", "rev", "accesskey", "shape",
		 "coords", "tabindex", "onfocus", "onblur", "target"},
		{"abbr"}, {"acronym"}, {"address"},
		{"applet", "codebase", "archive", "code", "object", "alt", "name", "width", "height",
		 "align", "hspace", "vspace"},
		{"area", "shape", "coords", "href", "nohref", "alt", "tabindex", "accesskey", "onfocus",
		 "onblur", "target"},
		{"b"}, {"base", "href", "target"}, {"basefont", "id", "size", "color", "face"},
		{"bdo"}, {"big"}, {"blockquote", "cite"},
		{"body", "onload", "onunload", "background", "bgcolor", "text", "link", "vlink", "alink"},
		{"br", "clear"},
		{"button", "name", "value", "type", "disabled", "tabindex", "accesskey", "onfocus", "onblur"},
		{"caption", "align"}, {"center"}, {"cite"}, {"code"},
		{"col", "span", "width", "align", "char", "charoff", "valign"},
		{"colgroup", "span", "width", "align", "char", "charoff", "valign"},
		{"dd"}, {"del", "cite", "datetime"}, {"dfn"}, {"dir", "compact"},
		{"div", "align"}, {"dl", "compact"}, {"dt"}, {"em"}, {"fieldset"},
		{"font", "size", "color", "face"},
		{"form", "action", "method", "enctype", "accept", "name", "onsubmit", "onreset",
		 "accept-charset", "target"},
		{"frame", "longdesc", "name", "src", "frameborder", "marginwidth", "marginheight",
		 "noresize", "scrolling"},
		{"frameset", "rows", "cols", "onload", "onunload"},
		{"h1", "align"}, {"h2", "align"}, {"h3", "align"}, {"h4", "align"}, {"h5", "align"},
		{"h6", "align"},
		{"head", "lang", "dir", "profile"},
		{"hr", "align", "noshade", "size", "width"},
		{"html", "lang", "dir", "version"},
		{"i"},
		{"iframe", "longdesc", "name", "src", "frameborder", "marginwidth", "marginheight",
		 "scrolling", "align", "height", "width"},
		{"img", "src", "alt", "longdesc", "name", "height", "width", "usemap", "ismap", "align",
		 "border", "hspace", "vspace"},
		{"input", "type", "name", "value", "checked", "disabled", "readonly", "size", "maxlength",
		 "src", "alt", "usemap", "ismap", "tabindex", "accesskey", "onfocus", "onblur",
		 "onselect", "onchange", "accept", "align"},
		{"ins", "cite", "datetime"}, {"isindex", "prompt"}, {"kbd"},
		{"label", "for", "accesskey", "onfocus", "onblur"},
		{"legend", "accesskey", "align"},
		{"li", "type", "value"},
		{"link", "charset", "href", "hreflang", "type", "rel", "rev", "media", "target"},
		{"map", "name"}, {"menu", "compact"},
		{"meta", "lang", "dir", "http-equiv", "name", "content", "scheme"},
		{"noframes"}, {"noscript"},
		{"object", "declare", "classid", "codebase", "data", "type", "codetype", "archive",
		 "standby", "height", "width", "usemap", "name", "tabindex", "align", "border", "hspace",
		 "vspace"},
		{"ol", "type", "compact", "start"},
		{"optgroup", "disabled", "label"},
		{"option", "selected", "disabled", "label", "value"},
		{"p", "align"},
		{"param", "id", "name", "value", "valuetype", "type"},
		{"pre", "width"}, {"q", "cite"}, {"s"}, {"samp"},
		{"script", "charset", "type", "src", "defer", "language"},
		{"select", "name", "size", "multiple", "disabled", "tabindex", "onfocus", "onblur",
		 "onchange"},
		{"small"}, {"span"}, {"strike"}, {"strong"},
		{"style", "lang", "dir", "type", "media", "title"},
		{"sub"}, {"sup"},
		{"table", "summary", "width", "border", "frame", "rules", "cellspacing", "cellpadding",
		 "align", "bgcolor"},
		{"tbody", "align", "char", "charoff", "valign"},
		{"td", "abbr", "axis", "headers", "scope", "rowspan", "colspan", "align", "char",
		 "charoff", "valign", "nowrap", "bgcolor", "width", "height"},
		{"textarea", "name", "rows", "cols", "disabled", "readonly", "tabindex", "accesskey",
		 "onfocus", "onblur", "onselect", "onchange"},
		{"tfoot", "align", "char", "charoff", "valign"},
		{"th", "abbr", "axis", "headers", "scope", "rowspan", "colspan", "align", "char",
		 "charoff", "valign", "nowrap", "bgcolor", "width", "height"},
		{"thead", "align", "char", "charoff", "valign"},
		{"title", "lang", "dir"},
		{"tr", "align", "char", "charoff", "valign", "bgcolor"},
		{"tt"}, {"u"}, {"ul", "type", "compact"}, {"var"}
	};

	/**
	 * Sorted, so getTags and every prefix match return names in alphabetical order.
	 */
	private static TreeSet tagSet = new TreeSet();

	/** tag name -> sorted set of its attributes */
	private static TreeMap attributeMap = new TreeMap();

	static {
		// Plain names go into a set so each tag's membership test is a lookup instead of a scan of
		// the array.
		TreeSet plainSet = new TreeSet();
		for (int i = 0; i < plain.length; i++)
			plainSet.add(plain[i]);
		for (int i = 0; i < tags.length; i++) {
			// Index 0 of a row is the tag and the rest are its own attributes; a one-element row
			// such as {"b"} gives an empty own set.
			tagSet.add(tags[i][0]);
			TreeSet attributes = new TreeSet();
			for (int j = 1; j < tags[i].length; j++)
				attributes.add(tags[i][j]);
			// Example: "base" is plain and keeps only href and target, while "div" gets align plus
			// the sixteen common attributes, 17 in all.
			if (!plainSet.contains(tags[i][0])) {
				for (int j = 0; j < common.length; j++)
					attributes.add(common[j]);
			}
			// The map keeps the set itself; callers only ever receive array copies of it.
			attributeMap.put(tags[i][0], attributes);
		}
	}

	public static String[] getTags() {
		// A new array on each call, in sorted order.
		return (String[]) tagSet.toArray(new String[tagSet.size()]);
	}

	/**
	 * The attributes of the tag (any case), or null for a tag that is not HTML.
	 */
	public static String[] getTagKeywords(String tag) {
		// Keys are stored in lower case, so "DIV" and "div" find the same set; a null tag throws
		// NullPointerException here.
		TreeSet set = (TreeSet) attributeMap.get(tag.toLowerCase());
		if (set == null)
			return null;
		return (String[]) set.toArray(new String[set.size()]);
	}

	/**
	 * The tags starting with the prefix, in any case.
	 */
	public static String[] getAllWordsWithPrefix(String prefix) {
		// Example: prefix "TH" is lower-cased to "th" and yields th and thead, in that order.
		return getMatched(prefix, getTags());
	}

	/**
	 * The attributes of the tag starting with the prefix, in any case; null for a tag that is not
	 * HTML.
	 */
	public static String[] getAllWordsForTagWithPrefix(String prefix, String tag) {
		String[] attributes = getTagKeywords(tag);
		if (attributes == null)
			return null;
		// Example: prefix "s" for tag "ol" yields start and style, one own attribute and one
		// common one.
		return getMatched(prefix, attributes);
	}

	private static String[] getMatched(String prefix, String[] all) {
		ArrayList matched = new ArrayList();
		// A null prefix becomes empty, which every name starts with, so all names match; only the
		// prefix needs lower-casing because every stored name is already lower case.
		String lower = (prefix == null) ? "" : prefix.toLowerCase();
		for (int i = 0; i < all.length; i++) {
			// Matches keep the input's order, so a sorted input gives a sorted result.
			if (all[i].startsWith(lower))
				matched.add(all[i]);
		}
		return (String[]) matched.toArray(new String[matched.size()]);
	}
}
