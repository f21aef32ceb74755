/*
 * Stand-in for Eclipse CDT's IManagedOutputNameProvider (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

/**
 * Names a tool's outputs (a tool's outputNameProvider attribute).
 */
public interface IManagedOutputNameProvider {

	IPath[] getOutputNames(ITool tool, IPath[] primaryInputNames);
}
