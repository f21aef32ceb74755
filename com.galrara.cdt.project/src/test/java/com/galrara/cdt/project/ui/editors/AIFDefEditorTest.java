package com.galrara.cdt.project.ui.editors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import com.galrara.cdt.testing.EquinoxExtension;

/**
 * The AIF definition editor keeps its file's content in its controls, so these tests need a display (run them
 * under Xvfb where there is none). The editor's error dialogs are recorded and closed as they open.
 */
@ExtendWith(EquinoxExtension.class)
class AIFDefEditorTest {

	private static final String TITLE = "Aif Def Editor";
	private static IProject project;
	private static Display display;
	private static final List<String> errors = new ArrayList<>();
	private Shell shell;
	private AIFDefEditor editor;

	@BeforeAll
	static void createProject() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("aif");
		project.create(null);
		project.open(null);
		project.getFolder("gfx").create(false, true, null);
		for (String bmp : new String[] { "a.bmp", "b.bmp", "gfx/c.bmp", "gfx/D.BMP" })
			write(bmp, "");
		display = Display.getDefault();
		display.addFilter(SWT.Show, event -> {
			if (event.widget instanceof Shell && TITLE.equals(((Shell) event.widget).getText())) {
				errors.add(message((Shell) event.widget));
				display.asyncExec(((Shell) event.widget)::close);
			}
		});
	}

	private static String message(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Label && !((Label) child).getText().isEmpty())
				return ((Label) child).getText();
			if (child instanceof Composite && message((Composite) child) != null)
				return message((Composite) child);
		}
		return null;
	}

	@AfterEach
	void close() {
		errors.clear();
		if (editor != null)
			editor.dispose();
		if (shell != null)
			shell.dispose();
	}

	private static IFile write(String name, String content) throws Exception {
		IFile file = project.getFile(name);
		if (file.exists())
			file.setContents(new ByteArrayInputStream(content.getBytes()), false, false, null);
		else
			file.create(new ByteArrayInputStream(content.getBytes()), false, null);
		return file;
	}

	private static String read(IFile file) throws Exception {
		return new String(file.getContents().readAllBytes());
	}

	/** Opens the editor as the workbench does (init, then createPartControl) on a site that has only a shell. */
	private AIFDefEditor open(IFile file) throws Exception {
		if (shell != null)
			shell.dispose();
		shell = new Shell(display);
		if (editor != null)
			editor.dispose();
		editor = new AIFDefEditor();
		editor.init(site(shell), new FileEditorInput(file));
		editor.createPartControl(shell);
		return editor;
	}

	/** An editor site with only a shell, a window that runs what it is given, and key bindings that do nothing. */
	static IEditorSite site(Shell shell) {
		IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(AIFDefEditorTest.class.getClassLoader(),
				new Class<?>[] { IWorkbenchWindow.class }, (proxy, method, args) -> {
					if (method.getName().equals("run"))
						((IRunnableWithProgress) args[2]).run(null);
					return null;
				});
		IKeyBindingService keys = (IKeyBindingService) Proxy.newProxyInstance(AIFDefEditorTest.class.getClassLoader(),
				new Class<?>[] { IKeyBindingService.class }, (proxy, method, args) -> null);
		return (IEditorSite) Proxy.newProxyInstance(AIFDefEditorTest.class.getClassLoader(),
				new Class<?>[] { IEditorSite.class }, (proxy, method, args) -> switch (method.getName()) {
				case "getShell" -> shell;
				case "getWorkbenchWindow" -> window;
				case "getKeyBindingService" -> keys;
				default -> null;
				});
	}

	@SuppressWarnings("unchecked")
	private <T> T control(String name) throws Exception {
		Field field = AIFDefEditor.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(editor);
	}

	private String[] items(String list) throws Exception {
		return this.<org.eclipse.swt.widgets.List> control(list).getItems();
	}

	private void press(String button) throws Exception {
		this.<Button> control(button).notifyListeners(SWT.Selection, null);
	}

	/** Open a file, move a bitmap to the selection, save, reopen. */
	@Test
	void editsAndSavesFields() throws Exception {
		IFile file = write("app.aifdef", "/aif/app.aifdef,Yes,8,2,a.bmp,gfx/c.bmp,");
		open(file);
		assertEquals("/aif/app.aifdef", this.<Text> control("aifFileText").getText());
		assertEquals("Yes", this.<Combo> control("colorScaleCombo").getText());
		assertEquals("8", this.<Combo> control("colorDepthCombo").getText());
		assertEquals("2", this.<Combo> control("maskDepthCombo").getText());
		assertArrayEquals(new String[] { "a.bmp", "gfx/c.bmp" }, items("selectedList"));
		// the project's other bitmaps; the extension counts with its case
		assertArrayEquals(new String[] { "b.bmp" }, items("bmpList"));
		assertFalse(editor.isDirty());

		this.<org.eclipse.swt.widgets.List> control("bmpList").select(0);
		press("rightButton");
		assertTrue(editor.isDirty());
		editor.doSave(null);
		assertFalse(editor.isDirty());
		assertEquals("/aif/app.aifdef,Yes,8,2,a.bmp,gfx/c.bmp,b.bmp,", read(file));

		open(file);
		assertArrayEquals(new String[] { "a.bmp", "gfx/c.bmp", "b.bmp" }, items("selectedList"));
		assertArrayEquals(new String[0], items("bmpList"));
		// a change of the mask depth alone is an edit too
		Combo mask = control("maskDepthCombo");
		mask.select(0);
		mask.notifyListeners(SWT.Modify, null);
		assertTrue(editor.isDirty());
		assertEquals(List.of(), errors);
	}

	/**
	 * What the editor saves it reads back: MBM input (no trailing comma), bitmap input with every optional token and
	 * every project bitmap (the most tokens a file may have), and without the optional tokens.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "/aif/app.aifdef,/aif/app.mbm", "/aif/app.aifdef,Yes,8,2,a.bmp,b.bmp,gfx/c.bmp,",
			"C:\\aif\\app.aifdef,4,b.bmp," })
	void savesWhatItReads(String content) throws Exception {
		IFile file = write("same.aifdef", content);
		open(file).doSave(null);
		assertEquals(content, read(file));
		assertEquals(List.of(), errors);
	}

	/** A file that breaks the rules is refused with the rule it breaks. */
	@ParameterizedTest
	@CsvSource(delimiter = ';', value = {
			"/aif/app.aifdef,Yes,8,2,a.bmp,b.bmp,gfx/c.bmp,a.bmp; Wrong in Entry. Can not be loaded",
			"/aif/app*.aifdef,/aif/app.mbm; Wrong in aif file. Can not be loaded",
			"/aif/app.aifdef,/aif/app.bmp; Wrong in mbm file. Can not be loaded",
			"/aif/app.aifdef,3,a.bmp; Wrong in Color Depth Entry. Can not be loaded",
			"/aif/app.aifdef,8,6,a.bmp; Wrong in Mask Depth Entry. Can not be loaded",
			"/aif/app.aifdef,8,gfx/D.BMP; Wrong in List Entry. Can not be loaded" })
	void refusesBrokenFile(String content, String error) throws Exception {
		open(write("broken.aifdef", content));
		assertEquals(List.of(error), errors);
	}

	/** Save As moves the editor to the new file by naming it after its input: the name change reaches the tab. */
	@Test
	void reportsNameOfNewInput() throws Exception {
		AIFDefEditor named = new AIFDefEditor();
		List<Integer> changes = new ArrayList<>();
		named.addPropertyListener((source, property) -> changes.add(property));
		named.doSetInput(new FileEditorInput(write("named.aifdef", "")));
		assertEquals("named.aifdef", named.getPartName());
		assertTrue(changes.contains(IWorkbenchPartConstants.PROP_PART_NAME));
		named.dispose();
	}

	/** Save asks for the aif file, a colour depth and a bitmap, or for the mbm file with MBM input, and writes nothing. */
	@Test
	void refusesToSaveIncompleteFields() throws Exception {
		IFile file = write("new.aifdef", "");
		open(file);
		editor.doSave(null);
		this.<Text> control("aifFileText").setText("/aif/new.aifdef");
		editor.doSave(null);
		this.<Combo> control("colorDepthCombo").select(0);
		editor.doSave(null);
		Button mbm = control("mbmInputCheck");
		mbm.setSelection(true);
		mbm.notifyListeners(SWT.Selection, null);
		editor.doSave(null);
		assertEquals(List.of("aif file is mandatory", "Color Depth is mandatory", "Atleast One Bmp should be selected",
				"mbm file is mandatory"), errors);
		assertTrue(editor.isDirty());
		assertEquals("", read(file));
	}
}
