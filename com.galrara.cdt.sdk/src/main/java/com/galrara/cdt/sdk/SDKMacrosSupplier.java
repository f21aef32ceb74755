/*
 * Supplies build macros from the SDK that the plugin assigns to a build configuration: the SDK id,
 * the variant file, the release root, and two include-path lists read from the tool chain's
 * include-path options. getMacros asks getMacro for each of the five names. getMacro looks up the
 * SDK again on every call, so for a configuration with no SDK it returns null for every name.
 */
package com.galrara.cdt.sdk;

import com.galrara.cdt.sdk.api.ISDK;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;

/**
 * A build macro supplier to set the macros that an SDK usually
 * expects from outside its build system 
 */
public class SDKMacrosSupplier implements IConfigurationBuildMacroSupplier {

	/**
	 * Macro names are matched with equals, so the case of a requested name must match these
	 * constants exactly.
	 */
	static final String SDK = "SDK"; //$NON-NLS-1$
	static final String GLOBAL_SYSTEM_INCLUDE_PATHS= "GLOBAL_SYSTEM_INCLUDE_PATHS"; //$NON-NLS-1$
    static final String GLOBAL_USER_INCLUDE_PATHS= "GLOBAL_USER_INCLUDE_PATHS"; //$NON-NLS-1$
    static final String SYSTEM_INCLUDE_PATH= "systemIncludePaths"; //$NON-NLS-1$
    static final String USER_INCLUDE_PATH= "userIncludePaths"; //$NON-NLS-1$
    static final String WHITESPACE = " "; //$NON-NLS-1$
    static final String VARIANT_FILE = "VARIANT_FILE"; //$NON-NLS-1$
    static final String EPOC32_RELEASE_ROOT = "EPOC32_RELEASE_ROOT"; //$NON-NLS-1$

	
	
	public IBuildMacro getMacro(String macroName,
			IConfiguration configuration, IBuildMacroProvider provider) {
	    // The SDK is looked up before any name is matched, so with no SDK for the configuration,
	    // any name, known or not, gives null.
	    ISDK currentSDK = SDKSupportPlugin.getDefault().getSDKForBuildConfiguration(configuration);
		if (macroName == null || currentSDK == null) { 
			return null; 
		}
		else if(macroName.equals(SDK)) {
			return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, currentSDK.getId());
		}
		else if(macroName.equals(GLOBAL_SYSTEM_INCLUDE_PATHS)) {
			return new BuildMacro(macroName, 
							IBuildMacro.VALUE_TEXT,
							getGlobalIncludePaths(configuration, SYSTEM_INCLUDE_PATH));
		}
		else if(macroName.equals(GLOBAL_USER_INCLUDE_PATHS)) {
			return new BuildMacro(macroName, 
					IBuildMacro.VALUE_TEXT,
					getGlobalIncludePaths(configuration, USER_INCLUDE_PATH));
		}
		else if(macroName.equals(VARIANT_FILE)) {
			return new BuildMacro(macroName, 
					IBuildMacro.VALUE_TEXT,
					currentSDK.getVariantFileLocation());
		}
		else if(macroName.equals(EPOC32_RELEASE_ROOT)) {
			return new BuildMacro(macroName, 
					IBuildMacro.VALUE_TEXT,
					currentSDK.getReleaseRoot().toString());
		}
			
		// Any name other than the five constants above falls through to null.
		return null;
	}

	public IBuildMacro[] getMacros(IConfiguration configuration,
			IBuildMacroProvider provider) {
	    // A HashSet gives the returned array no fixed order, and null results from getMacro
	    // collapse into a single null entry.
	    Set<IBuildMacro> macros = new HashSet<IBuildMacro>();
		macros.add(getMacro(SDK, configuration, provider));
		macros.add(getMacro(GLOBAL_SYSTEM_INCLUDE_PATHS, configuration, provider));
		macros.add(getMacro(GLOBAL_USER_INCLUDE_PATHS, configuration, provider));
		macros.add(getMacro(VARIANT_FILE, configuration, provider));
		macros.add(getMacro(EPOC32_RELEASE_ROOT, configuration, provider));
		
		return macros.toArray(new IBuildMacro[macros.size()]);
	}

    /** 
     * This routine goes through the options and returns a string with all this options concatenated
     * Each one divided by whitespace 
     */
    private String getGlobalIncludePaths(IConfiguration config, String includeType) {
        // A BuildException while reading the options is printed and ends in a null result, the
        // same as when no option matches.
        try {
            for(IOption ops : config.getToolChain().getOptions()) {
                // Only the first valid include-path option whose id contains the type, ignoring
                // case, is used, and later matches are skipped. For example, paths a and b give "a
                // b " with a trailing space, and a matching option with no paths gives an empty
                // string.
                if (ops.isValid() && 
                    ops.getValueType() == IOption.INCLUDE_PATH && 
                    ops.getId().toLowerCase().contains(includeType.toLowerCase())) {
                    String includePath = new String(""); //$NON-NLS-1$
                    for(String internalString : ops.getIncludePaths()) {
                        includePath +=internalString + WHITESPACE;
                    }
                    return includePath;
                }
             }
        } catch (BuildException e) {
            e.printStackTrace();
        }
        return null;
    }
}
