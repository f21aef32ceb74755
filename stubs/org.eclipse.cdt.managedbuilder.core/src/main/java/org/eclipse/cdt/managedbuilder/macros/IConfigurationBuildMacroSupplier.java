/*
 * Stand-in for Eclipse CDT's IConfigurationBuildMacroSupplier (org.eclipse.cdt.managedbuilder.macros), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Supplies build macros of a configuration (a tool chain's configurationMacroSupplier attribute).
 * Results may be, or contain, null.
 */
public interface IConfigurationBuildMacroSupplier {

	IBuildMacro getMacro(String macroName, IConfiguration configuration, IBuildMacroProvider provider);

	IBuildMacro[] getMacros(IConfiguration configuration, IBuildMacroProvider provider);
}
