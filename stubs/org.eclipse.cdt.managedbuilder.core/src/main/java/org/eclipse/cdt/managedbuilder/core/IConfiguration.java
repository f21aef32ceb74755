/*
 * Stand-in for Eclipse CDT's IConfiguration (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

/**
 * A build configuration: a tool chain with its option values, the artifact it builds and, for a
 * configuration of a project, the project that owns it.
 */
public interface IConfiguration extends IBuildObject {

	/**
	 * The project of a project's configuration; null for a configuration defined by a plug-in.
	 */
	IResource getOwner();

	IToolChain getToolChain();

	/** The artifact's extension, without the dot (e.g. exe). */
	String getArtifactExtension();

	void setArtifactExtension(String extension);

	/**
	 * Sets the value of an include-path or string-list option of the holder. An option defined by
	 * a plug-in is first overridden in the holder. Value handlers are not called.
	 * @return the option that holds the value
	 */
	IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException;

	IManagedProject getManagedProject();

	/**
	 * The configuration this one was derived from (a project's configuration: the plug-in's
	 * configuration); null at the top.
	 */
	IConfiguration getParent();
}
