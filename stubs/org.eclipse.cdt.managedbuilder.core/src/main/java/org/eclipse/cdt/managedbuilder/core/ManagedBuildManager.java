/*
 * Stand-in for Eclipse CDT's ManagedBuildManager (org.eclipse.cdt.managedbuilder.core), written from
 * the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.eclipse.cdt.managedbuilder.internal.core.BuildDefinitions;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

/**
 * The entry to the managed build: the build definitions plug-ins declare, the build info of
 * projects and the macro provider. A project with a build-info file (see {@link ManagedBuildInfo})
 * and the builder {@link #BUILDER_ID} in its build spec is built with its default configuration.
 */
public class ManagedBuildManager {

	/** The extension point tool chains, project types and configurations are declared with. */
	public static final String EXTENSION_POINT_ID = "org.eclipse.cdt.managedbuilder.core.buildDefinitions"; //$NON-NLS-1$

	/** The project builder that runs the makefile generator of a project's configuration. */
	public static final String BUILDER_ID = "org.eclipse.cdt.managedbuilder.core.builder"; //$NON-NLS-1$

	private static final Map<IProject, ManagedBuildInfo> INFOS = new HashMap<IProject, ManagedBuildInfo>();
	private static final Random RANDOM = new Random();

	public static IBuildMacroProvider getBuildMacroProvider() {
		return BuildMacroProvider.getDefault();
	}

	/** The project types of every buildDefinitions extension. */
	public static IProjectType[] getDefinedProjectTypes() {
		return BuildDefinitions.getProjectTypes();
	}

	/** The project type with that id, or null. */
	public static IProjectType getProjectType(String id) {
		return BuildDefinitions.getProjectType(id);
	}

	/**
	 * The build info of the resource's project, read again when its build-info file changed; null
	 * when the project has none or it cannot be read.
	 */
	public static synchronized IManagedBuildInfo getBuildInfo(IResource resource) {
		IProject project = resource.getProject();
		ManagedBuildInfo info = INFOS.get(project);
		if (info == null || !info.isCurrent()) {
			try {
				info = ManagedBuildInfo.read(project);
			} catch (Exception e) {
				Platform.getLog(ManagedBuildManager.class).error(project.getName() + ": cannot read the build info", e); //$NON-NLS-1$
				info = null;
			}
			if (info == null)
				INFOS.remove(project);
			else
				INFOS.put(project, info);
		}
		return info;
	}

	/** A random number for new ids. */
	public static int getRandomNumber() {
		return RANDOM.nextInt(Integer.MAX_VALUE);
	}

	/**
	 * Writes the project's build info to its build-info file.
	 * @return whether it was written
	 */
	public static synchronized boolean saveBuildInfo(IProject project, boolean force) {
		ManagedBuildInfo info = INFOS.get(project);
		if (info == null)
			return false;
		try {
			info.write();
			return true;
		} catch (CoreException e) {
			Platform.getLog(ManagedBuildManager.class).log(e.getStatus());
			return false;
		}
	}
}
