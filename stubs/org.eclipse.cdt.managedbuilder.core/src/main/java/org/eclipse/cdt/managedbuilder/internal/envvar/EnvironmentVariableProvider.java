/*
 * Stand-in for Eclipse CDT's environment-variable provider (org.eclipse.cdt.managedbuilder.internal.envvar),
 * written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.envvar;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;

/**
 * The build environment: the process environment, changed by the variables the configuration's
 * tool chain supplies (replaced, or prepended to the old value).
 */
public class EnvironmentVariableProvider implements IEnvironmentVariableProvider {

	/**
	 * In this stub, only a prepend onto an existing value is handled specially, and every other
	 * operation replaces the value. CDT's provider also honours the append and remove operations.
	 */
	private static final EnvironmentVariableProvider DEFAULT = new EnvironmentVariableProvider();

	public static EnvironmentVariableProvider getDefault() {
		return DEFAULT;
	}

	public Map<String, String> getEnvironment(IConfiguration configuration) {
		Map<String, String> environment = new HashMap<String, String>(System.getenv());
		IConfigurationEnvironmentVariableSupplier supplier = configuration == null || configuration.getToolChain() == null ? null
				: ((ToolChain) configuration.getToolChain()).getEnvironmentSupplier();
		IBuildEnvironmentVariable[] variables = supplier == null ? null : supplier.getVariables(configuration, this);
		if (variables != null)
			for (IBuildEnvironmentVariable variable : variables) {
				if (variable == null || variable.getValue() == null)
					continue;
				String old = environment.get(variable.getName());
				if (variable.getOperation() == IBuildEnvironmentVariable.ENVVAR_PREPEND && old != null)
					environment.put(variable.getName(),
							variable.getValue() + (variable.getDelimiter() != null ? variable.getDelimiter() : "") + old); //$NON-NLS-1$
				else
					environment.put(variable.getName(), variable.getValue());
			}
		return environment;
	}
}
