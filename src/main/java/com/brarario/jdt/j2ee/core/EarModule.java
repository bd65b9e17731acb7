package com.brarario.jdt.j2ee.core;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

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

	public File getDeployFile() {
		return new File(super.getDeployFile().getPath() + ".ear");
	}

	/**
	 * Deploys as NAME.ear: the module folder with META-INF/application.xml; the packing of the
	 * linked modules goes here too.
	 */
	public void deploy() {
		File archive = getDeployFile();
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
			try {
				zip(out, folder.getLocation().toFile(), "");
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Unable to deploy " + getName() + " to " + archive + ": " + e, e);
		}
	}
}
