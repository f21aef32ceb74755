/*
 * Stand-in for Eclipse CDT's managed-build project builder (org.eclipse.cdt.managedbuilder.internal.core),
 * written from the project's callers: it generates the makefile; it runs neither make nor the
 * tools, which cannot be had.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * The builder {@link ManagedBuildManager#BUILDER_ID}: for the project's default configuration it
 * runs the tool chain's makefile generator, which writes the makefile in the build folder. The
 * problem markers of the last build are removed first; then the lines of the build output file
 * {@link #BUILD_OUTPUT} in the build folder, when there is one (the output of the makefile run
 * elsewhere), go to the error parsers.
 */
public class ManagedBuilder extends IncrementalProjectBuilder {

	/** The file in the build folder whose lines are handed to the error parsers. */
	public static final String BUILD_OUTPUT = "build.log"; //$NON-NLS-1$

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		ManagedBuildInfo info = (ManagedBuildInfo) ManagedBuildManager.getBuildInfo(project);
		if (info == null || info.getDefaultConfiguration() == null)
			return null;
		IConfiguration configuration = info.getDefaultConfiguration();
		info.setSelectedConfiguration(configuration);
		IManagedBuilderMakefileGenerator generator = configuration.getToolChain().getMakefileGenerator();
		if (generator == null)
			return null;
		project.deleteMarkers(ErrorParserManager.PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
		generator.initialize(project, info, monitor);
		IPath buildFolder = generator.regenerateMakefiles();
		IFile output = project.getFile(buildFolder.append(BUILD_OUTPUT));
		if (output.exists()) {
			ErrorParserManager errorParsers = new ErrorParserManager(project, project.getFolder(buildFolder));
			try (BufferedReader lines = new BufferedReader(new InputStreamReader(output.getContents(true)))) {
				for (String line = lines.readLine(); line != null; line = lines.readLine())
					errorParsers.processLine(line);
			} catch (IOException e) {
				throw new CoreException(Status.error(e.getMessage(), e));
			}
		}
		return null;
	}
}
