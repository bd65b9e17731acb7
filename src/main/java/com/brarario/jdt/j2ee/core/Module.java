package com.brarario.jdt.j2ee.core;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.xml.ConfigReader;
import com.brarario.jdt.xml.ServerDefinition;
import com.brarario.jdt.xml.TargetServer;
import com.brarario.jdt.xml.Targets;
import com.brarario.jdt.xml.TargetsBuildConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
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

	/**
	 * Puts the module into the deploy folder of its default target server; failures come as
	 * runtime exceptions.
	 */
	public abstract void deploy();

	/**
	 * Removes what deploy put into the deploy folder.
	 */
	public void undeploy() {
		delete(getDeployFile());
	}

	/**
	 * The folder or archive deploy makes in the default target server's deploy folder.
	 */
	public File getDeployFile() {
		ServerDefinition def = (ServerDefinition) getDefaultTargetServer().getAdapter(ServerDefinition.class);
		return new File(def.getProperty("deployDir"), getName());
	}

	/**
	 * The project's compiled classes: its Java output folder.
	 */
	protected File getClassesFolder() throws CoreException {
		return ResourcesPlugin.getWorkspace().getRoot().findMember(project.getJavaProject().getOutputLocation())
				.getLocation().toFile();
	}

	protected static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		file.delete();
	}

	protected static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			File[] files = from.listFiles();
			for (int i = 0; i < files.length; i++)
				copy(files[i], new File(to, files[i].getName()));
			return;
		}
		InputStream in = new FileInputStream(from);
		try {
			copy(in, new FileOutputStream(to), true);
		} finally {
			in.close();
		}
	}

	/**
	 * Adds the files under the folder to the archive, their names prefixed.
	 */
	protected static void zip(ZipOutputStream out, File from, String prefix) throws IOException {
		File[] files = from.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				zip(out, files[i], prefix + files[i].getName() + "/");
				continue;
			}
			out.putNextEntry(new ZipEntry(prefix + files[i].getName()));
			InputStream in = new FileInputStream(files[i]);
			try {
				copy(in, out, false);
			} finally {
				in.close();
			}
			out.closeEntry();
		}
	}

	private static void copy(InputStream in, OutputStream out, boolean close) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		if (close)
			out.close();
	}
}
