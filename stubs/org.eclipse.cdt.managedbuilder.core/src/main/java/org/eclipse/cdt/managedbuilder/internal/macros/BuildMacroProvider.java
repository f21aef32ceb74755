/*
 * Stand-in for Eclipse CDT's build-macro provider (org.eclipse.cdt.managedbuilder.internal.macros),
 * written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.macros;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.cdt.managedbuilder.internal.envvar.EnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;

/**
 * Macros of a configuration: the built-ins BuildArtifactFileBaseName (the artifact name),
 * BuildArtifactFileExt (the artifact extension, no dot) and ProjDirPath (the project's folder, no
 * trailing separator); then those of the tool chain's macro supplier; then the variables of the
 * configuration's build environment. A source without a value (null) gives way to the next.
 */
public class BuildMacroProvider implements IBuildMacroProvider {

	private static final BuildMacroProvider DEFAULT = new BuildMacroProvider();
	private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]*)\\}"); //$NON-NLS-1$
	/** how deep macro values that refer to macros are resolved */
	private static final int DEPTH = 10;

	public static BuildMacroProvider getDefault() {
		return DEFAULT;
	}

	public IBuildMacro getMacro(String macroName, int contextType, Object contextData, boolean includeParentContexts)
			throws BuildMacroException {
		IConfiguration configuration = contextType == CONTEXT_CONFIGURATION && contextData instanceof IConfiguration
				? (IConfiguration) contextData : null;
		String value = builtIn(macroName, configuration);
		if (value == null && configuration != null && configuration.getToolChain() != null) {
			IConfigurationBuildMacroSupplier supplier = ((ToolChain) configuration.getToolChain()).getMacroSupplier();
			IBuildMacro macro = supplier == null ? null : supplier.getMacro(macroName, configuration, this);
			if (macro != null)
				value = macro.getStringValue();
		}
		if (value == null)
			value = EnvironmentVariableProvider.getDefault().getEnvironment(configuration).get(macroName);
		if (value == null)
			throw new BuildMacroException("No value for the macro " + macroName); //$NON-NLS-1$
		return new BuildMacro(macroName, IBuildMacro.VALUE_TEXT, value);
	}

	private static String builtIn(String macroName, IConfiguration configuration) {
		if (!(configuration instanceof Configuration))
			return null;
		if ("BuildArtifactFileBaseName".equals(macroName)) //$NON-NLS-1$
			return ((Configuration) configuration).getArtifactName();
		if ("BuildArtifactFileExt".equals(macroName)) //$NON-NLS-1$
			return configuration.getArtifactExtension();
		if ("ProjDirPath".equals(macroName) && configuration.getOwner() != null) //$NON-NLS-1$
			return configuration.getOwner().getLocation().toOSString();
		return null;
	}

	public String resolveValueToMakefileFormat(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
			Object contextData) throws BuildMacroException {
		return resolve(value, nonexistentMacrosValue, contextType, contextData, DEPTH);
	}

	/**
	 * Resolves the macros of the value in the configuration context.
	 * @param nonexistentMacrosValue what a macro no source has becomes; null keeps the reference
	 */
	public String resolve(String value, String nonexistentMacrosValue, IConfiguration configuration) {
		return resolve(value, nonexistentMacrosValue, CONTEXT_CONFIGURATION, configuration, DEPTH);
	}

	private String resolve(String value, String nonexistentMacrosValue, int contextType, Object contextData, int depth) {
		Matcher m = REFERENCE.matcher(value);
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			String replacement;
			try {
				replacement = getMacro(m.group(1), contextType, contextData, true).getStringValue();
				if (depth > 0)
					replacement = resolve(replacement, nonexistentMacrosValue, contextType, contextData, depth - 1);
			} catch (BuildMacroException e) {
				replacement = nonexistentMacrosValue != null ? nonexistentMacrosValue : m.group();
			}
			m.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(result);
		return result.toString();
	}
}
