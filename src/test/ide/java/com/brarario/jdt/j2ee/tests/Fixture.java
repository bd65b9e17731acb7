package com.brarario.jdt.j2ee.tests;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Workspace set-up shared by the in-IDE tests.
 */
public class Fixture {

	/** A new Java project with src/ and bin/ and the JRE container (an existing one is replaced). */
	public static IJavaProject javaProject(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Deletes the old project and its contents, forced, so each run starts from nothing.
		if (project.exists())
			project.delete(true, true, null);
		project.create(null);
		project.open(null);
		// the folders come before the Java nature, whose first build would otherwise race to make bin
		project.getFolder("src").create(true, true, null);
		project.getFolder("bin").create(true, true, null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		IJavaProject javaProject = JavaCore.create(project);
		// Output goes to the bin folder made above.
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")),
				JavaRuntime.getDefaultJREContainerEntry() }, project.getFullPath().append("bin"), null);
		return javaProject;
	}

	/**
	 * A module folder of kind "web", "ejb" or "ear" with its descriptor and a targets.xml naming
	 * tomcat9.
	 */
	public static IFolder module(IProject project, String kind, String name) throws CoreException {
		IFolder folder = project.getFolder(name);
		// Fails if the folder already exists, so each module name is used once per project.
		folder.create(true, true, null);
		// Any kind other than "web" or "ejb" gets an application.xml.
		if ("web".equals(kind))
			file(folder, "WEB-INF/web.xml", "<?xml version=\"1.0\"?>\n<web-app>\n</web-app>\n");
		else if ("ejb".equals(kind))
			file(folder, "META-INF/ejb-jar.xml", "<?xml version=\"1.0\"?>\n<ejb-jar>\n\t<enterprise-beans>\n\t</enterprise-beans>\n</ejb-jar>\n");
		else
			file(folder, "META-INF/application.xml", "<?xml version=\"1.0\"?>\n<application>\n\t<display-name>" + name + "</display-name>\n</application>\n");
		file(folder, "targets.xml", "<targets><targetServer>tomcat9</targetServer></targets>\n");
		return folder;
	}

	/** Creates the file (and its folders) with the text. */
	public static IFile file(IContainer container, String path, String text) throws CoreException {
		IFile file = container.getFile(new Path(path));
		// Missing parent folders are made first, because IFile.create needs an existing parent.
		if (!file.getParent().exists())
			create(file.getParent());
		// Uses the platform's default charset. Fails if the file already exists.
		file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		return file;
	}

	/**
	 * Walks up until it reaches an existing container, at the latest the project, then creates
	 * folders on the way down.
	 */
	private static void create(IContainer folder) throws CoreException {
		if (!folder.getParent().exists())
			create(folder.getParent());
		((IFolder) folder).create(true, true, null);
	}

	/** Runs the code in the UI thread and rethrows what it throws. */
	public static void ui(final Runnable runnable) {
		// syncExec does not pass on what the runnable throws, so it is kept here. Checked
		// throwables are wrapped in RuntimeException.
		final Throwable[] failure = new Throwable[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} catch (Throwable t) {
					failure[0] = t;
				}
			}
		});
		if (failure[0] instanceof RuntimeException)
			throw (RuntimeException) failure[0];
		if (failure[0] instanceof Error)
			throw (Error) failure[0];
		if (failure[0] != null)
			throw new RuntimeException(failure[0]);
	}

	/** The window (shell data) of the given kind that is open now, or null. */
	public static Object openWindow(Class kind) {
		Shell[] shells = Display.getDefault().getShells();
		for (int i = 0; i < shells.length; i++)
			if (shells[i].isVisible() && kind.isInstance(shells[i].getData()))
				return shells[i].getData();
		return null;
	}
}
