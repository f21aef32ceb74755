/*
 * Backs an Eclipse form editor for a comma-separated definition file, read from the first
 * non-blank line of the edited file and written back as a single line. The line holds a chosen
 * .aifdef path followed either by one MBM path, or by an optional colour-scale flag, a colour
 * depth, an optional mask depth and a list of project bitmaps. createPartControl builds the
 * widgets, fills the available-bitmap list from the project, then loadFromFile parses the stored
 * line into them. Every user change goes through setDirty, which fires PROP_DIRTY and updates the
 * registered save action. doSave and doSaveAs validate the form in saveFile, which builds the line
 * and writes it through the workspace API.
 */
package com.galrara.cdt.project.ui.editors;

import com.galrara.cdt.project.ProjectPlugin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filebuffers.manipulation.ContainerCreator;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.navigator.ResourceSorter;

/**
 * Registered as a workspace resource listener from construction until dispose, so it can close
 * itself when its project is about to close.
 */
public class AIFDefEditor extends EditorPart implements IResourceChangeListener {
	
	/**
	 * Save action bound to the save command id in createPartControl; firePropertyChange keeps its
	 * enabled state in step with the dirty flag, and it stays null until the controls exist.
	 */
	private Action action;
    private Text mbmFileText;
    private Text aifFileText;
    private List bmpList;
    private List selectedList;
    private Combo colorScaleCombo;
    private Combo colorDepthCombo;
    private Combo maskDepthCombo;
    private Button aifFileButton;
    private Button mbmFileButton;
    private Button rightButton;
    private Button upButton;
    private Button leftButton;
    private Button downButton;
    private Button mbmInputCheck;
    private Group aifFileGroup;
    private Group mbmFileGroup;
    private Group bmpFileGroup;
    /**
     * Dirty flag reported by isDirty; changed only through setDirty so that listeners and the save
     * action hear about each change.
     */
    private boolean dirty;

    /**
     * Command id used to bind the save action to the workbench save key binding.
     */
    private static final String SAVE = "org.eclipse.ui.file.save"; //$NON-NLS-1$
    
    // Fixed Items of Depth Combo
    static final String[] DEPTH_ITEMS = 
        { 
            "2", "4", "8"
        };
    
    // Fixed Items of ColorScale Combo
    static final String[] COLOR_SCALE_ITEMS = 
        { 
            "Yes", "No"
        };            
	/**
	 * Registers this editor as a workspace resource change listener.
	 */
	public AIFDefEditor()
	{
		// Must be paired with the removal in dispose, or the workspace keeps calling a disposed
		// editor.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}
    /**
     * Create All Widgets in the parent composite
     * Add listeners to associated Text,Button,Lists and Combo boxes
     * @param parent the parent composite
     */
    private void createFormPage(Composite parent) {
        // Lays out the groups as a single column with a 20-pixel margin on each side; the groups
        // are stacked in the order they are created below.
        GridLayout l;
        GridData gd;
        l = new GridLayout();
        l.marginHeight = 20;
        l.marginWidth = 20;
        parent.setLayout(l);
        
        // Aif Resource File
        aifFileGroup = new Group(parent, SWT.NONE);
        aifFileGroup.setText("Aif Resource File");      //$NON-NLS-1$
        aifFileGroup.setLayout (new GridLayout (3, false));
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.grabExcessHorizontalSpace = true;
        aifFileGroup.setLayoutData(gd);
        
        // One listener serves every button and the checkbox; it branches on the event source, and
        // each branch marks the editor dirty only when it actually changed something.
        SelectionListener listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String fileName = null;
                int index = -1;
                try {
                    if( e.getSource().equals(aifFileButton) ) {
                        fileName = openResourceDialog("aifdef");
                        if (fileName != null) {
                            aifFileText.setText(fileName.toString());
                            setDirty(true);
                        }
                    }
                    if (e.getSource().equals(mbmInputCheck)) {
                       // The checkbox decides which input mode is live: checked enables the MBM
                       // group and disables the bitmap group, unchecked does the reverse, so only
                       // one set of inputs can be edited at a time.
                       if (mbmInputCheck.getSelection()) {
                           updateGroup(mbmFileGroup, true);
                           updateGroup(bmpFileGroup, false);
                       } else {
                           updateGroup(mbmFileGroup, false);
                           updateGroup(bmpFileGroup, true);
                       }
                       setDirty(true);
                    }
                    if( e.getSource().equals(mbmFileButton) ) {
                        fileName = openResourceDialog("mbm");
                        if (fileName != null) {
                            mbmFileText.setText(fileName.toString());
                            setDirty(true);
                        }
                    }
                    if( e.getSource().equals(rightButton) ) {
                        // Moves every selected available bitmap to the end of the selected list,
                        // then removes from the available list each item now present in the
                        // selected list. Example: available [a, b, c] with a and c selected gives
                        // selected [a, c] and available [b].
                        int[] indices = bmpList.getSelectionIndices();
                        if( indices != null ) {
                            for(int i=0;i<indices.length;i++) {
                                selectedList.add(bmpList.getItem(indices[i]));
                            }
                            
                            setDirty(true);
                            for(int i=0;i<selectedList.getItemCount();i++) {                                
                                if(bmpList.indexOf(selectedList.getItem(i)) != -1) {                                  
                                    bmpList.remove(selectedList.getItem(i));
                                }
                            }
                            
                        }
                        
                        // Selects the last entry so that the item just moved is highlighted and
                        // updateButtons enables the Up and Left buttons for it.
                        selectedList.setSelection(selectedList.getItemCount() - 1);
                    }
                    if( e.getSource().equals(leftButton) ) {
                        
                        // Mirror of the right-arrow branch: returned bitmaps are appended to the
                        // available list, not put back in sorted position, and are then removed
                        // from the selected list so the two lists stay disjoint.
                        int[] indices = selectedList.getSelectionIndices();
                        if( indices != null ) {
                            for(int i=0;i<indices.length;i++) {
                                bmpList.add(selectedList.getItem(indices[i]));
                            }
                            
                            setDirty(true);
                            for(int i=0;i<bmpList.getItemCount();i++) {
                                
                                if(selectedList.indexOf(bmpList.getItem(i)) != -1 )
                                {
                                    
                                    selectedList.remove(bmpList.getItem(i));
                                }
                            }
                        }
                        
                        bmpList.setSelection(bmpList.getItemCount() - 1);
                    }
                    if( e.getSource().equals(upButton) ) {
                        // Moves the selected entry one place up by removing it and reinserting it
                        // at index - 1; with index 2 the item lands at 1 and stays selected. Index
                        // 0 or no selection (-1) leaves the list unchanged.
                        index = selectedList.getSelectionIndex();
                        if( index > 0 ) {
                            String moved = selectedList.getItem(index);
                            selectedList.remove(index);
                            selectedList.add(moved,index - 1);
                            selectedList.setSelection(index - 1);
                            setDirty(true);
                        }
                    }
                    
                    if( e.getSource().equals(downButton) ) {
                        // Moves the selected entry one place down by removing it and reinserting
                        // it at index + 1; updateButtons disables this button while the last entry
                        // is selected.
                        index = selectedList.getSelectionIndex();
                        if( index >= 0 ) {
                            String moved = selectedList.getItem(index);
                            selectedList.remove(index);
                            selectedList.add(moved,index + 1);
                            selectedList.setSelection(index + 1);
                            setDirty(true);
                        }
                    }
                } catch (Throwable t) {
                    // Any failure inside a branch is only printed, so the button states below are
                    // still refreshed.
                    t.printStackTrace();
                }
                // Recomputes button enablement after every action, since moves change both list
                // sizes and selections.
                updateButtons();
            }
        };
              
        new Label(aifFileGroup, SWT.NONE).setText("Aif File");  //$NON-NLS-1$
        aifFileText = new Text(aifFileGroup, SWT.LEFT | SWT.BORDER);
        // Any edit of the path, typed or set by the browse dialog or by loadFromFile, marks the
        // editor dirty; this is why loadFromFile clears the flag at its end.
        aifFileText.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event event) {
                setDirty(true);
        }});
        gd = new GridData(GridData.FILL_HORIZONTAL);
        aifFileText.setLayoutData(gd);
    
        aifFileButton = new Button(aifFileGroup, SWT.RIGHT);
        aifFileButton.setText("Browse...");     //$NON-NLS-1$
        aifFileButton.addSelectionListener(listener);
        
        // Filler
        new Label(parent, SWT.NONE).setText(""); //$NON-NLS-1$
        
        // Mbm Input
        mbmInputCheck = new Button(parent, SWT.CHECK);
        mbmInputCheck.setText("Use MBM as Input");  //$NON-NLS-1$
        mbmInputCheck.addSelectionListener(listener);
        
        // MBM Resource File
        mbmFileGroup = new Group(parent, SWT.NONE);
        mbmFileGroup.setText("MBM Resource File");      //$NON-NLS-1$
        mbmFileGroup.setLayout (new GridLayout (3, false));
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.grabExcessHorizontalSpace = true;
        mbmFileGroup.setLayoutData(gd);
        
        new Label(mbmFileGroup, SWT.NONE).setText("Mbm File");  //$NON-NLS-1$
        mbmFileText = new Text(mbmFileGroup, SWT.LEFT | SWT.BORDER);
        mbmFileText.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event event) {
                setDirty(true);
        }});
        mbmFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
        mbmFileButton = new Button(mbmFileGroup, SWT.RIGHT);
        mbmFileButton.setText("Browse...");     //$NON-NLS-1$
        mbmFileButton.addSelectionListener(listener);

        // BMP Resource File
        bmpFileGroup = new Group(parent, SWT.NONE);
        bmpFileGroup.setText("BMP Resource File");      //$NON-NLS-1$
        bmpFileGroup.setLayout (new GridLayout (6, false));
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.grabExcessHorizontalSpace = true;
        bmpFileGroup.setLayoutData(gd);

        // Filler
        Label filler = new Label(bmpFileGroup, SWT.NONE);
        gd = new GridData();
        gd.horizontalSpan = 2;
        filler.setLayoutData(gd);
        
        Label bmpLabel = new Label(bmpFileGroup, SWT.NONE);
        bmpLabel.setText("BMP");        //$NON-NLS-1$
        gd = new GridData();
        gd.horizontalSpan = 2;
        bmpLabel.setLayoutData(gd);
        
        Label selectedLabel = new Label(bmpFileGroup, SWT.NONE);
        selectedLabel.setText("Selected BMP's");     //$NON-NLS-1$
        gd = new GridData();
        gd.horizontalSpan = 2;
        selectedLabel.setLayoutData(gd);
        
        new Label(bmpFileGroup, SWT.NONE).setText("Color Scale");  //$NON-NLS-1$
        
        // Color Scale Combo Box
        colorScaleCombo = new Combo (bmpFileGroup, SWT.READ_ONLY);
        colorScaleCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        colorScaleCombo.setItems(COLOR_SCALE_ITEMS);
        colorScaleCombo.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event event) {
                setDirty(true);
        }});

        bmpList = new List(bmpFileGroup, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        gd = new GridData(GridData.FILL_BOTH);
        gd.minimumWidth = 90;
        gd.heightHint = 75;
        gd.verticalSpan = 3;
        bmpList.setLayoutData(gd);
        // The available list must be filled before loadFromFile runs, because loading checks
        // stored bitmap entries against it and bounds the token count by its size.
        SortedSet<String> bmps = getBMPs();
        for (String bmp : bmps) {
            bmpList.add(bmp);
        }
        bmpList.addSelectionListener (new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                updateButtons();
        }});
        
        rightButton = new Button (bmpFileGroup, SWT.PUSH);
        rightButton.setText("-->");     //$NON-NLS-1$
        rightButton.addSelectionListener(listener);
        
        selectedList = new List(bmpFileGroup, SWT.BORDER | SWT.V_SCROLL);
        gd = new GridData(GridData.FILL_BOTH);
        gd.verticalSpan = 3;
        gd.minimumWidth = 90;
        gd.heightHint = 75;
        selectedList.setLayoutData(gd);
        selectedList.addSelectionListener (new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                updateButtons();
        }});
        
        upButton = new Button (bmpFileGroup, SWT.PUSH);
        upButton.setText("   Up  ");     //$NON-NLS-1$
        upButton.addSelectionListener(listener);
        
        // Color Depth
        new Label(bmpFileGroup, SWT.NONE).setText("Color Depth");      //$NON-NLS-1$

        colorDepthCombo = new Combo (bmpFileGroup, SWT.READ_ONLY);
        colorDepthCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        colorDepthCombo.setItems(DEPTH_ITEMS);
        colorDepthCombo.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event event) {
                setDirty(true);
        }});

        leftButton = new Button (bmpFileGroup, SWT.PUSH);
        leftButton.setText("<--");      //$NON-NLS-1$
        leftButton.addSelectionListener(listener);
        
        downButton = new Button (bmpFileGroup, SWT.PUSH);
        downButton.setText("Down");     //$NON-NLS-1$
        downButton.addSelectionListener(listener);
        
        // Mask Depth
        new Label(bmpFileGroup, SWT.NONE).setText("Mask Depth");      //$NON-NLS-1$

        maskDepthCombo = new Combo (bmpFileGroup, SWT.READ_ONLY);
        maskDepthCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        maskDepthCombo.setItems(DEPTH_ITEMS);
        maskDepthCombo.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event event) {
                setDirty(true);
        }});

        // the MBM group starts disabled
        updateGroup(mbmFileGroup, false);

        // Loading comes after every widget exists and the MBM group is disabled, so a stored MBM
        // line can re-enable it; the final updateButtons reflects the loaded lists.
        loadFromFile();
        updateButtons();
    }
  
    
    /**
     * Opens a dialog to pick a project file with the given extension.
     * @param extn the file extension to accept
     * @return the OS path of the chosen file, or null if cancelled
     */
    protected String openResourceDialog(final String extn) {
        // The chooser is rooted at the project of the edited file, so only that project's files
        // can be picked.
        IFileEditorInput input = (IFileEditorInput) getEditorInput();
        IProject project = input.getFile().getProject();
        
        // create a validator to lock on to file with given extn
        ISelectionStatusValidator validator = new ISelectionStatusValidator() {
            
            // These two statuses are what the dialog shows for the current selection; the error
            // status keeps its OK button disabled.
            private IStatus errorStatus = new Status(IStatus.ERROR, ProjectPlugin.getUniqueId(), IStatus.ERROR, "Error", null); //$NON-NLS-1$
            private IStatus okStatus = new Status(IStatus.OK, ProjectPlugin.getUniqueId(), IStatus.OK, "OK", null); //$NON-NLS-1$
            
            // An empty selection fails. Each selected element must be a file whose extension
            // equals extn exactly, with case counting.
            public IStatus validate( Object[] selection ) {
                // An empty selection fails. Each selected element must be a file whose extension
                // equals extn exactly, with case counting.
                if (selection.length == 0)
                    return errorStatus;
                for (Object element : selection) {
                    if (element instanceof IFile && ((IFile) element).getFileExtension() != null && ((IFile) element).getFileExtension().equals(extn)) {
                        continue;
                    }
                    else {
                        return errorStatus;
                    }
                }
                return okStatus;
            }
        };
        
        // create a filter on files with given extn; folders stay, so their files can be reached
        ViewerFilter filter = new ViewerFilter() {
            public boolean select( Viewer viewer, Object parentElement, Object element ) {
                // Folders always pass the filter so that matching files nested inside them can be
                // reached, even when a folder holds none.
                if (element instanceof IFolder || element instanceof IFile && ((IFile) element).getFileExtension() != null && ((IFile) element).getFileExtension().equals(extn)) {
                    return true;
                }
                return false;
            }
        };
        
        ILabelProvider lp = new WorkbenchLabelProvider();
        ITreeContentProvider cp = new WorkbenchContentProvider();
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getSite().getShell(), lp, cp);
        dialog.setValidator(validator);
        dialog.setTitle("Select File");
        dialog.setMessage("Hi");
        dialog.addFilter(filter);
        dialog.setInput(project);
        dialog.setSorter(new ResourceSorter(ResourceSorter.NAME));
        if (dialog.open() == Window.OK) {
            // Returns the workspace-full path of the first chosen file, project name included, in
            // the platform's separator form; for example a file res/x.mbm in project P becomes
            // /P/res/x.mbm, or \P\res\x.mbm on Windows.
            return ((IFile) dialog.getFirstResult()).getFullPath().toOSString();
        }
        return null;
    }
    
    /**
     * Enables or disables the group and all its children.
     */
    protected void updateGroup( Group group, boolean enabled ) {
        Control[] controls = null;
        // Disabling the group alone does not grey out its children, so each direct child is set as
        // well; nested children of children are not visited.
        group.setEnabled(enabled);
        controls = group.getChildren();
        for (Control cntrl : controls) {
            cntrl.setEnabled(enabled);
        }
        
    }
    

    
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#dispose()
     */
    public void dispose() {
    	// Stops workspace notifications before the part is torn down, matching the registration
    	// made in the constructor.
    	ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    	super.dispose();
    }
    

    /* (non-Javadoc)
     * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void doSave( IProgressMonitor monitor ) {
        try
        {
            // A cancel status from saveFile means validation already showed its own message, so it
            // is passed over silently; other failures are shown with a dialog whose kind follows
            // the status severity.
            saveFile((IFileEditorInput) getEditorInput(), monitor);
        }
        catch( CoreException e )
        {
            IStatus status = e.getStatus();
            if (status!=null && status.getSeverity()==IStatus.CANCEL) {
                return;
            }

            String title="Save As"; 
            String msg="Error while saving: "+e.getMessage();
            Shell shell = getSite().getShell();
            if (status!=null) {

                // INFO and WARNING map to the matching dialog kinds; ERROR and any other severity
                // fall through to an error dialog.
                switch (status.getSeverity()) 
                {
                case IStatus.INFO:
                    MessageDialog.openInformation(shell, title, msg);
                    break;
                case IStatus.WARNING:
                    MessageDialog.openWarning(shell, title, msg);
                    break;
                default:
                    MessageDialog.openError(shell, title, msg);
                }
            } 
            else {
                MessageDialog.openError(shell, title, msg);
            }
        }
    }
    
    private void saveFile(IFileEditorInput input, IProgressMonitor monitor)
            throws CoreException
        {
            // doSaveAs passes null, so a do-nothing monitor is substituted before the monitor is
            // used for sub-tasks and done().
            if (monitor == null)
            {
                monitor = new NullProgressMonitor();
            }
            //Persist into the file.
            String result="";//Strings that are concatenated with "," in between....
            int index = -1;
            String item = null;
            // The aif path is required in both modes and always becomes the first token.
            item = aifFileText.getText();
            // Validation failures show a dialog and throw a cancel status, which the callers pass
            // over silently: nothing is written, the editor stays dirty and Save As keeps its input.
            if(item.length() == 0 || item.trim().equals("")){
                displayError("aif file is mandatory");
                aifFileButton.setFocus();
                throw new CoreException(Status.CANCEL_STATUS);
            }
            result += aifFileText.getText()+",";
            // The enabled state of the MBM text, toggled with its group by the checkbox and by
            // loading, selects which format is written: disabled means bitmap mode, enabled means
            // the MBM path alone follows the aif path.
            if(!mbmFileText.getEnabled()){
                // The colour-scale slot is written only when Yes is chosen; No or no choice leaves
                // the slot out, and loading treats it as optional.
                index = colorScaleCombo.getSelectionIndex();
                
                if(index !=-1){
                    item = colorScaleCombo.getItem(index);
                    if(item.equalsIgnoreCase("yes"))
                        result = result + item+",";
                }
                
                index = colorDepthCombo.getSelectionIndex();
                
                // Colour depth is the only required combo; without a choice the save is cancelled
                // after the message.
                if(index == -1){
                    displayError("Color Depth is mandatory");
                    colorDepthCombo.setFocus();
                    throw new CoreException(Status.CANCEL_STATUS);
                }
                    
                item = colorDepthCombo.getItem(index);
                if(item.length() != 0)
                    result =result+item+",";
                        
                // Mask depth is optional and is written only when a value is chosen.
                index = maskDepthCombo.getSelectionIndex();
                
                if(index !=-1){
                    item = maskDepthCombo.getItem(index);
                
                    if(item.length() != 0)
                        result =result+item+",";
                }
                
                String[] selected = null;
                // Bitmaps are written in the order shown in the selected list, which the Up and
                // Down buttons control. Example line: /P/a.aifdef,Yes,8,2,img/a.bmp, where each
                // bitmap mode token ends with a comma.
                selected = selectedList.getItems();
                if(selected == null){
                    displayError("Atleast One Bmp should be selected");
                    bmpList.select(0);
                    throw new CoreException(Status.CANCEL_STATUS);
                }
                else if(selected.length == 0){
                    displayError("Atleast One Bmp should be selected");
                    bmpList.select(0);
                    throw new CoreException(Status.CANCEL_STATUS);
                }
                else{
                    for (final String entry : selected) {
                        result = result+entry+",";
                    }
                }
            }
            else{
                item = mbmFileText.getText();
                if(item.length() == 0 || item.trim().equals("")){
                    displayError("mbm file is mandatory");
                    mbmFileButton.setFocus();
                    throw new CoreException(Status.CANCEL_STATUS);
                }
                // In MBM mode the line is the aif path, a comma and the MBM path, with no trailing
                // comma; two tokens is how loadFromFile recognises this mode.
                result = result+mbmFileText.getText();
            }

            IFile file = input.getFile();
            // Encodes with the platform default charset, the same one loadFromFile's reader uses.
            byte[] bytes = result.getBytes();
            InputStream source = new ByteArrayInputStream(bytes);
            if (file.exists())
            {
                // Writes without forcing (false), so content out of sync with the file system is
                // not overwritten, and keeps the old content in local history (true).
                file.setContents(source, false, true, monitor);
            }
            else
            {
                try
                {
                    ContainerCreator                creator;
                    // First create the folder(s) if they does not exists                
                    creator = new ContainerCreator(file.getWorkspace(), file.getParent().getFullPath());
                    // A Save As target may sit in folders that do not exist yet; they are created
                    // first, then the file, each step given 1000 work units of the monitor.
                    creator.createContainer(new SubProgressMonitor(monitor, 1000));
                    // Then create the file
                    file.create(source, false, new SubProgressMonitor(monitor, 1000));
                }
                finally
                {
                    // done() runs whether or not creating the folders or the file fails.
                    monitor.done();
                }
            }
            
            // Cleared only after the write succeeds; any exception above leaves the editor dirty.
            setDirty(false);

        }
    

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	public void doSaveAs()
	{
	        Shell shell = getSite().getShell();
	        IEditorInput input = getEditorInput();
	        
	        SaveAsDialog dialog = new SaveAsDialog(shell);
	        IFile original = ((IFileEditorInput)input).getFile();
	        
	        if (original != null) {
	            dialog.setOriginalFile(original);
	        }
	        
	        dialog.create();
	        
	        // Cancelling the dialog or getting no path leaves the editor and its input unchanged.
	        if (dialog.open() == Window.CANCEL) {
	            return;
	        }
	        
	        IPath filePath = dialog.getResult();
	        
	        if (filePath == null) {
	            return;
	        }
	        
	        IWorkspace workspace = ResourcesPlugin.getWorkspace();
	        // Maps the chosen workspace path to a file handle; the file need not exist yet, since
	        // saveFile creates it.
	        IFile file = workspace.getRoot().getFile(filePath);
	        
	        final IFileEditorInput newInput= new FileEditorInput(file);
	            
	        boolean success= false;
	        try
	        {
	            // Writes the current form to the new file, reusing the same validation as a normal
	            // save.
	            saveFile(newInput, null);
	            success= true;
	            
	        }
	        catch( CoreException e )
	        {
	            IStatus status = e.getStatus();
	            if (status!=null && status.getSeverity()==IStatus.CANCEL) {
	                return;
	            } else {
	                String title="Save As"; 
	                String msg="Error while saving: "+e.getMessage();
	                if (status!=null) {
	    
	                    switch (status.getSeverity()) {
	                    case IStatus.INFO:
	                        MessageDialog.openInformation(shell, title, msg);
	                        break;
	                    case IStatus.WARNING:
	                        MessageDialog.openWarning(shell, title, msg);
	                        break;
	                    default:
	                        MessageDialog.openError(shell, title, msg);
	                    }
	                } 
	                else {
	                    MessageDialog.openError(shell, title, msg);
	                }
	            }
	        }
	        finally
	        {
	            // The editor switches to the new file only after a successful write; a cancelled
	            // or failed save keeps the old input and name.
	            if (success)
	            {
	                setPartName( newInput.getName() );
	                setInput(newInput);
	            }
	        }
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init( IEditorSite site, IEditorInput editorInput )
			throws PartInitException
	{
        // Every later step casts the input to a file input, so any other input type is refused
        // here.
        if( !(editorInput instanceof IFileEditorInput)) {
            throw new PartInitException("Invalid Input: Must be IFileEditorInput");  //$NON-NLS-1$
        }
        setSite(site);
        // The site must be set first, because internalInit reaches the workbench window through
        // getSite().
        internalInit( site.getWorkbenchWindow(), site, editorInput);

	}

  
    protected final void internalInit( final IWorkbenchWindow window, final IEditorSite site,
            final IEditorInput input ) throws PartInitException {
        // Runs doSetInput as a workbench runnable; its CoreException is wrapped so it can leave
        // run() and is unwrapped below.
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
           
            public void run( IProgressMonitor monitor ) throws InvocationTargetException,
                    InterruptedException {
                try {
                   
                    doSetInput( input );
                } catch( CoreException x ) {
                    throw new InvocationTargetException( x );
                }
            };
        };
        try {
            // Runs in the calling UI thread (fork false) and allows cancelling (true); an
            // interrupt is ignored and leaves the input unset.
            getSite().getWorkbenchWindow().run( false, true, runnable );
        } catch( InterruptedException e ) {
            // ignore
        } catch( InvocationTargetException x ) {
            Throwable t = x.getTargetException();
            
            if( t instanceof CoreException ) {
                CoreException e = (CoreException)t;
                IStatus status = e.getStatus();
                // A CoreException whose status already carries an exception is rethrown with that
                // status; otherwise its fields are copied into a new status that carries the
                // exception, so the cause is kept.
                if( status.getException() != null ) {
                    throw new PartInitException( status );
                }
                throw new PartInitException( 
                        new Status(status.getSeverity(), 
                                   status.getPlugin(), 
                                   status.getCode(), 
                                   status.getMessage(),
                                   t));
            }
            // Failures of any other kind are reported under this plugin's id with a generic
            // message.
            throw new PartInitException( 
                    new Status(IStatus.ERROR, 
                               ProjectPlugin.getUniqueId(), 
                               0,
                               "Error initializing the editor",
                               t));
        }
    }


    protected void doSetInput( IEditorInput input ) throws CoreException {
        // A null input closes the editor, saving first only if the part says a save on close is
        // needed.
        if (input == null) {
            // clearing input so close the editor
            final boolean save = isSaveOnCloseNeeded();
            close(save);
        } else {
            super.setInput( input );
            setPartName( input.getName() );
        }
    }

    private void close(final boolean save) {
        Display display = getSite().getShell().getDisplay();
        // Closing is deferred through asyncExec so that it does not happen while the current input
        // change is still being processed.
        display.asyncExec(new Runnable() {
            public void run() {
                getSite().getPage().closeEditor(AIFDefEditor.this, save);
            }
        });
    }
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed()
	{
		return true;
	}

	public void resourceChanged( final IResourceChangeEvent event )
	{
	    // Close this editor when its project is being closed
	    if (event.getType() == IResourceChangeEvent.PRE_CLOSE)
	    {
	        // A PRE_CLOSE event carries the project about to close; asyncExec moves the work onto
	        // the UI thread, where page and editor calls must run.
	        Display.getDefault().asyncExec(new Runnable() {
  	            public void run()
	            {
	                            IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages();
	                            for(IWorkbenchPage page:pages) {
	                                // Only an editor whose file belongs to the closing project is
	                                // closed; true asks the page to save it first if it is dirty.
	                                if(((FileEditorInput)getEditorInput()).getFile().getProject().equals(event.getResource())) {
	                                    IEditorPart editorPart = page.findEditor(getEditorInput());
	                                    page.closeEditor(editorPart,true);
	                                }
	                            }
	                    
	            }
	        });
	    }
	}
    /**
     * Change enabled status of buttons
     */
    private void updateButtons() {
	    // Button states are only recomputed in bitmap mode; in MBM mode the whole bitmap group,
	    // buttons included, was already disabled by updateGroup.
	    if (!mbmInputCheck.getSelection()) {
	        if (bmpList.getItems().length > 0)
	            rightButton.setEnabled(true);
	        else
	            rightButton.setEnabled(false);
	        
	        // This test overrides the one above, so in the end the right arrow is enabled only
	        // while an available bitmap is selected.
	        if (bmpList.getSelectionIndex() != -1)
	            rightButton.setEnabled(true);
	        else
	            rightButton.setEnabled(false);
	        
	        if (selectedList.getItems().length > 0)
	            leftButton.setEnabled(true);
	        else
	            leftButton.setEnabled(false);
	        
	        // Likewise overrides the previous test: the left arrow is enabled only while a
	        // selected bitmap is selected.
	        if (selectedList.getSelectionIndex() != -1)
	            leftButton.setEnabled(true);
	        else
	            leftButton.setEnabled(false);
	        
	        // Up is disabled only on the first entry; with no selection (-1) it stays enabled, and
	        // its handler then does nothing.
	        if (selectedList.getSelectionIndex() == 0)
	            upButton.setEnabled(false);
	        else
	            upButton.setEnabled(true);
	        
	        // Down is disabled on the last entry; with one entry selected, 0 equals 1 - 1 and Down
	        // is off.
	        if (selectedList.getSelectionIndex() == selectedList.getItemCount()-1)
	            downButton.setEnabled(false);
	        else
	            downButton.setEnabled(true);
	        
	        // With an empty selected list the index is -1, which equals 0 - 1 and would already
	        // disable Down; Up is disabled here as well.
	        if (selectedList.getItemCount() == 0) {
	            upButton.setEnabled(false);
	            downButton.setEnabled(false);
	        }
	    }
	}

    /**
     * Answer if the receiver was modified such that it is not in its initial state.
     */
    public boolean isDirty() {
        // Reflects only setDirty calls, not a comparison with the file's contents.
        return dirty;
    }
	
    /**
     * Creates our form page and registers a save action for the key binding.
     */
    public void createPartControl(Composite parent) {
        // The form, including loading the file, is built before the save action exists, so the
        // dirty changes made while loading do not touch the action.
        createFormPage(parent);
		// register the save action with the key binding service
        action = new Action() {
            public void run() {
                // Saves through the page without asking the user first (false).
                getSite().getPage().saveEditor(AIFDefEditor.this,false);
            }
        };
        action.setActionDefinitionId(SAVE);
        // Registers the action so the save key binding in this editor runs it.
        getEditorSite().getKeyBindingService().registerAction(action);
    }    
        
    public void setFocus() {
		
    }
    /**
     * Informs its listeners about state changes.  This is to allow updating of
     * its enable/disabled state.
     */
    protected void firePropertyChange(int propertyId) {
        // The save action's enabled state mirrors the dirty flag.
        super.firePropertyChange(propertyId);
        // The action is null until createPartControl has registered it, so early property changes
        // skip this step.
        if (action!= null) action.setEnabled(isDirty());
    }

    private void loadFromFile()
    {
        String content = "";
        //open file and read contents - Read only the first non-empty line
        try (InputStream in = ((IFileEditorInput)getEditorInput()).getStorage().getContents();
            BufferedReader br = new BufferedReader(new InputStreamReader(in)))
        {
            // Skips blank lines and stops at the first line with content; content ends as null
            // when the file is empty or all blank, which the early return below handles.
            while ((content = br.readLine()) != null && content.trim().length() == 0)
                ;
            
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( CoreException e )
        {
            e.printStackTrace();
        }
        
        // A file with no content line leaves every field empty.
        if(content == null)
            return;
        
         // StringTokenizer drops empty tokens, so the trailing comma written in bitmap mode, and
         // any doubled comma, adds no token.
         StringTokenizer  tokens = new StringTokenizer(content,",");
         int count = tokens.countTokens();
         String[] contentItems = new String[count];
         int i = 0;
         while(tokens.hasMoreTokens())
         {
            contentItems[i] = tokens.nextToken();
            System.out.println("Content "+contentItems[i]);
            i++;
         }

         int index = 0;
         // Four fixed slots (aif file, colour scale, colour depth, mask depth) plus at most one
         // entry per project bitmap. With 3 bitmaps in the project, 2 to 7 tokens are accepted.
         // bmpList must already be filled when this runs.
         if(contentItems.length!=0){
             // Four fixed slots (aif file, colour scale, colour depth, mask depth) plus at most
             // one entry per project bitmap. With 3 bitmaps in the project, 2 to 7 tokens are
             // accepted. bmpList must already be filled when this runs.
             if(contentItems.length>=2 && contentItems.length <= (bmpList.getItemCount()+4)){
                 // The first token must pass the path check before anything is copied into the
                 // form; a failed check stops loading with the form partly filled.
                 if (!isValidFile( contentItems[index], "aifdef")) {
                     displayError("Wrong in aif file. Can not be loaded");
                     return;
                 }
                 aifFileText.setText(contentItems[index++]);
                 // Exactly two tokens are read as MBM mode, matching what saveFile writes there;
                 // the checkbox and both groups are set to show that mode.
                 if(contentItems.length == 2){
                     if (!isValidFile(contentItems[1], "mbmdef")) {
                         displayError("Wrong in mbm file. Can not be loaded");
                         return;
                     }
                     mbmFileText.setText(contentItems[index]);
                     mbmInputCheck.setSelection(true);
                     updateGroup(bmpFileGroup,false);
                     updateGroup(mbmFileGroup,true);
                 }
                 else{
                     // The colour-scale token is optional; index only advances past it when it is
                     // Yes or No, in any case.
                     if(contentItems[index].equalsIgnoreCase("yes")||contentItems[index].equalsIgnoreCase("no")){
                        colorScaleCombo.select(colorScaleCombo.indexOf(contentItems[index++]));
                     }
                     
                     // A one-character token is read as a depth and must be 2, 4 or 8; the mask
                     // depth that follows is tested the same way. Example: tokens a.aifdef, Yes,
                     // 8, 2, img/a.bmp leave index at 4 for the bitmaps.
                     if(contentItems[index].length() == 1) {                                             
                         if (!isValidDepth( contentItems[index] )) {
                             displayError("Wrong in Color Depth Entry. Can not be loaded");
                             return;
                         }
                         colorDepthCombo.select(colorDepthCombo.indexOf(contentItems[index++]));
                     }
                     if(contentItems[index].length() == 1) {
                         if (!isValidDepth( contentItems[index].trim())) {
                             displayError("Wrong in Mask Depth Entry. Can not be loaded");
                             return;
                         }
                         maskDepthCombo.select(maskDepthCombo.indexOf(contentItems[index++].trim()));
                     }
                     if(contentItems.length>2){
                         // Copies every token from the current index to the end into the bitmap
                         // list, in stored order.
                         String[] ListItems = new String[contentItems.length-index];
                         int k =0;
                         for(int j=index;j<contentItems.length;j++){
                             ListItems[k] = contentItems[j];
                             k++;
                         }
                         
                         for (int idx = 0; idx < ListItems.length; ++idx) {
                             
                             // Each stored bitmap must still be one of the project's bitmaps
                             // listed as available; the first unknown entry stops loading.
                             if (!isValidListEntry( ListItems[idx])) {
                                 displayError("Wrong in List Entry. Can not be loaded");
                                 return;
                             }
                             selectedList.add(ListItems[idx]);
                         }
                         
                         // Removes the loaded bitmaps from the available list so the two lists
                         // stay disjoint, as the arrow buttons keep them.
                         for(int idx=0;idx<selectedList.getItemCount();idx++) {
                                
                             if(bmpList.indexOf(selectedList.getItem(idx))!=-1) {  
                                
                                 bmpList.remove(selectedList.getItem(idx));
                             }
                         }
                     }
                 }
            }
            else{
                displayError("Wrong in Entry. Can not be loaded");
                
            }
        }
        // Setting the texts and combos above fires their dirty listeners, so the flag is reset
        // once loading completes; the early returns on bad entries skip this reset.
        setDirty(false);
    
    } 
    
    private boolean isValidListEntry(String item) {
        boolean retVal = false;
        // Null or a name not in the available bitmap list is rejected.
        if (item != null)
        	if (bmpList.indexOf(item) != -1)
        		retVal = true;
        	else
        		retVal = false;
        return retVal;
    }
    
    private boolean isValidDepth(String str) {
        boolean retVal = false;
        if (str.length()!=1)
            return false;
        
       // Accepts exactly one character from 2, 4 and 8, the same values the depth combos offer.
       switch (str.toCharArray()[0])
       {
           case '2':
               retVal = true;
               break;
           case '4':
               retVal = true;
               break;
           case '8':
               retVal = true;
               break;
           default:
               break;
       }
       return retVal;
    }
    
    private boolean isValidFile(String fileName, String fileExtn) {
        String pathPattern = "([A-Za-z][:])?[/]?[A-Za-z0-9/. ]*";
        Pattern pattern = null;
        Matcher matcher = null;
        // Backslashes are turned into forward slashes first, so Windows paths from the file dialog
        // are tested the same way as portable ones.
        fileName = fileName.replace('\\','/');
        if (fileExtn.equals("aifdef")) {
            pattern = Pattern.compile(pathPattern + "[" + "aifdef"+"]*");
            matcher = pattern.matcher(fileName);
        }
        if (fileExtn.equals("mbmdef")) { 
            pattern = Pattern.compile(pathPattern + "[" + "mbmdef"+"]{1}");
            matcher = pattern.matcher(fileName);
        }
        
        return matcher.matches();
    }
    
    private void displayError(String err) {
    	// All validation and load messages use this one error dialog over the editor's shell.
    	MessageDialog.openError(getSite().getShell(), "Aif Def Editor",err);
    }
    private SortedSet<String> getBMPs() {
    	final SortedSet<String> all = new TreeSet<String>();
        IFileEditorInput input = (IFileEditorInput) getEditorInput();
        IProject project = input.getFile().getProject();
        try {
        	// Walks the whole project: folders return true so their members are visited, files
        	// return false since they have no members.
        	project.accept(new IResourceVisitor() {
				public boolean visit(IResource res) throws CoreException {
					if (res instanceof IFile) {
						IFile file = (IFile) res;
						String extn = file.getFileExtension();
						if (extn != null && extn.equals("bmp")) {
				    		// Stores project-relative paths with forward slashes; the TreeSet
				    		// sorts them and drops duplicates. Only the exact lower-case extension
				    		// bmp matches.
				    		all.add(file.getProjectRelativePath().toPortableString());
						}
						return false;
					}
					return true;
				}
        		
        	});
        } catch (CoreException ex) {
        	// A failed walk is only printed, and the bitmaps found so far are still returned.
        	ex.printStackTrace();
        }
    	return all;
    }
    private void setDirty(boolean dirty) {
    	this.dirty = dirty;
    	// Fires PROP_DIRTY even when the value is unchanged; the workbench then rereads isDirty,
    	// and the override above updates the save action.
    	firePropertyChange(IEditorPart.PROP_DIRTY);
    }
    
}
