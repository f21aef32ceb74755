/*
 * Builds the petran command line and, as a side effect, links the tool's output into the project.
 * A configuration whose id contains UDEB in any case reads its input from ARM4/UDEB under the
 * EPOC32_RELEASE_ROOT macro and writes its output there too. Other configurations leave the input
 * name relative and write to ARM4/UREL. Flags get a space after each string option's command, then
 * any non-empty -uid1, -uid2 and -uid3 values from the tool chain's options. Each path helper
 * resolves the owning configuration again.
 */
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
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

public class PetranCommandLineGenerator implements IManagedCommandLineGenerator
{
	public static final String WHITESPACE = " "; //$NON-NLS-1$
	public static final String EMPTY_STRING = ""; //$NON-NLS-1$
	public static final String UID1_COMMAND = "-uid1"; //$NON-NLS-1$
	public static final String UID2_COMMAND = "-uid2"; //$NON-NLS-1$
    public static final String UID3_COMMAND = "-uid3"; //$NON-NLS-1$
    public static final String EPOC32_RELEASE_ROOT = "EPOC32_RELEASE_ROOT"; //$NON-NLS-1$
    public static final String ARM4 = "ARM4"; //$NON-NLS-1$
    public static final String UDEB = "UDEB"; //$NON-NLS-1$
    public static final String UREL = "UREL"; //$NON-NLS-1$
    public static final String DLL = "DLL"; //$NON-NLS-1$

    public PetranCommandLineGenerator()
	{
	}

    public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags,
			String outputFlag, String outputPrefix, String outputName, String[] inputResources,
			String commandLinePattern)
	{
		StringBuffer commandLine = new StringBuffer();

		// command
		commandLine.append(commandName.trim() + WHITESPACE);

		// flags, with the uid options of the tool chain appended
		commandLine.append(fixFlags(tool,flags) + WHITESPACE);

		// input file
		commandLine.append("\"" + getFullInputName(tool,inputResources) + "\"" + WHITESPACE);

		// output flag
		commandLine.append(outputFlag.trim() + WHITESPACE);
		
		// prefix
        commandLine.append(outputPrefix.trim());

		// output name in the ARM4 release folder
		commandLine.append("\"" + getFullOutputName(tool, outputName.trim()) + "\"" + WHITESPACE);


		IProject proj = getConfigurationFromTool(tool).getOwner().getProject();

		// link the built file into the project, named after the configuration
		IFile linkFile = proj.getFile (getConfigurationFromTool(tool).getName().replace(" ","_").replace('.', '_') 
									          +"_"+
									          outputName);
		try {
            // The link is created only once. ALLOW_MISSING_LOCAL lets it point at an output that
            // is not built yet, at the same release-folder path used on the command line.
            if (!linkFile.isLinked())
                linkFile.createLink(Path.fromOSString(getFullOutputName(tool, outputName)),
                        IResource.BACKGROUND_REFRESH | IResource.ALLOW_MISSING_LOCAL, null);

            // Refreshing the link and then the whole project makes the workspace see the linked
            // file. Failures are only printed, and the command line is still returned.
            linkFile.refreshLocal(IResource.DEPTH_ONE, null);
            proj.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e1) {
            e1.printStackTrace();
        }
		
		// The flags field keeps the caller's flags as passed, without the spacing or uid options
		// added for the command line.
		return new ManagedCommandLineInfo(commandLine.toString().trim(),
																		commandLinePattern, 
																		commandName, 
																		stringArrayToString(flags).trim(), 
																		outputFlag, 
																		outputPrefix, 
																		outputName,
																		stringArrayToString(inputResources).trim());
	} // end of generateCommandLineInfo

	protected String getFullInputName (ITool tool, String[] inputResources)
    {

        // The $(strip ...) wrapper is left for make, which removes surplus whitespace from the
        // joined input names.
        if (getConfigurationFromTool(tool).getId().toUpperCase().contains (UDEB) )
        {
            return getEpocReleaseRoot(tool) + File.separator + ARM4 + File.separator 
                   + UDEB + File.separator
                   +"$(strip " + stringArrayToString(inputResources).trim() + ")";
        } else
        {
            return "$(strip " + stringArrayToString(inputResources).trim() + ")";
        }
    } // end of getFullInputName
	
    protected String getFullOutputName(ITool tool, String outputName)
    {
        // With release root /sdk/release, separator / and output app.exe, a UDEB configuration
        // gives /sdk/release/ARM4/UDEB/app.exe. An empty root from a failed lookup gives
        // /ARM4/UDEB/app.exe.
        if (getConfigurationFromTool(tool).getId().toUpperCase().contains (UDEB) )
        {
            return getEpocReleaseRoot(tool) + File.separator + ARM4 + File.separator 
                   + UDEB + File.separator
                   + outputName;
        } else
        {
            return getEpocReleaseRoot(tool) + File.separator + ARM4 + File.separator 
                   + UREL + File.separator
                   + outputName;
        }
    } // end of getFullOutputName

    protected String getEpocReleaseRoot(ITool tool)
    {
        // Stays empty if the macro lookup throws.
        String releaseRoot = new String(EMPTY_STRING);
        
        try
        {
            releaseRoot = ManagedBuildManager.getBuildMacroProvider().getMacro(EPOC32_RELEASE_ROOT,
                    IBuildMacroProvider.CONTEXT_CONFIGURATION, getConfigurationFromTool(tool), true).getStringValue();
        }
        catch (BuildMacroException e)
        {
            e.printStackTrace();
        }
        
        return  releaseRoot;
        
    } // end of getEpocReleaseRoot
    
    protected String stringArrayToString(String[] array)
	{
		if ((array != null) && (array.length > 0))
		{
			StringBuffer sb = new StringBuffer();
			for (String s : array)
			{
				sb.append(s + WHITESPACE);
			}
			return sb.toString().trim();
		}
		else
		{
			return new String();
		}
	}

	protected String fixFlags(ITool tool, String[] flags)
	{
		// The trailing space keeps appended uid options apart from the last flag.
		String stringOptions = stringArrayToString(flags) + WHITESPACE;

		try
		{
			for (IOption option : tool.getOptions())
			{
				if (option.getValueType() == IOption.STRING)
				{
					String target = option.getCommand();
					stringOptions = stringOptions.replace(target, target + WHITESPACE);
				}
			}
		}
		catch (BuildException e)
		{
			e.printStackTrace();
		}

		try {

			for (IOption option : getConfigurationFromTool(tool).getToolChain().getOptions()) {
									
				// Matching ignores the option command's case, but the appended text always uses
				// the lowercase constant: an option -UID2 with value 1234 adds "-uid2 1234 ".
				// Invalid options and null or empty values add nothing.
				if (option.isValid() && option.getCommand().toLowerCase().equals(UID1_COMMAND) )
				{
					String uid1 = option.getStringValue();
					if (uid1!=null && !uid1.equals(EMPTY_STRING))
						stringOptions +=UID1_COMMAND + WHITESPACE + uid1 + WHITESPACE;
				}
				if (option.isValid() && option.getCommand().toLowerCase().equals(UID2_COMMAND) )
				{
					String uid2 = option.getStringValue();
					if (uid2!=null && !uid2.equals(EMPTY_STRING))
						stringOptions +=UID2_COMMAND + WHITESPACE + uid2 + WHITESPACE;
				}
				if (option.isValid() && option.getCommand().toLowerCase().equals(UID3_COMMAND) )
				{
					String uid3 = option.getStringValue();
					if (uid3!=null && !uid3.equals(EMPTY_STRING))
						stringOptions +=UID3_COMMAND + WHITESPACE + uid3 + WHITESPACE;
				}
				
			}
		} catch (BuildException e) {
			// A failure here keeps any uid options already added. A failure in the first loop does
			// not stop this one.
			e.printStackTrace();
		}
		
		return stringOptions;
	}

	protected IConfiguration getConfigurationFromTool(ITool tool)
	{
		IConfiguration config = null;

		if (tool.getParent() instanceof IToolChain)
		{
			config = ((IToolChain) tool.getParent()).getParent();
		}
		else if (tool.getParent() instanceof IResourceConfiguration)
		{
			config = ((IResourceConfiguration) tool.getParent()).getParent();
		}

		return config;
	}
}
