/*
 * Stand-in for Eclipse CDT's BuildMacroException (org.eclipse.cdt.managedbuilder.macros), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A macro could not be found or resolved.
 */
public class BuildMacroException extends CoreException {

	private static final long serialVersionUID = 1L;

	public BuildMacroException(String message) {
		super(new Status(IStatus.ERROR, "org.eclipse.cdt.managedbuilder.core", message)); //$NON-NLS-1$
	}
}
