package com.brarario.jdt.j2ee.ui;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Reads the characters of a document backward from an offset, one at a time.
 */
public class DocumentReader {

	/** What readBackward returns once the start of the document is passed: (char) -1. */
	public static final char EOF = '\uffff';

	private IDocument document;

	private int offset;

	public DocumentReader(IDocument document, int offset) {
		this.document = document;
		this.offset = offset;
	}

	/**
	 * The character before the current position, which then moves one back; EOF at the start.
	 */
	public char readBackward() {
		// At the start of the document the reader stays put and keeps returning EOF.
		if (offset <= 0)
			return EOF;
		try {
			return document.getChar(--offset);
		} catch (BadLocationException e) {
			// A bad offset, for example one past the end of a shortened document, moves the reader
			// to the start, so every later call returns EOF.
			offset = 0;
			return EOF;
		}
	}
}
