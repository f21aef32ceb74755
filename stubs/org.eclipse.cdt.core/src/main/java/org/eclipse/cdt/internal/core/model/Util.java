/*
 * Stand-in for Eclipse CDT's internal Util (org.eclipse.cdt.internal.core.model), written from the
 * project's callers: only the save the makefile generators use.
 */
package org.eclipse.cdt.internal.core.model;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class Util {

	/**
	 * Writes the buffer as the whole content of the existing file, in the platform's default
	 * charset (the one the callers read the file back with) and with its line ends unchanged.
	 */
	public static void save(StringBuffer buffer, IFile file) throws CoreException {
		file.setContents(new ByteArrayInputStream(buffer.toString().getBytes()), true, false, null);
	}
}
