/*
 * Starts a Java VM for a configured project. launch checks the project, the JRE, the VM runner and
 * the working directory in that order, and stops at the first failure with a CoreException built
 * by abort. If all checks pass, it builds a VMRunnerConfiguration from the configuration's
 * arguments, main type, classpath and optional boot classpath, then hands it to the runner for the
 * requested mode. The private helpers get the Java model from the workspace root so the project
 * can be looked up by name.
 */
package com.brarario.jdt.j2ee.launcher;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.ExecutionArguments;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.jdt.launching.sourcelookup.JavaSourceLocator;

public abstract class LaunchConfiguration extends AbstractJavaLaunchConfigurationDelegate {
	
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		
		String projectName = getJavaProjectName(configuration);
		// A name that is blank after trimming counts as missing, so "  " fails here just as null
		// does.
		if ((projectName == null) || (projectName.trim().length() < 1)) {
			abort("No project specified", null, IJavaLaunchConfigurationConstants.ERR_UNSPECIFIED_PROJECT);
		}
		// The project is looked up by name in the workspace's Java model. exists() is checked as
		// well, because a non-null handle does not by itself mean the project is present.
		IJavaProject javaProject= getJavaModel().getJavaProject(projectName);
		if ((javaProject == null) || !javaProject.exists()) {
			abort("Invalid project specified", null, IJavaLaunchConfigurationConstants.ERR_NOT_A_JAVA_PROJECT);
		}
		
		IVMInstall install= getVMInstall(configuration);
		if (install == null) {
			abort(MessageFormat.format("JRE {0} does not exist.", new Object[] { getVMInstallName(configuration) }), null, IJavaLaunchConfigurationConstants.ERR_VM_INSTALL_DOES_NOT_EXIST);
		}		
		
		// The selected JRE supplies the runner for the launch mode, for example run or debug.
		IVMRunner runner = install.getVMRunner(mode);
		if (runner == null) {
			abort(MessageFormat.format("Internal error: JRE {0} does not specify a VM Runner.", new Object[] { install.getName() }), null, IJavaLaunchConfigurationConstants.ERR_VM_RUNNER_DOES_NOT_EXIST);
		}
		
		File workingDir = getWorkingDirectory(configuration);
		// The path must exist and be a directory, so a path to a plain file is rejected. Passing
		// this check is what makes the getAbsolutePath call below safe from null.
		if ((workingDir == null) || !workingDir.isDirectory()) {
			abort(MessageFormat.format("Working directory does not exist: {0}", new Object[] { workingDir }), null, IJavaLaunchConfigurationConstants.ERR_WORKING_DIRECTORY_DOES_NOT_EXIST);
		}
		
		String vmArgs = getVMArguments(configuration);
		String pArgs = getProgramArguments(configuration);
		// ExecutionArguments splits the two raw argument strings into the arrays set on the VM
		// configuration below.
		ExecutionArguments execArgs = new ExecutionArguments(vmArgs, pArgs);

		
		String mainClass = getMainTypeName(configuration);
		String[] cpList = getClasspath(configuration);
		VMRunnerConfiguration vmConfig = new VMRunnerConfiguration(mainClass, cpList);
		vmConfig.setVMArguments(execArgs.getVMArgumentsArray());
		vmConfig.setProgramArguments(execArgs.getProgramArgumentsArray());
		vmConfig.setWorkingDirectory(workingDir.getAbsolutePath());
		// A Java source locator for the project is attached only when the configuration names no
		// source locator id of its own.
		String id = configuration.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_ID, (String) null);
		if (id == null) {
			ISourceLocator sourceLocator= new JavaSourceLocator(javaProject);
			launch.setSourceLocator(sourceLocator);
		}
		
		String[] bootpathList = getBootpath(configuration);
		// The boot classpath is set only when one is computed; null leaves the VM's default in
		// place.
		if (bootpathList != null) {
			vmConfig.setBootClassPath(bootpathList);
		}
				
		runner.run(vmConfig, launch, monitor);		
		
	}
	
	/**
	 * Every validation failure in launch goes through this method. As defined here it always
	 * throws, so launch never continues past a failed check.
	 */
	protected void abort(String message, Throwable exception, int code) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, J2EEPlugin.getPluginId(), code, message, exception));
	}
	
	private IJavaModel getJavaModel() {
		return JavaCore.create(getWorkspaceRoot());
	}
	
	private IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}
}
