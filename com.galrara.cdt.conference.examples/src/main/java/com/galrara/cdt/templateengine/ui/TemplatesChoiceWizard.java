package com.galrara.cdt.templateengine.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

import com.galrara.cdt.templateengine.Template;
import com.galrara.cdt.templateengine.process.ProcessFailureException;

/**
 * A wizard that offers templates: the subclass's pages before the templates, a page to choose one of
 * getTemplates(), the chosen template's own page (for the values no other page supplies), then the
 * subclass's pages after. Finish runs the chosen template's processes with the data of all these pages.
 */
public abstract class TemplatesChoiceWizard extends Wizard implements IWorkbenchWizard {

	/**
	 * The selection the wizard was started on.
	 */
	protected IStructuredSelection selection;

	private TemplateSelectionPage templateSelectionPage;
	// each template's own page, made when the template is first chosen; null if it asks for nothing
	private final Map<Template, TemplatePage> templatePages = new HashMap<Template, TemplatePage>();

	/**
	 * Constructor for TemplatesChoiceWizard.
	 */
	public TemplatesChoiceWizard() {
		super();
		// the pages after the choice are only known once a template is chosen
		setForcePreviousAndNextButtons(true);
	}

	/*
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(final IWorkbench workbench, final IStructuredSelection currentSelection) {
		selection = currentSelection;
	}

	/**
	 * @return The pages shown before the template choice.
	 */
	protected abstract IWizardDataPage[] getPagesBeforeTemplatePages();

	/**
	 * @return The pages shown after the chosen template's page.
	 */
	protected abstract IWizardDataPage[] getPagesAfterTemplatePages();

	/**
	 * @return The templates to choose from.
	 */
	public abstract Template[] getTemplates();

	/*
	 * @see Wizard#addPages()
	 */
	public void addPages() {
		for (final IWizardDataPage page : getPagesBeforeTemplatePages()) {
			addPage(page);
		}
		templateSelectionPage = new TemplateSelectionPage(getTemplates());
		addPage(templateSelectionPage);
		for (final IWizardDataPage page : getPagesAfterTemplatePages()) {
			addPage(page);
		}
	}

	// the pages in the order they are shown, for the template chosen now
	private List<IWizardPage> getPageSequence() {
		final List<IWizardPage> pages = new ArrayList<IWizardPage>(Arrays.asList(getPagesBeforeTemplatePages()));
		pages.add(templateSelectionPage);
		final Template template = templateSelectionPage.getTemplate();
		if (template != null) {
			if (!templatePages.containsKey(template)) {
				// the template asks itself for what no other page supplies
				final Map<String, String> asked = new LinkedHashMap<String, String>(template.getProperties());
				final List<IWizardDataPage> dataPages = new ArrayList<IWizardDataPage>(Arrays.asList(getPagesBeforeTemplatePages()));
				dataPages.addAll(Arrays.asList(getPagesAfterTemplatePages()));
				for (final IWizardDataPage page : dataPages) {
					asked.keySet().removeAll(page.getPageData().keySet());
				}
				final TemplatePage page = asked.isEmpty() ? null : new TemplatePage(template, asked);
				if (page != null) {
					addPage(page);
				}
				templatePages.put(template, page);
			}
			if (templatePages.get(template) != null) {
				pages.add(templatePages.get(template));
			}
		}
		pages.addAll(Arrays.asList(getPagesAfterTemplatePages()));
		return pages;
	}

	/*
	 * @see Wizard#getNextPage(IWizardPage)
	 */
	public IWizardPage getNextPage(final IWizardPage page) {
		final List<IWizardPage> pages = getPageSequence();
		final int index = pages.indexOf(page);
		return index + 1 < pages.size() ? pages.get(index + 1) : null;
	}

	/*
	 * @see Wizard#getPreviousPage(IWizardPage)
	 */
	public IWizardPage getPreviousPage(final IWizardPage page) {
		final List<IWizardPage> pages = getPageSequence();
		final int index = pages.indexOf(page);
		return index > 0 ? pages.get(index - 1) : null;
	}

	/*
	 * @see Wizard#canFinish()
	 */
	public boolean canFinish() {
		for (final IWizardPage page : getPageSequence()) {
			if (!page.isPageComplete()) {
				return false;
			}
		}
		return true;
	}

	/*
	 * @see Wizard#performFinish()
	 */
	public boolean performFinish() {
		final Map<String, String> data = new HashMap<String, String>();
		for (final IWizardPage page : getPageSequence()) {
			if (page instanceof IWizardDataPage) {
				data.putAll(((IWizardDataPage) page).getPageData());
			}
		}
		try {
			templateSelectionPage.getTemplate().runProcesses(data);
			return true;
		} catch (ProcessFailureException e) {
			MessageDialog.openError(getShell(), getWindowTitle(), e.getMessage());
			return false;
		}
	}
}
