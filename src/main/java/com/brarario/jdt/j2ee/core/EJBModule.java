package com.brarario.jdt.j2ee.core;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

/**
 * A EJB module: a folder holding META-INF/ejb-jar.xml.
 */
public class EJBModule extends Module {

	public static final String DESCRIPTOR = "META-INF/ejb-jar.xml";

	public EJBModule(Project project, IFolder folder) {
		super(project, folder);
	}

	public IFile getDeploymentDescriptorFile() {
		return folder.getFile(DESCRIPTOR);
	}

	public File getDeployFile() {
		return new File(super.getDeployFile().getPath() + ".jar");
	}

	/**
	 * Deploys as NAME.jar: the module folder and the project's compiled classes.
	 */
	public void deploy() {
		File archive = getDeployFile();
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
			try {
				zip(out, folder.getLocation().toFile(), "");
				zip(out, getClassesFolder(), "");
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Unable to deploy " + getName() + " to " + archive + ": " + e, e);
		}
	}
}
