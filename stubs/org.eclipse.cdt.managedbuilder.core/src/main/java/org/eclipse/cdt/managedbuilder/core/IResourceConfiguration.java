/*
 * Stand-in for Eclipse CDT's IResourceConfiguration (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * The tools of one file of a configuration. The stand-in builds no file with its own tools, so
 * nothing implements it; it is what a tool's parent can be besides a tool chain.
 */
public interface IResourceConfiguration extends IBuildObject {

	IConfiguration getParent();
}
