/*
 * Stand-in for Eclipse CDT's Configuration (org.eclipse.cdt.managedbuilder.internal.core), written
 * from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * A configuration defined by a configuration element (in a projectType element, or at the top of
 * a buildDefinitions extension, with an id <sdkId>_<projectTypeId>_<rest>), or a project's
 * configuration derived from one. Element attributes: id, name, toolChain (the id of a
 * toolChain element); children option (superClass: the id of an option of the tool chain or one
 * of its tools; value, or listOptionValue children) give that option another value in this
 * configuration, children tool (superClass: the id of a tool of the tool chain; other attributes
 * as those of a tool element) give that tool other attributes. The artifact is named after the
 * project; its extension is set by the value handler of the tool chain's target-type option.
 */
public class Configuration implements IConfiguration {

	private final String id;
	private final String name;
	private final ProjectType projectType;
	private final Configuration parent;
	private final IProject owner;
	private final ManagedProject managedProject;
	private final DefaultManagedConfigElement element;
	private ToolChain toolChain;
	private String artifactExtension = ""; //$NON-NLS-1$

	/**
	 * A configuration of the element, added to the project type; {@link #resolveReferences()}
	 * then makes its tool chain.
	 * @param managedBuildRevision the fileVersion of the extension's managedBuildRevision, or null
	 */
	public Configuration(ProjectType projectType, DefaultManagedConfigElement element, String managedBuildRevision) {
		this.id = element.getAttribute("id"); //$NON-NLS-1$
		this.name = element.getAttribute("name"); //$NON-NLS-1$
		this.projectType = projectType;
		this.parent = null;
		this.owner = null;
		this.managedProject = null;
		this.element = element;
		projectType.addConfiguration(this);
	}

	/** The configuration of a project, derived from a plug-in's configuration (same id). */
	public Configuration(Configuration parent, IProject owner, ManagedProject managedProject) {
		this.id = parent.id;
		this.name = parent.name;
		this.projectType = parent.projectType;
		this.parent = parent;
		this.owner = owner;
		this.managedProject = managedProject;
		this.element = parent.element;
		this.toolChain = new ToolChain(parent.toolChain, this);
	}

	/**
	 * Makes the configuration's tool chain from the toolChain it names and sets the option values
	 * the element gives.
	 * @throws BuildException when the tool chain, an option or a tool is not defined
	 */
	public void resolveReferences() throws BuildException {
		if (toolChain != null)
			return;
		ToolChain definition = BuildDefinitions.getToolChain(element.getAttribute("toolChain")); //$NON-NLS-1$
		if (definition == null)
			throw new BuildException("Configuration " + id + ": no tool chain " + element.getAttribute("toolChain")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		toolChain = new ToolChain(definition, this);
		for (DefaultManagedConfigElement value : element.getChildren("option")) { //$NON-NLS-1$
			String optionId = value.getAttribute("superClass"); //$NON-NLS-1$
			HoldsOptions holder = toolChain.findHolder(optionId);
			if (holder == null)
				throw new BuildException("Configuration " + id + ": no option " + optionId); //$NON-NLS-1$ //$NON-NLS-2$
			Option option = holder.findOption(optionId);
			((Option) holder.createOption(option, optionId, null, true)).setValue(value);
		}
		for (DefaultManagedConfigElement attributes : element.getChildren("tool")) //$NON-NLS-1$
			toolChain.findTool(attributes.getAttribute("superClass")).setAttributes(attributes); //$NON-NLS-1$
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ProjectType getProjectType() {
		return projectType;
	}

	public IResource getOwner() {
		return owner;
	}

	public IToolChain getToolChain() {
		return toolChain;
	}

	public String getArtifactExtension() {
		return artifactExtension;
	}

	public void setArtifactExtension(String extension) {
		artifactExtension = extension;
	}

	/** The project's name (null for a plug-in's configuration). */
	public String getArtifactName() {
		return owner != null ? owner.getName() : null;
	}

	public IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException {
		if (option.isExtensionElement())
			option = holder.createOption(option, option.getId() + "." + ManagedBuildManager.getRandomNumber(), null, false); //$NON-NLS-1$
		option.setValue(value);
		return option;
	}

	public IManagedProject getManagedProject() {
		return managedProject;
	}

	public IConfiguration getParent() {
		return parent;
	}
}
