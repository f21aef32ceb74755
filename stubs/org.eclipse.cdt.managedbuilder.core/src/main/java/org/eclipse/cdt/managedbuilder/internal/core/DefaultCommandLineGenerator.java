/*
 * Stand-in for Eclipse CDT's default command-line generator (org.eclipse.cdt.managedbuilder.internal.core),
 * for the tools that name none.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Joins with single spaces: command, flags, output flag, output prefix and name, inputs.
 */
public class DefaultCommandLineGenerator implements IManagedCommandLineGenerator {

	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags, String outputFlag,
			String outputPrefix, String outputName, String[] inputResources, String commandLinePattern) {
		String line = commandName + " " + String.join(" ", flags) + " " + outputFlag + " " + outputPrefix + outputName + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ String.join(" ", inputResources); //$NON-NLS-1$
		return new ManagedCommandLineInfo(line.trim().replaceAll(" +", " "), commandLinePattern, commandName, String.join(" ", flags), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				outputFlag, outputPrefix, outputName, String.join(" ", inputResources)); //$NON-NLS-1$
	}
}
