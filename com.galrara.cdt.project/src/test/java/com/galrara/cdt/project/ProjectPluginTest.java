/*
 * Checks, under EquinoxExtension, that the project bundle is active in the running framework and
 * that the plugin's default instance reports that same bundle.
 */
package com.galrara.cdt.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.Bundle;

import com.galrara.cdt.testing.EquinoxExtension;

@ExtendWith(EquinoxExtension.class)
class ProjectPluginTest {

	/** The bundle resolves against Eclipse 4.26 and its activator runs. */
	@Test
	void bundleStarts() {
		Bundle bundle = Platform.getBundle("com.galrara.cdt.project");
		// ACTIVE, not just RESOLVED, means the bundle's start finished.
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertEquals(bundle, ProjectPlugin.getDefault().getBundle());
	}
}
