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
 * This wizard will take any templates loaded via .template files, and process
 * them according to the same rules as the ProjectItemWizard, except that it
 * won't assume it's being run in a project.
 * </p>
 *
 */
public class AnyTemplateWizard extends TemplatesChoiceWizard 
                                        implements INewWizard, IExecutableExtension {

    /**
     * ID of this wizard
     */
    final public static String WIZARD_ID = AnyTemplateWizard.class.getName();
    
    // created lazily by the page getters
    private IWizardDataPage[] pagesBeforeTemplatePages;
    private IWizardDataPage[] pagesAfterTemplatePages;
    
    // stored for performFinish
    private IConfigurationElement configElement;
    
    /**
     * Constructor for AnyTemplateWizard.
     */
    public AnyTemplateWizard() {
        super();
        setWindowTitle("New Template Wizard");
    }


    /* 
     * @see TemplatesChoiceWizard#getPagesBeforeTemplatePages()
     */
    protected IWizardDataPage[] getPagesBeforeTemplatePages() {
        // The empty array is built once and cached, so every call returns the same instance.
        if (pagesBeforeTemplatePages == null) {
            // No pages before the template pages
          pagesBeforeTemplatePages = new IWizardDataPage[0];
        }
        return pagesBeforeTemplatePages;
    }

    /* 
     * @see TemplatesChoiceWizard#getPagesAfterTemplatePages()
     */
    protected IWizardDataPage[] getPagesAfterTemplatePages() {
        // As with the pages before, one empty array is cached and reused.
        if (pagesAfterTemplatePages == null) {
            // No pages after, either
            pagesAfterTemplatePages = new IWizardDataPage[0];
        }
        return pagesAfterTemplatePages;
    }

    /* 
     * @see TemplatesChoiceWizard#getTemplates()
     */
    public Template[] getTemplates() {
        // Simply return all templates
        return TemplateEngine.getTemplateEngine().getAllTemplates();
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
        
        // And update the perspective according to
        // attributes of the configuration element 
        BasicNewProjectResourceWizard.updatePerspective(configElement);
        // The perspective update runs whatever super.performFinish returned, and that result is
        // passed back unchanged.
        return retVal;
    }
}
