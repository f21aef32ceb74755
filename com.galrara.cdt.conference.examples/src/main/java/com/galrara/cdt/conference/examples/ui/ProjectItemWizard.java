package com.galrara.cdt.conference.examples.ui;

import com.galrara.cdt.templateengine.Template;
import com.galrara.cdt.templateengine.TemplateEngine;
import com.galrara.cdt.templateengine.ui.IWizardDataPage;
import com.galrara.cdt.templateengine.ui.TemplatesChoiceWizard;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * <p>
 * This wizard will take templates loaded via .template files, with the Wizard
 * ID 'com.galrara.cdt.conference.examples.ProjectItemWizard', and process them
 * according to the user's choices
 * </p>
 *
 */
public class ProjectItemWizard extends TemplatesChoiceWizard 
                                        implements INewWizard, IExecutableExtension {

    /**
     * ID of this wizard
     */
    final public static String WIZARD_ID = "com.galrara.cdt.conference.examples.ProjectItemWizard";
    
    // created lazily by the page getters
    private IWizardDataPage[] pagesBeforeTemplatePages;
    private IWizardDataPage[] pagesAfterTemplatePages;
    
    // Additional pages
    private ProjectSelectionPage projectSelectionPage;
    
    // stored for performFinish
    private IConfigurationElement configElement;
    
    /**
     * Constructor for ProjectItemWizard.
     */
    public ProjectItemWizard() {
        super();
        setWindowTitle("Project Item Wizard for Templates");
    }


    /* 
     * @see TemplatesChoiceWizard#getPagesBeforeTemplatePages()
     */
    protected IWizardDataPage[] getPagesBeforeTemplatePages() {
        // The page and the array are built together on the first call only. projectSelectionPage
        // stays null until this getter has run.
        if (pagesBeforeTemplatePages == null) {
            // Pages to add here is the ProjectSelectionPage, which picks the destination
            // project for the new item.
            projectSelectionPage = new ProjectSelectionPage();
            projectSelectionPage.setTitle("Project Item Wizard");
            projectSelectionPage.setDescription("Add items to your existing project");
            // The page is given the inherited selection as it stands on this first call. Later
            // changes to selection never reach it.
            projectSelectionPage.init(selection);
            
            // The project selection page is the only page shown before the template pages.
            pagesBeforeTemplatePages = new IWizardDataPage[] {
                projectSelectionPage             
            };
        }
        return pagesBeforeTemplatePages;
    }

    /* 
     * @see TemplatesChoiceWizard#getPagesAfterTemplatePages()
     */
    protected IWizardDataPage[] getPagesAfterTemplatePages() {
        // An empty array is built once and cached, so no pages follow the template pages.
        if (pagesAfterTemplatePages == null) {
            // No pages after the template pages
            pagesAfterTemplatePages = new IWizardDataPage[0];
        }
        return pagesAfterTemplatePages;
    }

    /* 
     * @see TemplatesChoiceWizard#getTemplates()
     */
    public Template[] getTemplates() {
        // Templates for this wizard, of any scenario and any type
        return TemplateEngine.getTemplateEngine().
                                                         getTemplates(
                                                                 WIZARD_ID,
                                                                 "*",
                                                                 "*");
    }
    
    /* 
     * @see IExecutableExtension#setInitializationData(IConfigurationElement, String, Object)
     */
    public void setInitializationData(final IConfigurationElement config, final String propertyName,
            final Object data) throws CoreException {
        // Only this method sets configElement. If it never ran, performFinish passes null to
        // updatePerspective.
        configElement = config;
    }
    
    /*
      @see Wizard#performFinish
     */
    public boolean performFinish() {
        // Super to setup the project
        final boolean retVal = super.performFinish();
        
        // And update the perspective according to attributes of the configuration element 
        BasicNewProjectResourceWizard.updatePerspective(configElement);        
        // The perspective is updated even when super.performFinish returned false, and that result
        // is returned unchanged.
        return retVal;
    }
}
