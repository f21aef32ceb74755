/*
 * Stand-in for Eclipse CDT's ErrorParserManager (org.eclipse.cdt.core), written from the project's
 * callers: it hands build-output lines to the registered error parsers, finds the workspace files
 * they name and turns their findings into problem markers.
 */
package org.eclipse.cdt.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Runs the error parsers of the extension point org.eclipse.cdt.core.ErrorParser over the build
 * output of a project. Markers are of type {@link #PROBLEM_MARKER} (a problem marker) and are put
 * on the named file, or on the project when no file is given.
 */
public class ErrorParserManager {

	/** The extension point error parsers are registered with: elements errorparser, attribute class. */
	public static final String EXTENSION_POINT_ID = CCorePlugin.PLUGIN_ID + ".ErrorParser"; //$NON-NLS-1$

	/** The marker type of the problems found in build output; a subtype of IMarker.PROBLEM. */
	public static final String PROBLEM_MARKER = CCorePlugin.PLUGIN_ID + ".problem"; //$NON-NLS-1$

	private final IProject project;
	private final IContainer workingDirectory;
	private final List<IErrorParser> parsers = new ArrayList<IErrorParser>();

	/**
	 * A manager for the output of a build of the project run in the given folder (the folder
	 * relative file paths are resolved against; the project when null).
	 */
	public ErrorParserManager(IProject project, IContainer workingDirectory) {
		this.project = project;
		this.workingDirectory = workingDirectory != null ? workingDirectory : project;
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			try {
				parsers.add((IErrorParser) element.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException e) {
				Platform.getLog(ErrorParserManager.class).log(e.getStatus());
			}
		}
	}

	/**
	 * Hands the line to each error parser in turn, until one recognises it.
	 * @return whether a parser recognised the line
	 */
	public boolean processLine(String line) {
		for (IErrorParser parser : parsers)
			if (parser.processLine(line, this))
				return true;
		return false;
	}

	/**
	 * Returns the file of the project whose path ends with the given name (a file name, or the last
	 * segments of its path), or null. When several match, one of them is returned and
	 * {@link #isConflictingName} is true.
	 */
	public IFile findFileName(String fileName) {
		List<IFile> files = filesNamed(fileName);
		return files.isEmpty() ? null : files.get(0);
	}

	/**
	 * Whether more than one file of the project matches the name.
	 */
	public boolean isConflictingName(String fileName) {
		return filesNamed(fileName).size() > 1;
	}

	/**
	 * Returns the workspace file at the given path: a file-system location, or a path relative to
	 * the working directory; null if there is none.
	 */
	public IFile findFilePath(String filePath) {
		IPath path = new Path(filePath);
		IFile file = path.isAbsolute() ? project.getWorkspace().getRoot().getFileForLocation(path)
				: workingDirectory.getFile(path);
		return file != null && file.exists() ? file : null;
	}

	/**
	 * Creates a problem marker on the file, or on the project when file is null.
	 * @param lineNumber the line, or a value below 1 for none
	 * @param severity 2 error, 1 warning, 0 information
	 * @param varName the name of the variable the problem is about, or null
	 */
	public void generateMarker(IResource file, int lineNumber, String desc, int severity, String varName) {
		IResource resource = file != null ? file : project;
		try {
			IMarker marker = resource.createMarker(PROBLEM_MARKER);
			marker.setAttribute(IMarker.MESSAGE, desc);
			marker.setAttribute(IMarker.SEVERITY, severity);
			if (lineNumber > 0)
				marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
			if (varName != null)
				marker.setAttribute("variable", varName); //$NON-NLS-1$
		} catch (CoreException e) {
			Platform.getLog(ErrorParserManager.class).log(e.getStatus());
		}
	}

	private List<IFile> filesNamed(String fileName) {
		final IPath name = new Path(fileName);
		final List<IFile> files = new ArrayList<IFile>();
		if (name.segmentCount() == 0 || name.isAbsolute())
			return files;
		try {
			project.accept(resource -> {
				if (resource.getType() == IResource.FILE) {
					IPath path = resource.getProjectRelativePath();
					if (path.segmentCount() >= name.segmentCount()
							&& path.removeFirstSegments(path.segmentCount() - name.segmentCount()).equals(name))
						files.add((IFile) resource);
				}
				return true;
			});
		} catch (CoreException e) {
			Platform.getLog(ErrorParserManager.class).log(e.getStatus());
		}
		return files;
	}
}
