/*
 * Eclipse UI plugin activator that keeps its running instance in a static field for getDefault and
 * resolves images and its bundle id.
 */
package com.galrara.cdt.project;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ProjectPlugin extends AbstractUIPlugin {

    public static final String SDK_EXPLORER_VIEW = "com.galrara.cdt.project.sdkExplorerView";

    private static ProjectPlugin plugin;

	private static final String PLUGIN_ID = "com.galrara.cdt.project";
	
    public ProjectPlugin() {
        // The instance is published when constructed, before start runs.
        plugin = this;
    }

    @Override
	public void start(BundleContext context) throws Exception {
        super.start(context);
    }

    @Override
	public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // Once cleared, getDefault returns null until another instance is constructed.
        plugin = null;
    }
    
    public static ProjectPlugin getDefault() {
        return plugin;
    }
    
    public static ImageDescriptor getImageDescriptor(String path) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

	public static String getUniqueId() {
		// Without a live instance (before construction or after stop), the fixed PLUGIN_ID is
		// returned instead of the bundle's symbolic name.
		return getDefault() == null? PLUGIN_ID : getDefault().getBundle().getSymbolicName();
	}

}
