/*
 * Template-engine process step that takes a project name and a folder name and creates the folder
 * through the inherited createSourceFolder. It then appends that folder to each user include path
 * option on the tool chain of every configuration in the project's managed build info, and saves
 * the build info. Options are matched by their include-path value type and by an id that contains
 * "userincludepaths". A BuildException while changing options is rethrown as a
 * ProcessFailureException, so the save at the end is then skipped.
 */
package com.galrara.cdt.conference.examples.processes;

import com.galrara.cdt.templateengine.Template;
import com.galrara.cdt.templateengine.process.ProcessArgument;
import com.galrara.cdt.templateengine.process.ProcessFailureException;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Process to create a folder if necessary, and add to user include paths
 */
public class CreateOrUseIncludeFolder extends CreateOrUseSourceFolder {
    /* @see ProcessRunner#process(com.galrara.cdt.templateengine.Template, com.galrara.cdt.templateengine.process.ProcessArgument[], java.lang.String)
     */ 
    public void process(final Template template, final ProcessArgument[] args,
            final String processId) throws ProcessFailureException {
        // Argument 0: project name
        // Argument 1: folder name
        final String projectname = args[0].getSimpleValue();
        final String foldername = args[1].getSimpleValue();
        // Folder creation comes before any build setting is changed, so a failure there stops the
        // step before options are edited.
        createSourceFolder(projectname, foldername);

        final IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        final IProject projectHandle = workspaceRoot.getProject(projectname);
        final IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(projectHandle);
        
        try {
            // Add it to the user include paths of the project for the tool chain
            final IConfiguration[] configs = info.getManagedProject().getConfigurations();
            for (int j = 0; j < configs.length; j++) {
                final IConfiguration config = configs[j];
                final IOption[] options = config.getToolChain().getOptions();
                
                // Now make a copy of each user include option... 
                for (int k = 0; k < options.length; k++) {
                    final IOption option = options[k];
                    // Lower-casing the id makes the match ignore case, so an id containing
                    // "UserIncludePaths" also matches.
                    if (option.getValueType() == IOption.INCLUDE_PATH && 
                            option.getId().toLowerCase().contains("userincludepaths")) {
                        // Copy it, add a new path to it
                        String[] includePaths = option.getIncludePaths();
                        // The new array is one slot longer: with two existing paths, the copy
                        // fills slots 0 and 1 and the new folder goes into slot 2.
                        final String[] newIncludePaths = new String[includePaths.length + 1];
                        System.arraycopy(includePaths, 0, newIncludePaths, 0, includePaths.length);
                        // The entry is quoted and built on the ${ProjDirPath} variable with a
                        // backslash separator, so folder "inc" becomes "${ProjDirPath}\inc" with
                        // the quotes kept.
                        newIncludePaths[includePaths.length] = 
                            "\"${ProjDirPath}\\" + foldername + "\"";
                        // Update, or create a new one if it's built-in
                        if (!option.isExtensionElement()) {
                            // An option that is not an extension element is changed in place.
                            option.setValue(newIncludePaths);
                        } 
                        else {
                            // A built-in extension-element option is left unchanged; instead the
                            // tool chain gets a new option based on it, whose id is the old id
                            // plus a dot and a random number, and the new paths are set on that
                            // option.
                            final IOption newOption = config.getToolChain().createOption(
                                    option, 
                                    option.getId() + "." + ManagedBuildManager.getRandomNumber(), 
                                    option.getName(), 
                                    false);
                            newOption.setValue(newIncludePaths);
                        }
                    }
                }
            }
        }
        catch (BuildException e) {
            // The BuildException is kept as the cause, and its message is added to the failure
            // text.
            throw new ProcessFailureException("Create Include Folder failure: while setting include path: " + e.getMessage(), 
                    e);
        }
        
        // Save changes
        ManagedBuildManager.saveBuildInfo(projectHandle, true);
    }
}
