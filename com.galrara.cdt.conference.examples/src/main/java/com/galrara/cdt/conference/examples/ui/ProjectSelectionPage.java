/*
 * Lets the user pick one open workspace project from a list and reports its name as the page's
 * only value, under "projectName". init can preselect the project of the first selected resource.
 * It must run before createControl, because the list reads projectName once when it is built. The
 * page becomes complete as soon as a name is set, either by init or by a click in the list.
 */
package com.galrara.cdt.conference.examples.ui;

import com.galrara.cdt.templateengine.ui.IWizardDataPage;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Wizard page to choose the open project that receives the new item; its data is the project's name
 * as "projectName".
 */
public class ProjectSelectionPage extends WizardPage implements IWizardDataPage {

	/**
	 * Starts empty rather than null, so getPageData always carries the key. The wizard therefore
	 * never adds this name to the template's own page.
	 */
	private String projectName = "";

	/**
	 * Constructor for ProjectSelectionPage.
	 */
	public ProjectSelectionPage() {
		super("projectSelection");
		setPageComplete(false);
	}

	/**
	 * Chooses the project of the first selected resource, if there is one.
	 * 
	 * @param selection The workbench selection.
	 */
	public void init(final IStructuredSelection selection) {
		// Adapters.adapt returns null for an empty selection or an element with no resource. In
		// that case nothing is preselected and the page stays incomplete.
		final IResource resource = Adapters.adapt(selection.getFirstElement(), IResource.class);
		if (resource != null) {
			projectName = resource.getProject().getName();
			setPageComplete(true);
		}
	}

	/*
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		new Label(composite, SWT.NONE).setText("Project:");
		final List list = new List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (final IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (project.isOpen()) {
				list.add(project.getName());
			}
		}
		// indexOf gives -1 for an empty or unlisted name, and SWT ignores out-of-range indices, so
		// nothing is selected.
		list.setSelection(list.indexOf(projectName));
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				projectName = list.getItem(list.getSelectionIndex());
				setPageComplete(true);
			}
		});
		setControl(composite);
	}

	/*
	 * @see IWizardDataPage#getPageData()
	 */
	public Map<String, String> getPageData() {
		return Collections.singletonMap("projectName", projectName);
	}
}
