package com.brarario.jdt.j2ee.ui.editor.partitioner;

import org.eclipse.jface.text.DefaultPositionUpdater;

/**
 * Updates the partition positions of a JSP document. In shift mode text inserted at the start of a
 * partition shifts it, as DefaultPositionUpdater does; with shift mode off the partition grows to
 * take the text, since typing at the start of an element (say before "<%") changes that element.
 * The partitioner then scans again from there.
 */
public class JspPositionUpdater extends DefaultPositionUpdater {

	private boolean shiftMode = true;

	public JspPositionUpdater(String category) {
		super(category);
	}

	public void enableShiftMode(boolean enable) {
		shiftMode = enable;
	}

	protected void adaptToInsert() {
		// Grows the partition only for a non-empty insert exactly at the start of a non-empty
		// position. For offset 10, length 5, inserting 3 characters at 10 gives length 8 at offset
		// 10 instead of offset 13.
		if (!shiftMode && fReplaceLength > 0 && fPosition.offset == fOffset && fPosition.length > 0)
			fPosition.length += fReplaceLength;
		else
			super.adaptToInsert();
	}
}
