package com.galrara.cdt.sdk;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Default constructor of preference initializer.
	 */
	public PreferenceInitializer() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = SDKSupportPlugin.getDefault()
				.getPreferenceStore();
		// Scanning at startup is on unless the user has turned it off, because setDefault does not
		// replace a stored value.
		store.setDefault(PreferenceConstants.SCAN_ON_STARTUP, true);
	}

}
