/*
 * Dialog that offers the bitmaps the editor reports as unused, lets the user pick one or more
 * along with a color depth and a color scale flag, and turns them into mask-less lines. The OK
 * button starts disabled, and the selection listener re-enables it once at least one bitmap and a
 * depth are chosen. On OK, one Line is built per selected bitmap, all sharing the same depth and
 * scale flag, and the dialog closes. Callers read the result through getLines after the dialog
 * returns.
 */
package com.galrara.cdt.project.ui.editors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements a dialog for adding bitmaps without mask to mbm file.
 *
 */
class AddBMPWithoutMaskDialog extends Dialog implements SelectionListener {

	private org.eclipse.swt.widgets.List bmpList;

	private Combo colorDepth;

	private Button colorScaleButton;

	/**
	 * Assigned only in okPressed, so it stays null if the dialog is cancelled.
	 */
	private Line[] lines;
	
	private MBMDefEditor editor;
	
    public AddBMPWithoutMaskDialog(Shell parentShell, MBMDefEditor editor) {
        super(parentShell);
        this.editor=editor;
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setBounds(420, 180, 250, 300);
    }
    
    protected Control createDialogArea(Composite parent) {
        // create composite
        Composite composite = (Composite)super.createDialogArea(parent);
        GridLayout gridLayout = new GridLayout(2,false);
        composite.setLayout(gridLayout);
        
        // create controls
        createControls(composite);

        return composite;
    }

    protected Control createButtonBar(Composite parent) {
    	Control control=super.createButtonBar(parent);
    	// The button bar is built after the dialog area, so the listeners are already in place to
    	// turn OK back on.
    	getButton(OK).setEnabled(false);
    	return control;
    }
    
    private void createControls(Composite composite) {
    	Label label=new Label(composite,SWT.NONE);
    	label.setText("Color Scale");
    	
    	colorScaleButton=new Button(composite,SWT.CHECK);

    	label=new Label(composite,SWT.NONE);
    	label.setText("Color Depth");
    	
    	this.colorDepth=new Combo(composite,SWT.BORDER|SWT.READ_ONLY);
    	colorDepth.setItems(MBMDefEditor.DEPTH_ITEMS);

    	label=new Label(composite,SWT.NONE);
    	label.setText("Bitmap");

		// SWT.MULTI lets several bitmaps be chosen at once; each selected bitmap becomes its own
		// Line.
		bmpList=new List(composite,SWT.BORDER|SWT.V_SCROLL|SWT.MULTI);
    	GridData gd=new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    	gd.verticalAlignment = GridData.BEGINNING;
    	gd.heightHint=80;
    	gd.widthHint=80;
    	bmpList.setLayoutData(gd);
    	String[] bmps=editor.getAllUnusedBMPs().toArray(new String[0]);
    	for (String bmp : bmps) {
			bmpList.add(bmp);
		}
    	
    	colorDepth.addSelectionListener(this);
    	bmpList.addSelectionListener(this);
    }
        
    protected void okPressed() {
    	final String[] bmps=bmpList.getSelection();
    	String colorDepthValue="";
    	// OK is only enabled while a depth is selected, so on that path this index is never -1.
    	if(colorDepth.getSelectionIndex()!=-1) {
    		colorDepthValue=colorDepth.getItem(colorDepth.getSelectionIndex());
    	}
    	final boolean scale=colorScaleButton.getSelection();
    	lines = new Line[bmps.length];
    	for(int i=0;i<bmps.length;i++) {
    		// With the scale box checked, depth 8 and bitmaps a.bmp and b.bmp selected, this
    		// yields two Lines whose toString values are "c8|a.bmp" and "c8|b.bmp"; maskDepth
    		// stays 0, so no mask part is written.
    		lines[i] = new Line(scale,Integer.parseInt(colorDepthValue),bmps[i]);
    	}
        super.close();
    }
    
    public Line[] getLines() {
    	return this.lines;
    }

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		// The list and the combo share this check, so a change to either one updates the OK state.
		this.getButton(OK).setEnabled(bmpList.getSelectionCount()>0&&colorDepth.getSelectionIndex()>=0);
	}

}
