/*
 * Assembles the mbm command line for one tool call: command name, the flags minus any -targetpath
 * flag, a -p project directory, the output flag and prefix, a quoted output path under the EPOC32
 * DATA tree, then the inputs. Each call first recomputes the data directory from EPOCROOT and
 * clears the target path. Flag stripping must run before the output name is built, because
 * stripping is what records the target path. Both values live in instance fields shared by these
 * steps.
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
 * Builds the mbm command line. targetPath is reset on every call and set when a -targetpath flag
 * is seen.
 */
public class MBMCommandLineGenerator implements IManagedCommandLineGenerator 
{
	
	public static final String EMPTY_STRING 		= ""; //$NON-NLS-1$
	public static final String WHITESPACE 			= " ";//$NON-NLS-1$
	public static final String EPOCROOT  			= "EPOCROOT";//$NON-NLS-1$
	public static final String TARGETPATH_COMMAND   = "-targetpath";//$NON-NLS-1$
	public static final String Z_FOLDER 			= "Z";//$NON-NLS-1$
	public static final String EPOC32 				= "EPOC32";//$NON-NLS-1$
	public static final String DATA 				= "DATA";//$NON-NLS-1$
	
	public static final String PROJ_DIR_PATH 		= "ProjDirPath";//$NON-NLS-1$
	public static final String P_COMMAND			= "-p";		   //$NON-NLS-1$
	
	
	/**
	 * Rebuilt at the start of every call; holds the EPOCROOT value followed by EPOC32, DATA and a
	 * trailing separator.
	 */
	protected String EPOC32_DATA_DIR 	= EMPTY_STRING; 
	/**
	 * Empty means the output goes straight into the data directory, with no Z folder.
	 */
	protected String targetPath = EMPTY_STRING;
	
	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, 
														String commandName, 
														String[] flags,
														String outputFlag, 
														String outputPrefix,
														String outputName, 
														String[] inputResources,
														String commandLinePattern) 
	{
		setEpoc32DataDir(tool);
		targetPath = EMPTY_STRING; // one instance serves every file and configuration of the tool
		
		StringBuffer commandLine = new StringBuffer();
		
		//command: mbm.exe 
		commandLine.append(commandName.trim() + WHITESPACE); 
		
		//the targetpath flag is taken out of the flags, the rest are passed on 
		commandLine.append(stripTargetPathFromFlags(flags) + WHITESPACE);
		
		// The quoted project directory is glued to -p with no space and ends in a separator, as in
		// -p"/work/proj/"; on a macro exception -p stands alone.
		commandLine.append(P_COMMAND + getProjDirPath(tool) + WHITESPACE);
		//output flag : -o
		commandLine.append(outputFlag.trim());
		//prefix: " 
		commandLine.append(outputPrefix.trim());
		//output name: Z/System/Sources/helloworldgui.mbm 
		commandLine.append(getFullOutputName(outputName,tool).trim() + WHITESPACE);
		//input resources
		commandLine.append(stringArrayToString(inputResources));
		
		
		// Only the built command line is trimmed; the flags field keeps the caller's flags,
		// -targetpath included.
		return new ManagedCommandLineInfo(commandLine.toString().trim(),
																		commandLinePattern,
																		commandName,
																		stringArrayToString(flags),
																		outputFlag,
																		outputPrefix,
																		outputName,
																		stringArrayToString(inputResources));
	} // end of generateCommandLineInfo

	protected String stringArrayToString (String [] array)
	{
		if (array!= null && array.length > 0 )
		{
			StringBuffer sb = new StringBuffer ();
			for (String s : array)
			{
				sb.append(s + WHITESPACE);
			}
			return sb.toString().trim();
		}
		else return new String();
	}
	
	protected String stripTargetPathFromFlags (String [] flags)
	{
		StringBuffer cmdLineFlags 	= new StringBuffer();
		
		for (String s : flags)
		{
			// The match ignores case, but the value is cut unchanged from the original text after
			// the 11-character prefix: "-targetpathSystem/Apps" gives "System/Apps". A later
			// matching flag overwrites an earlier one.
			if (s.toLowerCase().startsWith (TARGETPATH_COMMAND))
			{
				targetPath = s.substring(TARGETPATH_COMMAND.length());
			}
			else
				cmdLineFlags.append(s+WHITESPACE);
		}
		
		return cmdLineFlags.toString().trim();
	}
	
	protected IConfiguration getConfigurationFromTool(ITool tool)
	{
		IConfiguration config = null;
		if (tool.getParent() instanceof IToolChain)
			config = ((IToolChain)tool.getParent()).getParent();
        else if (tool.getParent() instanceof IResourceConfiguration)
            config = ((IResourceConfiguration)tool.getParent()).getParent();
        
        return config;
	}
	
	protected String getFullOutputName (String outputName, ITool  tool)
	{
		// With data dir /sdk/EPOC32/DATA/, target path System/Apps and separator /, this gives
		// "/sdk/EPOC32/DATA/Z/System/Apps/${notdir out.mbm}". The notdir call is left for make to
		// expand.
		if (targetPath.equals (EMPTY_STRING))
			return "\"" + EPOC32_DATA_DIR + "${notdir " + outputName+"}\"";
		else 
			return "\"" + EPOC32_DATA_DIR + Z_FOLDER + File.separator + targetPath + File.separator + "${notdir " + outputName+"}\"";
	}

	protected void setEpoc32DataDir (ITool tool)
	{
		// No separator is inserted after the EPOCROOT value: "/sdk/" gives /sdk/EPOC32/DATA/,
		// while an empty root gives the relative EPOC32/DATA/.
		EPOC32_DATA_DIR = getEpocRoot(tool) + EPOC32 + File.separator + DATA + File.separator;
	}
	
	/**
	 * Returns an empty string if the macro lookup fails or EPOCROOT is not defined.
	 */
	protected String getEpocRoot(ITool tool)
	{
		try {
			IBuildMacro epocRoot = ManagedBuildManager.getBuildMacroProvider().getMacro(
					EPOCROOT,																	 
					IBuildMacroProvider.CONTEXT_CONFIGURATION, 
					getConfigurationFromTool(tool),
																	 true);
			return epocRoot != null ? epocRoot.getStringValue() : EMPTY_STRING;
		} catch (BuildMacroException e) {
			e.printStackTrace();
			return EMPTY_STRING;
		}
	}
	
	protected String getProjDirPath(ITool tool)
	{
		try {
			return "\"" + ManagedBuildManager.getBuildMacroProvider().getMacro(
					PROJ_DIR_PATH,
					IBuildMacroProvider.CONTEXT_CONFIGURATION, 
					getConfigurationFromTool(tool),
					true).getStringValue() + File.separator + "\"";
		} catch (BuildMacroException e) {
			e.printStackTrace();
			return EMPTY_STRING;
		}
	}
}
