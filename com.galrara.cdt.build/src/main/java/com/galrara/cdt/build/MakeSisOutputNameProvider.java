/*
 * Names the single output of the makesis tool. The name is the configuration's
 * BuildArtifactFileBaseName macro value with ".sis" appended, returned as a one-element path
 * array. The macro is resolved in the configuration that owns the tool, found through its tool
 * chain or resource configuration parent.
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

/*
 * Very straight forward -- take the build artifact base name, add the .sis extension,
 * and feed it to the makesis sis file output option.
 */
public class MakeSisOutputNameProvider implements IManagedOutputNameProvider
{
	private static final String BUILD_ARTIFACT_FILE_BASE_NAME = "BuildArtifactFileBaseName";
	
	public MakeSisOutputNameProvider ()
	{
		//do nothing here now
	}
	
	public IPath [] getOutputNames(ITool tool, IPath[] primaryInputNames) 
	{

		IPath [] name	= new IPath[1];
		String fileName = new String ();
		
		
		try {
			fileName += ManagedBuildManager.getBuildMacroProvider().getMacro(BUILD_ARTIFACT_FILE_BASE_NAME,
																					IBuildMacroProvider.CONTEXT_CONFIGURATION, 
																					getConfigurationFromTool(tool),
																					 true).getStringValue();
			// Skipped when the lookup throws, so a failed lookup yields one empty path rather than
			// ".sis".
			fileName += ".sis";
			
		} catch (BuildMacroException e) {
			e.printStackTrace();
		}
		
		name[0] = Path.fromOSString(fileName);
		
		return name;
	}
	
    /**
     * Null when the tool's parent is neither a tool chain nor a resource configuration.
     */
    private IConfiguration getConfigurationFromTool(ITool tool)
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
