/*
 * Builds a preference page that lists the plugin's SDKs by label in a single-column table. It lets
 * the user add an SDK from a manifest file, remove or inspect the selected one, rescan, and choose
 * whether to scan on start-up. The page keeps two maps: lastKnownMap, a copy of the plugin's
 * id-to-SDK map, and nameIDMap, which maps a label back to its id, because table rows carry only
 * the label text. Every button goes through one listener that runs its action, then recolours the
 * rows and resets the button states. Only the start-up checkbox is written to the preference
 * store, and only on OK.
 */
package com.galrara.cdt.sdk;

import com.galrara.cdt.sdk.api.ISDK;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SDKPreferencePage 
	extends FieldEditorPreferencePage 
	implements IWorkbenchPreferencePage {
	
	//Actual text for Buttons and otehr widgets of the page
	private static final String SCAN_ON_STARTUP_TEXT = "Scan for SDKs installed every time on start-up";
	private static final String SCAN_BUTTON_TEXT = "&Rescan Now";
	private static final String PROPERTY_BUTTON_TEXT = "&Properties";
	private static final String ADD_BUTTON_TEXT = "&Add";
	private static final String REMOVE_BUTTON_TEXT = "&Remove";
	private static final String PAGE_LABEL = "SDK Preferences Page";

	// Buttons and other widgets for SDK preference page
	private Button addButton;
	private Button propertyButton;
	private Button removeButton;
	private Button scanButton;
	private Button check;
	private TableViewer tableViewer;
	private Table table;
	private Map<String, ISDK> devicesMap;
	/**
	 * Maps label to id. If two SDKs share a label, only one entry is kept, so only one of them can
	 * be reached from the table.
	 */
	private Map<String, String> nameIDMap;
	/**
	 * Id to SDK, copied from the plugin and refreshed after add and rescan; it feeds the table,
	 * the row colours and the properties dialog.
	 */
	private Map<String, ISDK> lastKnownMap = new HashMap<String, ISDK>();
	/**
	 * System colours fetched in createControl; setColorToList needs them, so they are set before
	 * the table is first filled.
	 */
	private Color RED;
	private Color BLACK;

	/**
	 * Constructor calls the constructor of super class and sets the preference store
	 */
	public SDKPreferencePage() {
		super(GRID);
		setPreferenceStore(SDKSupportPlugin.getDefault().getPreferenceStore());
		setDescription("Global SDK Preferences");
	}
	/**
	 * No field editors are used; the page builds its own widgets in createControl instead.
	 */
	public void createFieldEditors() {}
	
	/**
	 * Controls are created in this function
	 */
	public void createControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		setControl(content);
		RED = getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
		BLACK = getShell().getDisplay().getSystemColor(SWT.COLOR_BLACK);
		content.setLayout(new GridLayout());
		Label pageLabel = new Label(content, SWT.NONE);
		pageLabel.setText(PAGE_LABEL);
		Composite subComposite = new Composite(content, SWT.NONE);
		// Two columns: the table sits beside the button column, and the start-up checkbox sits
		// beside the rescan button on the next row.
		subComposite.setLayout(new GridLayout(2,false));
		subComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		devicesMap = SDKSupportPlugin.getDefault().getSDKMap();
		lastKnownMap.putAll(devicesMap);
		// nameIDMap must exist before addTableItems, because its setColorToList call resolves each
		// row through this map.
		nameIDMap = initSdkNameID(devicesMap);
		tableViewer = new TableViewer(subComposite,SWT.BORDER);
		
		addTableItems(devicesMap);
		addButtonControls(subComposite);
		check = new Button(subComposite, SWT.CHECK);
		check.setText(SCAN_ON_STARTUP_TEXT);
		check.setSelection(getPreferenceStore().getBoolean(PreferenceConstants.SCAN_ON_STARTUP));
		check.setToolTipText(SCAN_ON_STARTUP_TEXT);
		scanButton = new Button(subComposite, SWT.PUSH);
		scanButton.setText(SCAN_BUTTON_TEXT);
		scanButton.setToolTipText("Rescan for SDKs...");
		addButtonListener(scanButton);
	}

	/*
	 * This method adds items in the table by populating input map for tableViewer
	 * And also adds listner to the table
	 * @param: Map<String,ISDK> map is a map with key= ID and value = ISDK object
	 * 
	 */
	private void addTableItems(Map<String,ISDK> map) {
		tableViewer.setLabelProvider(new SDKLabelProvider());
		tableViewer.setContentProvider(new SDKContentProvider());
		table = tableViewer.getTable();
		// The map itself is the input; SDKContentProvider turns it into one element per SDK.
		tableViewer.setInput(map);
		table.setToolTipText("SDKs List");
		table.setVisible(true);
		addSelectionListener(table);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Colours here use whatever nameIDMap holds at this moment. Callers that rebuild nameIDMap
		// only afterwards rely on the listener's later setColorToList call to correct the colours.
		setColorToList(table);
	}

	/*
	 * This method and all the methods inside this Method
	 * create a composite for Buttons and then
	 * Handles the Grab setting and Button positions
	 * Also sets add, remove, properties buttons and 
	 * Adds listerners to them.
	 */
	private void addButtonControls(Composite parent) {
		Composite composite = createDefaultComposite(parent);
		addButton = new Button(composite, SWT.PUSH);
		addButton.setText(ADD_BUTTON_TEXT);
		addButtonListener(addButton);
		removeButton = new Button(composite, SWT.PUSH);
		removeButton.setText(REMOVE_BUTTON_TEXT);
		// Remove and Properties start disabled and are enabled only while exactly one row is
		// selected, which their actions rely on when they read getSelection()[0].
		removeButton.setEnabled(false);
		addButtonListener(removeButton);
		propertyButton = new Button(composite, SWT.PUSH);
		propertyButton.setText(PROPERTY_BUTTON_TEXT);
		propertyButton.setEnabled(false);
		addButtonListener(propertyButton);
	}
	
	
	private Composite createDefaultComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		FillLayout layout = new FillLayout(SWT.VERTICAL);
		layout.spacing = 5;
		composite.setLayout(layout);
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.BEGINNING;
		composite.setLayoutData(gridData);

		return composite;
	}

	private void addSelectionListener(final Table sdkTable){
		sdkTable.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				TableItem[] children = sdkTable.getSelection();
				if (children.length == 1) {
					propertyButton.setEnabled(true);
					removeButton.setEnabled(true);
				} else {
					propertyButton.setEnabled(false);
					removeButton.setEnabled(false);
				}
			}
		});
	}
	
	private void addButtonListener(Button aButton) {
		SelectionListener listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// One listener is shared by all four buttons, so it tells them apart by comparing
				// the event source with the button fields.
				if (e.getSource().equals(propertyButton)) {
					propertyButtonAction();
				}
				else if (e.getSource().equals(addButton)) {
					addButtonAction();
				}
				else if (e.getSource().equals(removeButton)) {
					removeButtonAction();
				}
				else if (e.getSource().equals(scanButton)) {
					// Rescans, then reloads from the plugin and rebuilds nameIDMap so row labels
					// resolve to the new ids.
					SDKSupportPlugin.getDefault().rescanSDKs();
					table.removeAll();
					lastKnownMap.clear();
					lastKnownMap.putAll(SDKSupportPlugin.getDefault().getSDKMap());
					addTableItems(lastKnownMap);
					nameIDMap = initSdkNameID(lastKnownMap);
					tableViewer.refresh();
				}
		// Runs after every button, whichever branch was taken. A rebuilt table has no selection
		// left for Properties and Remove.
		setColorToList(table);
		propertyButton.setEnabled(table.getSelectionCount() == 1);
		removeButton.setEnabled(table.getSelectionCount() == 1);
			}
		};
		
		aButton.addSelectionListener(listener);
	}
	
	private void addButtonAction() {
		FileDialog manifestDialog = new FileDialog(getShell(), SWT.OPEN);
		manifestDialog.setText("Select the manifest file of the SDK you want to add");
		manifestDialog.setFilterExtensions(new String[]{"*.xml"});
		manifestDialog.setFilterNames(new String[]{"manifest.xml"});
		// open returns null when the dialog is cancelled, and the page is then left unchanged.
		if (manifestDialog.open() != null) {
			try {
				// The chosen file is rebuilt from the dialog's directory and file name. If addSDK
				// throws, the maps and table are left as they were and the status message is
				// shown.
				SDKSupportPlugin.getDefault().addSDK(new File(manifestDialog.getFilterPath(), manifestDialog.getFileName()));
				table.removeAll();
				lastKnownMap.clear();
				lastKnownMap.putAll(SDKSupportPlugin.getDefault().getSDKMap());
				addTableItems(lastKnownMap);
				// nameIDMap is rebuilt after addTableItems, so the rows are coloured correctly
				// only by the listener's setColorToList once this method returns.
				nameIDMap = initSdkNameID(lastKnownMap);
			} catch (SDKException e) {
				MessageDialog.openError(getShell(),
						"Error in Adding SDK", "SDK cannot be added because of the following error:\n"
						+ e.getStatus().getMessage());
			}
			  
		}
	}
	
	private void removeButtonAction() {
		// Row text is the SDK label, as produced by SDKLabelProvider.
		String sdkName = table.getSelection()[0].getText();
		if(MessageDialog.openConfirm(getShell(), "Removing SDK "+ sdkName,
			"Removing "+ sdkName + " SDK " )){
			
			TableItem child = table.getSelection()[0];
			// The label is mapped back to the id, because the plugin and lastKnownMap are keyed by
			// id.
			String sdkID = nameIDMap.get(child.getText());
			SDKSupportPlugin.getDefault().removeSDK(sdkID);
			lastKnownMap.remove(sdkID);
			nameIDMap.remove(child.getText());
			// The table is refilled from lastKnownMap, without reading the plugin's map again.
			table.removeAll();
			addTableItems(lastKnownMap);
		}
	}
	/**
	 * Shows the properties of the selected SDK, as ISDK gives them, in an information dialog.
	 */
	private void propertyButtonAction() {
		// Resolves label to id to SDK. The selected label must be in nameIDMap and its id in
		// lastKnownMap; both maps are refreshed whenever the table is.
		ISDK sdk = lastKnownMap.get(nameIDMap.get(table.getSelection()[0].getText()));
		StringBuffer properties = new StringBuffer();
		properties.append("ID: " + sdk.getId() + "\n");
		properties.append("Label: " + sdk.getLabel() + "\n");
		properties.append("EPOCROOT: " + sdk.getEpocRoot() + "\n");
		properties.append("Include root: " + sdk.getIncludeRoot() + "\n");
		properties.append("Release root: " + sdk.getReleaseRoot() + "\n");
		properties.append("Tools root: " + sdk.getToolsRoot() + "\n");
		properties.append("Variant file: " + sdk.getVariantFileLocation() + "\n");
		properties.append("Build configurations:");
		// A TreeSet sorts the configuration ids, so ids b and a are listed as a then b, one per
		// line.
		for (String configurationID : new TreeSet<String>(sdk.getBuildConfigurations().keySet()))
			properties.append("\n  " + configurationID);
		MessageDialog.openInformation(getShell(), "Properties of " + sdk.getLabel(), properties.toString());
	}

	/**
	 * Inverts the id-to-SDK map into label to id. With duplicate labels, the id put last wins, and
	 * an empty map gives an empty result.
	 */
	private Map<String, String> initSdkNameID(Map<String,ISDK> map){
		Map<String,String> resultNameIDMap = new HashMap<String,String>();
		if(!map.isEmpty()){
		Set<String> sdkSet = map.keySet();
		if(sdkSet.isEmpty()){
			return resultNameIDMap;
		}
		for (Iterator<String> sdkListItr = sdkSet.iterator(); sdkListItr.hasNext();) {
			String sdkID = sdkListItr.next();
			String sdkName = map.get(sdkID).getLabel();
			resultNameIDMap.put(sdkName,sdkID);
		}
		}
		return resultNameIDMap;
	}
	
	private void setColorToList(Table sdkList){
		for (TableItem child : sdkList.getItems()) {
			// A row whose label resolves to no SDK keeps its current colour.
			ISDK isdk = lastKnownMap.get(nameIDMap.get(child.getText()));
			if(isdk != null){
				// An SDK with no build configurations is shown in red, and any other SDK in black.
				if(isdk.getBuildConfigurations().size() == 0 ){
					child.setForeground(RED);
				}else{
					child.setForeground(BLACK);
				}
			}
		}
	}
	@Override
	public void init(IWorkbench workbench) {		
	}

	/**
	 * Stores the start-up box, the page's only preference.
	 */
	@Override
	public boolean performOk() {
		// Written only on OK, so Cancel leaves the stored start-up setting as it was.
		getPreferenceStore().setValue(PreferenceConstants.SCAN_ON_STARTUP, check.getSelection());
		return super.performOk();
	}
	
	static class SDKContentProvider
		extends ArrayContentProvider 
		implements IStructuredContentProvider {		
		
		/**
		 * Returns one element per key in the map's iteration order, none for an empty map.
		 * Values are cast to SDK, so the map must hold SDK instances.
		 */
		public Object[] getElements(Object inputElement) {
			Object[] obj = new Object[0];
			Map sdkMap=(Map)inputElement;
			if (!sdkMap.isEmpty()) {
				Set sdkSet = sdkMap.keySet();
				// This test always passes here because the map is non-empty; an empty map keeps
				// the zero-length array.
				if (!sdkSet.isEmpty())
					obj = new Object[sdkSet.size()];
				int i = 0;
				for (Iterator sdkListItr = sdkSet.iterator(); sdkListItr
						.hasNext();) {
					String sdkID = (String) sdkListItr.next();
					SDK sdk = (SDK) sdkMap.get(sdkID);
					obj[i++] = sdk;
				}
			}
		return obj;
		}
		
	}
	
	static class SDKLabelProvider
		extends LabelProvider
		implements ITableLabelProvider {
		
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		
		public String getColumnText(Object element, int columnIndex) {
			String name = "";
			// The table has one column, so columnIndex is ignored, and any element that is not an
			// SDK shows as empty text.
			if (element instanceof SDK) {
				SDK sdk = (SDK) element;
				name = sdk.getLabel();
			}
		return name;
		}		
	}
}
