/*
 * Composes two ImageData into one image the size of the base. The overlay is drawn second, so it
 * covers the base where they overlap.
 */
package com.brarario.jdt.j2ee.resourcemanagement;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * A base icon with a decoration drawn over its bottom left corner.
 */
public class OverlayImage extends CompositeImageDescriptor {
	private ImageData base;
	private ImageData overlay;

	public OverlayImage(ImageData base, ImageData overlay) {
		this.base = base;
		this.overlay = overlay;
	}

	protected void drawCompositeImage(int width, int height) {
		drawImage(base, 0, 0);
		// y = height - overlay.height lines up the bottom edges. A 16-high base with a 7-high
		// overlay puts the overlay at y = 9.
		drawImage(overlay, 0, height - overlay.height);
	}

	protected Point getSize() {
		return new Point(base.width, base.height);
	}
}
