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
 * Builds the command line of the WINSCW (CodeWarrior) linker, common to EKA1 and EKA2: command,
 * flags, output flag and the quoted output under the emulator's release folder, inputs. Debug and
 * release builds both go to <EPOC32_RELEASE_ROOT>\WINSCW\<UDEB|UREL>, where the generated .pkg
 * and the emulator look for them.
 */
public class WinscwLinkerCommandLineGenerator implements IManagedCommandLineGenerator {

	public static final String WHITESPACE = " ";
	public static final String EMPTY_STRING = "";
	public static final String EPOC32_RELEASE_ROOT = "EPOC32_RELEASE_ROOT";
	public static final String WINSCW = "WINSCW";
	public static final String UDEB = "UDEB";
	public static final String UREL = "UREL";

	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags,
			String outputFlag, String outputPrefix, String outputName, String[] inputResources,
			String commandLinePattern) {
		StringBuffer commandLine = new StringBuffer();
		commandLine.append(commandName.trim() + WHITESPACE);

		// put a space after the commands of string options in the flags
		commandLine.append(fixFlags(tool, flags) + WHITESPACE);

		commandLine.append(outputFlag.trim() + WHITESPACE);
		commandLine.append(outputPrefix.trim());
		// The output path is quoted so a path with spaces stays one argument.
		commandLine.append("\"" + getFullOutputName(tool, outputName.trim()) + "\"" + WHITESPACE);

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
	 * Joins the flags and puts a space after the command of each string option of the tool,
	 * wherever it occurs: for command "-subsystem", "-subsystemwindows" becomes "-subsystem windows".
	 */
	protected String fixFlags(ITool tool, String[] flags) {
		String stringOptions = stringArrayToString(flags);
		try {
			for (IOption option : tool.getOptions()) {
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
	 * <EPOC32_RELEASE_ROOT>\WINSCW\<UDEB|UREL>\<outputName>, with the platform's separator; UDEB
	 * when the configuration id contains it, ignoring case. If the macro lookup fails, the path
	 * starts at the separator.
	 */
	protected String getFullOutputName(ITool tool, String outputName) {
		IConfiguration configuration = getConfigurationFromTool(tool);
		String buildType = configuration.getId().toUpperCase().contains(UDEB) ? UDEB : UREL;
		String releaseRoot = EMPTY_STRING;
		try {
			releaseRoot = ManagedBuildManager.getBuildMacroProvider()
					.getMacro(EPOC32_RELEASE_ROOT, IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration, true)
					.getStringValue();
		} catch (BuildMacroException e) {
			e.printStackTrace();
		}
		return releaseRoot + File.separator + WINSCW + File.separator + buildType + File.separator + outputName;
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
