/*
 * Stand-in for the modified Jasper's org.apache.jasper.compiler.Mark, which no registry serves
 * (stock Jasper keeps it package-private, without a public constructor or getCursor()). A position
 * in a JSP source: the file, line, column and the cursor, the offset in the text. Only the members
 * the plug-in calls.
 */
package org.apache.jasper.compiler;

public class Mark {

	private String fileName;

	private int line;

	private int col;

	private int cursor;

	public Mark(String fileName, int line, int col) {
		this(fileName, line, col, 0);
	}

	public Mark(String fileName, int line, int col, int cursor) {
		this.fileName = fileName;
		this.line = line;
		this.col = col;
		this.cursor = cursor;
	}

	public String getFile() {
		return fileName;
	}

	public int getCursor() {
		return cursor;
	}
}
