package com.brarario.jdt.j2ee.core;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

/**
 * A web module: a folder holding WEB-INF/web.xml.
 */
public class WebModule extends Module {

	public static final String DESCRIPTOR = "WEB-INF/web.xml";

	public WebModule(Project project, IFolder folder) {
		super(project, folder);
	}

	public IFile getDeploymentDescriptorFile() {
		return folder.getFile(DESCRIPTOR);
	}

	/**
	 * Deploys as an exploded folder named after the module, the project's compiled classes under
	 * WEB-INF/classes.
	 */
	public void deploy() {
		File dir = getDeployFile();
		try {
			// The old deployment goes first, so files removed from the module do not linger.
			delete(dir);
			copy(folder.getLocation().toFile(), dir);
			// The classes are copied last, so they overwrite any file of the same name under the
			// module's own WEB-INF/classes.
			copy(getClassesFolder(), new File(dir, "WEB-INF/classes"));
		} catch (Exception e) {
			// Any failure, including a missing default target server, comes out as a runtime
			// exception.
			throw new RuntimeException("Unable to deploy " + getName() + " to " + dir + ": " + e, e);
		}
	}
}
