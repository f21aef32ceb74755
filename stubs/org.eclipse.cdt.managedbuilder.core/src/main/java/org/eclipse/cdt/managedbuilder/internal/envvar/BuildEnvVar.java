/*
 * Stand-in for Eclipse CDT's BuildEnvVar (org.eclipse.cdt.managedbuilder.internal.envvar), written
 * from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.envvar;

import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;

public class BuildEnvVar implements IBuildEnvironmentVariable {

	private final String name;
	private final String value;
	private final int operation;
	private final String delimiter;

	/**
	 * @param value may be null
	 * @param operation ENVVAR_REPLACE or ENVVAR_PREPEND
	 * @param delimiter may be null
	 */
	public BuildEnvVar(String name, String value, int operation, String delimiter) {
		this.name = name;
		this.value = value;
		this.operation = operation;
		this.delimiter = delimiter;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getOperation() {
		return operation;
	}

	public String getDelimiter() {
		return delimiter;
	}
}
