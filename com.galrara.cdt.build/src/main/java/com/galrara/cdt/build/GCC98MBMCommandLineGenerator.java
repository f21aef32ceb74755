package com.galrara.cdt.build;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * This class generates the command line to be input when creating
 * multi-bitmap files on EKA1 GCC98.
 */
public class GCC98MBMCommandLineGenerator extends MBMCommandLineGenerator
{
	public static final String ARM4    = "ARM4";
	public static final String RELEASE = "RELEASE";
	/**
	 * Any configuration id that contains UDEB, in any case, selects UDEB; every other id falls
	 * back to UREL.
	 */
	public static final String UDEB    = "UDEB";
	public static final String UREL    = "UREL";

	/**
	 * Calculates the full output name, resolving the symbian macros beforehand.
	 */
	@Override
	protected String getFullOutputName(String outputName, ITool tool)
	{
		//get the build type
		String buildType = getConfigurationFromTool(tool).getId().toUpperCase().contains(UDEB) ? UDEB : UREL;
		
		//the output string buffer
		StringBuffer fullOutputName = new StringBuffer();

		//if there is no target path..
		if(super.targetPath.equals("")) {

			// This is the same layout as the WINSCW resource path, but with ARM4. The root must
			// end in a separator, the quotes keep spaces intact, and notdir keeps only the file
			// name of outputName.
			fullOutputName
				.append("\"")												//Start with a "
				.append(getEpocRoot(tool))									//add the epoc32 root
				.append("EPOC32")											//EPOC32
				.append(File.separator)										//separate
				.append(RELEASE)											//RELEASE
				.append(File.separator)										//separate
				.append(ARM4)												//ARM4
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
			// ...\ARM4\UREL\Z\resource\apps\file.mbm.
			fullOutputName
				.append("\"")												//Start with a "
				.append(getEpocRoot(tool))									//add the epoc32 root
				.append("EPOC32")											//EPOC32
				.append(File.separator)										//separate
				.append(RELEASE)											//RELEASE
				.append(File.separator)										//separate
				.append(ARM4)												//ARM4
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
