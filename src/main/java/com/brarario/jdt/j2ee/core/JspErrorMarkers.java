package com.brarario.jdt.j2ee.core;

import com.brarario.jasper.JspParseInfo;
import com.brarario.jdt.j2ee.J2EEPlugin;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Keeps the problem markers of the JSP pages of the workspace's Java projects: whenever a page is
 * saved (or added), its old markers go and each error parsing it finds becomes a problem marker
 * on its line, made by the plug-in's marker class of this package.
 */
public class JspErrorMarkers implements IResourceChangeListener {

	/**
	 * Each call registers another listener, and each listener checks every saved page once more,
	 * so this is to be called once.
	 */
	public static void install() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(new JspErrorMarkers(), IResourceChangeEvent.POST_CHANGE);
	}

	public void resourceChanged(IResourceChangeEvent event) {
		// Final, so that both the visitor and the job can reach it. It holds only the pages of
		// this one event.
		final List pages = new ArrayList();
		try {
			event.getDelta().accept(new IResourceDeltaVisitor() {
				public boolean visit(IResourceDelta delta) {
					IResource resource = delta.getResource();
					// Only additions and content changes count. Adding or removing markers changes
					// no content, so the markers this class makes never bring it back.
					if (resource.getType() == IResource.FILE && "jsp".equalsIgnoreCase(resource.getFileExtension())
							&& (delta.getKind() == IResourceDelta.ADDED
									|| (delta.getKind() == IResourceDelta.CHANGED && (delta.getFlags() & IResourceDelta.CONTENT) != 0)))
						pages.add(resource);
					// True, so that the visitor goes down into the folders and projects below.
					return true;
				}
			});
		} catch (CoreException e) {
			// Pages found before the failure are still checked.
			J2EEPlugin.log(e);
		}
		if (pages.isEmpty())
			return;
		// the workspace cannot be changed while it reports a change
		WorkspaceJob job = new WorkspaceJob("Checking JSP pages") {
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				for (Iterator i = pages.iterator(); i.hasNext();)
					mark((IFile) i.next());
				return Status.OK_STATUS;
			}
		};
		// The workspace root rule keeps the job from running alongside other workspace changes
		// while it rewrites markers.
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}

	/**
	 * Replaces the problem markers of the page by those of its errors now.
	 */
	public static void mark(IFile file) throws CoreException {
		// The page may have been deleted between the event and the job.
		if (!file.exists())
			return;
		// Old markers go before the project check, so a page outside a Java project loses its
		// markers and gets no new ones.
		file.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		Project project = Project.findProject(file.getProject());
		if (project == null)
			return;
		try {
			Class markerClass = markerClass();
			List problems = project.parseJSP(file, JspParseInfo.read(file)).getProblems();
			for (Iterator i = problems.iterator(); i.hasNext();) {
				JspParseInfo.Problem problem = (JspParseInfo.Problem) i.next();
				// The marker class needs a constructor (int line, String path, String message),
				// plus setFile(IFile) and createMarker(). Markers made before a failing problem
				// remain.
				Object marker = markerClass.getConstructor(new Class[] {int.class, String.class, String.class})
						.newInstance(new Object[] {new Integer(problem.line), file.getLocation().toOSString(), problem.message});
				markerClass.getMethod("setFile", new Class[] {IFile.class}).invoke(marker, new Object[] {file});
				markerClass.getMethod("createMarker", new Class[0]).invoke(marker, new Object[0]);
			}
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
	}

	/** The marker class of this package: the one whose name ends in Marker. */
	private static Class markerClass() throws ClassNotFoundException {
		Bundle bundle = J2EEPlugin.getDefault().getBundle();
		// The first entry found is used. For example,
		// "/com/brarario/jdt/j2ee/core/FooMarker.class" loses its leading "/" and ".class" and
		// becomes "com.brarario.jdt.j2ee.core.FooMarker".
		String path = ((URL) bundle.findEntries("com/brarario/jdt/j2ee/core", "*Marker.class", false).nextElement()).getPath();
		return bundle.loadClass(path.substring(1, path.length() - ".class".length()).replace('/', '.'));
	}
}
