package com.galrara.cdt.project.ui.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import com.galrara.cdt.testing.EquinoxExtension;

/**
 * The MBM definition editor's file handling, as its buttons and dialogs drive it, and its table (which needs a
 * display: run the tests under Xvfb where there is none).
 */
@ExtendWith(EquinoxExtension.class)
class MBMDefEditorTest {

	private static IProject project;

	@BeforeAll
	static void createProject() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("mbm");
		project.create(null);
		project.open(null);
		project.getFolder("gfx").create(false, true, null);
		for (String bmp : new String[] { "a.bmp", "am.bmp", "b.bmp", "bm.bmp", "gfx/c.bmp", "gfx/D.BMP", "notes.txt" })
			write(bmp, "");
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

	/** Opens the editor on the file as init does, without creating its controls. */
	private static MBMDefEditor open(IFile file) throws Exception {
		MBMDefEditor editor = new MBMDefEditor();
		editor.doSetInput(new FileEditorInput(file));
		return editor;
	}

	/** The lines the editor holds, which its buttons and dialogs change. */
	private static TextFile lines(MBMDefEditor editor) throws Exception {
		return field(editor, "inputFile");
	}

	/** Open, add bitmaps without and with a mask, move, remove, save, reopen. */
	@Test
	void editsAndSavesBitmapLines() throws Exception {
		IFile file = write("app.mbmdef", "c8,2|a.bmp|am.bmp\n4|gfx/c.bmp\n");
		MBMDefEditor editor = open(file);
		TextFile lines = lines(editor);
		assertEquals(2, lines.getLines().length);
		assertFalse(editor.isDirty());
		// the dialogs offer the project's bitmaps (any case of the extension) that no line uses
		assertEquals(new TreeSet<>(Arrays.asList("b.bmp", "bm.bmp", "gfx/D.BMP")), editor.getAllUnusedBMPs());

		lines.addLine(new Line(true, 4, "gfx/D.BMP")); // as AddBMPWithoutMaskDialog makes it
		lines.addLine(new Line(false, 8, 2, "b.bmp", "bm.bmp")); // as AddBMPsDialog makes it
		assertTrue(editor.getAllUnusedBMPs().isEmpty());
		// Up with the last two lines selected, then Remove the first line, then Down on the new first line
		Line[] now = lines.getLines();
		int start = lines.indexOf(now[2]);
		lines.move(start, start + 2, true);
		lines.removeLine(now[0]);
		lines.move(0, 1, false);
		assertEquals(new TreeSet<>(Arrays.asList("a.bmp", "am.bmp")), editor.getAllUnusedBMPs());
		assertTrue(editor.isDirty());

		editor.doSave(null);
		assertFalse(editor.isDirty());
		String saved = "8,2|b.bmp|bm.bmp\nc4|gfx/D.BMP\n4|gfx/c.bmp\n";
		assertEquals(saved, read(file));
		assertEquals(saved, lines(open(file)).toString());
		// a bitmap that two lines share stays used when one of them goes
		lines.addLine(new Line(false, 2, "gfx/D.BMP"));
		lines.removeLine(lines.getLine(1));
		assertEquals(new TreeSet<>(Arrays.asList("a.bmp", "am.bmp")), editor.getAllUnusedBMPs());
		editor.dispose();
	}

	/** A line is [c]depth[,maskdepth]|bitmap[|mask]; a mask depth of 0 means no mask. */
	@Test
	void readsAndWritesLineFormat() throws Exception {
		TextFile lines = lines(open(write("format.mbmdef", "c8,2|a.bmp|am.bmp\n2|gfx/c.bmp\n4,0|b.bmp\n")));
		Line masked = lines.getLine(0), plain = lines.getLine(1), noMask = lines.getLine(2);
		assertEquals(Arrays.asList(true, 8, 2, "a.bmp", "am.bmp"),
				Arrays.asList(masked.isColorScale(), masked.getColorDepth(), masked.getMaskDepth(), masked.getBmp(), masked.getMask()));
		assertEquals(Arrays.asList(false, 2, 0, "gfx/c.bmp"),
				Arrays.asList(plain.isColorScale(), plain.getColorDepth(), plain.getMaskDepth(), plain.getBmp()));
		assertNull(plain.getMask());
		assertEquals("b.bmp", noMask.getBmp());
		assertNull(noMask.getMask());
		assertEquals("c8,2|a.bmp|am.bmp\n2|gfx/c.bmp\n4|b.bmp\n", lines.toString());
		// a file that cannot be read gives no lines
		MBMDefEditor missing = open(project.getFile("missing.mbmdef"));
		assertEquals(0, lines(missing).getLines().length);
		assertFalse(missing.isDirty());
		missing.dispose();
	}

	/** A block at the top does not move up nor one at the bottom down; a block or line outside the file is refused. */
	@Test
	void movesOnlyWithinTheFile() throws Exception {
		MBMDefEditor editor = open(write("move.mbmdef", "2|a.bmp\n4|b.bmp\n8|gfx/c.bmp\n"));
		TextFile lines = lines(editor);
		lines.move(0, 2, true);
		lines.move(1, 3, false);
		assertFalse(editor.isDirty());
		assertEquals("2|a.bmp\n4|b.bmp\n8|gfx/c.bmp\n", lines.toString());
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> lines.move(2, 4, true));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> lines.removeLine(new Line(false, 2, "gfx/c.bmp")));
	}

	/**
	 * Up and Down move each run of adjacent selected rows, and no other row; a depth the table's combo does not
	 * offer is not edited.
	 */
	@Test
	void movesSelectedRowsAndEditsOfferedDepths() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		MBMDefEditor editor = new MBMDefEditor();
		editor.init(AIFDefEditorTest.site(shell), new FileEditorInput(write("rows.mbmdef", "2|a.bmp\n4|b.bmp\n8|gfx/c.bmp\n1|am.bmp\n")));
		editor.createPartControl(shell);
		while (shell.getDisplay().readAndDispatch())
			;
		TableViewer viewer = field(editor, "tv");
		TextFile lines = lines(editor);
		viewer.setSelection(new StructuredSelection(new Object[] { lines.getLine(1), lines.getLine(3) }));
		this.<Button> field(editor, "up").notifyListeners(SWT.Selection, new Event());
		assertEquals("4|b.bmp\n2|a.bmp\n1|am.bmp\n8|gfx/c.bmp\n", lines.toString());
		viewer.editElement(lines.getLine(2), 1);
		assertEquals(1, lines.getLine(2).getColorDepth());
		editor.dispose();
		shell.dispose();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(MBMDefEditor editor, String name) throws Exception {
		Field field = MBMDefEditor.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(editor);
	}

	/** Save As moves the editor to the new file by naming it after its input: the name change reaches the tab. */
	@Test
	void reportsNameOfNewInput() throws Exception {
		MBMDefEditor editor = new MBMDefEditor();
		List<Integer> changes = new ArrayList<>();
		editor.addPropertyListener((source, property) -> changes.add(property));
		editor.doSetInput(new FileEditorInput(write("named.mbmdef", "")));
		assertEquals("named.mbmdef", editor.getPartName());
		assertTrue(changes.contains(IWorkbenchPartConstants.PROP_PART_NAME));
		editor.dispose();
	}
}
