package com.galrara.cdt.templateengine.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.galrara.cdt.templateengine.Template;

/**
 * A template's own page: a text field for each value the template needs that no other page supplies.
 * It is complete when no field is empty.
 */
class TemplatePage extends WizardPage implements IWizardDataPage {

	// property name -> label, of the fields on this page
	private final Map<String, String> labels;
	private final Map<String, String> data = new LinkedHashMap<String, String>();

	/**
	 * @param template The template.
	 * @param labels The properties to ask for, name -> label.
	 */
	TemplatePage(final Template template, final Map<String, String> labels) {
		super("template");
		setTitle(template.getLabel());
		setDescription(template.getDescription());
		this.labels = labels;
		for (final String name : labels.keySet()) {
			data.put(name, "");
		}
		setPageComplete(false);
	}

	/*
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		for (final Map.Entry<String, String> entry : labels.entrySet()) {
			new Label(composite, SWT.NONE).setText(entry.getValue());
			final Text text = new Text(composite, SWT.BORDER | SWT.SINGLE);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			text.addModifyListener(e -> {
				data.put(entry.getKey(), text.getText().trim());
				setPageComplete(!data.containsValue(""));
			});
		}
		setControl(composite);
	}

	/*
	 * @see IWizardDataPage#getPageData()
	 */
	public Map<String, String> getPageData() {
		return data;
	}
}
