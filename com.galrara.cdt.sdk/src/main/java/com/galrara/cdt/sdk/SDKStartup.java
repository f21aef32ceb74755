package com.galrara.cdt.sdk;

import org.eclipse.ui.IStartup;

/**
 * The early start-up of the plug-in. The platform creates the startup class itself, so it hands on to
 * the plug-in's shared instance rather than being the plug-in class, whose constructor replaces that
 * instance.
 */
public class SDKStartup implements IStartup {

	public void earlyStartup() {
		SDKSupportPlugin.getDefault().earlyStartup();
	}
}
