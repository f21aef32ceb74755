/*
 * Stand-in for Eclipse CDT's CCorePlugin (org.eclipse.cdt.core), written from the project's callers:
 * only the workspace accessor the makefile generators use.
 */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * The CDT core plug-in: gives the workspace the generated files are created in.
 */
public class CCorePlugin {

	/** The bundle id, also the namespace of the error-parser extension point. */
	public static final String PLUGIN_ID = "org.eclipse.cdt.core"; //$NON-NLS-1$

	/**
	 * Returns the Eclipse workspace.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
}
