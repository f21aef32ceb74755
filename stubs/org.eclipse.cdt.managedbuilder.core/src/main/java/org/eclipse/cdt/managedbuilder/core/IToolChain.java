/*
 * Stand-in for Eclipse CDT's IToolChain (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;

/**
 * The tools of a configuration and its project-wide options.
 */
public interface IToolChain extends IHoldsOptions {

	/** The configuration the tool chain belongs to. */
	IConfiguration getParent();

	ITool[] getTools();

	/** A new instance of the tool chain's makefile generator (buildfileGenerator attribute), or null. */
	IManagedBuilderMakefileGenerator getMakefileGenerator();
}
