package com.brarario.jdt.j2ee.core;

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
}
