package com.brarario.jdt.j2ee.core;

import com.brarario.jdt.j2ee.templates.EarCreater;
import com.brarario.jdt.xml.ServerDefinition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * A EAR module: a folder holding META-INF/application.xml.
 */
public class EarModule extends Module {

	public static final String DESCRIPTOR = "META-INF/application.xml";

	public EarModule(Project project, IFolder folder) {
		super(project, folder);
	}

	public IFile getDeploymentDescriptorFile() {
		return folder.getFile(DESCRIPTOR);
	}

	/**
	 * Packs META-INF/application.xml and every linked module into NAME.ear in the deploy folder of
	 * the default target server: a web module as a war with the project's classes under
	 * WEB-INF/classes, an EJB module as a jar with them at its root. Modules without a link, or
	 * linked to a folder that is no module, are left out.
	 */
	public void deploy() {
		try {
			EarDefinition definition = EarCreater.read(getDeploymentDescriptorFile());
			File classes = ResourcesPlugin.getWorkspace().getRoot().getFolder(
					project.getJavaProject().getOutputLocation()).getLocation().toFile();
			getEarFile().getParentFile().mkdirs();
			ZipOutputStream ear = new ZipOutputStream(new FileOutputStream(getEarFile()));
			try {
				add(ear, getDeploymentDescriptorFile().getLocation().toFile(), DESCRIPTOR, new HashSet());
				Iterator i = definition.getModules().iterator();
				while (i.hasNext()) {
					EarDefinition.Element element = (EarDefinition.Element) i.next();
					String link = definition.getLinks().getProperty(element.getModuleFile());
					Module module = link == null || link.length() == 0 ? null
							: (Module) project.getContainers().get(project.getProject().getFolder(link));
					if (module == null)
						continue;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ZipOutputStream archive = new ZipOutputStream(bytes);
					Set names = new HashSet();
					add(archive, module.getRootFolder().getLocation().toFile(), "", names);
					add(archive, classes, module instanceof WebModule ? "WEB-INF/classes/" : "", names);
					archive.close();
					ear.putNextEntry(new ZipEntry(element.getModuleFile()));
					ear.write(bytes.toByteArray());
				}
			} finally {
				ear.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Unable to deploy " + getName() + ": " + e.getMessage(), e);
		}
	}

	public void undeploy() {
		getEarFile().delete();
	}

	private File getEarFile() {
		ServerDefinition server = (ServerDefinition) getDefaultTargetServer().getAdapter(ServerDefinition.class);
		return new File(server.getProperty("deployDir"), getName() + ".ear");
	}

	/**
	 * Adds the file, or the files below the folder, under the name; names already added are
	 * skipped.
	 */
	private static void add(ZipOutputStream out, File file, String name, Set names) throws IOException {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++)
				add(out, files[i], name + files[i].getName() + (files[i].isDirectory() ? "/" : ""), names);
		} else if (file.isFile() && names.add(name)) {
			out.putNextEntry(new ZipEntry(name));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
			} finally {
				in.close();
			}
		}
	}
}
