package com.brarario.jdt.j2ee.core;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.xml.ConfigReader;
import com.brarario.jdt.xml.ServerDefinition;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;
import com.brarario.jdt.xml.TargetsBuildConfig;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * A module of a project: a folder with a deployment descriptor and a targets.xml naming the servers
 * it is deployed to.
 */
public abstract class Module {

	public static final String TARGETS = "targets.xml";

	protected Project project;

	protected IFolder folder;

	protected Module(Project project, IFolder folder) {
		this.project = project;
		this.folder = folder;
	}

	public String getName() {
		return folder.getName();
	}

	public IFolder getRootFolder() {
		return folder;
	}

	public Project getProject() {
		return project;
	}

	public abstract IFile getDeploymentDescriptorFile();

	/**
	 * A list holding the one Targets read from targets.xml; empty when the module has none.
	 */
	public List getTargetServers() {
		ArrayList list = new ArrayList();
		IFile file = folder.getFile(TARGETS);
		if (!file.exists())
			return list;
		try {
			Targets targets = (Targets) ConfigReader.read(file, new TargetsBuildConfig());
			Iterator i = targets.getTargetServers().iterator();
			while (i.hasNext()) {
				TargetServer server = (TargetServer) i.next();
				server.setProject(project.getProject());
				server.setIFile(file);
			}
			list.add(targets);
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
		return list;
	}

	/**
	 * The first server of targets.xml, or null.
	 */
	public TargetServer getDefaultTargetServer() {
		List list = getTargetServers();
		if (list.isEmpty() || ((Targets) list.get(0)).getTargetServers().isEmpty())
			return null;
		return (TargetServer) ((Targets) list.get(0)).getTargetServers().get(0);
	}

	/**
	 * Rewrites targets.xml to name the servers (ServerDefinitions); with fixPath also puts their
	 * client libraries on the project's Java build path.
	 */
	public void changeTargetedServers(ArrayList serverDefinitions, boolean fixPath) {
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<targets>\n");
		Iterator i = serverDefinitions.iterator();
		while (i.hasNext())
			xml.append("\t<targetServer>" + ((ServerDefinition) i.next()).getName() + "</targetServer>\n");
		xml.append("</targets>\n");
		try {
			IFile file = folder.getFile(TARGETS);
			ByteArrayInputStream in = new ByteArrayInputStream(xml.toString().getBytes("UTF-8"));
			if (file.exists())
				file.setContents(in, true, true, null);
			else
				file.create(in, true, null);
			if (fixPath)
				addClientLibs(serverDefinitions);
		} catch (Exception e) {
			J2EEPlugin.log(e);
		}
	}

	private void addClientLibs(ArrayList serverDefinitions) throws CoreException {
		IJavaProject javaProject = project.getJavaProject();
		ArrayList entries = new ArrayList(Arrays.asList(javaProject.getRawClasspath()));
		Iterator i = serverDefinitions.iterator();
		while (i.hasNext()) {
			String libs = ((ServerDefinition) i.next()).getProperty("clientLibs");
			String[] paths = libs == null ? new String[0] : libs.split(",");
			for (int j = 0; j < paths.length; j++) {
				if (paths[j].trim().length() == 0)
					continue;
				IClasspathEntry entry = JavaCore.newLibraryEntry(new Path(paths[j].trim()), null, null);
				if (!entries.contains(entry))
					entries.add(entry);
			}
		}
		javaProject.setRawClasspath((IClasspathEntry[]) entries.toArray(new IClasspathEntry[entries.size()]), null);
	}
}
