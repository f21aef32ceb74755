/*
 * Stand-in for Eclipse CDT's managed project (org.eclipse.cdt.managedbuilder.internal.core), written
 * from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.resources.IProject;

/**
 * The build model of a project: the project type of its first configuration, and its
 * configurations.
 */
public class ManagedProject implements IManagedProject {

	private final IProject project;
	private final List<Configuration> configurations = new ArrayList<Configuration>();

	public ManagedProject(IProject project) {
		this.project = project;
	}

	public String getId() {
		return project.getName();
	}

	public String getName() {
		return project.getName();
	}

	public IProjectType getProjectType() {
		return configurations.isEmpty() ? null : configurations.get(0).getProjectType();
	}

	void addConfiguration(Configuration configuration) {
		configurations.add(configuration);
	}

	public IConfiguration[] getConfigurations() {
		return configurations.toArray(new IConfiguration[configurations.size()]);
	}
}
