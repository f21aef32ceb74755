/*
 * Stand-in for Eclipse CDT's EnvironmentReader (org.eclipse.cdt.utils.spawner), written from the
 * project's callers.
 */
package org.eclipse.cdt.utils.spawner;

import java.util.Properties;

public class EnvironmentReader {

	/**
	 * Returns a snapshot of the process environment, name to value.
	 */
	public static Properties getEnvVars() {
		Properties values = new Properties();
		values.putAll(System.getenv());
		return values;
	}
}
