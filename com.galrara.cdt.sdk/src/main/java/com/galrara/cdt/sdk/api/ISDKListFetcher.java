package com.galrara.cdt.sdk.api;

import com.galrara.cdt.sdk.ImproperDevicesFormatException;

import java.io.File;
import java.util.Map;

/**
 * Interface to retrieve the list of SDKs. This will fetch the list of SDKs
 *  
 */
public interface ISDKListFetcher {
	 /**
     * Structure having details about an SDK.
     */
    static class SDKInfo {
        /** Name of the SDK. This name will have to be displayed in the UI */
        public String name;
        /** Location of the SDKs EPOCROOT for the given version */
        public File epocRoot;
        
        /**
		 * Constructor for the SDK Info
		 * @param name name of the SDK
		 * @param epocRoot location to EPOCROOT of the SDK
		 */
		public SDKInfo(String name, File epocRoot) {
			// Object is the direct superclass, so this call has the same effect as leaving it out.
			super();
			// Both values are stored as passed, with no null or existence check; the public fields
			// can be reassigned after construction.
			this.name = name;
			this.epocRoot = epocRoot;
		}
    }
    
    /**
     * This will fetch the list of SDKs present in a particular computer
     * @param devicesFilePath the full path to the devices.xml file
     * @return the details of the SDK
     * @throws ImproperDevicesFormatException of the devices.xml file is not properly
     * formatted
     */
    public Map<String, SDKInfo> getSDKList(String devicesFilePath)
            throws ImproperDevicesFormatException;
}
