package com.galrara.cdt.build;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * This class generated the command line necessary for 
 * the RComp tool to run on an EKA1 WINSCW application.
 */
public class EKA1WinscwRCompCommandLineGenerator extends RCompCommandLineGenerator
{
	public static final String WINSCW = "WINSCW";
	/**
	 * Any configuration id that contains UDEB, in any case, selects UDEB; every other id falls
	 * back to UREL.
	 */
	public static final String UDEB   = "UDEB";
	public static final String UREL   = "UREL";
	
	/**
	 * Calculates the full output name, resolving the symbian macros beforehand.
	 */
	@Override
	protected String getFullOutputName(String outputName, ITool tool) {

		//get the build type
		String buildType = getConfigurationFromTool(tool).getId().toUpperCase().contains(UDEB) ? UDEB : UREL;
		
		//the output string buffer
		StringBuffer fullOutputName = new StringBuffer();

		//if there is no target path..
		if(super.targetPath.equals("")) {

			// getEpocRoot is followed directly by EPOC32 with no separator, so its value must end
			// in one. The quotes keep spaces in the root intact, and notdir drops any directory on
			// outputName, so "obj/app.rsc" lands as ...\WINSCW\UDEB\Z\app.rsc.
			fullOutputName
				.append("\"")												//Start with a "
				.append(getEpocRoot(tool))									//add the epoc32 root
				.append("EPOC32")											//EPOC32
				.append(File.separator)										//separate
				.append("RELEASE")											//RELEASE
				.append(File.separator)										//separate
				.append(WINSCW)												//WINSCW
				.append(File.separator)										//separate
				.append(buildType)											//UDEB or UREL
				.append(File.separator)										//separate
				.append("Z")												//Z
				.append(File.separator)										//separate
				.append("${notdir ")										//make's notdir function (strips the path from the file leaving the filename)
				.append(outputName)											//filename
				.append("}\"");												//close off the notdir with } and end the " that was opened at the start.

		}

		//.. targetpath has been specified
		else {	
			// The target path goes between Z and the file name, so "resource\apps" gives
			// ...\Z\resource\apps\app.rsc.
			fullOutputName
				.append("\"")												//Start with a "
				.append(getEpocRoot(tool))									//add the epoc32 root
				.append("EPOC32")											//EPOC32
				.append(File.separator)										//separate
				.append("RELEASE")											//RELEASE
				.append(File.separator)										//separate
				.append(WINSCW)												//WINSCW
				.append(File.separator)										//separate
				.append(buildType)											//UDEB or UREL
				.append(File.separator)										//separate
				.append("Z")												//Z
				.append(File.separator)										//separate
				.append(targetPath)											//Specified target path
				.append(File.separator)										//separate
				.append("${notdir ")										//make's notdir function (strips the path from the file leaving the filename)
				.append(outputName)											//filename
				.append("}\"");												//close off the notdir with } and end the " that was opened at the start.
		}

		return fullOutputName.toString();
	}
}
