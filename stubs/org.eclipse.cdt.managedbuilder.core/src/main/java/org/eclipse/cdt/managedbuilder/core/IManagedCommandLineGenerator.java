/*
 * Stand-in for Eclipse CDT's IManagedCommandLineGenerator (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * Makes a tool's command line (a tool's commandLineGenerator attribute).
 */
public interface IManagedCommandLineGenerator {

	IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags, String outputFlag,
			String outputPrefix, String outputName, String[] inputResources, String commandLinePattern);
}
