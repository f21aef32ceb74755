/*
 * Stand-in for Eclipse CDT's IBuildObject (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * An element of the build model: project type, configuration, tool chain, tool or option.
 */
public interface IBuildObject {

	String getId();

	String getName();
}
