/*
 * Holds an editor's document as a list of Line objects, one per input line, plus a set of the
 * bitmap and mask names those lines use. Each edit changes the list, adjusts the set and calls
 * setDirty, which notifies the owning editor, so the editor must be set before any edit.
 */
package com.galrara.cdt.project.ui.editors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.ui.IEditorPart;

class TextFile {
	
	private List<Line> lines = new ArrayList<Line>();
	private Set allUsedBMPs = new HashSet();

	private boolean dirty;
	
	private MBMDefEditor editor;

	/**
	 * Loading does not call setDirty, so a freshly read file starts clean and the editor gets no
	 * property change.
	 */
	TextFile(InputStream in, MBMDefEditor editor) throws IOException {
		readDocument(in);
		this.editor = editor;
	}

	/** A file without lines, for one that cannot be read. */
	TextFile(MBMDefEditor editor) {
		this.editor = editor;
	}
		
	private void readDocument(InputStream in) throws IOException {
		lines.clear();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String s;
		while ((s = br.readLine()) != null) {
			Line line = new Line(s, this);
			lines.add(line);
			allUsedBMPs.add(line.getBmp());
			// The bitmap is always recorded, but a null or empty mask is not.
			if (line.getMask() != null && !line.getMask().equals(""))
				allUsedBMPs.add(line.getMask());
		}
	}
	
	Line[] getLines() {
		return lines.toArray(new Line[lines.size()]);
	}
	
	Line getLine(int index) {
		return lines.get(index);
	}
	
	void updateLine(int index, Line line) {
		Line oldLine = lines.set(index, line);		
		if (oldLine != null) {
			allUsedBMPs.remove(oldLine.getBmp());
			if (oldLine.getMask() != null && !oldLine.getMask().equals(""))
				allUsedBMPs.remove(oldLine.getMask());			
		}		
		allUsedBMPs.add(line.getBmp());
		if (line.getMask() != null && !line.getMask().equals(""))
			allUsedBMPs.add(line.getMask());
		setDirty(true);
	}
	
	void removeLine(Line line) {
		if (lines.isEmpty())
			return;
		// A line not in the list is an error, but an empty list returns quietly.
		int i = lines.indexOf(line);
		if (i == -1)
			throw new ArrayIndexOutOfBoundsException();
		lines.remove(i);
		allUsedBMPs.remove(line.getBmp());
		if (line.getMask() != null && !line.getMask().equals(""))
			allUsedBMPs.remove(line.getMask());
		// a bitmap or mask that another line still uses stays used
		for (Line other : lines) {
			allUsedBMPs.add(other.getBmp());
			if (other.getMask() != null && !other.getMask().equals(""))
				allUsedBMPs.add(other.getMask());
		}
		setDirty(true);
	}

	void move(int start, int end, boolean up) {
		if (lines.isEmpty())
			return;
		if (start > end || start < 0|| end > lines.size())
			throw new ArrayIndexOutOfBoundsException();
		// A block already at the top or bottom stays where it is, and the file is not marked
		// dirty.
		if ((start == 0 && up) || (end == lines.size() && !up)) {
			return;
		}
		Line line = null;
		int i = 0;
		if (up) {
			i = start-1;
			line = lines.remove(i);
			i = end-1;
			lines.add(i, line);
		} else {			
			i = end;
			line = lines.remove(i);
			i = start;
			lines.add(i, line);
		}
		setDirty(true);
	}
	
	void addLine(Line line) {		
		allUsedBMPs.add(line.getBmp());
		if (line.getMask() != null && !line.getMask().equals(""))
			allUsedBMPs.add(line.getMask());
		line.setTextFile(this);
		lines.add(line);
		setDirty(true);
	}
	
	/**
	 * Returns the live set itself, so callers see later edits.
	 */
	Set getAllUsedBMPs() {
		return allUsedBMPs;
	}

	int indexOf(Line line) {
		return lines.indexOf(line);
	}
	
	public String toString() {
		StringBuilder b = new StringBuilder();
		for (Line line : lines) {
			b.append(line.toString()).append('\n');
		}
		return b.toString();
	}

	boolean isDirty() {
		return dirty;
	}

	void setDirty(boolean dirty) {
		this.dirty = dirty;	
        // This fires on every call, including when dirty is set to false.
        editor.firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	
}
