package com.galrara.cdt.sdk;

import com.galrara.cdt.sdk.api.ISDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.internal.envvar.BuildEnvVar;
import org.eclipse.cdt.utils.spawner.EnvironmentReader;
import org.eclipse.core.runtime.Platform;

/**
 * An environment variable supplier to set the values for the environment variables that must be set before starting
 * any build.
 */
public class SDKEnvironmentSupplier implements IConfigurationEnvironmentVariableSupplier {

    static final String PATH = "PATH"; //$NON-NLS-1$
    static final String EPOCROOT = "EPOCROOT"; //$NON-NLS-1$
    static final String EMPTY_STRING =""; //$NON-NLS-1$
    static final String PLUS_CHAR = "+"; //$NON-NLS-1$
    static final String GLOBAL_SYSTEM_INCLUDE_PATHS= "GLOBAL_SYSTEM_INCLUDE_PATHS"; //$NON-NLS-1$
    static final String GLOBAL_USER_INCLUDE_PATHS= "GLOBAL_USER_INCLUDE_PATHS"; //$NON-NLS-1$
    static final String SYSTEM_INCLUDE_PATH= "systemIncludePaths"; //$NON-NLS-1$
    static final String USER_INCLUDE_PATH= "userIncludePaths"; //$NON-NLS-1$
    static final String MWCSYM2INCLUDES= "MWCSYM2INCLUDES"; //$NON-NLS-1$
    private String winscwIncludePaths = EMPTY_STRING;

    /**
     * Returns the value of the given variable for the SDK of the configuration.
     * No delimiter is set for the variables, so the values are not quoted on the command line.
     */
    public IBuildEnvironmentVariable getVariable(String variableName,
            IConfiguration configuration, IEnvironmentVariableProvider provider) {
        // A null name yields null, so the provider keeps its own value for that variable.
        if (variableName != null) {
            try {
                ISDK currentSDK =
                    SDKSupportPlugin.getDefault()
                        .getSDKForBuildConfiguration(configuration);
                // Names match case-insensitively, so "Path" is answered too, but the returned
                // variable always carries the upper-case constant name.
                if (EPOCROOT.equalsIgnoreCase(variableName)) {
                    String epocRoot = this.getEpocRoot(currentSDK); 
                    if ( epocRoot != null ) {
                        return new BuildEnvVar(EPOCROOT, epocRoot,
                                IBuildEnvironmentVariable.ENVVAR_REPLACE, null);
                    }
                    // don't set anything when it returns null!
                } else if (PATH.equalsIgnoreCase(variableName)) {
                    // the SDK tool directories are prepended to the existing PATH; without an SDK
                    // nothing is set, as for EPOCROOT
                    String epocRoot = this.getEpocRoot(currentSDK); 
                    if (epocRoot == null)
                        return null;
                    // Built from the "symbian" folder under the install location, then
                    // epoc32\tools and epoc32\gcc\bin under the EPOC root. With install folder
                    // C:\eclipse and EPOC root C:\Symbian\ on Windows this gives
                    // "C:\eclipse\symbian;C:\Symbian\epoc32\tools;C:\Symbian\epoc32\gcc\bin;".
                    String filePath = Platform.getInstallLocation().getURL().getFile();
                	String extrapath = new File(filePath).getAbsolutePath() + File.separator + "symbian" + File.pathSeparator; //$NON-NLS-1$
                	extrapath = extrapath + epocRoot + "epoc32" + File.separator + "tools" + File.pathSeparator; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                	extrapath = extrapath + epocRoot + "epoc32" + File.separator + "gcc" + File.separator + "bin" + File.pathSeparator; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    // Every segment ends with the path separator, so prepending joins cleanly onto
                    // the existing PATH. Forward slashes from the URL form are turned into the
                    // file separator (backslashes on Windows).
                    return new BuildEnvVar(PATH, extrapath.replace('/', File.separatorChar),
                                IBuildEnvironmentVariable.ENVVAR_PREPEND, null); //$NON-NLS-1$
                } else if (GLOBAL_SYSTEM_INCLUDE_PATHS.equalsIgnoreCase(variableName)) {
                    // The value is null when no tool-chain option matches.
                    return new BuildEnvVar(GLOBAL_SYSTEM_INCLUDE_PATHS, 
                                getGlobalIncludePaths(configuration, SYSTEM_INCLUDE_PATH),
                                IBuildEnvironmentVariable.ENVVAR_REPLACE, null); //$NON-NLS-1$
                } else if(GLOBAL_USER_INCLUDE_PATHS.equalsIgnoreCase(variableName)) {
                    return new BuildEnvVar(GLOBAL_USER_INCLUDE_PATHS, 
                                getGlobalIncludePaths(configuration, USER_INCLUDE_PATH),
                                IBuildEnvironmentVariable.ENVVAR_REPLACE, null); //$NON-NLS-1$
                } else if(MWCSYM2INCLUDES.equalsIgnoreCase(variableName)) {
                    // Reads the value remembered by getVariables. If that has not seen
                    // MWCSYM2INCLUDES, the value is built from the empty string and is just one
                    // path separator.
                    return new BuildEnvVar(MWCSYM2INCLUDES, 
                            fixWINSCWIncludePaths(configuration),
                            IBuildEnvironmentVariable.ENVVAR_REPLACE, null);
                }
            } catch (BuildException e) {
                // The exception is only printed, and the call then returns null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Copies every process environment variable unchanged, except EPOCROOT, PATH and
     * MWCSYM2INCLUDES, which get SDK values from getVariable. EPOCROOT and both global include
     * path variables are appended afterwards. Returns null when the environment cannot be read.
     */
    public IBuildEnvironmentVariable[] getVariables(IConfiguration configuration,
            IEnvironmentVariableProvider provider) {
        final Properties values = EnvironmentReader.getEnvVars();
        if (values == null)
            return null;
        List<IBuildEnvironmentVariable> bldVars = new ArrayList<IBuildEnvironmentVariable>(
                values.size());
        boolean epocRootSet = false;
        final Enumeration en = values.propertyNames();
        for (int i = 0; i < values.size(); i++) {
            String name = (String) en.nextElement();
            String value = values.getProperty(name);
            if (EPOCROOT.equalsIgnoreCase(name)) {
                bldVars.add(this.getVariable(name, configuration, provider));
                epocRootSet = true;
            } else if (PATH.equalsIgnoreCase(name)) {
                bldVars.add(this.getVariable(name, configuration, provider));
            } 
            /*
             * Windows CW only: the existing MWCSYM2INCLUDES value is remembered and
             * supplied again with the leading plus(+) signs removed from its entries.
             */
            else if (MWCSYM2INCLUDES.equalsIgnoreCase(name)) {
            	// Must be stored before getVariable, because fixWINSCWIncludePaths reads this
            	// field. A null value keeps the previously remembered paths.
            	winscwIncludePaths = value != null ? value :
            		winscwIncludePaths;
            	bldVars.add(this.getVariable(name, configuration, provider));
            }
            else {
                bldVars.add(new BuildEnvVar(name, value,
                        IBuildEnvironmentVariable.ENVVAR_REPLACE, null));
            }
        }
        // EPOCROOT is supplied even when the process environment lacks it.
        if ( !epocRootSet ) {
            bldVars.add(this.getVariable(EPOCROOT, configuration, provider));    
        }
        
        bldVars.add(getVariable(GLOBAL_SYSTEM_INCLUDE_PATHS, configuration, provider));
        bldVars.add(getVariable(GLOBAL_USER_INCLUDE_PATHS, configuration, provider));
        return bldVars
                        .toArray(new IBuildEnvironmentVariable[bldVars.size()]);
    }
    
    /**
     * Returns the EPOC root of the given SDK, ending with a file separator.
     * @return EPOC root of the SDK, or null if no SDK is given.
     */
    private String getEpocRoot(ISDK currentSDK) {
        String epocRoot = null;
        if ( currentSDK != null ) {
            // A trailing separator is ensured so "epoc32" can be appended directly. For example,
            // C:\Symbian becomes C:\Symbian\.
            epocRoot = currentSDK.getEpocRoot().getAbsolutePath();
            if (!epocRoot.endsWith(File.separator)) {
                epocRoot = (epocRoot + File.separator);
            }
        }
        return epocRoot;
    }
    
    /**
     * This routine goes through the options and returns a string with all this options concatenated
     * Each one divided by File.pathSeparator
     */
    private String getGlobalIncludePaths(IConfiguration config, String includeType) throws BuildException {
        // Only the first valid include-path option whose id contains includeType, ignoring case,
        // is used, and the result is null if none matches. Paths ["a", "b"] give "a;b;" on
        // Windows, with a trailing separator. An option without paths gives "".
        for(IOption ops : config.getToolChain().getOptions()) {
            if (ops.isValid() && 
            	ops.getValueType() == IOption.INCLUDE_PATH &&
            	ops.getId().toLowerCase().contains(includeType.toLowerCase())) {
                String includePath = new String(EMPTY_STRING);
                for(String internalString : ops.getIncludePaths()) {
                    includePath +=internalString + File.pathSeparator;
                }
                return includePath;
            }
        }
        return null;
    }
    
    private String fixWINSCWIncludePaths(IConfiguration configuration) {
        String fixedPath = new String(EMPTY_STRING);
        // Only one leading '+' is removed per entry. Every entry, including the last, gets a
        // trailing separator, so "+C:\x;D:\y" becomes "C:\x;D:\y;".
        for(String incPath: winscwIncludePaths.split(File.pathSeparator)) {
        	if (incPath.startsWith(PLUS_CHAR)) {
        		incPath = incPath.substring(1);
        	}
            fixedPath += incPath + File.pathSeparator;
        }
        return fixedPath;
    }
}
