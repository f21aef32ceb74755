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
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.runtime.Path;

/**
 * This builds the linker command in a fixed order: command name, flags, --base-file, -Map, output,
 * then the inputs with only the first one wrapped in --whole-archive.
 */
public class GCC98LinkerCommandLineGenerator implements IManagedCommandLineGenerator {

	public final String WHITESPACE              = " ";
	public final String EMPTY_STRING            = "";
	public final String BASE_FILE_COMMAND       = "--base-file"; 
	public final String WHOLE_ARCHIVE_COMMAND   = "--whole-archive";
	public final String NO_WHOLE_ARCHIVE_COMMAND= "--no-whole-archive"; 	
	public final String BASE_FILE_EXTENSION     = ".bas";
	public final String IN_FILE_EXTENSION       = ".in";
	
	public static final String MAP_COMMAND 		= "-Map";
	public static final String MAP_FILE_EXT 	= ".map";
	
	// build variables
	public static final String EPOC32_RELEASE_ROOT = "EPOC32_RELEASE_ROOT";
	
	public static final String ARM4    = "ARM4";
	public static final String UDEB    = "UDEB";
	public static final String UREL    = "UREL";
	public static final String DLL     = "DLL";
	
	/**
	 * Generates the linker command line for the EKA1 GCC98 platform.
	 */
	@Override
	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool,
			String commandName, String[] flags, String outputFlag,
			String outputPrefix, String outputName, String[] inputResources,
			String commandLinePattern) 
	{
		//StringBuffer to generate the command line text.
		StringBuffer linkerCommandLine = new StringBuffer();

		// start with the command name
		linkerCommandLine.append(commandName.trim() + WHITESPACE);
		
		// generate flags, need to add a whitespace onto the end here
		linkerCommandLine.append(stringArrayToString(flags) + WHITESPACE);
		
		// add the base file commands
		linkerCommandLine.append(baseFileCommand(outputName) + WHITESPACE);
		
		// second part will generate the map file name
		linkerCommandLine.append(mapCommand(tool, outputName) + WHITESPACE);

		// third part will be the output filename
		linkerCommandLine.append(outputFlag.trim() + WHITESPACE);
		linkerCommandLine.append(outputPrefix.trim());
		// The full output name is quoted so that spaces in the release root survive the shell.
		linkerCommandLine.append("\"" + getFullOutputName(tool, outputName.trim()) + "\"" + WHITESPACE);
		
		// lastly but not least, we need to add the "--whole archive stuff
		linkerCommandLine.append(addAdditionalFlagsAroundInObjs(inputResources));
		 
		return new ManagedCommandLineInfo
		(linkerCommandLine.toString().trim(),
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
	 * 
	 * @param array An array of strings to be interpreted
	 * @return  The constructed string with surrounding whitespace trimmed.
	 */
	private String stringArrayToString(String[] array)
	{
		if(array != null && array.length > 0)
		{
			StringBuffer sb = new StringBuffer();
			for(String value : array)
			{
				sb.append(value+this.WHITESPACE);
			}
			return sb.toString().trim();
		}
		return new String();
	}	
	
	/**
	 * Add the --base file command
	 * @param outputName
	 * @return the base file command with the .bas file name
	 */
	private String baseFileCommand(String outputName)
	{
		// The extension is replaced rather than appended, so "app.exe" gives "--base-file
		// app.bas".
		return BASE_FILE_COMMAND + " " + Path.fromOSString(outputName).removeFileExtension().toOSString() + BASE_FILE_EXTENSION;
	}
	
	/**
	 * Add to the command line that will set up the map file
	 * @param tool
	 * @param outputName
	 * @return the map file command
	 */
	private String mapCommand(ITool tool, String outputName)
	{
		//get the build type
		String buildType = getConfigurationFromTool(tool).getId().toUpperCase().contains(UDEB) ? UDEB : UREL;
		// .map is appended to the whole output name, so "app.exe" maps to <release
		// root>\ARM4\UDEB\app.exe.map.
		return MAP_COMMAND + " " +  getEpocReleaseRoot(tool) + File.separator + ARM4 + File.separator + buildType + File.separator + outputName + MAP_FILE_EXT;
	}
	
	
	/**
	 * Adds the WHOLE_ARCHIVE command before the first input object, and the NO_WHOLE_ARCHIVE after it.
	 * @param inputResources String array of all the input resources from the build system.
	 * @return  String containing the resources in the correct order for the linker.
	 */
	private String addAdditionalFlagsAroundInObjs(String[] inputResources)
	{
		// An empty array gives no text. Otherwise only the first input is linked whole. For
		// example, [a.in, b.lib] gives "--whole-archive a.in --no-whole-archive b.lib".
		if(inputResources.length <= 0) {
			return EMPTY_STRING;
		}
		
		// String to be returned to the calling code
		String inputObjs = "";
		
		// Add the WHOLE_ARCHIVE command
		inputObjs += WHOLE_ARCHIVE_COMMAND + " ";
		
		// add the first resource
		inputObjs += inputResources[0] + " ";
		
		// Add the NO_WHOLE_ARCHIVE command
		inputObjs += NO_WHOLE_ARCHIVE_COMMAND + " "; 
		
		// go through the rest of the archive, adding them to the command string
		for(int i = 1; i < inputResources.length; i++) {
			inputObjs += inputResources[i] + " ";
		}
		return inputObjs.trim();
	}
	/**
	 * Return the configuration build by using the passed in tool object.
	 * 
	 * @param tool ITool The Tool option specified on the command line.
	 */
	protected IConfiguration getConfigurationFromTool(ITool tool)
	{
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
	
	/**
	 * Calculates the full output name, expanding and resolving the symbian Epoc32 macro
	 * and separating out with file separator.
	 */
	protected String getFullOutputName(ITool tool, String outputName)
	{
		//get the build type
		String buildType = getConfigurationFromTool(tool).getId().toUpperCase().contains(UDEB) ? UDEB : UREL;
		
	
		//the output string buffer
		StringBuffer sb = new StringBuffer();
	
		
		// if this if a udeb build
		if (buildType.equals(UDEB)) {
			// add the release root
			sb.append( getEpocReleaseRoot(tool) + File.separator );
			// Only UDEB builds get the release-root path, for example <root>\ARM4\UDEB\app.exe.
			// UREL builds return outputName as given.
			sb.append( "ARM4" + File.separator );
			sb.append( "UDEB" + File.separator );
			
			// append the outputname on the end
			sb.append(outputName);
		}
		else
		{
			//
			// do nothing, for a UREL build, we just dont add the epoc root 
			// or specific rel folder.
			//
			return outputName;
		}
		return sb.toString();
	}
	
	/**
	 * Get the EPOC32_RELEASE_ROOT folder location from the build macros.
	 * 
	 * @param tool ITool
	 * @return String return the EPOC32_RELEASE_ROOT macro location.
	 */
	private String getEpocReleaseRoot(ITool tool) 
	{
		// variable to return
		String releaseRoot = new String("");
			
		// If the macro lookup fails, the result stays empty, and paths built from it then begin
		// with the separator.
		try {
			// get the release root macro
			releaseRoot = ManagedBuildManager.getBuildMacroProvider().getMacro(
					EPOC32_RELEASE_ROOT, 
					IBuildMacroProvider.CONTEXT_CONFIGURATION, 
					getConfigurationFromTool(tool), 
					true).getStringValue();
		} catch (BuildMacroException e) {

			// error - cannot get the release root
			e.printStackTrace();
		}

		return releaseRoot;
	}
}
