package com.galrara.cdt.conference.examples.processes;

import com.galrara.cdt.templateengine.process.ProcessFailureException;
import com.galrara.cdt.templateengine.process.ProcessRunner;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Base of the processes that create a folder in a project if necessary, or use the existing one
 */
public abstract class CreateOrUseSourceFolder extends ProcessRunner {

	/**
	 * Creates the folder in the project, unless it exists already.
	 * 
	 * @param projectName The name of an open project.
	 * @param folderName The folder, relative to the project.
	 * @throws ProcessFailureException If a name is empty, the project is not open or the folder cannot
	 *             be created.
	 */
	protected void createSourceFolder(final String projectName, final String folderName)
			throws ProcessFailureException {
		if (projectName.length() == 0 || folderName.length() == 0) {
			throw new ProcessFailureException("Create Source Folder failure: a project and a folder name are needed");
		}
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (!project.isOpen()) {
			throw new ProcessFailureException("Create Source Folder failure: no open project " + projectName);
		}
		final IFolder folder = project.getFolder(folderName);
		if (!folder.exists()) {
			try {
				folder.create(true, true, null);
			} catch (CoreException e) {
				throw new ProcessFailureException("Create Source Folder failure: " + e.getMessage(), e);
			}
		}
	}
}
