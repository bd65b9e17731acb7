package com.brarario.jdt.j2ee.ui.editor.partitioner;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.jasper.compiler.Mark;

/**
 * Reads a JSP text from a start offset up to an end offset for JspNonXmlParser, like Jasper's own
 * reader. The cursor is an offset in the whole text, so marks and node offsets are document
 * offsets.
 */
public class JspReader {

	/**
	 * Captures the prefix attribute of a taglib directive. "[^%]*?" keeps the match inside one
	 * directive, so a '%' before the prefix attribute stops the match.
	 */
	private static final Pattern TAGLIB = Pattern.compile(
			"<%@\\s*taglib\\s[^%]*?prefix\\s*=\\s*[\"']([^\"']+)[\"']");

	private String text;

	private int cursor;

	private int end;

	private int line;

	private int col;

	private Set prefixes;

	public JspReader(String text, int start, int end) {
		this.text = text;
		this.end = end;
		// Walks from 0 to start one character at a time so that line and col are right at start.
		// This costs time linear in start.
		for (cursor = 0; cursor < start;)
			nextChar();
	}

	public String getText() {
		return text;
	}

	public int getCursor() {
		return cursor;
	}

	public boolean hasMoreInput() {
		return cursor < end;
	}

	public Mark mark() {
		// line and col count from 0. The mark's offset is the document offset.
		return new Mark(null, line, col, cursor);
	}

	/** The character at the cursor plus ahead, or -1 past the end. */
	public int peekChar(int ahead) {
		int i = cursor + ahead;
		// Peeking is bounded by end, not by the text length.
		return i < end ? text.charAt(i) : -1;
	}

	public int nextChar() {
		if (cursor >= text.length())
			return -1;
		char c = text.charAt(cursor++);
		// Only '\n' starts a new line. In "\r\n" the '\r' counts as a column.
		if (c == '\n') {
			line++;
			col = 0;
		} else {
			col++;
		}
		return c;
	}

	public boolean startsWith(String s) {
		// True only when the whole of s lies before end.
		return cursor + s.length() <= end && text.startsWith(s, cursor);
	}

	/** Skips s when the text at the cursor starts with it. */
	public boolean matches(String s) {
		if (!startsWith(s))
			return false;
		for (int i = 0; i < s.length(); i++)
			nextChar();
		return true;
	}

	/** Moves past the next s; false (at the end) when there is none. */
	public boolean skipUntil(String s) {
		while (hasMoreInput()) {
			if (matches(s))
				return true;
			nextChar();
		}
		return false;
	}

	public String getText(int from, int to) {
		return text.substring(from, to);
	}

	/** The prefixes the taglib directives of the whole text declare. */
	public Set getTaglibPrefixes() {
		// Built once from the whole text, not just start to end, so taglib directives before the
		// scanned range still count.
		if (prefixes == null) {
			prefixes = new HashSet();
			Matcher m = TAGLIB.matcher(text);
			while (m.find())
				prefixes.add(m.group(1));
		}
		return prefixes;
	}
}
