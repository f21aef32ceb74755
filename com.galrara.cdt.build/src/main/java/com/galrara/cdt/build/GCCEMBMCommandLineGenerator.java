/*
 * Overrides how the MBM tool's output path is built for GCCE: the file goes under the EPOC32
 * RELEASE tree, in a UDEB or UREL folder picked from the configuration id, then in Z and, when
 * targetPath is set, in that subfolder.
 */
package com.galrara.cdt.build;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * MBM builder for the GCCE
 * 
 * 
 */
public class GCCEMBMCommandLineGenerator extends MBMCommandLineGenerator {
	
	public static final String GCCE = "GCCE";
	public static final String RELEASE = "RELEASE";
	public static final String UDEB = "UDEB";
	public static final String UREL = "UREL";

	/* (non-Javadoc)
	 * @see com.galrara.cdt.build.MBMCommandLineGenerator#getFullOutputName(java.lang.String, org.eclipse.cdt.managedbuilder.core.ITool)
	 */
	@Override
	protected String getFullOutputName(String outputName, ITool tool) {
		// The id is upper-cased first, so an id holding "udeb" in any case picks UDEB; any other
		// id, such as one ending in "release", picks UREL.
		String dir = getConfigurationFromTool(tool).getId().toUpperCase().contains(UDEB) ? UDEB : UREL;
		// The result is quoted and ends in a make ${notdir ...} call, so only the file name of
		// outputName is kept. getEpocRoot's value is joined to "EPOC32" with no separator added.
		if (targetPath.equals(""))
			return "\"" + getEpocRoot(tool) + "EPOC32" + File.separator  + RELEASE + File.separator + GCCE + File.separator + dir + File.separator + "Z" + File.separator + "${notdir " + outputName + "}\"";
		else
			return "\"" + getEpocRoot(tool) + "EPOC32" + File.separator  + RELEASE + File.separator + GCCE + File.separator + dir + File.separator + "Z" + File.separator + targetPath + File.separator + "${notdir " + outputName + "}\"";
	}
}
