package com.brarario.jdt.j2ee;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Helpers shared by the plug-in's parts: images from the install folder, editors.
 */
public class Util {

	/** An image descriptor for a path relative to the plug-in's install folder. */
	public static ImageDescriptor createImageDescriptor(String path) {
		return ImageDescriptor.createFromURL(J2EEPlugin.getDefault().getBundle().getEntry(path));
	}

	/** An image for a path relative to the plug-in's install folder; the caller disposes it. */
	public static Image createImage(String path, Class location) {
		return createImageDescriptor(path).createImage();
	}

	/** Opens the file in its editor in the active page; null when that editor is no text editor. */
	public static ITextEditor openInEditor(IFile file) throws PartInitException {
		IEditorPart part = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
		return part instanceof ITextEditor ? (ITextEditor) part : null;
	}
}
