package com.brarario.jdt.j2ee;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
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
		// This needs an active workbench window.
		IEditorPart part = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
		return part instanceof ITextEditor ? (ITextEditor) part : null;
	}

	/** True for a Java file whose class implements javax.ejb.SessionBean, EntityBean or MessageDrivenBean. */
	public static boolean isEJBClass(IResource resource) {
		return getEJBKind(resource) != null;
	}

	/**
	 * The ejb-jar.xml element of the bean class in the file: "session", "entity" or
	 * "message-driven"; null when it holds no bean class.
	 */
	public static String getEJBKind(IResource resource) {
		IJavaElement element = JavaCore.create(resource);
		// A resource that is not a Java compilation unit is no bean.
		if (!(element instanceof ICompilationUnit))
			return null;
		try {
			// Only the file's primary type is considered.
			IType type = ((ICompilationUnit) element).findPrimaryType();
			if (type == null || !type.isClass())
				return null;
			// All superinterfaces are checked, so a bean that implements one only indirectly is
			// found too; the first match in array order decides.
			IType[] interfaces = type.newSupertypeHierarchy(null).getAllSuperInterfaces(type);
			for (int i = 0; i < interfaces.length; i++) {
				String name = interfaces[i].getFullyQualifiedName();
				if (name.equals("javax.ejb.SessionBean"))
					return "session";
				if (name.equals("javax.ejb.EntityBean"))
					return "entity";
				if (name.equals("javax.ejb.MessageDrivenBean"))
					return "message-driven";
			}
		} catch (JavaModelException e) {
			// A Java model failure counts as no bean.
			return null;
		}
		return null;
	}
}
