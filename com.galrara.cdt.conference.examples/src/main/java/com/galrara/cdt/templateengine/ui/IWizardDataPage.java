package com.galrara.cdt.templateengine.ui;

import java.util.Map;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * A page of a TemplatesChoiceWizard that supplies values to the chosen template: the template's
 * processes are run with the data of all pages, and the template asks on its own page only for the
 * values no other page supplies.
 */
public interface IWizardDataPage extends IWizardPage {

	/**
	 * @return The page's values by property name (e.g. projectName). The names are there even before
	 *         the user has entered anything.
	 */
	Map<String, String> getPageData();
}
