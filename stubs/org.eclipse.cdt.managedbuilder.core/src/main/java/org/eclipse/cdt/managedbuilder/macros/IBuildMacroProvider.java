/*
 * Stand-in for Eclipse CDT's IBuildMacroProvider (org.eclipse.cdt.managedbuilder.macros), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.macros;

/**
 * Finds build macros and resolves ${name} references. In the configuration context a macro is, in
 * this order: a built-in (BuildArtifactFileBaseName, BuildArtifactFileExt, ProjDirPath), one of the
 * tool chain's macro supplier, or a variable of the configuration's build environment.
 */
public interface IBuildMacroProvider {

	/** The context whose data is an IConfiguration (possibly null). */
	int CONTEXT_CONFIGURATION = 3;

	/**
	 * Returns the macro; never null.
	 * @throws BuildMacroException when no source has a value for it
	 */
	IBuildMacro getMacro(String macroName, int contextType, Object contextData, boolean includeParentContexts)
			throws BuildMacroException;

	/**
	 * Replaces each ${name} in the value by the macro's value, resolved in turn; a macro no source
	 * has becomes nonexistentMacrosValue. listDelimiter is kept for list values (none here).
	 */
	String resolveValueToMakefileFormat(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
			Object contextData) throws BuildMacroException;
}
