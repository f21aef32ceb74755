/*
 * Places the MBM tool's output under EPOCROOT's EPOC32/RELEASE/WINSCW folder, then UDEB or UREL,
 * then Z, adding the target path when one was given.
 */
package com.galrara.cdt.build;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Generates MBM command line for EKA1 WINSCW.
 *
 */
public class EKA1WinscwMBMCommandLineGenerator extends MBMCommandLineGenerator {
	
	public static final String WINSCW = "WINSCW";
	public static final String RELEASE = "RELEASE";
	public static final String UDEB = "UDEB";
	public static final String UREL = "UREL";
	
	@Override
	/**
	 * Overriden. Modifies the output path for dlls created from mbm/mif
	 */
	protected String getFullOutputName(String outputName, ITool tool) {
				
		// determine if it is release or debug
		String builtDir = null;
		// A configuration id containing UDEB, in any case, selects UDEB; all others select UREL.
		if (getConfigurationFromTool(tool).getId().toUpperCase().contains(UDEB))
			builtDir = UDEB;
		else
			builtDir = UREL; 
		
		// set correct path
		if (super.targetPath.equals(""))
		{
			// Example: EPOCROOT "/sdk/", UREL and "/" as separator give
			// /sdk/EPOC32/RELEASE/WINSCW/UREL/Z/${notdir x.mbm} in double quotes.
			return new StringBuilder("\"")
			.append(getEpocRoot(tool))
			.append("EPOC32")
			.append(File.separator)
			.append(RELEASE)
			.append(File.separator)
			.append(WINSCW)
			.append(File.separator)
			.append(builtDir)
			.append(File.separator)
			.append("Z")
			.append(File.separator)
			.append("${notdir ")
			.append(outputName)
			.append("}\"")
			.toString();
		}
		else
		{		
			// Same path with the target path and a separator inserted after Z.
			return new StringBuilder("\"")
			.append(getEpocRoot(tool))
			.append("EPOC32")
			.append(File.separator)
			.append(RELEASE)
			.append(File.separator)
			.append(WINSCW)
			.append(File.separator)
			.append(builtDir)
			.append(File.separator)
			.append("Z")
			.append(File.separator)
			.append(targetPath)
			.append(File.separator)
			.append("${notdir ")
			.append(outputName)
			.append("}\"")
			.toString();
		}
	}

}
