/*
 * Keeps one Project per open Java project in a static cache, with findProject as the entry point.
 * getContainers rescans the whole folder tree on each call. During the rescan it reuses the Module
 * objects from the previous scan, so a folder keeps the same Module while its kind stays the same.
 * findModule, getWebContainers, getEjbContainers and ModuleView all trigger that full rescan.
 */
package com.brarario.jdt.j2ee.core;

import com.brarario.jasper.JspParseInfo;
import com.brarario.jdt.j2ee.J2EEPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * A J2EE project: an open Java project whose modules are its folders holding a web, EJB or EAR
 * deployment descriptor.
 */
public class Project {

	/**
	 * IProject -> Project, shared by all callers and used only inside the synchronized
	 * findProject. An entry goes only when findProject later sees its project closed or without
	 * the Java nature.
	 */
	private static Map projects = new HashMap();

	private IProject project;

	private IJavaProject javaProject;

	/** IFolder -> Module, kept so that a folder keeps its Module object */
	private Map containers = new HashMap();

	private Project(IProject project) {
		this.project = project;
		this.javaProject = JavaCore.create(project);
	}

	/**
	 * The cached Project of an open Java project; null for any other project.
	 */
	public static synchronized Project findProject(IProject project) {
		try {
			// Dropping the cached entry means a project that is reopened later gets a fresh
			// Project.
			if (project == null || !project.isOpen() || !project.hasNature(JavaCore.NATURE_ID)) {
				if (project != null)
					projects.remove(project);
				return null;
			}
		} catch (CoreException e) {
			// The failure is logged and the project counts as not found, but its cache entry
			// stays.
			J2EEPlugin.log(e);
			return null;
		}
		Project p = (Project) projects.get(project);
		if (p == null) {
			p = new Project(project);
			projects.put(project, p);
		}
		return p;
	}

	public static Collection getWorkspaceProjects() {
		IProject[] all = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		ArrayList result = new ArrayList();
		for (int i = 0; i < all.length; i++) {
			Project p = findProject(all[i]);
			if (p != null)
				result.add(p);
		}
		return result;
	}

	public IProject getProject() {
		return project;
	}

	public IJavaProject getJavaProject() {
		return javaProject;
	}

	/**
	 * The modules of the project as they are now: IFolder -> Module.
	 */
	public synchronized Map getContainers() {
		Map found = new HashMap();
		// Stays null when the output location can't be read. Then no folder matches it, and the
		// output folder is scanned like any other.
		IPath output = null;
		try {
			output = javaProject.getOutputLocation();
		} catch (CoreException e) {
			// no output folder to leave out
		}
		try {
			collect(project.members(), output, found);
		} catch (CoreException e) {
			J2EEPlugin.log(e);
		}
		// Replacing the map drops the Modules of folders that are no longer modules. A copy is
		// returned so that callers cannot change the cache.
		containers = found;
		return new HashMap(found);
	}

	private void collect(IResource[] members, IPath output, Map found) throws CoreException {
		for (int i = 0; i < members.length; i++) {
			// Skipping the output folder keeps descriptors copied into it from being taken as
			// modules.
			if (members[i].getType() != IResource.FOLDER || members[i].getFullPath().equals(output))
				continue;
			IFolder folder = (IFolder) members[i];
			Module module = (Module) containers.get(folder);
			// The checks run in the order web, EJB, EAR, so a folder holding both web.xml and an
			// EJB descriptor becomes a WebModule. An old Module is reused only if it is of the
			// same kind.
			if (isValidWebContainer(folder))
				module = module instanceof WebModule ? module : new WebModule(this, folder);
			else if (isValidEjbContainer(folder))
				module = module instanceof EJBModule ? module : new EJBModule(this, folder);
			else if (isValidEarContainer(folder))
				module = module instanceof EarModule ? module : new EarModule(this, folder);
			else
				module = null;
			// A module's folder is not searched further, so a module nested inside another is
			// never found.
			if (module != null)
				found.put(folder, module);
			else
				collect(folder.members(), output, found);
		}
	}

	/**
	 * The first module whose folder has the name.
	 */
	public Module findModule(String folderName) {
		// The map is a HashMap, so if two modules share a name, which one is "first" is not fixed.
		Iterator i = getContainers().values().iterator();
		while (i.hasNext()) {
			Module module = (Module) i.next();
			if (module.getName().equals(folderName))
				return module;
		}
		return null;
	}

	public Collection getWebContainers() {
		return getContainers(WebModule.class);
	}

	public Collection getEjbContainers() {
		return getContainers(EJBModule.class);
	}

	/**
	 * isInstance also accepts subclasses of the kind.
	 */
	private Collection getContainers(Class kind) {
		ArrayList result = new ArrayList();
		Iterator i = getContainers().values().iterator();
		while (i.hasNext()) {
			Object module = i.next();
			if (kind.isInstance(module))
				result.add(module);
		}
		return result;
	}

	public boolean isValidWebContainer(IFolder folder) {
		return folder.getFile(WebModule.DESCRIPTOR).exists();
	}

	public boolean isValidEjbContainer(IFolder folder) {
		return folder.getFile(EJBModule.DESCRIPTOR).exists();
	}

	public boolean isValidEarContainer(IFolder folder) {
		return folder.getFile(EarModule.DESCRIPTOR).exists();
	}

	public JspParseInfo parseJSP(IFile file, String text) throws Exception {
		return new JspParseInfo(file, text);
	}
}
