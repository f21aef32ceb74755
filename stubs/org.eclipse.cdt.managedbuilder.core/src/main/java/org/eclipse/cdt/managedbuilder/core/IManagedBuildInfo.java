/*
 * Stand-in for Eclipse CDT's IManagedBuildInfo (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The managed-build state of a project: its configurations and the one being built. See
 * {@link ManagedBuildManager#getBuildInfo} for the file it is kept in.
 */
public interface IManagedBuildInfo {

	/** The configuration being built, or null outside a build. */
	IConfiguration getSelectedConfiguration();

	/** The configuration a build builds. */
	IConfiguration getDefaultConfiguration();

	IManagedProject getManagedProject();
}
