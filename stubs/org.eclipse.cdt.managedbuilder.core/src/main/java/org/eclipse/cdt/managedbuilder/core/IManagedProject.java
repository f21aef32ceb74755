/*
 * Stand-in for Eclipse CDT's IManagedProject (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The build model of a project: its project type and configurations.
 */
public interface IManagedProject extends IBuildObject {

	IProjectType getProjectType();

	IConfiguration[] getConfigurations();
}
