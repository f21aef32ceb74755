/*
 * Stand-in for Eclipse CDT's BuildMacro (org.eclipse.cdt.managedbuilder.internal.macros), written
 * from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;

public class BuildMacro implements IBuildMacro {

	private final String value;

	/**
	 * @param type IBuildMacro.VALUE_TEXT
	 * @param value may be null
	 */
	public BuildMacro(String name, int type, String value) {
		this.value = value;
	}

	public String getStringValue() {
		return value;
	}
}
