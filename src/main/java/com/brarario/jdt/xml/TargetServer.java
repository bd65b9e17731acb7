/*
 * Holds the name of one target server read from the build configuration, plus a project and a file
 * that are kept out of Java serialization. toString renders it as a targetServer start tag.
 * getAdapter answers the property-source or server-definition type by looking up the current name
 * in the plugin's server definition manager, so the name set beforehand decides what is found.
 */
package com.brarario.jdt.xml;

import com.brarario.jdt.j2ee.J2EEPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.views.properties.IPropertySource;

public class TargetServer implements IAdaptable {
	private transient IProject project;

	private transient IFile file;

	private String name;

	public TargetServer () {
	}

	/**
	 * Example: the name server1 gives <targetServer name="server1">, and no name gives
	 * <targetServer>.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("<targetServer");
		if (name != null) {
			sb.append(" name=\"");
			sb.append(name.toString());
			sb.append("\"");
		}
		sb.append(">");
		return sb.toString();
	}

	public IFile getIFile() {
		return file;
	}

	public void setIFile(IFile file) {
		this.file = file;
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public void setTargets(String serverStr) {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Adapts to the server definition of this target for both the property source
	 * and the server definition type.
	 */
	public Object getAdapter(Class adapter) {
		// Any type other than these two returns null without touching the plugin.
		if (!IPropertySource.class.equals(adapter)) {
			if (!ServerDefinition.class.equals(adapter)) {
				return null;
			}
		}

		return J2EEPlugin.getDefault().getServerDefinitionManager().getDefinitionNamed(name);
	}

}
