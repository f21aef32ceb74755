/*
 * Builds the makesis command line from these parts: the command, and the flags with a space
 * inserted after each string option's command. Then come all inputs as one quoted argument, the
 * output flag, and the output prefix directly followed by the quoted output name. Only the
 * returned command line carries the respaced flags; the info's flags field holds them as passed.
 */
package com.galrara.cdt.build;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedCommandLineInfo;

public class MakeSisCommandLineGenerator implements IManagedCommandLineGenerator
{
	public static final String EMPTY_STRING = ""; //$NON-NLS-1$
	public static final String WHITESPACE = " "; //$NON-NLS-1$

	public MakeSisCommandLineGenerator()
	{
	}

	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName, String[] flags,
			String outputFlag, String outputPrefix, String outputName, String[] inputResources,
			String commandLinePattern)
	{
		StringBuffer commandLine = new StringBuffer();

		// command: makesis.exe
		commandLine.append(commandName.trim() + WHITESPACE);

		// flags, with a space after each string option's command
		commandLine.append(getFixedFlags(tool, flags) + WHITESPACE);

		// input file
		commandLine.append("\"" + stringArrayToString(inputResources) + "\"" + WHITESPACE);

		// output flag
		commandLine.append(outputFlag.trim() + WHITESPACE);

		// prefix
		commandLine.append(outputPrefix.trim());

		// output file
		commandLine.append("\"" + outputName.trim() + "\"");


		return new ManagedCommandLineInfo(commandLine.toString().trim(), commandLinePattern,
				commandName, stringArrayToString(flags), outputFlag, outputPrefix, outputName,
				stringArrayToString(inputResources));
	} // end of generateCommandLineInfo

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

	/**
	 * Resolves the configuration that owns the tool through its tool chain or resource
	 * configuration parent; any other parent gives null.
	 */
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

	protected String getFixedFlags(ITool tool, String[] flags)
	{
		String stringOptions = stringArrayToString(flags);

		try
		{
			for (IOption option : tool.getOptions())
			{
				if (option.getValueType() == IOption.STRING)
				{
					String target = option.getCommand();
					// For an option whose command is -d, the flag -dfoo becomes -d foo.
					// String.replace acts on every occurrence of the command text in the joined
					// flags, wherever it appears.
					stringOptions = stringOptions.replace(target, target + WHITESPACE);
				}
			}
		}
		catch (BuildException e)
		{
			// If reading the tool's options fails, the flags come back with whatever respacing was
			// done so far.
			e.printStackTrace();
		}

		return stringOptions;
	}
}
