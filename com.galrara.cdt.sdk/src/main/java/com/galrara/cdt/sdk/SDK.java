/*
 * Builds the description of one SDK, either from an EPOCROOT folder or from an explicit manifest
 * file. Manifest reading fills whichever roots, id and label the XML gives and installs the kit's
 * Eclipse plug-ins. initDefaults then fills every gap from the EPOCROOT and the id string. Only
 * after the id is final do both constructors collect the SDK-specific plug-ins and build
 * configurations, since both match on that id. The getters only return the fields fixed by the
 * constructors.
 */
package com.galrara.cdt.sdk;

import com.sun.org.apache.xpath.internal.XPathAPI;
import com.galrara.cdt.build.BuildPlugin;
import com.galrara.cdt.sdk.api.ISDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.DefaultManagedConfigElement;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.SAXException;

public class SDK implements ISDK {

	/**
	 * These names are matched against the name attribute of each sdk/root element in the manifest.
	 */
	private static final String INCLUDE = "include";

	private static final String RELEASE = "release";

	private static final String TOOLS = "tools";

	private static final String EPOC = "epoc";

	/**
	 * These subfolders of the EPOCROOT are used for any root the manifest did not give.
	 */
	private static final String INCLUDE_SUBDIR = "epoc32/include";

	private static final String RELEASE_SUBDIR = "epoc32/release";

	private static final String TOOLS_SUBDIR = "epoc32/tools";


	// Extension point elements...
	private static final String REVISION_ELEMENT_NAME = "managedBuildRevision";

	private static final String VERSION_ELEMENT_NAME = "fileVersion";

	/**
	 * Built while the class is initialised, from the plugin's unique id joined by a dot to the
	 * extension point's short name.
	 */
	private static final String SDK_SPECIFIC_PLUGIN_FQ_EXTENSION_POINT =
		SDKSupportPlugin.getUniqueId() + "." + SDK_SPECIFIC_PLUGIN_EXTENSION_POINT;

	private static final String PLUGIN_ELEMENT_NAME = "plugin";

	private static final String SDK_ID_ELEMENT_NAME = "sdkId";

	// Use the accessor methods supplied in the ISDK interface
	// rather than these fields.
	private String id;

	/**
	 * Set by extractReleaseNumberAndId, or to an empty string by the manifest constructor;
	 * getUniqueId puts it before the id.
	 */
	private String releaseNumber;

	private String name;

	private File epocRoot;

	private File includeRoot;

	private File releaseRoot;

	private File toolsRoot;
	
	private String lastUsedConfigurationId;

	// These fields are resolved from the extension registry.
	private Map<String, IConfiguration> buildConfigurations;

	/**
	 * Holds the namespaces of the extensions whose plugin element names this SDK's id.
	 */
	private Set<String> sdkSpecificPlugins;

	private String label;

	// This field is initialized as well, but must be checked before
	// it is used
	private String variantFileLocation;

	// This determines if it is from a Manifest or if it was reconstructed
	// from old file locations
	private boolean manuallyAdded;

	// /////////
	// FACTORY
	// /////////

	protected SDK(String id, String name, File epocRoot) {

		boolean deriveAllInformation = false;
		try
		{
			// Values read here survive into initDefaults(false), which only fills the fields that
			// are still null.
			processManifestFromEpocRoot(epocRoot);
		}
		catch (Throwable t)
		{
			ResourcesPlugin.getPlugin().getLog().log(
					new Status(IStatus.ERROR, SDKSupportPlugin.getUniqueId(), IStatus.ERROR,
						"Unable to install plug-ins dynamically.", t));

			// If Manifest.xml doesn't exist
			// Derive data using old methods....
			deriveAllInformation = true;
			// The derive-all branch overwrites every root, id, name, label and variant field, so a
			// manifest that failed halfway leaves none of its values behind.
			initDefaults(id, name, epocRoot, true);
		}

		if (!deriveAllInformation)
			initDefaults(id, name, epocRoot, false);

		// Both resolve steps match on this.id, so they must run after initDefaults has fixed it.
		resolveSDKSpecificPlugins();

		resolveBuildConfigurations();

		// Created from an EPOCROOT, not from an explicit manifest
		manuallyAdded = false;
	}

	/**
	 * Any failure is logged and rethrown as SDKException; a blank message stands in when the cause
	 * has none.
	 */
	protected SDK(File manifest) throws SDKException {
		try
		{
			processManifest(manifest);
			// A manifest gives no release number; the gaps are filled as for an EPOCROOT.
			this.releaseNumber = "";
			// The label is passed as the name, so name ends up as the manifest label. With
			// releaseNumber already empty, the id argument is parsed only when the manifest gave
			// no id.
			initDefaults(this.id, this.label, this.epocRoot, false);
		}
		catch (Throwable t)
		{
			ResourcesPlugin.getPlugin().getLog().log(
					new Status(IStatus.ERROR, SDKSupportPlugin.getUniqueId(), IStatus.ERROR,
						"Unable to install plug-ins dynamically.", t));

			throw new SDKException(new Status(IStatus.ERROR, SDKSupportPlugin.getUniqueId(),
					IStatus.ERROR, t.getMessage() == null ? " " : t.getMessage(), t));
		}

		resolveSDKSpecificPlugins();

		resolveBuildConfigurations();

		// We added the SDK manually
		manuallyAdded = true;
	}

	private void processManifestFromEpocRoot(File epocRoot) throws ParserConfigurationException,
	SAXException,
	IOException,
	TransformerException {
		// Setting the EPOCROOT first means a manifest "epoc" root cannot replace it, and the
		// plug-in path resolves against it.
		this.epocRoot = epocRoot;

		// Get path to the manifest file
		processManifest(new File(epocRoot, MANIFEST_LOCATION));
	}

	private void processManifest(File manifestFile) throws ParserConfigurationException,
	SAXException,
	IOException,
	TransformerException {
		// Get XML Document Builder
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();

		Document doc = docBuilder.parse(manifestFile);

		Node node;

		// Process Eclipse Plugins
		node = XPathAPI.selectSingleNode(doc, "sdk/eclipsePlugins/@path");
		// A manifest without this attribute throws here. The EPOCROOT constructor then falls back
		// to deriving everything, and the manifest constructor reports SDKException.
		String eclipsePluginsPath = node.getNodeValue();

		// Get paths for SDK elements
		NodeIterator nodeIter = XPathAPI.selectNodeIterator(doc, "sdk/root");
		// Roots lacking a name or a path are skipped. For include, release and tools a later
		// element overwrites an earlier one, and unknown names are ignored.
		while ((node = nodeIter.nextNode()) != null ) {
			NamedNodeMap attribs = node.getAttributes();

			node = attribs.getNamedItem("name");
			String rootType = (node == null ? null : node.getNodeValue());

			if (rootType == null)
				continue;

			node = attribs.getNamedItem("path");
			String path = (node == null ? null : node.getNodeValue());

			if (path == null)
				continue;

			if (rootType.equals(INCLUDE))
				this.includeRoot = new File(path);
			else if (rootType.equals(RELEASE))
				this.releaseRoot = new File(path);
			else if (rootType.equals(TOOLS))
				this.toolsRoot = new File(path);
			else if (rootType.equals(EPOC)) {
				File epocRoot = new File(path);
				// Only the first epoc root is kept, and only when no EPOCROOT was given.
				if (this.epocRoot == null)
					this.epocRoot = epocRoot;
			}
		}

		// Installs the Eclipse Plugins from the SDK Kit directory, once the roots have given the
		// EPOCROOT the path is resolved against
		try {
			// With no EPOCROOT, File with a null parent treats the plug-in path as a path of its
			// own. Only these three failures are logged, and reading the id and label still goes
			// on after them.
			new DynamicFeatureInstaller(new File(this.epocRoot, eclipsePluginsPath), null).install();
		}
		catch (MalformedURLException e) {
			ResourcesPlugin.getPlugin().getLog().log(
					new Status(IStatus.ERROR, SDKSupportPlugin.getUniqueId(), IStatus.ERROR,
						"Unable to install plug-ins dynamically.", e));
		} catch (FileNotFoundException e) {
			ResourcesPlugin.getPlugin().getLog().log(
					new Status(IStatus.ERROR, SDKSupportPlugin.getUniqueId(), IStatus.ERROR,
						"Unable to install plug-ins dynamically.", e));
		} catch (InstallationFailureException e) {
			ResourcesPlugin.getPlugin().getLog().log(
					new Status(IStatus.ERROR, SDKSupportPlugin.getUniqueId(), IStatus.ERROR,
						"Unable to install plug-ins dynamically.", e));
		}

		// Process the ID
		node = XPathAPI.selectSingleNode(doc, "sdk/@id");
		// The id and label stay null when the sdk element lacks them, and initDefaults fills them
		// later.
		this.id = (node == null ? null : node.getNodeValue());

		// Process the label
		node = XPathAPI.selectSingleNode(doc, "sdk/@label");
		this.label = (node == null ? null : node.getNodeValue());
	}

	/**
	 * With deriveAllInformation every field comes from the arguments; otherwise only null fields
	 * are filled.
	 */
	private void initDefaults(String id, String name, File epocRoot, boolean deriveAllInformation) {
		if (deriveAllInformation) {
			extractReleaseNumberAndId(id);
			this.name = name;
			this.epocRoot = epocRoot;
			this.includeRoot = new File(epocRoot, INCLUDE_SUBDIR);
			this.releaseRoot = new File(epocRoot, RELEASE_SUBDIR);
			this.toolsRoot = new File(epocRoot, TOOLS_SUBDIR);
			this.label = this.id;

			// For id "Foo" the variant file is includeRoot/variant/Foo.hrh; its path is kept only
			// if the file exists.
			File variantFile = new File(includeRoot, "variant/" + this.id + ".hrh");
			this.variantFileLocation = variantFile.exists() ? variantFile.getPath() : null;
		} else {
			// The id argument is parsed only when the manifest left the id or the release number
			// unset. An id the manifest gave is kept.
			String manifestId = this.id;
			// In the EPOCROOT constructor releaseNumber is still null here, so the id argument is
			// always parsed. For example, argument "3_Foo" with manifest id "X" gives
			// releaseNumber "3", and the id is then set back to "X".
			if (this.id == null || this.releaseNumber == null)
				extractReleaseNumberAndId(id);
			this.id = (manifestId == null ? this.id : manifestId);
			// The name is never set before this point, so it always takes the name argument.
			this.name = (this.name == null ? name : this.name);
			this.epocRoot = (this.epocRoot == null ? epocRoot : this.epocRoot);
			this.includeRoot =
				(this.includeRoot == null) ? new File(this.epocRoot, INCLUDE_SUBDIR) : this.includeRoot;
				this.releaseRoot =
					(this.releaseRoot == null) ? new File(this.epocRoot, RELEASE_SUBDIR) : this.releaseRoot;
					// The tools root and the other defaults use this.epocRoot, which may come from
					// the manifest rather than the argument.
					this.toolsRoot = (this.toolsRoot == null) ? new File(this.epocRoot, TOOLS_SUBDIR) : this.toolsRoot;
					this.label = (this.label == null) ? this.id : this.label;

					File variantFile = new File(includeRoot, "variant/" + this.id + ".hrh");
					// Nothing earlier sets variantFileLocation, so in practice this computes it
					// from the variant file's existence under the final include root.
					this.variantFileLocation =
						(this.variantFileLocation == null) ? variantFile.exists() ? variantFile.getPath()
								: null : this.variantFileLocation;
		}
	}

	/**
	 * Splits an id string into a release number and an SDK id. Any id containing S60, Series60 or
	 * s60 is kept whole with an empty release. A bare number such as "9" gives release "9" and id
	 * "Symbian_OS_v7.0s". "OS7_5" gives release "5" and id "Symbian_OS_v7.0a". "9_Foo" gives
	 * release "9" and id "Foo".
	 */
	private void extractReleaseNumberAndId(String id) {
		if (id.contains("S60") || id.contains("Series60") || id.contains("s60")) {
			this.id = id;
			this.releaseNumber = "";
		} else {
			int underScore = id.indexOf("_");
			if (underScore == -1) {
				try {
					Integer.parseInt(id);
				} catch (NumberFormatException nfe) {
					// A non-numeric id without an underscore, such as "Foo", is rejected.
					throw new IllegalArgumentException("Unknown SDK: " + id);
				}
				this.releaseNumber = id;
				this.id = "Symbian_OS_v7.0s";
			} else {
				// Only the first underscore splits, so in "9_Foo_Bar" the id becomes "Foo_Bar".
				String firstPart = id.substring(0, underScore);
				String secondPart = id.substring(underScore + 1);
				try {
					Integer.parseInt(secondPart);
					if (!firstPart.equals("OS7")) {
						// A numeric second part such as "ABC_5" is accepted only with the prefix
						// OS7.
						throw new IllegalArgumentException("Unknown SDK: " + id);
					} else {
						this.releaseNumber = secondPart;
						this.id = "Symbian_OS_v7.0a";
					}
				} catch (NumberFormatException nfe) {
					this.releaseNumber = firstPart;
					this.id = secondPart;
				}

			}
		}
	}

	// /////////////////////////////////////////////
	// METHODS THAT RESOLVE REFERENCES MANUALLY.
	// /////////////////////////////////////////////

	/**
	 * Determines which plugins are specific SDK plugins, and keeps that
	 * information cached.
	 */
	protected void resolveSDKSpecificPlugins() {
		// The set is rebuilt on each call, so plug-ins that disappeared from the registry drop
		// out.
		this.sdkSpecificPlugins = new HashSet<String>();

		IExtensionPoint extensionPoint =
			Platform.getExtensionRegistry().getExtensionPoint(
					SDK_SPECIFIC_PLUGIN_FQ_EXTENSION_POINT);
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			if (extensions != null) {
				for (IExtension extension : extensions) {
					// The extension's namespace is recorded as the plug-in id.
					String pluginId = extension.getNamespace();
					for (IConfigurationElement elem : extension.getConfigurationElements())
						if (elem.getName().equals(PLUGIN_ELEMENT_NAME))
							if (elem.getAttribute(SDK_ID_ELEMENT_NAME).equals(this.id))
								this.sdkSpecificPlugins.add(pluginId);
				}
			}
		}
	}




	public synchronized void resolveBuildConfigurations()
	{
		// The map is created once and only added to, so repeated calls keep earlier entries and
		// replace those with the same id.
		if (buildConfigurations == null)
			buildConfigurations = new HashMap<String, IConfiguration>();

		IExtensionPoint extensionPoint =
			Platform.getExtensionRegistry().getExtensionPoint(
					ManagedBuildManager.EXTENSION_POINT_ID);
		
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					IExtension extension = extensions[i];
					IConfigurationElement[] elements = extension.getConfigurationElements();
					// The first managedBuildRevision element's fileVersion applies to every
					// configuration made from this extension; it stays null if there is none.
					String revision = null;
					for (IConfigurationElement element : elements) {
						if (element.getName().equals(REVISION_ELEMENT_NAME)) {
							revision = element.getAttribute(VERSION_ELEMENT_NAME);
							break;
						}
					}

					for (IConfigurationElement element : elements) {
						if (element.getName().equals("configuration")) {
							String configId = element.getAttribute("id");
							if (configId.startsWith(this.id)) {
								// The project type id sits between the first and second
								// underscores after the SDK id. For example, "S60_3rd_exe_debug"
								// with id "S60_3rd" gives substring(8, 11), which is "exe".
								int firstUnderScore = this.id.length();
								String projectTypeId =
									configId.substring(firstUnderScore + 1, configId.indexOf("_", firstUnderScore + 1));
								ProjectType projType =
									(ProjectType) ManagedBuildManager.getProjectType(projectTypeId);

								// Build the configuration and resolve the
								// references.
								try {
									// A configuration the project type already has is kept and not
									// built again.
									Configuration config = (Configuration) projType.getConfiguration(configId);
									
									// If it does exist,
									// keep the old configuration
									if (config == null)
									{
										config = new Configuration(projType, new DefaultManagedConfigElement(
											element, extension), revision);
										config.resolveReferences();
									}
								} catch (Exception ex) {
									// A failure is printed and only that configuration is skipped;
									// the loop goes on.
									ex.printStackTrace();
								}


							}
						}
					}
				}
			}
		}

		// The map is filled from BuildPlugin's project types, so every configuration whose id
		// starts with this SDK's id counts, whether it was created above or earlier.
		for(IProjectType projType: BuildPlugin.getDefault().getSymbianProjectTypes())
			for(IConfiguration c: projType.getConfigurations())
				if(c.getId().startsWith(this.id))
					buildConfigurations.put(c.getId(), c);
	}

	// ///////////////////////////////////////////////////////
	// NON-DYNAMIC (reference resolution doesn't need to be done manually on
	// these)
	// ///////////////////////////////////////////////////////

	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return Returns the releaseNumber.
	 */
	public String getReleaseNumber() {
		return this.releaseNumber;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns the epocRoot.
	 */
	public File getEpocRoot() {
		return epocRoot;
	}

	/**
	 * @return Returns the includeRoot.
	 */
	public File getIncludeRoot() {
		return includeRoot;
	}

	/**
	 * @return Returns the releaseRoot.
	 */
	public File getReleaseRoot() {
		return releaseRoot;
	}

	/**
	 * @return Returns the lastUsedConfiguration.
	 */
	public IConfiguration getLastUsedConfiguration() {
		return buildConfigurations.get(lastUsedConfigurationId);
	}

	public boolean isSpecificPlugin(String pluginId) {
		// The set is filled by resolveSDKSpecificPlugins, which both constructors call.
		return sdkSpecificPlugins.contains(pluginId);
	}

	/**
	 * @return Returns the buildConfigurations.
	 */
	public Map<String, IConfiguration> getBuildConfigurations() {
		// Returns the live map, which later calls to resolveBuildConfigurations can still grow.
		return buildConfigurations;
	}

	public String getLabel() {
		return label;
	}

	public File getToolsRoot() {
		return toolsRoot;
	}

	public String getUniqueId() {
		// For example, release "3" and id "Foo" give "3_Foo"; an empty release, as with manifests
		// and S60 ids, gives "_Foo".
		return releaseNumber + '_' + id;
	}

	public String getVariantFileLocation() {
		return variantFileLocation;
	}


	public static ISDK getSDK(String id, String name, File epocRoot)	{
		// Never throws for a bad manifest, because that constructor falls back to deriving
		// everything from the id and EPOCROOT.
		return new SDK(id, name, epocRoot);
	}

	public static ISDK getSDK(File manifest)	throws SDKException {
		// Throws SDKException when the manifest cannot be read or processed.
		return new SDK(manifest);
	}

	public boolean isManuallyAdded() {
		// True only for SDKs built from an explicit manifest file.
		return manuallyAdded;
	}

}
