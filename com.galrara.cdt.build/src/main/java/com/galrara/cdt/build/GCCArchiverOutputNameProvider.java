/*
 * Supplies the archiver tool's output name: the configuration's BuildArtifactFileBaseName macro
 * followed by ".in". The configuration is found from the tool's parent, which may be a tool chain
 * or a resource configuration.
 */
package com.galrara.cdt.build;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class GCCArchiverOutputNameProvider implements IManagedOutputNameProvider{

	private final static String BUILD_ARTIFACT_FILE_BASE_NAME = "BuildArtifactFileBaseName"; 

	public IPath[] getOutputNames(ITool tool, IPath[] primaryInputNames){
		// Exactly one output name is returned however many primary inputs there are; the inputs
		// are not read.
		IPath[] names = new IPath[1];		
		String fileName = new String();
		IConfiguration configuration = getConfigurationFromTool(tool);
		
		try{
			// configuration context
			fileName += ManagedBuildManager.getBuildMacroProvider()
						.getMacro(BUILD_ARTIFACT_FILE_BASE_NAME, IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration, true)
						.getStringValue();		
			
			// For a base name of app the result is app.in.
			fileName += ".in";						
		} catch(BuildMacroException e){
			// The exception is only printed, so fileName stays empty and an empty path is returned
			// instead of an error.
			e.printStackTrace();
		}
				
		names[0] = Path.fromOSString(fileName);
		return names;
	}
	private IConfiguration getConfigurationFromTool(ITool tool){
		if (tool.getParent() instanceof IToolChain)
			return ((IToolChain) tool.getParent()).getParent();
		if (tool.getParent() instanceof IResourceConfiguration)
			return ((IResourceConfiguration) tool.getParent()).getParent();
		// For any other parent there is no configuration, and the macro lookup then receives null.
		return null;
	}
}
