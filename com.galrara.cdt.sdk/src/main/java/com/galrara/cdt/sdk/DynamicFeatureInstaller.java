package com.galrara.cdt.sdk;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Installs the Eclipse plug-ins of an SDK kit into the running platform, without a restart. Every
 * plug-in of the folder (a jar, or a folder with META-INF/MANIFEST.MF) is installed where it lies and
 * resolved, so the extension registry holds its extensions when install returns. A plug-in installed
 * before, in this session or an earlier one, is kept as it is.
 */
public class DynamicFeatureInstaller {

	private File pluginsFolder;

	private IProgressMonitor monitor;

	/**
	 * @param pluginsFolder the kit's Eclipse plug-ins folder
	 * @param monitor progress monitor, or null
	 */
	public DynamicFeatureInstaller(File pluginsFolder, IProgressMonitor monitor) {
		this.pluginsFolder = pluginsFolder;
		this.monitor = (monitor == null ? new NullProgressMonitor() : monitor);
	}

	/**
	 * @throws FileNotFoundException when the folder does not exist
	 * @throws InstallationFailureException when a plug-in cannot be installed or resolved
	 */
	public void install() throws MalformedURLException, FileNotFoundException, InstallationFailureException {
		File[] files = pluginsFolder.listFiles();
		if (files == null)
			throw new FileNotFoundException(pluginsFolder.getPath());

		BundleContext context = SDKSupportPlugin.getDefault().getBundle().getBundleContext();
		List<Bundle> bundles = new ArrayList<Bundle>();
		monitor.beginTask("Installing the SDK plug-ins", files.length);
		try {
			for (File file : files) {
				if (file.getName().endsWith(".jar") || new File(file, "META-INF/MANIFEST.MF").exists())
					bundles.add(context.installBundle("reference:" + file.toURI().toURL()));
				monitor.worked(1);
			}
		} catch (BundleException e) {
			throw new InstallationFailureException(e);
		} finally {
			monitor.done();
		}

		// Resolving a plug-in adds its extensions to the registry.
		if (!context.getBundle(Constants.SYSTEM_BUNDLE_ID).adapt(FrameworkWiring.class).resolveBundles(bundles))
			throw new InstallationFailureException(
					new BundleException("Some plug-ins of " + pluginsFolder + " do not resolve"));
	}
}
