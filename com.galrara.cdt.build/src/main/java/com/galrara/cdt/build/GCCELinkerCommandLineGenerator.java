package com.galrara.cdt.build;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;

/**
 * This class implements a command-line generator for the GCCE based project in
 * Eclipse. Command-line generators simplify the xml file for the toolchain
 * definition. so for GCCE, there is no need to use Build-Variables (like
 * $(OBJS), $(OUTPUT) and so,...) in the xml files and just the final command
 * line will be created and used by this single class.
 * 
 */
public class GCCELinkerCommandLineGenerator implements IManagedCommandLineGenerator {

	public static final String EPOC32_RELEASE_ROOT = "EPOC32_RELEASE_ROOT";
	public static final String GCCE = "GCCE";
	public static final String UDEB = "UDEB";
	public static final String UREL = "UREL";
	public static final String SONAME_COMMAND = "-soname";
	public static final String LINKAS_NUMBER = "000a0000";
	public static final String MAP_COMMAND = "-Map";
	public static final String MAP_FILE_EXT = ".map";
	public static final String EXTRA_LIBS = "-lsupc++ -lgcc ";
	
	public final String WHITESPACE = " ";
	public final String EMPTY_STRING = "";

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator#generateCommandLineInfo(org.
	 * eclipse.cdt.managedbuilder .core.ITool, java.lang.String,
	 * java.lang.String[], java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String[], java.lang.String)
	 */
	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags, String outputFlag, String outputPrefix,
			String outputName, String[] inputResources, String commandLinePattern) {
		// The command line is built in this order: command, flags, -soname, output flag and path,
		// -Map, input objects, extra libraries. Each piece ends in a space, and the whole line is
		// trimmed once at the end.
		StringBuffer commandLine = new StringBuffer();

		/* Get the command name to use to invoke the tool */
		commandLine.append(commandName.trim() + WHITESPACE);

		// put a space after the commands of string options in the flags
		commandLine.append(fixFlags(tool, flags) + WHITESPACE);

		commandLine.append(createSonameCommand(tool, outputName) + WHITESPACE);

		// Tack on the output flag and the output
		commandLine.append(outputFlag.trim() + WHITESPACE);
		commandLine.append(outputPrefix.trim());
		// The output path is quoted so a path with spaces stays one argument. Only debug
		// configurations get the release root prefix.
		commandLine.append("\"" + this.getFullOutputName(tool, outputName.trim()) + "\"" + WHITESPACE);

		commandLine.append(mapCommand(tool, outputName) + WHITESPACE);

		// adds the input objects to the command line
		commandLine.append(addAdditionalFlagsAroundInObjs(inputResources) + WHITESPACE);

		commandLine.append(EXTRA_LIBS + WHITESPACE); // directly after the inputs

		return new ManagedCommandLineInfo(commandLine.toString().trim(), commandLinePattern, commandName, stringArrayToString(flags), outputFlag,
				outputPrefix, outputName, stringArrayToString(inputResources));
	}

	/**
	 * Returns a new string with the content of the original array's elements as
	 * a single string separated by whitespace
	 * 
	 * @param array
	 * @return
	 */
	private String stringArrayToString(String[] array) {
		// A null or empty array gives an empty string. Elements are joined by single spaces, and
		// the trailing space is trimmed.
		if (array != null && array.length > 0) {
			StringBuffer sb = new StringBuffer();
			for (String value : array) {
				sb.append(value + WHITESPACE);
			}
			return sb.toString().trim();
		} else {
			return new String();
		}
	}

	/**
	 * Generate the soname command line element for linking
	 * 
	 * @param outputName
	 * @return
	 */
	private String createSonameCommand(ITool tool, String outputName) {
		// If neither -secureid nor -uid3 has a value, soName stays empty and the brackets in the
		// soname are empty.
		String soName = EMPTY_STRING;
		String secureid = EMPTY_STRING;
		String uid3 = EMPTY_STRING;

		try {
			for (IOption option : getConfigurationFromTool(tool).getToolChain().getOptions()) {
				String command = EMPTY_STRING;
				// Invalid options keep the empty command, so they never match.
				if (option.isValid()) {
					command = option.getCommand().toLowerCase();
				}
				if (command != null) {
					// Commands are matched ignoring case. If a command appears more than once, the
					// last value wins.
					if (command.equals("-secureid")) {
						secureid = option.getStringValue();
					} else if (command.equals("-uid3")) {
						uid3 = option.getStringValue();
					}
				}
			}

			// A non-empty secureid takes precedence over uid3.
			if (!secureid.equals(EMPTY_STRING)) {
				soName = secureid;
			} else if (!uid3.equals(EMPTY_STRING)) {
				soName = uid3;
			}

			// A hex prefix is dropped, so "0x10001234" becomes "10001234".
			if (soName.startsWith("0x") || soName.startsWith("0X")) {
				soName = soName.substring(2);
			}
		} catch (BuildException e) {
			e.printStackTrace();
		}

		// For outputName "app.exe", soName "10001234" and artifact extension "exe", this gives
		// "-soname ${basename ${notdir app.exe}}{000a0000}[10001234].exe". The ${...} functions
		// are left for make to expand.
		String linkAsName = new StringBuilder(SONAME_COMMAND).append(WHITESPACE).append("${basename ${notdir ").append(outputName).append("}}")
				.append("{").append(LINKAS_NUMBER).append("}[").append(soName).append("].").append(this.getTargetType(tool)).toString();

		return linkAsName;
	}

	/**
	 * Get the target extension
	 * 
	 * @return
	 */
	protected String getTargetType(ITool tool) {
		// The tool's parent must be a tool chain or a resource configuration, since the result is
		// dereferenced.
		IConfiguration config = this.getConfigurationFromTool(tool);
		return config.getArtifactExtension();
	}

	/**
	 * Joins the flags and puts a space after the command of each string
	 * option of the tool
	 * 
	 * @param flags
	 * @return
	 */
	protected String fixFlags(ITool tool, String[] flags) {
		// String.replace inserts a space after every occurrence of an option's command text,
		// wherever it appears. For command "-D", "-DX=1" becomes "-D X=1".
		String stringOptions = this.stringArrayToString(flags) + WHITESPACE;
		try {
			IOption[] options = tool.getOptions();
			for (IOption option : options) {
				if (option.getValueType() == IOption.STRING) {
					String target = option.getCommand();
					stringOptions = stringOptions.replace(target, target + WHITESPACE);
				}
			}
		} catch (BuildException e) {
			e.printStackTrace();
		}
		return stringOptions;
	}

	/**
	 * Joins the input objects into a single whitespace separated string
	 * 
	 * @param inputResources
	 * @return
	 */
	private String addAdditionalFlagsAroundInObjs(String[] inputResources) {
		// inputResources must not be null. An empty array gives an empty string.
		String inputObjs = EMPTY_STRING;

		for (int i = 0; i < inputResources.length; i++) {
			inputObjs += inputResources[i] + WHITESPACE;
		}
		inputObjs = inputObjs.trim();
		return inputObjs;
	}

	/**
	 * Gets the configuration from the given tool
	 * 
	 * @param tool
	 * @return
	 */
	protected IConfiguration getConfigurationFromTool(ITool tool) {
		// Any other kind of parent yields null.
		if (tool.getParent() instanceof IToolChain) {
			return ((IToolChain) tool.getParent()).getParent();
		} else if (tool.getParent() instanceof IResourceConfiguration) {
			return ((IResourceConfiguration) tool.getParent()).getParent();
		}
		return null;
	}

	/**
	 * Returns the output name, placed under the GCCE UDEB release folder for
	 * debug configurations
	 * 
	 * @param outputName
	 * @return
	 */
	protected String getFullOutputName(ITool tool, String outputName) {
		// If the macro lookup fails, releaseRoot stays empty and the path starts with the
		// separator.
		String releaseRoot = new String(EMPTY_STRING);
		try {
			releaseRoot = ManagedBuildManager.getBuildMacroProvider()
					.getMacro(EPOC32_RELEASE_ROOT, IBuildMacroProvider.CONTEXT_CONFIGURATION, getConfigurationFromTool(tool), true)
					.getStringValue();
		} catch (BuildMacroException e) {
			e.printStackTrace();
		}
		// A configuration counts as debug when its id contains "UDEB", ignoring case. Other
		// configurations get the bare output name.
		if (getConfigurationFromTool(tool).getId().toUpperCase().contains(UDEB)) {
			return releaseRoot + File.separator + GCCE + File.separator + UDEB + File.separator + outputName;
		} else {
			return outputName;
		}
	}

	/**
	 * This method generate the -Map command, with its corresponding parameters
	 * like the name of the map file name, release root, and so, ...
	 * 
	 * @param outputName
	 * @return
	 */
	private String mapCommand(ITool tool, String outputName) {
		// The map file always goes under the release root, in UDEB or UREL. For root "R" and
		// output "app" in release, this gives "-Map R/GCCE/UREL/app.map" with the platform
		// separator.
		String command = EMPTY_STRING;
		command += MAP_COMMAND + WHITESPACE;
		command += getEpocReleaseRoot(tool) + File.separator + GCCE + File.separator;

		boolean isDebug = getConfigurationFromTool(tool).getId().toUpperCase().contains(UDEB);
		command += isDebug ? UDEB : UREL;
		command += File.separator + outputName + MAP_FILE_EXT;
		return command;
	}

	/**
	 * Returns the value of the EPOC32_RELEASE_ROOT macro
	 * 
	 * @return
	 */
	private String getEpocReleaseRoot(ITool tool) {
		String releaseRoot = new String(EMPTY_STRING);
		try {
			releaseRoot = ManagedBuildManager.getBuildMacroProvider()
					.getMacro(EPOC32_RELEASE_ROOT, IBuildMacroProvider.CONTEXT_CONFIGURATION, getConfigurationFromTool(tool), true)
					.getStringValue();
		} catch (BuildMacroException e) {
			e.printStackTrace();
		}
		return releaseRoot;
	}

}
