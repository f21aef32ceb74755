package com.galrara.cdt.build;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.BuildException;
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
 * Class for generating RComp command line.
 * RComp is the Symbian resource compiler.
 *
 */
public class RCompCommandLineGenerator implements IManagedCommandLineGenerator {

	public static final String EMPTY_STRING = "";
	public static final String WHITESPACE = " ";

	/** Build macros holding the space separated system and user include paths. */
	public static final String GLOBAL_SYSTEM_INCLUDE_PATHS = "GLOBAL_SYSTEM_INCLUDE_PATHS";
	public static final String GLOBAL_USER_INCLUDE_PATHS = "GLOBAL_USER_INCLUDE_PATHS";

	/** Switch to specify an include directory */
	public static final String INCLUDE_COMMAND = "-I";
	/** Switch separating user include directories from system include directories */
	public static final String INCLUDE_EXPLICIT_COMMAND = "-I-";
	/** Switch to specify the generated resource header file */
	public static final String MINUS_H_COMMAND = "-h";
	public static final String RSG_FILE_EXTENSION = ".rsg";

	public static final String EPOCROOT = "EPOCROOT";

	public static final String TARGETPATH_COMMAND = "-targetpath";
	public static final String UID2_COMMAND = "-uid2";
	public static final String UID3_COMMAND = "-uid3";

	public static final String Z_FOLDER = "Z";
	public static final String EPOC32 = "EPOC32";
	public static final String RELEASE = "RELEASE";
	public static final String DATA = "DATA";

	private String EPOC32_DATA_DIR = "";
	protected String targetPath = "";
	
	/**
	 * Generates command line for resource compiler utility of Symbian OS.
	 */
	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool,
			String commandName, String[] flags, String outputFlag,
			String outputPrefix, String outputName, String[] inputResources,
			String commandLinePattern) {

		IConfiguration configuration = getConfigurationFromTool(tool);
		// Called on every generate, so EPOC32_DATA_DIR follows the current configuration's
		// EPOCROOT.
		setEpoc32DataDir(tool); // resolved per call from the tool's configuration
		targetPath = ""; // one instance serves every file and configuration of the tool

		StringBuffer commandLine = new StringBuffer();
		// command
		commandLine.append(commandName.trim() + " ");

		// other flags (options defined in tool settings)
		try {
			// If a macro or build lookup throws, no flags at all are appended and the command
			// continues without them.
			commandLine.append(processCommandLineFlags(flags, configuration)
					+ " ");
		} catch (BuildMacroException e) {

			e.printStackTrace();
		} catch (BuildException e) {
		
			e.printStackTrace();
		}

		// -o"output"
		commandLine.append(outputFlag.trim());
		commandLine.append(outputPrefix.trim());
		// Reads targetPath, which processCommandLineFlags above may have just set, so these two
		// steps must stay in this order.
		commandLine
				.append(getFullOutputName(outputName, tool).trim() + " ");

		// includeFile
		commandLine.append(includeFileName(outputName) + " ");

		// input file
		commandLine.append(stringArrayToString(inputResources));

		// Creates managed command line info and returns it

		return new ManagedCommandLineInfo(commandLine.toString().trim(),
				commandLinePattern, commandName, stringArrayToString(flags),
				outputFlag, outputPrefix, outputName,
				stringArrayToString(inputResources));

	}
	
	/**
	 * Creates a string appended with space character as delimiter from the given array. 
	 * @param array - Array of string that is used to create the output string.
	 * @return string representation of the given array delimited by space character, 
	 * where the order corresponds to the array order. If array is empty or null 
	 * an empty string is returned instead. 
	 */
	protected String stringArrayToString(String[] array) {

		if (array == null || array.length <= 0)
			return new String();

		StringBuffer sb = new StringBuffer();
		for (String value : array) {
			sb.append(value + " ");
		}
		
		return sb.toString().trim();
	}

	/**
	 * Processes command line flags. If value corresponds to -I-, it is substituted 
	 * with user defined include flags as stored in build properties together with 
	 * system include flags, separated by whitespaces.
	 * Any flag that refers to uids is corrected with additional whitespace between the flag 
	 * and its value and target path is stored in the target path variable. 
	 * 
	 * @param flags	- command line flags defined by user and positioned right after the command 
	 * @param configuration	- current configuration used as build context 
	 * @return command line flags corrected if needed, separated by space character 
	 * @throws BuildMacroException - it is thrown if a build macro cannot be obtained or resolved
	 * @throws BuildException - it is thrown if configuration is not correct
	 */
	protected String processCommandLineFlags(String[] flags, 
			IConfiguration configuration) throws BuildMacroException, BuildException {
		StringBuffer cmdLineFlags = new StringBuffer();
		// flags must be non-null. Each flag is either expanded, consumed, reformatted or passed
		// through unchanged.
		for (String flag : flags) {
			// "-I-" expands to user includes, then -I-, then system includes, e.g. user "inc" and
			// system "sys" -> "-Iinc -I- -Isys".
			if (flag.compareToIgnoreCase(INCLUDE_EXPLICIT_COMMAND) == 0) {
				String userIncludePath = new String();
				String[] paths = ManagedBuildManager
						.getBuildMacroProvider()
						.getMacro(
								GLOBAL_USER_INCLUDE_PATHS,
								IBuildMacroProvider.CONTEXT_CONFIGURATION,
								configuration, true).getStringValue().split(" ");
				for(String path : paths) {
					// an empty entry (an empty value, or two spaces in a row) gives no bare "-I"
					if(0 == path.length())
						continue;
					String resolved = ManagedBuildManager
					.getBuildMacroProvider()
					.resolveValueToMakefileFormat(
							path,
							"", WHITESPACE, IBuildMacroProvider.CONTEXT_CONFIGURATION, 
							configuration);
					resolved = resolved.trim(); //resolved path is trimmed to prevent malformed building command 
					// If resolution yields nothing, the unresolved path is kept, so that no bare
					// "-I" is emitted for it.
					if(0 < resolved.length())
						path = resolved;
					userIncludePath += INCLUDE_COMMAND + path + " ";
				}
				cmdLineFlags.append(userIncludePath);
				// RComp search order: user paths, -I-, system paths
				cmdLineFlags.append(INCLUDE_EXPLICIT_COMMAND + " ");
				String systemIncludePath = new String();
				paths =	ManagedBuildManager
						.getBuildMacroProvider()
						.getMacro(
								GLOBAL_SYSTEM_INCLUDE_PATHS,
								IBuildMacroProvider.CONTEXT_CONFIGURATION,
								configuration, true).getStringValue().split(" ");
				for(String path : paths) {
					if(0 == path.length())
						continue;
					String resolved = ManagedBuildManager
					.getBuildMacroProvider()
					.resolveValueToMakefileFormat(
							path,
							"", WHITESPACE, IBuildMacroProvider.CONTEXT_CONFIGURATION, 
							configuration);
					resolved = resolved.trim(); //resolved path is trimmed to prevent malformed building command 
					if(0 < resolved.length())
						path = resolved;
					systemIncludePath += INCLUDE_COMMAND + path + " ";
				}
				cmdLineFlags.append(systemIncludePath);
			} else if (flag.toLowerCase().startsWith(TARGETPATH_COMMAND)) {
				// Consumed rather than passed on: "-targetpathresource" stores "resource" for
				// getFullOutputName.
				targetPath = flag.substring(TARGETPATH_COMMAND.length());
			} else if (flag.toLowerCase().startsWith(UID2_COMMAND)) {
				// RComp wants the uid value as a separate token, e.g. "-uid20x100039CE" -> "-uid2
				// 0x100039CE".
				cmdLineFlags.append(flag.replace(UID2_COMMAND, UID2_COMMAND + " ") + " ");
			} else if (flag.toLowerCase().startsWith(UID3_COMMAND)) {
				cmdLineFlags.append(flag.replace(UID3_COMMAND, UID3_COMMAND + " ") + " ");
			} else {
				cmdLineFlags.append(flag + " ");
			}
		}

		return cmdLineFlags.toString().trim();
	}

	/**
	 * Fetches the name of a rsg file to be used in producing a header file 
	 * used to reference resource entities from within the executable.
	 * The name is obtained from the name of the compiled resource script. 
	 * @param outputName The complete name of the compiled resource 
	 * @return The name of the header file in format -h${basename ${notdir outputName}}.rsg
	 */
	protected String includeFileName(String outputName) {
		return MINUS_H_COMMAND + "${basename ${notdir " + outputName + "}}" + RSG_FILE_EXTENSION;
	}

	/**
	 * Retrieves the build configuration based on the provided tool.
	 * @param tool - to retrieve build options from 
	 * @return configuration which contains provided tool, 
	 * 					including any toolchain or resource configuration  
	 */
	protected IConfiguration getConfigurationFromTool(ITool tool) {
		if (tool.getParent() instanceof IToolChain)
			return ((IToolChain) tool.getParent()).getParent();
		else if (tool.getParent() instanceof IResourceConfiguration)
			return ((IResourceConfiguration) tool.getParent()).getParent();
		else
			return null;
	}

	/**
	 * Creates full path of the compiled resource based on output name and 
	 * information whether targetPath is set. If targetPath is defined it is placed under the Z folder. 
	 * @param outputName - the name of the output file object with its file extension
	 * @param tool - currently selected tool
	 * @return quoted full path of the compiled resource
	 */
	protected String getFullOutputName(String outputName, ITool tool) {
		if(targetPath.equals(""))
			return "\"" + EPOC32_DATA_DIR + "${notdir " + outputName + "}\"";
		
		return "\"" + EPOC32_DATA_DIR + Z_FOLDER
			 + File.separator + targetPath + File.separator
				+ "${notdir " + outputName + "}\"";
		
	}

	/**
	 * Method returns the current EPOCROOT value obtained from build macro for 
	 * specified tool by using appropriate build context.
	 * In case of error, or when EPOCROOT is not defined, it returns an empty string. 
	 * @param tool - specified tool, eventually including resource configuration
	 * @return string with value of EPOCROOT
	 */
	protected String getEpocRoot(ITool tool) {
		try {
		IBuildMacro epocRoot = ManagedBuildManager
			.getBuildMacroProvider()
			.getMacro(
					EPOCROOT,
					IBuildMacroProvider.CONTEXT_CONFIGURATION,
					getConfigurationFromTool(tool), true);
		return epocRoot != null ? epocRoot.getStringValue() : "";
		} catch (BuildMacroException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The method sets DATA folder path as EPOCROOT/EPOC32/DATA/ with the
	 * EPOCROOT value obtained from current configuration.  
	 * @param tool - specified tool, eventually including resource configuration
	 */
	protected void setEpoc32DataDir(ITool tool) {
		// EPOCROOT is joined without a separator, so it must end with one, e.g. "/sdk/" ->
		// "/sdk/EPOC32/DATA/". If the lookup fails, the result is the relative "EPOC32/DATA/".
		EPOC32_DATA_DIR = getEpocRoot(tool) + EPOC32 + File.separator + DATA + File.separator;
	}
}
