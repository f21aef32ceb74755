/*
 * Stand-in for Eclipse CDT's makefile-generator interface (org.eclipse.cdt.managedbuilder.makegen),
 * written for the project's SymbianMakefileGenerator: only what the stand-in's builder calls.
 */
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes the makefile of a project's configuration (a tool chain's buildfileGenerator attribute).
 * The builder calls initialize, then regenerateMakefiles.
 */
public interface IManagedBuilderMakefileGenerator {

	/**
	 * @param info the project's build info; its selected configuration is the one to generate for
	 */
	void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor);

	/**
	 * Writes the makefile.
	 * @return the build folder, project relative
	 */
	IPath regenerateMakefiles() throws CoreException;

	/** Whether the resource is written by the build (and so is no source of it). */
	boolean isGeneratedResource(IResource resource);
}
