package com.galrara.cdt.templateengine.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

import com.galrara.cdt.templateengine.Template;

/**
 * The page of a TemplatesChoiceWizard that lists the wizard's templates; it is complete once one is chosen.
 */
class TemplateSelectionPage extends WizardPage {

	private final Template[] templates;
	private Template template;

	/**
	 * @param templates The templates to choose from.
	 */
	TemplateSelectionPage(final Template[] templates) {
		super("templateSelection");
		setTitle("Template");
		setDescription("Choose a template");
		this.templates = templates;
		setPageComplete(false);
	}

	/*
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		final List list = new List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (final Template each : templates) {
			list.add(each.getLabel());
		}
		final Label description = new Label(composite, SWT.WRAP);
		description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				template = templates[list.getSelectionIndex()];
				description.setText(template.getDescription());
				composite.layout();
				setPageComplete(true);
			}
		});
		setControl(composite);
	}

	/**
	 * @return The chosen template, or null before one is chosen.
	 */
	Template getTemplate() {
		return template;
	}
}
