/*
 * Stand-in for Eclipse CDT's ProjectType (org.eclipse.cdt.managedbuilder.internal.core), written
 * from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;

/**
 * A project type of a projectType element (attributes id, name; children configuration).
 */
public class ProjectType implements IProjectType {

	private final String id;
	private final String name;
	private final Map<String, Configuration> configurations = new LinkedHashMap<String, Configuration>();

	public ProjectType(DefaultManagedConfigElement element) {
		this.id = element.getAttribute("id"); //$NON-NLS-1$
		this.name = element.getAttribute("name"); //$NON-NLS-1$
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	synchronized void addConfiguration(Configuration configuration) {
		configurations.put(configuration.getId(), configuration);
	}

	public synchronized IConfiguration[] getConfigurations() {
		return configurations.values().toArray(new IConfiguration[configurations.size()]);
	}

	public synchronized IConfiguration getConfiguration(String configurationId) {
		return configurations.get(configurationId);
	}
}
