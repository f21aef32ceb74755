/*
 * Places resource-compiler output under the EPOC root's EPOC32\RELEASE\ARM4 folder, in a UDEB or
 * UREL subfolder and then Z, by overriding the full output name the base class asks for.
 */
package com.galrara.cdt.build;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class GCC98RCompCommandLineGenerator extends RCompCommandLineGenerator {

	public static final String ARM4 = "ARM4";
	public static final String UDEB = "UDEB";
	public static final String UREL = "UREL";
	public static final String RELEASE = "RELEASE";

	@Override
	protected String getFullOutputName(String outputName, ITool tool) {
		IConfiguration cfg = getConfigurationFromTool(tool);
		String configName = cfg.getId().toUpperCase();
		String configDir;
		
		// A configuration id that contains UDEB, in any case, goes to UDEB; every other id,
		// including one with neither word, goes to UREL.
		if(configName.contains(UDEB)) { configDir = UDEB; } else {configDir = UREL;}
		// With an empty target path the output sits directly under Z; otherwise the target path is
		// inserted as a subfolder below Z.
		if(super.targetPath.equals(""))
		{
			// The output name is wrapped in make's notdir function so only its file-name part is
			// kept, and the whole path is quoted so spaces survive.
			return new StringBuilder("\"").append(getEpocRoot(tool)).append("EPOC32").
			append(File.separator).append(RELEASE).append(File.separator).append(ARM4).
			append(File.separator).append(configDir).append(File.separator).append("Z").append(File.separator).
			append("${notdir ").append(outputName).append("}\"").toString();
		}
		
		else {
		return new StringBuilder("\"").append(getEpocRoot(tool)).append("EPOC32").
		append(File.separator).append(RELEASE).append(File.separator).append(ARM4).
		append(File.separator).append(configDir).append(File.separator).append("Z").append(File.separator).
		append(targetPath).append(File.separator).append("${notdir ").append(outputName).append("}\"").toString();
		}
	}
}
