package com.galrara.cdt.sdk.api;

import java.io.File;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * ISDK provides read only access to a Symbian SDK
 *   
 */
public interface ISDK {
	/**
	 * Location of the kit manifest relative to the epocroot
	 */
	String MANIFEST_LOCATION = "epoc32/kit/manifest.xml";

	/**
	 * Extension point for allowing SDK Specific plugins to be loaded dynamically
	 */
	String SDK_SPECIFIC_PLUGIN_EXTENSION_POINT = "sdkSpecificPlugins";

	/**
	 * @return the id for the sdk
	 */
	String getId();

	/**
	 * @return the name associated with the sdk
	 */
	String getName();
	
	/**
	 * @return a File object pointing to the epocroot of an SDK
	 */
	File getEpocRoot();

	/**
	 * @return a File object pointing to the epoc32/include of an SDK
	 */
	File getIncludeRoot();

	/**
	 * @return a File object pointing to the epoc32/release of an SDK
	 */
	File getReleaseRoot();

	/**
	 * @return IConfiguration representing the last used configuration
	 * <code>null</code> when there is no configuration
	 * 
	 */
	IConfiguration getLastUsedConfiguration();

	/**
	 * resolve all the build confiurations within this SDK. As a side effect the method
	 * sets the last build configuration used on the SDK. All configurations
	 * can be got from {@link #getBuildConfigurations()}
	 */
	void resolveBuildConfigurations();

	/**
	 * @param pluginId
	 * @return true if this is a specific plugin
	 */
	boolean isSpecificPlugin(String pluginId);
	
	/**
	 * get the build configurations currently resolved
	 * @return a map of build configurations.
	 */
	Map<String, IConfiguration> getBuildConfigurations();
	
	/**
	 * @return the user defined label for the SDK e.g. The edit SDK
	 */
	String getLabel();
	
	/**
	 * @return {@link File} object to point to the tools root
	 */
	File getToolsRoot();
	
	/**
	 * @return the unique SDK ID
	 */
	String getUniqueId();
	
	/**
	 * @return variant file location 
	 */
	String getVariantFileLocation();
	
	/**
	 * Determines if the SDK has been manually added to the list of SDKs
	 * @return <code>true</code> if the SDK had been manually added
	 */
	boolean isManuallyAdded();
}
