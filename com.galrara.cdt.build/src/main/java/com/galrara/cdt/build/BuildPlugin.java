package com.galrara.cdt.build;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class BuildPlugin extends AbstractUIPlugin implements IStartup {
	
	/**
	 * Shared instance, assigned when the platform constructs the plugin and cleared in stop.
	 * getDefault returns null outside that span.
	 */
	private static BuildPlugin plugin;

	public BuildPlugin() {
		super();
		plugin = this;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// This is cleared after super.stop so the instance is still reachable while the superclass
		// shuts down.
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static BuildPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The id must match this bundle's symbolic name, or no descriptor is found.
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.galrara.cdt.build", path); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
	}
	
	/**
	 * Return the project types defined by the plugin.
	 * @return the Symbian project types
	 */
	public IProjectType[] getSymbianProjectTypes() 		
	{
		List<IProjectType> projTypes = new ArrayList<IProjectType>();
		for (IProjectType projectType : ManagedBuildManager.getDefinedProjectTypes()) {
			// Only types whose id carries this prefix count as Symbian project types.
			if(projectType.getId().startsWith("com.galrara.cdt.build.projectType.")) {
				projTypes.add(projectType);
			}
		}
		return (projTypes.toArray(new IProjectType[projTypes.size()]));
	}
	
}
