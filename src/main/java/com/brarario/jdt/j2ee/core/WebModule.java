package com.brarario.jdt.j2ee.core;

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
}
