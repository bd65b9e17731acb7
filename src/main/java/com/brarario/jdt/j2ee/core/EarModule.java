package com.brarario.jdt.j2ee.core;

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
}
