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

/**
 * Would create the expected outputs of the invocation of GCC-Linker. for
 * instance debuggable output.sym
 * 
 * 
 */
public class GCCLinkerOutputNameProvider implements IManagedOutputNameProvider {
	
	private static final String BUILD_ARTIFACT_FILE_BASE_NAME = "BuildArtifactFileBaseName";
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider# getOutputNames(org.eclipse.cdt. managedbuilder.core.ITool,
	 * org.eclipse.core.runtime.IPath[])
	 */
	public IPath[] getOutputNames(ITool tool, IPath[] primaryInputNames) {
		
		// There is always exactly one output, "<base name>.sym"; base name "app" gives "app.sym".
		IPath[] name = new IPath[1];
		String fileName = new String();

		try {
			// get the base name of the build artifact
			fileName += ManagedBuildManager.getBuildMacroProvider().getMacro(BUILD_ARTIFACT_FILE_BASE_NAME, 
					IBuildMacroProvider.CONTEXT_CONFIGURATION, getConfigurationFromTool(tool), true).getStringValue();
			
			// add SYM extension
			fileName += ".sym";
		} catch (BuildMacroException e) {
			e.printStackTrace();
		}
		
		name[0] = Path.fromOSString(fileName);
		return name;
	}
	
	/**
	 * Gets the configuration from the given tool
	 * @param tool
	 * @return
	 */
	private IConfiguration getConfigurationFromTool(ITool tool){
		// Any other kind of parent yields null, which is then passed as the macro context.
		if(tool.getParent() instanceof IToolChain){
			return ((IToolChain)tool.getParent()).getParent();
		}else if(tool.getParent() instanceof IResourceConfiguration){
			return ((IResourceConfiguration)tool.getParent()).getParent();
		}
		return null;
	}

}
