package com.brarario.jdt.j2ee.templates;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.EarDefinition;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.ui.ear.ApplicationXMLConfiguration;
import com.brarario.jdt.xml.ConfigReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Writes an EarDefinition into the META-INF folder of an EAR module: application.xml from
 * EarDefinition.toString and the module links into links.properties beside it. read does the
 * reverse.
 */
public class EarCreater {

	public static final String DESCRIPTOR = "application.xml";

	public static final String LINKS = "links.properties";

	/**
	 * Package visible. setModuleDefinition replaces it between create calls.
	 */
	EarDefinition definition;

	/**
	 * Only the definition is kept (EarView passes null as the second argument); create is told
	 * where to write.
	 */
	public EarCreater(EarDefinition definition, Object template, Project project) {
		this.definition = definition;
	}

	public void setModuleDefinition(EarDefinition definition) {
		this.definition = definition;
	}

	/**
	 * Writes application.xml and links.properties into metaInf, creating the files when missing.
	 */
	public void create(IContainer metaInf, IProgressMonitor monitor) throws CoreException {
		ByteArrayOutputStream links = new ByteArrayOutputStream();
		try {
			// links.properties is built in memory first, so a failure there writes neither file.
			definition.getLinks().store(links, null);
			write(metaInf.getFile(new Path(DESCRIPTOR)), definition.toString().getBytes("UTF-8"), monitor);
		} catch (IOException e) {
			// I/O failures are reported as CoreExceptions carrying the plug-in's id.
			throw new CoreException(new Status(IStatus.ERROR, J2EEPlugin.getPluginId(), 0, e.getMessage(), e));
		}
		// links.properties is written after application.xml, so a failure here leaves the new
		// application.xml with the old links.
		write(metaInf.getFile(new Path(LINKS)), links.toByteArray(), monitor);
	}

	private void write(IFile file, byte[] content, IProgressMonitor monitor) throws CoreException {
		if (file.exists()) {
			// force is true so that files out of sync with the disk are still written, and
			// keepHistory is true so the old content stays in local history.
			file.setContents(new ByteArrayInputStream(content), true, true, monitor);
		} else {
			file.create(new ByteArrayInputStream(content), true, monitor);
		}
	}

	/**
	 * Reads an application.xml through ApplicationXMLConfiguration, with the links of the
	 * links.properties beside it when there is one.
	 */
	public static EarDefinition read(IFile descriptor) throws Exception {
		ApplicationXMLConfiguration config = new ApplicationXMLConfiguration();
		ConfigReader.read(descriptor, config);
		EarDefinition definition = (EarDefinition) config.getConfigObject();
		// The links are looked up only beside the descriptor, under the fixed name.
		IFile links = descriptor.getParent().getFile(new Path(LINKS));
		if (links.exists()) {
			InputStream in = links.getContents(true);
			try {
				// Loaded entries are added to the links the parsed definition already holds, and a
				// key read here replaces one of the same name.
				definition.getLinks().load(in);
			} finally {
				in.close();
			}
		}
		return definition;
	}
}
