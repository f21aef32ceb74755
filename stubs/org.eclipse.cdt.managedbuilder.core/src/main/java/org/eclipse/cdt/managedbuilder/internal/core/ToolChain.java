/*
 * Stand-in for Eclipse CDT's tool chain of the managed build model (org.eclipse.cdt.managedbuilder.internal.core),
 * written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

/**
 * A tool chain, defined by a top-level toolChain element, or derived from one for a configuration
 * (with tools derived from its tools). Attributes: id, name, buildfileGenerator (the makefile
 * generator), configurationEnvironmentSupplier, configurationMacroSupplier (class names, or
 * bundleId/className for a class of another bundle); children option and tool.
 */
public class ToolChain extends HoldsOptions implements IToolChain {

	private final ToolChain superClass;
	private final IConfiguration parent;
	private final DefaultManagedConfigElement element;
	private final List<Tool> tools = new ArrayList<Tool>();
	private boolean suppliersMade;
	private IConfigurationEnvironmentVariableSupplier environmentSupplier;
	private IConfigurationBuildMacroSupplier macroSupplier;

	/** The tool chain of a toolChain element. */
	public ToolChain(DefaultManagedConfigElement element) {
		this.superClass = null;
		this.parent = null;
		this.element = element;
		for (DefaultManagedConfigElement option : element.getChildren("option")) //$NON-NLS-1$
			addOption(new Option(option));
		for (DefaultManagedConfigElement tool : element.getChildren("tool")) //$NON-NLS-1$
			tools.add(new Tool(this, tool));
	}

	/** The tool chain of a configuration, derived from superClass. */
	public ToolChain(ToolChain superClass, IConfiguration parent) {
		this.superClass = superClass;
		this.parent = parent;
		this.element = superClass.element;
		for (Tool tool : superClass.tools)
			tools.add(new Tool(tool, this));
	}

	@Override
	protected ToolChain getSuperClass() {
		return superClass;
	}

	public String getId() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	public String getName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	public IConfiguration getParent() {
		return parent;
	}

	public ITool[] getTools() {
		return tools.toArray(new ITool[tools.size()]);
	}

	public IManagedBuilderMakefileGenerator getMakefileGenerator() {
		return (IManagedBuilderMakefileGenerator) create("buildfileGenerator"); //$NON-NLS-1$
	}

	/** The environment supplier, one instance for the element; null if there is none or it cannot be made. */
	public IConfigurationEnvironmentVariableSupplier getEnvironmentSupplier() {
		if (superClass != null)
			return superClass.getEnvironmentSupplier();
		makeSuppliers();
		return environmentSupplier;
	}

	/** The macro supplier, one instance for the element; null if there is none or it cannot be made. */
	public IConfigurationBuildMacroSupplier getMacroSupplier() {
		if (superClass != null)
			return superClass.getMacroSupplier();
		makeSuppliers();
		return macroSupplier;
	}

	private synchronized void makeSuppliers() {
		if (!suppliersMade) {
			suppliersMade = true;
			environmentSupplier = (IConfigurationEnvironmentVariableSupplier) create("configurationEnvironmentSupplier"); //$NON-NLS-1$
			macroSupplier = (IConfigurationBuildMacroSupplier) create("configurationMacroSupplier"); //$NON-NLS-1$
		}
	}

	/** The holder (this tool chain or one of its tools) of the plug-in option with that id, or null. */
	HoldsOptions findHolder(String extensionOptionId) {
		if (findOption(extensionOptionId) != null)
			return this;
		for (Tool tool : tools)
			if (tool.findOption(extensionOptionId) != null)
				return tool;
		return null;
	}

	/**
	 * The tool of this tool chain with that id.
	 * @throws BuildException when there is none
	 */
	Tool findTool(String id) throws BuildException {
		for (Tool tool : tools)
			if (tool.getId().equals(id))
				return tool;
		throw new BuildException(getId() + ": no tool " + id); //$NON-NLS-1$
	}

	/** A new instance of the attribute's class, or null. */
	private Object create(String attribute) {
		try {
			return element.createExecutableExtension(attribute);
		} catch (CoreException e) {
			Platform.getLog(ToolChain.class).log(e.getStatus());
			return null;
		}
	}
}
