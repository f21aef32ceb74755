/*
 * Builds the command line for a tool run on one file: the trimmed command name, then the flags,
 * then the output flag, prefix and a quoted output path, then the input resources, all joined by
 * single spaces. Each call first recomputes the EPOC32 data directory from the EPOCROOT macro and
 * clears targetPath. It then walks the flags: -I- is expanded into the user and system include
 * paths from two configuration macros, and a flag starting with -targetPath is taken out and
 * stored. The output path is built afterwards from those two fields, so the flags must be
 * processed before fullOutputName runs. The returned info carries the built line plus the raw,
 * unexpanded flags and inputs.
 */
package com.galrara.cdt.build;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;

/**
 * Generates AIF command line
 *
 */
public class AifCommandLineGenerator implements IManagedCommandLineGenerator  {
    
    final static String EMPTY_STRING = "";
    final static String WHITESPACE = " ";
    final static String GLOBAL_SYSTEM_INCLUDE_PATHS = "GLOBAL_SYSTEM_INCLUDE_PATHS";
    final static String GLOBAL_USER_INCLUDE_PATHS = "GLOBAL_USER_INCLUDE_PATHS";
    final static String INCLUDE_COMMAND = "-I";
    final static String INCLUDE_EXPLICIT_COMMAND = "-I-";
    final static String EPOCROOT = "EPOCROOT";
    final static String TARGETPATH_COMMAND = "-targetPath";
    final static String Z_FOLDER = "Z";
    final static String EPOC32 = "EPOC32";
    final static String DATA = "DATA";
    
	
	/**
	 * Data directory under EPOCROOT, ending with a separator; rebuilt by setEpoc32DataDir on each
	 * call, and left at the previous call's value if that lookup throws.
	 */
	private String EPOC32_DATA_DIR = EMPTY_STRING;
	/**
	 * Set only when a flag starts with -targetPath; reset at the start of every call, since one
	 * instance serves every file and configuration of the tool.
	 */
	private String targetPath = EMPTY_STRING;

	
	public AifCommandLineGenerator() {		
	}
	

	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName,
			String[] flags, String outputFlag, String outputPrefix,
			String outputName, String[] inputResources, String commandLinePattern) {
		
		// Must run before fullOutputName, which reads the directory this sets.
		setEpoc32DataDir(tool);
		// Cleared before the flags are read, so a -targetPath from an earlier file does not carry
		// over into this one.
		targetPath = EMPTY_STRING;
		StringBuffer commandLine = new StringBuffer();
		commandLine.append( (commandName.trim() + WHITESPACE) );
		try {
			// If a macro lookup throws, none of the flags are added and any -targetPath not yet
			// reached stays unset, so the output goes straight under the data directory.
			commandLine.append( (includeGlobalIncludesInCommandLine(getConfigurationFromTool(tool), flags) + WHITESPACE) );
		} catch (BuildMacroException e) {
			e.printStackTrace();
		}		
				
		commandLine.append(outputFlag.trim());
		commandLine.append(outputPrefix.trim());
		// Relies on targetPath having been set by the flag walk above.
		commandLine.append( (fullOutputName(outputName).trim() + WHITESPACE) );		
		commandLine.append( stringArrayToString(inputResources) );
		
		
		// The reported flags are the originals, still holding -I- and -targetPath, not the
		// expanded text used in the command line.
		return new ManagedCommandLineInfo(commandLine.toString().trim(),  
				commandLinePattern,
				commandName,
				stringArrayToString(flags),
				outputFlag,
				outputPrefix,
				outputName,
				stringArrayToString(inputResources));
	}
	
	// parse and reformat the options
	private String stringArrayToString(String[] array) {
		// Null or empty arrays give an empty string; otherwise the items are joined by single
		// spaces, e.g. {"a.rss","b"} gives "a.rss b".
		if( array != null && array.length > 0) {
			StringBuffer sb = new StringBuffer();
			
			for(String value : array) {
				sb.append(value + WHITESPACE);
			}
			
			return sb.toString().trim();
		}
				
		return new String();
	}
	
	// replaces -I- with -I and the defined USER INCLUDE paths followed by -I- and the SYSTEM INCLUDE paths.
	private String includeGlobalIncludesInCommandLine(IConfiguration configuration, String[] flags) throws BuildMacroException {
		
		StringBuffer cmdLineFlags = new StringBuffer();
		
		for (String flag : flags) {
			// Matched without regard to case, so "-i-" is expanded too.
			if (flag.compareToIgnoreCase(INCLUDE_EXPLICIT_COMMAND) == 0) {
				String userIncludePath = new String(EMPTY_STRING);
                // The macro value is split on single spaces, so a path containing a space becomes
                // two entries; an empty entry (an empty value, or two spaces in a row) is skipped.
                for (String path: ManagedBuildManager.getBuildMacroProvider()
                         .getMacro(GLOBAL_USER_INCLUDE_PATHS, 
                                 IBuildMacroProvider.CONTEXT_CONFIGURATION, 
                                 configuration, true).getStringValue().split(WHITESPACE)) {

                    if (path.length() == 0)
                        continue;
                    String resolvedPath = ManagedBuildManager
                        .getBuildMacroProvider()
                            .resolveValueToMakefileFormat(path,
                                                          EMPTY_STRING,
                                                          WHITESPACE,
                                                          IBuildMacroProvider.CONTEXT_CONFIGURATION,
                                                          configuration);
                    // A resolved value that trims to empty is dropped and the raw macro entry is
                    // kept; e.g. entry "inc" resolving to "/src/inc" adds "-I/src/inc ".
                    if(( resolvedPath = resolvedPath.trim()).length() > 0) 
                    {
                    	path = resolvedPath;
                    }
                    
                    userIncludePath += INCLUDE_COMMAND + path + WHITESPACE;                
                }                
				cmdLineFlags.append(userIncludePath);
				
    			// Added even when both macros are empty, so the user and system groups stay apart
    			// on the command line.
    			cmdLineFlags.append(INCLUDE_EXPLICIT_COMMAND + WHITESPACE);
				
				String systemIncludePath = new String();
                for (String path: ManagedBuildManager.getBuildMacroProvider()
                         .getMacro(GLOBAL_SYSTEM_INCLUDE_PATHS, 
                                 IBuildMacroProvider.CONTEXT_CONFIGURATION, 
                                 configuration, true).getStringValue().split(WHITESPACE)) {

                    if (path.length() == 0)
                        continue;
                    String resolvedPath = ManagedBuildManager
                        .getBuildMacroProvider()
                            .resolveValueToMakefileFormat(path,
                                                          EMPTY_STRING,
                                                          WHITESPACE,
                                    IBuildMacroProvider.CONTEXT_CONFIGURATION,
                                                          configuration);
                    if(( resolvedPath = resolvedPath.trim()).length() > 0) 
                    {
                    	path = resolvedPath;
                    }
                    
                    systemIncludePath += INCLUDE_COMMAND + path + WHITESPACE;                
                }                

				cmdLineFlags.append(systemIncludePath); 					
			} else if (flag.startsWith(TARGETPATH_COMMAND)) {
				// Every "-targetPath" in the flag is removed and the remainder kept verbatim, so
				// "-targetPathapps" gives "apps"; the flag itself never reaches the command line.
				targetPath = flag.replace(TARGETPATH_COMMAND, "");
			} else {
				// Any other flag passes through unchanged; its trailing space is trimmed at the
				// end.
				cmdLineFlags.append(flag + WHITESPACE);
			}
		}
		
		
		// Example: flags {"-I-","-v"} with user paths "a b" and system paths "c" give "-Ia -Ib -I-
		// -Ic -v".
		return cmdLineFlags.toString().trim();			
	}
	
	private IConfiguration getConfigurationFromTool(ITool tool) {
	    IConfiguration configuration = null;
	    // Returns null when the parent is neither a tool chain nor a resource configuration.
	    if (tool.getParent() instanceof IToolChain)
	        configuration = ((IToolChain)tool.getParent()).getParent();
	    else if (tool.getParent() instanceof IResourceConfiguration)
	    {
	        // properties page
	        configuration = ((IResourceConfiguration)tool.getParent()).getParent();
	    }
	    return configuration;		
	}
	
	private String fullOutputName(String outputName)
	{
		if (targetPath.equals(EMPTY_STRING))
		{
			// With "/" as separator and data directory "/sdk/EPOC32/DATA/", output "obj/x.aif"
			// gives /sdk/EPOC32/DATA/${notdir obj/x.aif} in double quotes; make's notdir strips
			// the directory part.
			return new StringBuilder("\"")
			.append(EPOC32_DATA_DIR)
			.append("${notdir ")
			.append(outputName)
			.append("}\"")
			.toString();
		}
		else
		{
			// With target path "apps" the same example gives /sdk/EPOC32/DATA/Z/apps/${notdir
			// obj/x.aif} in double quotes.
			return new StringBuilder("\"")
			.append(EPOC32_DATA_DIR)
			.append(Z_FOLDER)
			.append(File.separator)
			.append(targetPath)
			.append(File.separator)
			.append("${notdir ")
			.append(outputName)
			.append("}\"")
			.toString();
		}
	}

	private void setEpoc32DataDir(ITool tool) {
		
		try {
			// "EPOC32" is appended directly after EPOCROOT, so EPOCROOT is expected to end with a
			// separator. An undefined EPOCROOT counts as empty.
			IBuildMacro epocRoot = ManagedBuildManager.getBuildMacroProvider()
					.getMacro(EPOCROOT, 
							IBuildMacroProvider.CONTEXT_CONFIGURATION, 
							getConfigurationFromTool(tool), true);
			// Example: EPOCROOT "/sdk/" with "/" as separator gives "/sdk/EPOC32/DATA/".
			EPOC32_DATA_DIR = new StringBuilder(epocRoot != null ? epocRoot.getStringValue() : EMPTY_STRING)
	        	.append(EPOC32)
	        	.append(File.separator)
	        	.append(DATA)
	        	.append(File.separator).toString();
			
		} catch (BuildMacroException e) {
			e.printStackTrace();
		}
		
	}	

}
