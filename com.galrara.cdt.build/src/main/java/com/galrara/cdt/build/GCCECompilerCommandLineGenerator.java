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
 * Builds the compiler command line, inserting the global user and system include paths among the
 * flags.
 */
public class GCCECompilerCommandLineGenerator implements IManagedCommandLineGenerator {
	public final String WHITESPACE = " ";
	public final String GLOBAL_SYSTEM_INCLUDE_PATHS = "GLOBAL_SYSTEM_INCLUDE_PATHS"; 
	public final String GLOBAL_USER_INCLUDE_PATHS = "GLOBAL_USER_INCLUDE_PATHS";
	public final String INCLUDE_COMMAND = "-I";
	public final String FILE_INCLUDE_COMMAND = "-include"; 

	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool,
			String commandName, String[] flags, String outputFlag, 
			String outputPrefix, String outputName, String[] inputResources, 
			String commandLinePattern){
		
		/* This method generates the build command executed on console by the builder
		 */
		IConfiguration configuration = getConfigurationFromTool(tool);

		StringBuffer commandLine = new StringBuffer();
		/*cmd should be <commandName> <command Specific Options> <output (object file) name> <source file>
		 */
		commandLine.append(commandName.trim() + WHITESPACE);

		//flags, with the global include paths
		try{
			// If the macro lookup throws, none of the flags are appended to the command line.
			commandLine.append(includeGlobalIncludesInCommandLine(configuration, flags) + WHITESPACE);
		} catch(BuildMacroException  e){e.printStackTrace();}

		commandLine.append(outputFlag.trim() + WHITESPACE);
		// No space after the prefix: prefix "obj/" and name "a.o" give "obj/a.o".
		commandLine.append(outputPrefix.trim());
		commandLine.append(outputName.trim() + WHITESPACE);
		
		commandLine.append(stringArrayToString(inputResources));		
		return new ManagedCommandLineInfo(commandLine.toString().trim(), commandLinePattern, commandName, stringArrayToString(flags),
				outputFlag, outputPrefix, outputName, stringArrayToString(inputResources));
	}
	
	private String stringArrayToString(String[] array){
		if(array != null && array.length>0){
			StringBuffer sb = new StringBuffer();
			// Null or empty arrays give ""; otherwise elements are joined by single spaces with no
			// trailing space.
			for(String value: array)
				sb.append(value  + WHITESPACE);
			return sb.toString().trim();
		}
		else return new String();
	}

	private String includeGlobalIncludesInCommandLine(IConfiguration configuration, String [] flags) 
	throws BuildMacroException {
		StringBuffer cmdLineFlags = new StringBuffer();
		boolean globalFlagsIncluded = false;
		/*first we will traverse the flags which are arguments to the command.
		 * if a -I arg is found, then we put the include paths from the build macro env var.
		 * else if no include is found, we will add it to the end of the flags */
		for(String flag : flags){
			// Global paths go just before the first -I flag, so they are searched ahead of the
			// tool's own -I paths, and are added only once.
			if(!globalFlagsIncluded && flag.startsWith(INCLUDE_COMMAND)){
				cmdLineFlags.append(globalIncludePaths(configuration));
				globalFlagsIncluded = true;
			}
			else if(flag.startsWith(FILE_INCLUDE_COMMAND)){
				// "-includefoo.h" becomes "-include foo.h"; every occurrence inside the flag is
				// replaced.
				flag = flag.replace(FILE_INCLUDE_COMMAND, FILE_INCLUDE_COMMAND + " ");
			}
			cmdLineFlags.append(flag + WHITESPACE);
		}
		// With no -I flag, the global paths follow all other flags.
		if(!globalFlagsIncluded)
			cmdLineFlags.append(globalIncludePaths(configuration));
		
		return cmdLineFlags.toString().trim();
	}
	
	private IConfiguration getConfigurationFromTool(ITool tool){
		if (tool.getParent() instanceof IToolChain)
			return ((IToolChain) tool.getParent()).getParent();
		if (tool.getParent() instanceof IResourceConfiguration)
			return ((IResourceConfiguration) tool.getParent()).getParent();
		return null;
	}

	private String globalIncludePaths(IConfiguration configuration) 
			throws BuildMacroException{
		String includePath = new String();
		/*we first process the user includes first 
		 * We will take each of those space delimited include paths, and resolve the exact path
		 * (macros are looked up in the configuration context) */ 
		String[] includePaths = ManagedBuildManager.getBuildMacroProvider().getMacro(GLOBAL_USER_INCLUDE_PATHS,
				IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration, true).getStringValue().split(WHITESPACE);
		for(String tempPath: includePaths){
			if(tempPath.length()==0)
				continue; // an empty value or two spaces in a row give an empty token, and no -I
			String resolvedPath = ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(tempPath, 
					"", WHITESPACE, IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration);
			// A token that resolves to blank is kept unresolved; e.g. "${EPOCROOT}epoc32/include"
			// becomes "-I <resolved path> ".
			if((resolvedPath = resolvedPath.trim()).length()>0)
				tempPath = resolvedPath;
			includePath += INCLUDE_COMMAND + WHITESPACE + tempPath + WHITESPACE;
		}

		/*then we do the same for system includes*/
		includePaths = ManagedBuildManager.getBuildMacroProvider().getMacro(GLOBAL_SYSTEM_INCLUDE_PATHS,
				IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration, true).getStringValue().split(WHITESPACE);
		for(String tempPath: includePaths){
			if(tempPath.length()==0)
				continue;
			String resolvedPath = ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(tempPath, 
					"", WHITESPACE, IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration);
			if((resolvedPath = resolvedPath.trim()).length()>0)
				tempPath = resolvedPath;
			includePath += INCLUDE_COMMAND + WHITESPACE + tempPath + WHITESPACE;
		}

		return includePath;
	}	
}
