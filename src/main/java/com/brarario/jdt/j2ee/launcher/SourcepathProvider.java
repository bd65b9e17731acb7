/*
 * Provides source paths for launches. Both computing the unresolved classpath and resolving its
 * entries are passed unchanged to StandardSourcePathProvider, so source lookup follows the
 * standard JDT behaviour.
 */
package com.brarario.jdt.j2ee.launcher;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.StandardSourcePathProvider;

public class SourcepathProvider extends StandardSourcePathProvider {
	
	public IRuntimeClasspathEntry[] computeUnresolvedClasspath(ILaunchConfiguration configuration) throws CoreException {
		return super.computeUnresolvedClasspath(configuration);
	}
	
	public IRuntimeClasspathEntry[] resolveClasspath(IRuntimeClasspathEntry[] entries, ILaunchConfiguration configuration) throws CoreException {
		return super.resolveClasspath(entries, configuration);
	}
}
