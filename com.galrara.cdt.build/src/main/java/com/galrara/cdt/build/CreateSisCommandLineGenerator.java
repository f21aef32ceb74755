/*
 * Builds the makesis command line from the command name, the joined flags and the input resources,
 * which are wrapped together in one pair of double quotes. Before joining, each string-valued
 * option's command in the flags gets a space after it, so it stands apart from its value. The
 * output flag, prefix and name are not put on the line; they are only recorded in the returned
 * info together with the raw flags and inputs.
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

/**
 * Generates makesis command line. The input resources are quoted as a
 * single argument.
 *
 */
public class CreateSisCommandLineGenerator implements IManagedCommandLineGenerator  {
    
    public final static String EMPTY_STRING = "";
    public final static String WHITESPACE = " ";

	
	/**
	 * Constructor
	 */
	public CreateSisCommandLineGenerator() {		
	}
	

	public IManagedCommandLineInfo generateCommandLineInfo(ITool tool, String commandName,
			String[] flags, String outputFlag, String outputPrefix,
			String outputName, String[] inputResources, String commandLinePattern) {
		
		
		StringBuffer commandLine = new StringBuffer();
		commandLine.append( (commandName.trim() + WHITESPACE) );
				
		commandLine.append((getFixedFlags(tool,flags) + WHITESPACE));
		
		// Example: inputs {"a","b"} become the single quoted argument "a b".
		commandLine.append( ("\"" + stringArrayToString(inputResources) + "\"") );
		
		
		return new ManagedCommandLineInfo(commandLine.toString().trim(),  
				commandLinePattern,
				commandName,
				stringArrayToString(flags),
				outputFlag,
				outputPrefix,
				outputName,
				stringArrayToString(inputResources));
	}
	
	/**
	 * Parse option type array to String
	 * @param array
	 * @return
	 */
	protected String stringArrayToString(String[] array) {
		// Null or empty arrays give an empty string; otherwise items are joined with single
		// spaces.
		if( array != null && array.length > 0) {
			StringBuffer sb = new StringBuffer();
			
			for(String value : array) {
				sb.append(value + WHITESPACE);
			}
			
			return sb.toString().trim();
		}
				
		return new String();
	}
	
	/**
	 * Get configuration from tool
	 * @param tool
	 * @return
	 */
	protected IConfiguration getConfigurationFromTool(ITool tool) {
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
	
	/**
	 * Joins the flags and separates the command of every string option
	 * from the value that follows it with a whitespace.
	 * @param tool
	 * @param flags
	 * @return
	 */
	protected String getFixedFlags(ITool tool, String [] flags) {
		
		String stringOptions = stringArrayToString(flags);
		
			try {
				for( IOption option : tool.getOptions()) {
					// Only options of STRING type are split; the others stay joined to their
					// values.
					if (option.getValueType() == IOption.STRING) {
						
						String target = option.getCommand();
						// replace acts on every occurrence of the command text anywhere in the
						// joined flags, e.g. command "-o" turns "-oapp.sis" into "-o app.sis".
						stringOptions = stringOptions.replace(target, target + WHITESPACE);
					}
				}
			} catch (BuildException e) {
				// If reading the options fails, the flags processed so far are returned.
				e.printStackTrace();
			}
		return stringOptions;
	}


}
