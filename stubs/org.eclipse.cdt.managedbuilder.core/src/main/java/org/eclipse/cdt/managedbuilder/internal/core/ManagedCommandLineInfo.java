/*
 * Stand-in for Eclipse CDT's ManagedCommandLineInfo (org.eclipse.cdt.managedbuilder.internal.core),
 * written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;

/**
 * A finished command line and the parts it was made from.
 */
public class ManagedCommandLineInfo implements IManagedCommandLineInfo {

	private final String commandLine;

	/**
	 * @param commandLine the command line to run; the other arguments record what it was made from
	 *        (flags and inputs joined with spaces)
	 */
	public ManagedCommandLineInfo(String commandLine, String commandLinePattern, String commandName, String flags,
			String outputFlag, String outputPrefix, String outputName, String inputResources) {
		this.commandLine = commandLine;
	}

	public String getCommandLine() {
		return commandLine;
	}
}
