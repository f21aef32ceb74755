package com.galrara.cdt.build;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;

/**
 * Builds the command line of the WINSCW (CodeWarrior) compiler, common to EKA1 and EKA2:
 * command, flags with the global user and system include paths, output flag and output, inputs.
 * The compiler's own library headers are not named: the compiler finds them through the
 * MWCSYM2INCLUDES environment variable (see the SDK's environment supplier).
 */
public class WinscwCompilerCommandLineGenerator implements IManagedCommandLineGenerator {

	public static final String WHITESPACE = " ";
	public static final String GLOBAL_SYSTEM_INCLUDE_PATHS = "GLOBAL_SYSTEM_INCLUDE_PATHS";
	public static final String GLOBAL_USER_INCLUDE_PATHS = "GLOBAL_USER_INCLUDE_PATHS";
	/** The CodeWarrior switch that adds an include directory */
	public static final String INCLUDE_COMMAND = "-i";
	/**
	 * A flag starting with this has a space inserted after it, so "-includefoo.hrh" becomes
	 * "-include foo.hrh".
	 */
	public static final String PRE_INCLUDE_COMMAND = "-include";

	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags,
			String outputFlag, String outputPrefix, String outputName, String[] inputResources,
			String commandLinePattern) {
		IConfiguration configuration = getConfigurationFromTool(tool);

		// Each part is followed by a space, and the final trim removes the last one.
		StringBuffer commandLine = new StringBuffer();
		commandLine.append(commandName.trim() + WHITESPACE);

		// If a macro lookup fails, neither the flags nor the global includes are appended.
		try {
			commandLine.append(includeGlobalIncludesInCommandLine(configuration, flags) + WHITESPACE);
		} catch (BuildMacroException e) {
			e.printStackTrace();
		}

		commandLine.append(outputFlag.trim() + WHITESPACE);
		// No space after the prefix: it joins directly onto the output name.
		commandLine.append(outputPrefix.trim());
		commandLine.append(outputName.trim() + WHITESPACE);
		commandLine.append(stringArrayToString(inputResources));

		return new ManagedCommandLineInfo(commandLine.toString().trim(), commandLinePattern, commandName,
				stringArrayToString(flags), outputFlag, outputPrefix, outputName, stringArrayToString(inputResources));
	}

	/**
	 * Joins with single spaces. A null or empty array gives an empty string.
	 */
	private String stringArrayToString(String[] array) {
		if (array != null && array.length > 0) {
			StringBuffer sb = new StringBuffer();
			for (String value : array)
				sb.append(value + WHITESPACE);
			return sb.toString().trim();
		}
		return new String();
	}

	/**
	 * The global include paths go just before the first -i flag, so they are searched ahead of the
	 * tool's own paths; with no -i flag they follow all the other flags. "-include<file>" becomes
	 * "-include <file>".
	 */
	private String includeGlobalIncludesInCommandLine(IConfiguration configuration, String[] flags)
			throws BuildMacroException {
		StringBuffer cmdLineFlags = new StringBuffer();
		boolean globalFlagsIncluded = false;
		for (String flag : flags) {
			if (flag.startsWith(PRE_INCLUDE_COMMAND)) {
				flag = flag.replace(PRE_INCLUDE_COMMAND, PRE_INCLUDE_COMMAND + WHITESPACE);
			} else if (!globalFlagsIncluded && flag.startsWith(INCLUDE_COMMAND)) {
				cmdLineFlags.append(globalIncludePaths(configuration));
				globalFlagsIncluded = true;
			}
			cmdLineFlags.append(flag + WHITESPACE);
		}
		if (!globalFlagsIncluded)
			cmdLineFlags.append(globalIncludePaths(configuration));
		return cmdLineFlags.toString().trim();
	}

	/**
	 * User paths, then system paths, each as "-i path ". Each space-separated entry of the macro
	 * is resolved, and kept as written when resolving yields nothing; an empty entry is skipped.
	 */
	private String globalIncludePaths(IConfiguration configuration) throws BuildMacroException {
		String includePath = new String();
		for (String macro : new String[] { GLOBAL_USER_INCLUDE_PATHS, GLOBAL_SYSTEM_INCLUDE_PATHS }) {
			String[] paths = ManagedBuildManager.getBuildMacroProvider()
					.getMacro(macro, IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration, true).getStringValue()
					.split(WHITESPACE);
			for (String path : paths) {
				if (path.length() == 0)
					continue;
				String resolved = ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(path, "",
						WHITESPACE, IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration).trim();
				if (resolved.length() > 0)
					path = resolved;
				includePath += INCLUDE_COMMAND + WHITESPACE + path + WHITESPACE;
			}
		}
		return includePath;
	}

	/**
	 * A tool chain parent or a resource configuration parent leads to its configuration; any other
	 * parent gives null.
	 */
	protected IConfiguration getConfigurationFromTool(ITool tool) {
		if (tool.getParent() instanceof IToolChain)
			return ((IToolChain) tool.getParent()).getParent();
		if (tool.getParent() instanceof IResourceConfiguration)
			return ((IResourceConfiguration) tool.getParent()).getParent();
		return null;
	}
}
