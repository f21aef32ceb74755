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
 * This class sets up the toolchain to be able to input the gcc compiler 
 * on the EKA1 GCC98 platform from the command line.
 */
public class GCC98CompilerCommandLineGenerator implements
		IManagedCommandLineGenerator {
	
	// String variables
	public static final String WHITESPACE       = " ";
	
	// Build macros variables
	public static final String GLOBAL_SYSTEM_INCLUDE_PATHS = "GLOBAL_SYSTEM_INCLUDE_PATHS";
	public static final String GLOBAL_USER_INCLUDE_PATHS = "GLOBAL_USER_INCLUDE_PATHS";
	public static final String INCLUDE_COMMAND  = "-I";
	/**
	 * A flag starting with this has a space inserted after it, so "-includefoo.h" becomes
	 * "-include foo.h".
	 */
	public static final String PRE_INCLUDE_COMMAND = "-include";
	
	/**
	 * This method takes the inputs, flags etc and generates a command line
	 * to be input at the command prompt.
	 * 
	 * @return IManagedCommandLineInfo 
	 * 		Object containing the command line text to piped into command processor.
	 */
	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool,
			String commandName, String[] flags, String outputFlag,
			String outputPrefix, String outputName, String[] inputResources,
			String commandLinePattern) 
	{

		// the configuration for this project, generated from the tool
		IConfiguration configuration = getConfigurationFromTool(tool);
		
		//StringBuffer to generate the command line text.
		StringBuffer commandLine = new StringBuffer();
		// Each part is followed by a space, and the final trim removes the last one.
		commandLine.append(commandName.trim()+WHITESPACE);

		// The flags are appended inside this try, so if a macro lookup fails, both the flags and
		// the global includes are left off the command line.
		try {
			String flagsAndGlobalIncludes = includeGlobalIncludesInCommandLine(configuration, flags);
			commandLine.append(flagsAndGlobalIncludes + WHITESPACE);
		} catch (BuildMacroException e) {
			e.printStackTrace();
		}

		commandLine.append(outputFlag.trim()+WHITESPACE);
		// No space is added after the prefix, so it joins directly onto the output name.
		commandLine.append(outputPrefix.trim());
		commandLine.append(outputName.trim()+WHITESPACE);
		commandLine.append(stringArrayToString(inputResources));
		
		// return the generated command line, the build system will then input this 
		// to be run at the command prompt.
		return new ManagedCommandLineInfo
					(commandLine.toString().trim(),
					 commandLinePattern,
					 commandName,
					 stringArrayToString(flags),
					 outputFlag,
					 outputPrefix,
					 outputName,
					 stringArrayToString(inputResources)
					);
	}
	
	/**
	 * Take an array of strings and concatenate them all into
	 * a single string, separated by whitespace.
	 * @param array An array of strings to be interpreted
	 * @return  The constructed string with surrounding whitespace trimmed.
	 */
	private String stringArrayToString(String[] array)
	{
		// A null or empty array gives an empty string.
		if(array != null && array.length > 0)
		{
			StringBuffer sb = new StringBuffer();
			for(String value : array)
			{
				sb.append(value+WHITESPACE);
			}
			return sb.toString().trim();
		}
		return new String();
	}
	
	/**
	 * The global include paths go just before the first -I flag, so they are searched ahead of the
	 * project's own -I paths. If there is no -I flag, they come after all the other flags. flags
	 * must not be null.
	 */
	private String includeGlobalIncludesInCommandLine(IConfiguration configuration, String[] flags) throws BuildMacroException 
	{
		// the string buffer which will contain all the element of the flags.
		StringBuffer cmdLineFlags = new StringBuffer();
		
		// boolean to flag if the global user defined includes have already been added  
		boolean globalFlagsIncluded = false;
		
		// Add -include<whitespace> around header file to include
		for (String flag : flags) {
			if(!globalFlagsIncluded && flag.startsWith(INCLUDE_COMMAND)) {
				cmdLineFlags.append( globalIncludePaths(configuration) );
				globalFlagsIncluded = true;
			}
			else if(flag.toLowerCase().startsWith(PRE_INCLUDE_COMMAND)) {
				// The startsWith test ignores case but replace does not, so "-INCLUDEfoo.h" passes
				// through unchanged. replace also rewrites every occurrence of "-include" in the
				// flag.
				flag = flag.replace(PRE_INCLUDE_COMMAND, PRE_INCLUDE_COMMAND+WHITESPACE);
			}
			cmdLineFlags.append(flag + WHITESPACE);
		}
		
		// if there was no -I <whatever> flag, but we still have some user-specified includes, then lets add them now
		if(!globalFlagsIncluded)
			cmdLineFlags.append( globalIncludePaths(configuration) );
		
		// return the flags with the global includes added
		return cmdLineFlags.toString().trim();
	}
	
	/**
	 * Return the configuration build by using the passed in tool object.
	 */
	private IConfiguration getConfigurationFromTool(ITool tool) {
		// A toolchain parent or a resource configuration parent leads to its configuration; any
		// other parent gives null.
		if (tool.getParent() instanceof IToolChain) {
			// ignore the Toolchain when working backward
			return ((IToolChain) tool.getParent()).getParent();
		} else if (tool.getParent() instanceof IResourceConfiguration) {
			return ((IResourceConfiguration) tool.getParent()).getParent();
		}
		return null;
	}
	
	private String globalIncludePaths(IConfiguration configuration) throws BuildMacroException {
		String includePath = new String();
		
		// get the global user paths
		String userIncludes = ManagedBuildManager.getBuildMacroProvider().getMacro(
				GLOBAL_USER_INCLUDE_PATHS,
				IBuildMacroProvider.CONTEXT_CONFIGURATION,
				configuration, true).getStringValue();
		
		// process the user global include paths
		String [] globalPaths = userIncludes.split(" ");
		// Each space-separated entry is resolved to makefile form, and the raw entry is kept when
		// resolving yields nothing. An empty entry (an empty macro, or two spaces in a row) is
		// skipped, so no "-I" goes without a path.
		for(String path : globalPaths) {
			if (path.length() == 0)
				continue;
			String expandedPath = ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(
					path, "", " ", IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration).trim();
			if (expandedPath.length() > 0)
			{
				path = expandedPath;
			}
			// User paths come first, then system paths, each as "-I path ". For example, "A B"
			// gives "-I A -I B ".
			includePath = includePath + INCLUDE_COMMAND + WHITESPACE + path + WHITESPACE;
		}
		
		// get the global system paths
		String systemIncludes = ManagedBuildManager.getBuildMacroProvider().getMacro(
				GLOBAL_SYSTEM_INCLUDE_PATHS, 
				IBuildMacroProvider.CONTEXT_CONFIGURATION, 
				configuration, true).getStringValue();
		
		// process the system global include paths
		globalPaths = systemIncludes.split(" ");
		for(String path : globalPaths) {
			if (path.length() == 0)
				continue;
			String expandedPath = ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(
					path, "", " ", IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration).trim();
			if (expandedPath.length() > 0)
			{
				path = expandedPath;
			}
			includePath = includePath + INCLUDE_COMMAND + WHITESPACE + path + WHITESPACE;
		}
		
		return includePath;
	}
}
