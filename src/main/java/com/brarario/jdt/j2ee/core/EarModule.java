package com.brarario.jdt.j2ee.core;

import com.brarario.jdt.j2ee.templates.EarCreater;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.zip.ZipEntry;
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
	 * Deploys as NAME.ear: META-INF/application.xml and each module of it that links.properties
	 * links to a module folder, a web module as a war with the project's classes under
	 * WEB-INF/classes, an EJB module as a jar with them at its root. Unlinked modules are left out.
	 */
	public void deploy() {
		File archive = getDeployFile();
		try {
			EarDefinition definition = EarCreater.read(getDeploymentDescriptorFile());
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
			try {
				out.putNextEntry(new ZipEntry(DESCRIPTOR));
				// The descriptor is copied byte for byte, not rewritten.
				out.write(Files.readAllBytes(getDeploymentDescriptorFile().getLocation().toFile().toPath()));
				Iterator i = definition.getModules().iterator();
				while (i.hasNext()) {
					EarDefinition.Element element = (EarDefinition.Element) i.next();
					// links.properties maps a module file to a project-relative folder; a missing
					// or empty link, or a folder that is no known module, leaves the module out.
					String link = definition.getLinks().getProperty(element.getModuleFile());
					Module module = link == null || link.length() == 0 ? null
							: (Module) project.getContainers().get(project.getProject().getFolder(link));
					if (module == null)
						continue;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// Each module is zipped in memory and written as one entry of the ear.
					ZipOutputStream nested = new ZipOutputStream(bytes);
					zip(nested, module.getRootFolder().getLocation().toFile(), "");
					// A war gets the classes under WEB-INF/classes/, a jar gets them at its root.
					zip(nested, getClassesFolder(), module instanceof WebModule ? "WEB-INF/classes/" : "");
					// Closing writes the nested archive's central directory, which must happen
					// before its bytes are taken.
					nested.close();
					out.putNextEntry(new ZipEntry(element.getModuleFile()));
					out.write(bytes.toByteArray());
				}
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Unable to deploy " + getName() + " to " + archive + ": " + e, e);
		}
	}
}
