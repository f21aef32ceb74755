/*
 * Dialog for adding a single bitmap with a mask. It offers the editor's unused bitmaps in one list
 * and the same names in a mask list, plus color depth, mask depth and a color scale flag. Choosing
 * a bitmap rebuilds the mask list without that name, so a bitmap cannot be picked as its own mask.
 * OK stays disabled until a bitmap, a mask and both depths are selected. On OK, okPressed packs
 * these into one Line, which the caller reads through getLine.
 */
package com.galrara.cdt.project.ui.editors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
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
 * Implements a dialog for adding bitmaps to mbm file.
 *
 */
class AddBMPsDialog extends Dialog {

	private org.eclipse.swt.widgets.List bmpList;

	private Combo colorDepth;

	private Combo maskDepth;

	private Button colorScaleButton;
	
	private List maskList;

	/**
	 * Set only by okPressed; it stays null when the dialog is cancelled.
	 */
	private Line line;
	
	private MBMDefEditor editor;
	
    public AddBMPsDialog(Shell parentShell, MBMDefEditor editor) {
        super(parentShell);
        this.editor=editor;
    }
    
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setBounds(420, 180, 300, 300);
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
    	// The controls already exist here, and the shared listener enables OK once all four
    	// selections are present.
    	getButton(OK).setEnabled(false);
    	return control;
    }
    
    private void createControls(Composite composite) {
    	Label label=new Label(composite,SWT.NONE);
    	label.setText("Color Scale");
    	
    	colorScaleButton=new Button(composite,SWT.CHECK);

    	label=new Label(composite,SWT.NONE);
    	label.setText("Color Depth");
    	
    	colorDepth=new Combo(composite,SWT.BORDER|SWT.READ_ONLY);
    	colorDepth.setItems(MBMDefEditor.DEPTH_ITEMS);

    	label=new Label(composite,SWT.NONE);
    	label.setText("Mask Depth");
    	
    	this.maskDepth=new Combo(composite,SWT.BORDER|SWT.READ_ONLY);
    	maskDepth.setItems(MBMDefEditor.DEPTH_ITEMS);

    	label=new Label(composite,SWT.NONE);
    	label.setText("Bitmap");

		// There is no SWT.MULTI flag, so only one bitmap can be selected; okPressed relies on this
		// when it reads element 0 of the selection.
		bmpList=new List(composite,SWT.BORDER|SWT.V_SCROLL);
    	GridData gd=new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    	gd.verticalAlignment = GridData.BEGINNING;
    	gd.heightHint=60;
    	gd.widthHint=100;
    	bmpList.setLayoutData(gd);
    	String[] bmps=editor.getAllUnusedBMPs().toArray(new String[0]);
    	for (String bmp : bmps) {
			bmpList.add(bmp);
		}
    	
    	label=new Label(composite,SWT.NONE);
    	label.setText("Mask");
    	
    	maskList = new List(composite,SWT.BORDER|SWT.V_SCROLL);
    	gd=new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    	gd.verticalAlignment = GridData.BEGINNING;
    	gd.heightHint=60;
    	gd.widthHint=100;
    	maskList.setLayoutData(gd);
    	// Until a bitmap is chosen, the mask list is a full copy of the bitmap list.
    	final int l=bmpList.getItemCount();
    	for(int i=0;i<l;i++){
    		maskList.add(bmpList.getItem(i));
    	}

    	// This listener is added before the shared enable listener, so it runs first. Its
    	// removeAll also clears any mask selection, so the enable check that follows sees no mask
    	// and disables OK until a mask is chosen again.
    	bmpList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				final String[] selData=bmpList.getSelection();
				maskList.removeAll();
				// With no bitmap selected, there is nothing to exclude, so the full list is
				// restored.
				if(selData.length==0) {
					int l=bmpList.getItemCount();
			    	for(int i=0;i<l;i++){
			    		maskList.add(bmpList.getItem(i));
			    	}
					return;
				}
				final int l=bmpList.getItemCount();
		    	for(int i=0;i<l;i++){
		    		final String item=bmpList.getItem(i);
		    		// For bitmaps a, b and c with b selected, the mask list becomes a and c.
		    		if(!(selData[0].equals(item))){
		    			maskList.add(item);
		    		}
		    	}
			}
		});

    	// This check is attached to all four selection controls, so clearing any one of them
    	// disables OK again.
    	SelectionListener listener = new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent event) {
    			getButton(OK).setEnabled(bmpList.getSelectionCount()>0&&maskList.getSelectionCount()>0&&
    				colorDepth.getSelectionIndex()>=0&&maskDepth.getSelectionIndex()>=0);
    			}
    		};
    	colorDepth.addSelectionListener(listener);
    	maskDepth.addSelectionListener(listener);
    	bmpList.addSelectionListener(listener);
    	maskList.addSelectionListener(listener);
    }
        
    protected void okPressed() {
    	// For scale on, depth 8, mask depth 1, bitmap a and mask b, the Line's toString gives
    	// "c8,1|a|b". Because mask depth is positive, the mask name is written.
    	line = new Line(colorScaleButton.getSelection(),Integer.parseInt(colorDepth.getItem(colorDepth.getSelectionIndex())),
    			Integer.parseInt(maskDepth.getItem(maskDepth.getSelectionIndex())),bmpList.getSelection()[0],maskList.getSelection()[0]);
        super.close();
    }

    
    public Line getLine() {
    	return this.line;
    }
}
