/*
 * Stand-in for Eclipse CDT's IEnvironmentVariableProvider (org.eclipse.cdt.managedbuilder.envvar), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.envvar;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * The build environment of configurations.
 */
public interface IEnvironmentVariableProvider {

	/**
	 * The environment a build of the configuration runs in: the process environment changed by
	 * the variables of the tool chain's environment supplier. With a null configuration, the
	 * process environment.
	 */
	Map<String, String> getEnvironment(IConfiguration configuration);
}
