/*
 * Stand-in for Eclipse CDT's IManagedCommandLineInfo (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A tool's command line, as a command-line generator made it.
 */
public interface IManagedCommandLineInfo {

	/** The command line to run. */
	String getCommandLine();
}
