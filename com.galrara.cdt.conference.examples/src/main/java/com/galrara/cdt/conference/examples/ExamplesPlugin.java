package com.galrara.cdt.conference.examples;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ExamplesPlugin extends AbstractUIPlugin {
	//The shared instance.
	private static ExamplesPlugin plugin;

    /**
     * The id of this plugin
     */
    private static final String PLUGIN_ID = "com.galrara.cdt.conference.examples";

	/**
	 * The constructor.
	 */
	public ExamplesPlugin() {
		// The instance is stored on construction, so getDefault returns null until then and again
		// after stop.
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation.
	 * 
	 * @param context The bundle context.
	 * @throws Exception On startup failure.
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped.
	 * 
	 * @param context The bundle context.
	 * @throws Exception On stop failure.
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// This is cleared only after super.stop has finished. From then on getUniqueId falls back
		// to PLUGIN_ID.
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return The plugin.
	 */
	public static ExamplesPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the image descriptor, from a relative path.
	 * 
	 * @param path The path to the image dir. 
	 * @return An image descriptor or null.
	 */
	public static ImageDescriptor getImageDescriptor(final String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

    /**
     * Get the Unique ID of this Plugin
     * 
     * @return The Bundle Symbolic Name, or the static PLUGIN_ID if the plugin
     *         is not activated.
     */
    public static String getUniqueId() {
        // With no active instance there is no bundle to ask, so the fixed id is returned instead
        // of the symbolic name.
        if (getDefault() == null) {
            return PLUGIN_ID;
        }
        return getDefault().getBundle().getSymbolicName();
    }
}
