/*
 * Stand-in for Eclipse CDT's IBuildEnvironmentVariable (org.eclipse.cdt.managedbuilder.envvar), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.envvar;

/**
 * A build environment variable and how it changes the value the environment already has.
 */
public interface IBuildEnvironmentVariable {

	/** The value replaces the existing one. */
	int ENVVAR_REPLACE = 1;
	/** The value is put in front of the existing one, joined with the delimiter if there is one. */
	int ENVVAR_PREPEND = 2;

	String getName();

	/** The value; may be null. */
	String getValue();

	int getOperation();

	/** The delimiter between the value and the existing value, or null for none. */
	String getDelimiter();
}
