/*
 * Edits a text file of bitmap entries as a table in an Eclipse editor, one row per Line with
 * colour scale, colour depth, mask depth, bitmap and mask columns. init accepts only file inputs,
 * and doSetInput then parses the file into the shared inputFile through updateInputFile.
 * createPartControl builds the table and buttons, and binds the viewer to inputFile on a later UI
 * event. Cell edits and buttons change inputFile, then refresh the viewer and the button states.
 * Saving writes inputFile's text to the workspace file and clears its dirty flag, and a workspace
 * listener closes the editor when its project is about to close.
 */
package com.galrara.cdt.project.ui.editors;

import com.galrara.cdt.project.ProjectPlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.filebuffers.manipulation.ContainerCreator;
import org.eclipse.core.resources.IFile;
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
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class MBMDefEditor extends EditorPart implements
        IResourceChangeListener, ISelectionChangedListener {
    /**
     * These five names are the column header texts, the viewer's column properties and the keys
     * the cell modifier switches on.
     */
    static final String COLOR_SCALE = "Color Scale"; //$NON-NLS-1$
    static final String COLOR_DEPTH = "Color Depth"; //$NON-NLS-1$
    static final String MASK_DEPTH = "Mask Depth"; //$NON-NLS-1$
    static final String BITMAP = "Bitmap"; //$NON-NLS-1$
    static final String MASK = "Mask"; //$NON-NLS-1$
    /**
     * The combo cell editors work with indexes into this array, so the order of the entries fixes
     * the number each depth is stored as.
     */
    static final String[] DEPTH_ITEMS = { "2", "4", "8" }; //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    static final String[] COLOR_SCALE_ITEMS = { "Yes", "No" }; //$NON-NLS-1$//$NON-NLS-2$
    /**
     * Maps each depth text to its index in DEPTH_ITEMS, for example "4" to 1; a depth not in the
     * array has no entry.
     */
    private static final Map<String, Integer> DEPTH_ITEMS_MAP;
    /**
     * Command id under which createPartControl registers the save action.
     */
    private static final String SAVE = "org.eclipse.ui.file.save"; //$NON-NLS-1$
    static {
        DEPTH_ITEMS_MAP = new HashMap<String, Integer>(3);
        for (int i = 0; i < DEPTH_ITEMS.length; i++) {
            DEPTH_ITEMS_MAP.put(DEPTH_ITEMS[i], Integer.valueOf(i));
        }
    }
    /**
     * The order must match the columns made in createTable and the cell editor array, because
     * JFace pairs them by position.
     */
    private static final String[] COLUMN_PROPERTIES = {
            COLOR_SCALE, //
            COLOR_DEPTH, //
            MASK_DEPTH, //
            BITMAP, //
            MASK };
    private TableViewer tv;
    private Button up, down, remove, addBMP, addMask;
    /**
     * The model shared by the viewer, the buttons, the dialogs and saving; it is parsed once and
     * falls back to an empty TextFile if reading fails.
     */
    private TextFile inputFile;
    private Action action;
    /**
     * Registers for workspace events for the editor's whole life; dispose unregisters.
     */
    public MBMDefEditor () {
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    }

    
    
    /**
     * Lays out a title label above a two-column grid, with the table on the left and the button
     * column on the right.
     */
    private void createFormPage(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout glComposite = new GridLayout();
        glComposite.marginHeight = 20;
        glComposite.marginWidth = 20;
        composite.setLayout(glComposite);

        Label pageLabel = new Label(composite, SWT.NONE);
        pageLabel.setText("Bitmaps"); //$NON-NLS-1$

        Composite subComposite = new Composite(composite, SWT.NONE);
        GridLayout gl2 = new GridLayout(2, false);
        GridData gd = new GridData(GridData.FILL_BOTH);
        subComposite.setLayout(gl2);
        subComposite.setLayoutData(gd);
        createTable(subComposite);
        createButtonArea(subComposite);
    }

    private void createTable(Composite aComposite) {
        // Multi selection lets Remove, Up and Down act on several rows at once.
        tv = new TableViewer(aComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
        tv.setUseHashlookup(true);
        tv.setContentProvider(new IStructuredContentProvider() {

            public Object[] getElements(Object inputElement) {
                // The viewer input must be a TextFile, and each row element is one of its Line
                // objects.
                return ((TextFile) inputElement).getLines();
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput,
                    Object newInput) {
            }

        });
        tv.setLabelProvider(new NameProvider());
        Table table = tv.getTable();
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        TableColumn tc;
        tc = new TableColumn(table, SWT.CENTER, 0);
        tc.setText(COLOR_SCALE);
        tc = new TableColumn(table, SWT.RIGHT);
        tc.setText(COLOR_DEPTH);
        tc = new TableColumn(table, SWT.RIGHT);
        tc.setText(MASK_DEPTH);
        tc = new TableColumn(table, SWT.LEFT);
        tc.setText(BITMAP);
        tc = new TableColumn(table, SWT.LEFT);
        tc.setText(MASK);
        int n = table.getColumnCount();
        for (int i = 0; i < n; i++) {
            table.getColumn(i).pack();
        }
        // Columns are first packed to their header text; then bitmap and mask get a wider fixed
        // width for file paths.
        table.getColumn(3).setWidth(150);
        table.getColumn(4).setWidth(150);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        tv.setColumnProperties(COLUMN_PROPERTIES);
        tv.addSelectionChangedListener(this);
        // doSetInput runs before the table exists, when tv is still null and updateInputFile
        // cannot bind it; deferring the call to a later UI event sets the viewer input once tv has
        // been created.
        tv.getTable().getDisplay().asyncExec(new Runnable() {
            public void run() {
                updateInputFile();
            }
        });
        // Colour scale is edited as combo index 0 for Yes and 1 for No.
        ComboBoxCellEditor checkEditor = new ComboBoxCellEditor(table,
                COLOR_SCALE_ITEMS, SWT.READ_ONLY);
        ComboBoxCellEditor comboEditor = new ComboBoxCellEditor(table,
                DEPTH_ITEMS, SWT.READ_ONLY);
        // bitmap and mask columns are not editable
        tv.setCellEditors(new CellEditor[] { checkEditor, //
                comboEditor, //
                comboEditor, //
                null, //
                null });
        tv.setCellModifier(new ICellModifier() {
            // Colour and mask depth are editable only when their value is one of DEPTH_ITEMS. A
            // row whose depth is not listed gives null and stays read-only.
            public boolean canModify(Object element, String property) {
                if (property.equals(COLOR_SCALE)
                        || ((property.equals(COLOR_DEPTH) || property.equals(MASK_DEPTH))
                                && getValue(element, property) != null)) {
                    return true;
                }
                return false;
            }

            public Object getValue(Object element, String property) {
                Line line = (Line) element;
                if (COLOR_SCALE.equals(property)) {
                    // Returns the combo index matching COLOR_SCALE_ITEMS: true gives 0 ("Yes"),
                    // false gives 1.
                    return line.isColorScale() ? 0 : 1;
                } else if (COLOR_DEPTH.equals(property)) {
                    // Converts the depth to its combo index through its text, for example 8 to "8"
                    // to 2; an unlisted depth such as 16 gives null, which canModify uses to keep
                    // the cell read-only.
                    return DEPTH_ITEMS_MAP
                            .get(Integer.toString(line.getColorDepth()));
                } else if (MASK_DEPTH.equals(property)) {
                    return DEPTH_ITEMS_MAP
                            .get(Integer.toString(line.getMaskDepth()));

                } else if (BITMAP.equals(property)) {
                    return line.getBmp();
                } else if (MASK.equals(property)) {
                    return line.getMask();
                }
                return null;
            }

            public void modify(Object element, String property, Object value) {
                // JFace may hand the table item instead of the row element, so the Line is taken
                // from the item's data.
                if (element instanceof Item) {
                    element = ((Item) element).getData();
                }
                Line line = (Line) element;
                if (COLOR_SCALE.equals(property)) {
                    // Index 0 ("Yes") turns colour scale on; any other index turns it off.
                    line.setColorScale(((Integer) value).intValue() == 0);
                } else if (COLOR_DEPTH.equals(property)) {
                    // The combo index is turned back into a depth, for example index 1 to "4" to
                    // 4.
                    line
                            .setColorDepth(Integer
                                    .parseInt(DEPTH_ITEMS[((Integer) value)
                                            .intValue()]));
                } else if (MASK_DEPTH.equals(property)) {
                    line
                            .setMaskDepth(Integer
                                    .parseInt(DEPTH_ITEMS[((Integer) value)
                                            .intValue()]));
                }
                // Refreshes so the label provider redraws the changed row.
                tv.refresh();
            }
        });
    }

    private void createButtonArea(Composite container) {
        Composite composite = new Composite(container, SWT.NONE);
        FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
        fillLayout.spacing = 5;
        fillLayout.marginWidth = 0;
        fillLayout.marginHeight = 0;
        composite.setLayout(fillLayout);
        GridData gd = new GridData();
        gd.verticalAlignment = GridData.BEGINNING;
        composite.setLayoutData(gd);

        // One listener serves all five buttons and branches on the event source. Errors are only
        // printed, and the viewer refresh and button update run either way.
        SelectionListener listener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                try {
                    if (e.getSource().equals(addBMP)) {
                        AddBMPWithoutMaskDialog dialog = new AddBMPWithoutMaskDialog(
                                getSite().getShell(), MBMDefEditor.this);
                        // The loop body runs at most once because of the break, so lines are added
                        // only when the dialog closes with OK.
                        for (int state = dialog.open(); state == Window.OK;) {
                            for (Line line : dialog.getLines()) {
                                inputFile.addLine(line);
                            }
                            break;
                        }
                    } else if (e.getSource().equals(addMask)) {
                        AddBMPsDialog dialog = new AddBMPsDialog(getSite()
                                .getShell(), MBMDefEditor.this);
                        for (int state = dialog.open(); state == Window.OK;) {
                            // Adds the single Line that the with-mask dialog builds.
                            inputFile.addLine(dialog.getLine());
                            break;
                        }
                    } else if (e.getSource().equals(remove)) {
                        for ( @SuppressWarnings("unchecked")
                        Iterator<Line> iter = ((IStructuredSelection) tv
                                .getSelection()).iterator(); iter.hasNext();) {
                            // Removes each selected Line from the model; the viewer shows it after
                            // the refresh below.
                            inputFile.removeLine(iter.next());
                        }
                    } else if (e.getSource().equals(up) || e.getSource().equals(down)) {
                        List<?> sel = ((IStructuredSelection) tv
                                .getSelection()).toList();
                        // Each run of adjacent selected rows moves as the block [start, end). For
                        // example, with rows 2, 3 and 5 selected, this calls move(2, 4, ...) and
                        // move(5, 6, ...); the rows between the runs are not selected.
                        for (int k = 0; k < sel.size();) {
                            // Runs are found by walking the selection in its list order and
                            // extending end while the next entry's index is exactly one more.
                            int start = inputFile.indexOf((Line) sel.get(k)), end = start + 1;
                            while (++k < sel.size() && inputFile.indexOf((Line) sel.get(k)) == end)
                                end++;
                            // The flag is true for Up and false for Down; inputFile.move shifts
                            // the whole block one way or the other.
                            inputFile.move(start, end, e.getSource().equals(up));
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                tv.refresh();
                // Button states are recomputed because the selected rows' positions may have
                // changed.
                updateButtons();
            }

        };
        addBMP = new Button(composite, SWT.PUSH);
        addBMP.setText("Add BMPs &Without Mask"); //$NON-NLS-1$
        addBMP.setToolTipText("Add BMPs Without Mask"); //$NON-NLS-1$
        addBMP.addSelectionListener(listener);

        addMask = new Button(composite, SWT.PUSH);
        addMask.setText("Add BMP With &Mask"); //$NON-NLS-1$
        addMask.setToolTipText("Add BMP With Mask"); //$NON-NLS-1$
        addMask.addSelectionListener(listener);

        up = new Button(composite, SWT.PUSH);
        up.setText("&Up"); //$NON-NLS-1$
        up.setEnabled(false);
        up.setToolTipText("Up"); //$NON-NLS-1$
        up.addSelectionListener(listener);

        down = new Button(composite, SWT.PUSH);
        down.setText("&Down"); //$NON-NLS-1$
        down.setEnabled(false);
        down.setToolTipText("Down"); //$NON-NLS-1$
        down.addSelectionListener(listener);

        remove = new Button(composite, SWT.PUSH);
        remove.setText("&Remove"); //$NON-NLS-1$
        remove.setEnabled(false);
        remove.setToolTipText("Remove"); //$NON-NLS-1$
        remove.addSelectionListener(listener);
    }

    @Override
    public void dispose() {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        super.dispose();
    }

    /**
     * Saves to the current input file. A CoreException with CANCEL severity is ignored; any other
     * shows a dialog whose type follows the status severity, and an error dialog when there is no
     * status.
     */
    public void doSave(IProgressMonitor monitor) {
        try {
            saveFile((IFileEditorInput) getEditorInput(), monitor);
        } catch (CoreException e) {
            IStatus status = e.getStatus();
            if ((status == null) || (status.getSeverity() != IStatus.CANCEL)) {
                String title = "Save As"; //$NON-NLS-1$
                String msg = "Error while saving: " //$NON-NLS-1$
                        + e.getMessage();
                Shell shell = getSite().getShell();
                if (status != null) {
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
                } else {
                    MessageDialog.openError(shell, title, msg);
                }
            }
        }
    }

    /**
     * Serialises the whole model with inputFile.toString(). An existing file is overwritten and
     * keeps local history; a missing one is created after its parent folders. The dirty flag is
     * cleared only if neither write throws.
     */
    private void saveFile(IFileEditorInput input, IProgressMonitor monitor)
            throws CoreException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        IFile file = ((IFileEditorInput) input).getFile();
        // getBytes() without a charset encodes with the platform default charset.
        byte[] bytes = inputFile.toString().getBytes();
        InputStream stream = new ByteArrayInputStream(bytes);
        if (file.exists()) {
            file.setContents(stream, false, true, monitor);
        } else {
            try {
                ContainerCreator creator = new ContainerCreator(file
                        .getWorkspace(), file.getParent().getFullPath());
                // Folder creation and file creation each get 1000 ticks of the caller's monitor.
                creator.createContainer(new SubProgressMonitor(monitor, 1000));
                file.create(stream, false, new SubProgressMonitor(monitor, 1000));
            } finally {
                monitor.done();
            }

        }
        inputFile.setDirty(false);
    }

    /**
     * Asks for a target path, saves the model there, and only on success retitles the editor and
     * switches its input to the new file.
     */
    public void doSaveAs() {
        Shell shell = getSite().getShell();
        IEditorInput input = getEditorInput();
        SaveAsDialog dialog = new SaveAsDialog(shell);
		IFile original = ((IFileEditorInput) input).getFile();
		if (original != null)
			dialog.setOriginalFile(original);
        dialog.create();
        // A cancelled or empty dialog result leaves the editor and its input unchanged.
        if (dialog.open() == Window.CANCEL) {
            return;
        }
        IPath filePath = dialog.getResult();
        if (filePath == null) {
            return;
        }
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // getFile gives a handle that may not exist yet; saveFile creates the file and its parent
        // folders in that case.
        IFile file = workspace.getRoot().getFile(filePath);
        IFileEditorInput newInput = new FileEditorInput(file);

        boolean success = false;
        try {
            saveFile(newInput, null);

            success = true;
        } catch (CoreException e) {
            IStatus status = e.getStatus();
            if ((status == null) || (status.getSeverity() != IStatus.CANCEL)) {
                String title = "Save As"; //$NON-NLS-1$
                String msg = "Error while saving: " //$NON-NLS-1$
                        + e.getMessage();
                if (status != null) {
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
                } else {
                    MessageDialog.openError(shell, title, msg);
                }
            }
        } finally {
            // After a failed save the editor keeps its old input and name.
            if (success) {
                setPartName(newInput.getName());
                // setInput does not re-parse: inputFile is already set, so the same model stays
                // bound to the new file.
                setInput(newInput);
            }
        }
    }

    /**
     * Rejects any input that is not an IFileEditorInput, since loading and saving both read the
     * file through that interface.
     */
    public void init(IEditorSite site, IEditorInput editorInput)
            throws PartInitException {

        if (!(editorInput instanceof IFileEditorInput)) {
            throw new PartInitException("Invalid Input: Must be IFileEditorInput"); //$NON-NLS-1$
        }
        setSite(site);
        internalInit(site.getWorkbenchWindow(), site, editorInput);
    }
    /**
     * Runs doSetInput on the calling UI thread (fork false) through the window's progress service
     * and converts any failure into a PartInitException. A CoreException travels out wrapped in an
     * InvocationTargetException and is unwrapped here; an interruption is ignored.
     */
    protected final void internalInit(
    		IWorkbenchWindow window, IEditorSite site, final IEditorInput input)
            throws PartInitException {

        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor)
                    throws InvocationTargetException, InterruptedException {
                try {
                    doSetInput(input);

                } catch (CoreException x) {
                    throw new InvocationTargetException(x);
                }
            }
        };
        try {
        	getSite().getWorkbenchWindow().run(false, true, runnable);
        } catch (InterruptedException e) {
        } catch (InvocationTargetException x) {
            Throwable t = x.getTargetException();
            if (t instanceof CoreException) {
            	CoreException e = (CoreException) t;
                IStatus status = e.getStatus();
                // A status that already carries an exception is reused as it is; otherwise a copy
                // is made with the CoreException attached as its cause.
                if (status.getException() != null)
                    throw new PartInitException(status);

                throw new PartInitException(new Status(status.getSeverity(),
                        status.getPlugin(), status.getCode(),
                        status.getMessage(), t));
            }
            // Any other failure becomes an error status under this plugin's id.
            throw new PartInitException(new Status(IStatus.ERROR, ProjectPlugin.getUniqueId(), 0,
                    "Error initializing the editor", t)); //$NON-NLS-1$
        }
    }
    /**
     * A null input closes the editor, saving first if isSaveOnCloseNeeded says so; otherwise the
     * input is set, loaded and used as the tab name.
     */
    protected void doSetInput(IEditorInput input) throws CoreException {
        if (input == null) {
            close(isSaveOnCloseNeeded());
        } else {
            super.setInput(input);
            updateInputFile();
            setPartName(input.getName());
        }
    }
    /**
     * Parses the input file only while inputFile is null, so later calls just rebind and refresh
     * the viewer. If reading throws, the trace is printed and an empty TextFile is used instead,
     * so inputFile is non-null after any call.
     */
    private void updateInputFile() {
        try {
            if (inputFile == null) {
                inputFile = new TextFile(((IFileEditorInput) getEditorInput())
                        .getStorage().getContents(), this);
            }
            if (tv != null) {
                tv.setInput(inputFile);
                tv.refresh();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CoreException e) {
            e.printStackTrace();
        }
        if (inputFile == null)
            inputFile = new TextFile(this);
    }

    /**
     * Closing is posted to a later UI event instead of being done inside the current call.
     */
    private void close(final boolean save) {
        Display display = getSite().getShell().getDisplay();
        display.asyncExec(new Runnable() {
            public void run() {
            	getSite().getPage().closeEditor(MBMDefEditor.this, save);
            }
        });
    }

    @Override
    public boolean isSaveAsAllowed() {
        return true;
    }

    /**
     * For PRE_CLOSE events the event resource is the project about to close. If it is this
     * editor's project, the editor is closed with a save prompt; the work is posted to the UI
     * thread because workspace events need not arrive there.
     */
    public void resourceChanged(final IResourceChangeEvent event) {

        if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
            Display.getDefault().asyncExec(new Runnable() {

                public void run() {
                    IWorkbenchPage[] pages = getSite()
                            .getWorkbenchWindow().getPages();

                    for (IWorkbenchPage page : pages) {
                        if (((FileEditorInput) getEditorInput()).getFile()
                                .getProject().equals(event.getResource())) {
                            IEditorPart editorPart = page.findEditor(
                                    getEditorInput());
                            page.closeEditor(editorPart, true);
                        }
                    }
                }
            });
        }

    }

    public void selectionChanged(SelectionChangedEvent event) {
        updateButtons();
    }

    /**
     * Remove needs a selection, and Up needs the first selected row to be below the top. Down
     * needs the first selected row plus the selection size to be under the row count: with 5 rows
     * and rows 3 and 4 selected, 3 + 2 = 5 is not under 5, so Down is disabled.
     */
    private void updateButtons() {
        int size = inputFile.getLines().length;
        IStructuredSelection sel = (IStructuredSelection) tv.getSelection();
        int selSize = sel.size();
        int start = selSize > 0 ? inputFile.indexOf(((Line) sel
                .getFirstElement())) : -1;
        remove.setEnabled(selSize > 0);
        up.setEnabled(start > 0);
        down.setEnabled(selSize > 0 && start + selSize < size);
    }

    /**
     * Supplies the text for each column of a Line row; rows show no images.
     */
    private static class NameProvider extends LabelProvider implements
            ITableLabelProvider {
        NameProvider() {
        }

        public String getColumnText(Object obj, int index) {
            if (obj instanceof Line) {
                Line line = (Line) obj;
                switch (index) {
                case 0:
                    return line.isColorScale() ? COLOR_SCALE_ITEMS[0]
                            : COLOR_SCALE_ITEMS[1];
                case 1:
                    return Integer.toString(line.getColorDepth());
                case 2:
                    // A mask depth of zero or below shows an empty cell.
                    return line.getMaskDepth() > 0 ? Integer.toString(line
                            .getMaskDepth())
                            : null;
                case 3:
                    return line.getBmp();
                case 4:
                    return line.getMask();
                }

            }
            return null;
        }

        public Image getColumnImage(Object obj, int index) {
            return null;

        }

    }

    /**
     * Collects every file in the project whose extension is "bmp" in any letter case, as a sorted
     * set of portable project-relative paths, and then drops the ones the model already uses.
     */
    public SortedSet<String> getAllUnusedBMPs() {
        final SortedSet<String> all = new TreeSet<String>();
        IFileEditorInput input = (IFileEditorInput) getEditorInput();
        IProject project = input.getFile().getProject();
        try {
            project.accept(new IResourceVisitor() {
                // Files return false because they have no children, and containers return true so
                // the walk goes into them.
                public boolean visit(IResource resource) throws CoreException {
                    if (resource instanceof IFile) {
                        IFile file = (IFile) resource;
                        String extn = file.getFileExtension();
                        if (extn != null && extn.equalsIgnoreCase("bmp")) { //$NON-NLS-1$
                            all.add(file.getProjectRelativePath()
                                    .toPortableString());
                        }
                        return false;
                    }
                    return true;
                }
            });
        } catch (CoreException e) {
            // After a walk failure the paths found so far are still returned.
            e.printStackTrace();
        }
        // Removing the paths the model already refers to leaves only bitmaps no row uses yet.
        all.removeAll(inputFile.getAllUsedBMPs());

        return all;
    }

    /**
     * Dirtiness is kept by the model, so any edit recorded in inputFile marks the editor unsaved.
     */
    public boolean isDirty() {
        return inputFile.isDirty();
    }

    /**
     * Builds the table and buttons, then binds an action to the workbench save command that saves
     * this editor without asking for confirmation.
     */
    public void createPartControl(Composite parent) {
        createFormPage(parent);
        action = new Action() {
            @Override
            public void run() {
            	getSite().getPage().saveEditor(MBMDefEditor.this, false);
            }

        };
        action.setActionDefinitionId(SAVE);
        getEditorSite().getKeyBindingService().registerAction(action);

    }

    public void setFocus() {
        if (tv != null) {
            tv.getTable().setFocus();
        }
    }

    @Override
    protected void firePropertyChange(int propId) {
        // The save action is enabled only while there are unsaved edits.
        super.firePropertyChange(propId);
        // The action is null until createPartControl has run, so earlier property changes skip
        // this.
        if (action != null) {
            action.setEnabled(isDirty());
        }
    }
}
