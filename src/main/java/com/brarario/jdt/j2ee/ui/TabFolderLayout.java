package com.brarario.jdt.j2ee.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Lays out the pages of a tab folder: each page fills the client area, and the folder is as large
 * as its largest page.
 */
public class TabFolderLayout extends Layout {

	/**
	 * Children are asked only when a dimension has no hint. With both hints the folder takes them
	 * as given. An empty folder prefers 0 by 0.
	 */
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
			return new Point(wHint, hHint);
		Control[] children = composite.getChildren();
		int x = 0, y = 0;
		for (int i = 0; i < children.length; i++) {
			Point size = children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			x = Math.max(x, size.x);
			y = Math.max(y, size.y);
		}
		// A given hint wins over the largest page in its own dimension. For example, wHint 200
		// with pages 150 and 300 wide gives 200.
		if (wHint != SWT.DEFAULT)
			x = wHint;
		if (hHint != SWT.DEFAULT)
			y = hHint;
		return new Point(x, y);
	}

	protected void layout(Composite composite, boolean flushCache) {
		// Every page gets the whole client area, and the folder decides which one shows.
		Rectangle area = composite.getClientArea();
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++)
			children[i].setBounds(area);
	}
}
