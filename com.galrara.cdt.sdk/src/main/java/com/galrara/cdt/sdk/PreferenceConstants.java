/*
 * Holds preference keys; PreferenceInitializer gives SCAN_ON_STARTUP the default value true.
 */
package com.galrara.cdt.sdk;

public class PreferenceConstants {
	public static final String SCAN_ON_STARTUP = "SCAN_ON_STARTUP"; //$NON-NLS-1$
}
