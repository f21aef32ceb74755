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
 * Builds the post-linker command line from the tool's configuration and toolchain options, adding
 * target type, capability, uid, sid, vid, elf input, def/dso outputs, output file and --linkas.
 */
public class PostLinkerCommandLineGenerator implements IManagedCommandLineGenerator {

	public final String WHITESPACE = " ";
	public final String EMPTY_STRING = "";

	public final String LINKAS_COMMAND = "--linkas=";
	public final String TARGET_TYPE_COMMAND = "--targettype=";
	public final String LINKAS_NUMBER = "000a0000";
	public final String SID_COMMAND = "--sid=";
	/**
	 * No "=" here, because the uid index goes between the switch and the value, e.g. "--uid" + 3 +
	 * "=" + value gives --uid3=0x10001999.
	 */
	public final String UID_COMMAND = "--uid";
	public final String VID_COMMAND = "--vid=";

	public final String UID = "uid";

	public final String EXEXP = "EXEXP";

	public final String PROJECT_TYPE_DOT = "PROJECTTYPE.";
	public final String DLL = "DLL";
	public final String EXE = "EXE";
	public final String LIB = "LIB";
	public final String PDLL = "PDLL";

	public final String ELFINPUT_COMMAND = "--elfinput=";
	
	public static final String EPOC32_RELEASE_ROOT = "EPOC32_RELEASE_ROOT";

	public static final String GCCE = "GCCE";
	public static final String UDEB = "UDEB";
	


	public static final String CAPABILITY_OPTION = "--capability=";
	public static final String DEFOUTPUT_OPTION = "--defoutput=";
	public static final String DSO_OPTION = "--dso=";

	/**
	 * Written by fixStringOptionsOfTool and read by createLinkAsCommand, so within one call the
	 * flags step must run before --linkas is built.
	 */
	public String sidValue;
	
	/**
	 * Generates post-linking command line for concatenating uids, capabilities and converting elf binary to e32 binary.
	 */
	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags,
			String outputFlag, String outputPrefix, String outputName,
			String[] inputResources, String commandLinePattern) {

		// one instance serves every configuration of the tool
		sidValue = null;
		// Order matters: the flags step sets sidValue, and the --linkas step near the end reads
		// it.
		StringBuffer commandLine = new StringBuffer();
		// command
		commandLine.append(commandName.trim() + " ");

		/*
		 * Target type is determined by the Configuration, e.g.
		 * --targettype=DLL --targettype=EXE --targettype=LIB
		 * --targettype=EXEXP
		 */
		commandLine.append(targetTypeForCommandLine(tool) + " ");

		/*
		 * String of flags from toolchain options, contains further user
		 * supplied flags
		 */
		commandLine.append(fixStringOptionsOfTool(tool, stringArrayToString(flags)) + " ");

		/*
		 * [{{--elfinput=[<InputELF file>]}*}]
		 */
		commandLine.append(ELFINPUT_COMMAND + getFullInputName(tool, inputResources) + " ");

		/*
		 * [{{--defoutput=[<DEFOUTPUT>]}?]
		 */
		commandLine.append(createDefOutputOption(tool, outputName) + " ");

		/*
		 * [{{--dso=[<dso>]}?]
		 */
		commandLine.append(createDsoOption(tool, outputName) + " ");

		/*
		 * [<output flag>]=<output prefix><output file>
		 */
		commandLine.append(outputFlag.trim() + "=");
		// Gives e.g. "--output" + "=" + "" + "cededevice.dll" -> --output=cededevice.dll; the flag
		// and the name are trimmed but nothing is quoted.
		commandLine.append(outputPrefix.trim());
		commandLine.append(outputName.trim() + " ");
		
		
		/*
		 * Linkas command is generated separately as it contains information that cannot
		 * be obtained from toolchain options properly.
		 */
		
		commandLine.append(createLinkAsCommand(tool, outputName.trim()).trim() + " ");

		// Creates managed command line info and returns it

		return new ManagedCommandLineInfo(commandLine.toString().trim(),
				commandLinePattern, commandName, stringArrayToString(flags),
				outputFlag, outputPrefix, outputName,
				stringArrayToString(inputResources));
	}

	/**
	 * Creates a string appended with space character as delimiter from the given array. 
	 * @param array
	 * 		array of string that is used to create a string
	 * @return
	 * 		the array items separated by spaces, or an empty string for a null or empty array
	 */
	private String stringArrayToString(String[] array) {
		
		if (array == null || array.length <= 0)
			return new String();
		StringBuffer sb = new StringBuffer();
		for (String value : array) {
			sb.append(value + " ");
		}
		return sb.toString().trim();
	}

	/**
	 * Creates the --linkas option from the output name, the secure id and
	 * the artifact extension.
	 * 
	 * @param tool
	 *            currently processed ITool object, toolchain or resource config
	 * @param outputName
	 *            the output binary name e.g. cededevice.dll or cededevice.exe
	 * @return
	 * 		e.g. --linkas=${basename ${notdir cededevice.dll}}{000a0000}[00000000].dll
	 */
	private String createLinkAsCommand(ITool tool, String outputName) {

		// Example: outputName cededevice.dll, sid 0x10001999, artifact extension dll ->
		// --linkas=${basename ${notdir cededevice.dll}}{000a0000}[0x10001999].dll.
		String linkAsName = LINKAS_COMMAND + "${basename ${notdir "
				+ outputName + "}}";
		linkAsName += "{" + LINKAS_NUMBER + "}[" + sidValue + "]."
				+ getTargetType(tool);
		return linkAsName;
	}

	/**
	 * The method obtains the id from the current configuration object
	 * and according to following rules returns base target type: Rules:
	 * PROJECTTYPE.DLL -> DLL; PROJECTTYPE.EXE -> EXE; PROJECTTYPE.LIB -> LIB;
	 * PROJECTTYPE.PDLL -> DLL; Otherwise empty string.
	 * 
	 * @param tool
	 *            currently processed ITool object, toolchain or resource config
	 * @return base target type e.g. PROJECTTYPE.LIB -&gt LIB, else empty string
	 */
	protected String getBasicTargetType(ITool tool) {
		// Matching is by substring of the upper-cased id and the first hit wins. An id containing
		// PROJECTTYPE.EXEXP also contains PROJECTTYPE.EXE, so it maps to EXE. PROJECTTYPE.PDLL
		// does not contain PROJECTTYPE.DLL, so it reaches its own check.
		String id = getConfigurationFromTool(tool).getId()
				.toUpperCase();
		if (id.contains(PROJECT_TYPE_DOT + DLL))
			return DLL;
		if (id.contains(PROJECT_TYPE_DOT + EXE))
			return EXE;
		if (id.contains(PROJECT_TYPE_DOT + LIB))
			return LIB;
		if (id.contains(PROJECT_TYPE_DOT + PDLL))
			return DLL;
		return EMPTY_STRING;
	}

	/**
	 * Only DLL basic types, which include PDLL, get --defoutput. Otherwise the result is empty.
	 * Example: foo.dll -> --defoutput=${basename ${notdir foo.dll}}{000a0000}.def.
	 */
	protected String createDefOutputOption(ITool tool, String outputName) {
		StringBuffer defOutput = new StringBuffer();
		if (getBasicTargetType(tool).equals(DLL)) {
			defOutput.append(DEFOUTPUT_OPTION);
			defOutput.append("${basename ${notdir " + outputName + "}}");
			defOutput.append("{" + LINKAS_NUMBER + "}");
			defOutput.append(".def");
		}
		return defOutput.toString().trim();
	}

	/**
	 * Same rule as createDefOutputOption, with a .dso suffix, e.g. foo.dll -> --dso=${basename
	 * ${notdir foo.dll}}{000a0000}.dso.
	 */
	protected String createDsoOption(ITool tool, String outputName) {
		StringBuffer dsoOutput = new StringBuffer();
		if (getBasicTargetType(tool).equals(DLL)) {
			dsoOutput.append(DSO_OPTION);
			dsoOutput.append("${basename ${notdir " + outputName + "}}");
			dsoOutput.append("{" + LINKAS_NUMBER + "}");
			dsoOutput.append(".dso");
		}
		return dsoOutput.toString().trim();
	}

	/**
	 * Fetches artifact extension from IConfiguration.
	 * 
	 * @param tool
	 *            currently processed ITool object, toolchain or resource config
	 * 
	 * @return extension of artifact
	 */
	protected String getTargetType(ITool tool) {
		IConfiguration config = getConfigurationFromTool(tool);
		return config.getArtifactExtension();
	}

	/**
	 * Creates string for --targettype
	 * 
	 * If active project type is DLL and does not have DLL artifact extension,
	 * or the artifact extension is EXEXP, the target type is the artifact
	 * extension; otherwise it is the basic target type.
	 * 
	 * @param tool
	 *            currently processed ITool object, toolchain or resource config
	 * @return string in format --targettype=&lttarget type&gt
	 */
	private String targetTypeForCommandLine(ITool tool) {
		StringBuffer output = new StringBuffer();

		output.append(TARGET_TYPE_COMMAND);
		String basicTargetType = getBasicTargetType(tool);
		String targetType = getTargetType(tool);
		// Examples: basic DLL with extension dll -> --targettype=DLL; basic DLL with extension
		// pdll -> --targettype=pdll; extension EXEXP -> --targettype=EXEXP whatever the basic
		// type.
		if ((basicTargetType.compareToIgnoreCase(DLL) == 0
				&& targetType.compareToIgnoreCase(DLL) != 0)
				|| targetType.compareToIgnoreCase(EXEXP) == 0) {
			output.append(targetType + " ");
		} else {
			output.append(basicTargetType + " ");
		}
		return output.toString().trim();
	}

	/**
	 * The method fetches and corrects command line flags from toolchain options
	 * (capability, secureid, uids, vendorid) and appends them to the given flags
	 * as a single string.
	 * 
	 * @param tool
	 *            currently processed ITool object, toolchain or resource config
	 * @param flags
	 *            flags already supplied for the tool
	 * @return string of flags e.g. --capability=WriteSIDInfo --uid3=0x10001999 --sid=0x10001999
	 */
	private String fixStringOptionsOfTool(ITool tool, String flags) {
		// The existing flags come first, and each option found is appended after them with a
		// trailing space.
		String stringOptions = flags + " "; 
		
		try {
			// Options with empty/null values are not submitted.

			// capability
			for (IOption option : getConfigurationFromTool(tool)
					.getToolChain().getOptions()) {
				if (option.isValid()
						&& option.getCommand().toLowerCase()
								.contains("capability")) {
					String value = option.getStringValue();
					if (value != null && !value.equals("")) {
						stringOptions += CAPABILITY_OPTION + value + " " ;
					}
				}
			}
			
			/*
			 * Fetch sid value from toolchain before the uids are processed
			 */
			for (IOption option : getConfigurationFromTool(tool)
					.getToolChain().getOptions()) {
				if (option.isValid()
						&& option.getCommand().toLowerCase()
								.contains("secureid")) {
					String value = option.getStringValue();
					if (value != null && !value.equals(""))
						sidValue = value;
					
				}
			}
			
			// uid1,2,3
			for (IOption option : getConfigurationFromTool(tool)
					.getToolChain().getOptions()) {
				// An option is matched when its command contains "uid1", "uid2" or "uid3". Each
				// match adds --uid<i>=<value>.
				for (int i = 1; i <= 3; ++i) {
					if (option.isValid()
							&& option.getCommand().toLowerCase()
									.contains(UID + i)) {
						String value = option.getStringValue();
						if (value != null && !value.equals("")){
							stringOptions += UID_COMMAND + i + "=" + value + " " ;
							// without an explicit secure id, uid3 is used as the sid
							if(i == 3 && sidValue == null)
								sidValue = value;
						}
					}
				}
			}
			// without a secure id or uid3 the sid is zero, the default of uid3
			if (sidValue == null)
				sidValue = "0x00000000";
			stringOptions += SID_COMMAND + sidValue + " ";
			
			// vendorid
			for (IOption option : getConfigurationFromTool(tool)
					.getToolChain().getOptions()) {
				if (option.isValid()
						&& option.getCommand().toLowerCase()
								.contains("vendorid")) {
					String value = option.getStringValue();
					if (value != null && !value.equals("")){
						stringOptions += VID_COMMAND + value + " " ;
					}
				}
			}
		} catch (BuildException e) {
			// On a BuildException, the options collected so far are still returned.
			e.printStackTrace();
		}
		
		return stringOptions;		
	}

	protected String getFullInputName(ITool tool, String[] inputResources) {
		// In UDEB configurations the elf inputs are prefixed with
		// <EPOC32_RELEASE_ROOT>/GCCE/UDEB/, using the host file separator. Otherwise they are
		// passed as given, inside $(strip ...).
		if(getConfigurationFromTool(tool).getId().toUpperCase().contains(UDEB))
			//the case where we are in udeb mode and need to fetch elf file from epoc32/release/gcce/udeb/
			return getEpocReleaseRoot(tool) + File.separator + GCCE + File.separator + UDEB + File.separator 
			+ "$(strip " + stringArrayToString(inputResources).trim() + ")"; 
		else		
			return "$(strip " + stringArrayToString(inputResources).trim() + ")"; 
	}
	
	protected String getEpocReleaseRoot(ITool tool) {
		// Stays empty if the macro lookup throws BuildMacroException, leaving a path that starts
		// at the separator.
		String releaseRoot = new String("");
		try {
			releaseRoot = ManagedBuildManager.getBuildMacroProvider()
			.getMacro(EPOC32_RELEASE_ROOT,
					IBuildMacroProvider.CONTEXT_CONFIGURATION,
					getConfigurationFromTool(tool), true).getStringValue();
		} catch (BuildMacroException e) {
			e.printStackTrace();
		}
		return releaseRoot;
	}
	
	private IConfiguration getConfigurationFromTool(ITool tool) {
		// Returns null unless the parent is a toolchain or a resource configuration. Callers in
		// this class dereference the result, so the tool must have one of those parents.
		if (tool.getParent() instanceof IToolChain)
			return ((IToolChain) tool.getParent()).getParent();
		else if (tool.getParent() instanceof IResourceConfiguration)
			return ((IResourceConfiguration) tool.getParent()).getParent();
		else
			return null;
	}

}
