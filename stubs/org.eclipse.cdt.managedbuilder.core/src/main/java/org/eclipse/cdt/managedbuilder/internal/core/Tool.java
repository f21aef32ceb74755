/*
 * Stand-in for Eclipse CDT's tool of the managed build model (org.eclipse.cdt.managedbuilder.internal.core),
 * written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

/**
 * A tool, defined by a tool element of a tool chain, or derived from such a tool for a
 * configuration. Attributes: id, name, command, commandLineGenerator, commandLinePattern,
 * outputFlag, outputPrefix, sources (input extensions, comma separated), multipleInputs (true when
 * all inputs go to one run), outputs (the output extension), outputName (with macros),
 * outputNameProvider, artifactExtensions (those the tool is used for, comma separated; all when
 * not set); children option. A derived tool takes command, outputFlag, outputPrefix and sources
 * from the tool it is derived from, unless a configuration's tool element sets them.
 */
public class Tool extends HoldsOptions implements ITool {

	private final Tool superClass;
	private final IBuildObject parent;
	private final DefaultManagedConfigElement element;
	/** the configuration's tool element that sets attributes of this derived tool, or null */
	private DefaultManagedConfigElement attributes;
	private IManagedCommandLineGenerator generator;
	private IManagedOutputNameProvider nameProvider;

	/** The tool of a tool element. */
	public Tool(IBuildObject parent, DefaultManagedConfigElement element) {
		this.superClass = null;
		this.parent = parent;
		this.element = element;
		for (DefaultManagedConfigElement option : element.getChildren("option")) //$NON-NLS-1$
			addOption(new Option(option));
	}

	/** A tool of parent derived from superClass. */
	public Tool(Tool superClass, IBuildObject parent) {
		this.superClass = superClass;
		this.parent = parent;
		this.element = superClass.element;
	}

	@Override
	protected Tool getSuperClass() {
		return superClass;
	}

	public String getId() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	public String getName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	public IBuildObject getParent() {
		return parent;
	}

	public String getToolCommand() {
		return text("command"); //$NON-NLS-1$
	}

	public String[] getToolCommandFlags() throws BuildException {
		IConfiguration configuration = parent instanceof IToolChain ? ((IToolChain) parent).getParent() : null;
		List<String> flags = new ArrayList<String>();
		for (IOption option : getOptions()) {
			IOptionApplicability applicability = option.getApplicabilityCalculator();
			if (!option.isValid() || applicability != null && !applicability.isOptionUsedInCommandLine(configuration, this, option))
				continue;
			String command = option.getCommand();
			switch (option.getValueType()) {
			case IOption.BOOLEAN:
				if (option.getBooleanValue() && command.length() > 0)
					flags.add(command);
				break;
			case IOption.ENUMERATED:
				String enumCommand = option.getEnumCommand(option.getStringValue());
				if (enumCommand.length() > 0)
					flags.add(enumCommand);
				break;
			case IOption.STRING:
				if (option.getStringValue().length() > 0)
					flags.add(command + resolve(option.getStringValue(), configuration));
				break;
			default:
				for (String entry : option.getIncludePaths())
					flags.add(command + resolve(entry, configuration));
			}
		}
		return flags.toArray(new String[flags.size()]);
	}

	private static String resolve(String value, IConfiguration configuration) {
		return BuildMacroProvider.getDefault().resolve(value, null, configuration);
	}

	public String getOutputFlag() {
		return text("outputFlag"); //$NON-NLS-1$
	}

	public String getOutputPrefix() {
		return text("outputPrefix"); //$NON-NLS-1$
	}

	public String[] getInputExtensions() {
		return text("sources").length() == 0 ? new String[0] : text("sources").split(","); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isUsedFor(String artifactExtension) {
		String extensions = element.getAttribute("artifactExtensions"); //$NON-NLS-1$
		return extensions == null || Arrays.asList(extensions.split(",")).contains(artifactExtension); //$NON-NLS-1$
	}

	public boolean isMultipleInputs() {
		return "true".equals(element.getAttribute("multipleInputs")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getOutputExtension() {
		return element.getAttribute("outputs"); //$NON-NLS-1$
	}

	public String getOutputName() {
		return element.getAttribute("outputName"); //$NON-NLS-1$
	}

	/** One instance for the tool element and every tool derived from it. */
	public IManagedOutputNameProvider getOutputNameProvider() {
		if (superClass != null)
			return superClass.getOutputNameProvider();
		if (nameProvider == null)
			nameProvider = (IManagedOutputNameProvider) create("outputNameProvider"); //$NON-NLS-1$
		return nameProvider;
	}

	/** One instance for the tool element and every tool derived from it. */
	public IManagedCommandLineGenerator getCommandLineGenerator() {
		if (superClass != null)
			return superClass.getCommandLineGenerator();
		if (generator == null)
			generator = element.getAttribute("commandLineGenerator") != null //$NON-NLS-1$
					? (IManagedCommandLineGenerator) create("commandLineGenerator") : new DefaultCommandLineGenerator(); //$NON-NLS-1$
		return generator;
	}

	public String getCommandLinePattern() {
		return element.getAttribute("commandLinePattern"); //$NON-NLS-1$
	}

	void setAttributes(DefaultManagedConfigElement attributes) {
		this.attributes = attributes;
	}

	private String text(String attribute) {
		if (attributes != null && attributes.getAttribute(attribute) != null)
			return attributes.getAttribute(attribute);
		if (superClass != null)
			return superClass.text(attribute);
		String value = element.getAttribute(attribute);
		return value != null ? value : ""; //$NON-NLS-1$
	}

	private Object create(String attribute) {
		try {
			return element.createExecutableExtension(attribute);
		} catch (CoreException e) {
			Platform.getLog(Tool.class).log(e.getStatus());
			return null;
		}
	}
}
