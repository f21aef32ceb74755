/*
 * Stand-in for Eclipse CDT's IConfigurationEnvironmentVariableSupplier (org.eclipse.cdt.managedbuilder.envvar), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.envvar;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * Supplies the build environment of a configuration (a tool chain's
 * configurationEnvironmentSupplier attribute). Results may be, or contain, null.
 */
public interface IConfigurationEnvironmentVariableSupplier {

	IBuildEnvironmentVariable getVariable(String variableName, IConfiguration configuration, IEnvironmentVariableProvider provider);

	IBuildEnvironmentVariable[] getVariables(IConfiguration configuration, IEnvironmentVariableProvider provider);
}
