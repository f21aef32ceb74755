/*
 * Stand-in for Eclipse CDT's IProjectType (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A kind of project (e.g. an executable) with the configurations it can be built with.
 */
public interface IProjectType extends IBuildObject {

	IConfiguration[] getConfigurations();

	/** The configuration with that id, or null. */
	IConfiguration getConfiguration(String id);
}
