/*
 * Stand-in for Eclipse CDT's IBuildMacro (org.eclipse.cdt.managedbuilder.macros), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.macros;

/**
 * A named build macro.
 */
public interface IBuildMacro {

	/** The type of a macro whose value is plain text. */
	int VALUE_TEXT = 1;

	String getStringValue() throws BuildMacroException;
}
