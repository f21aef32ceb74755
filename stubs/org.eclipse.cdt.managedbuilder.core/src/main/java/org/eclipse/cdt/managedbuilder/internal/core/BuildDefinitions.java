/*
 * Stand-in for the reading of Eclipse CDT's buildDefinitions extension point
 * (org.eclipse.cdt.managedbuilder.internal.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;

/**
 * The tool chains and project types of every buildDefinitions extension, read once, without a
 * schema. The top-level elements of an extension are toolChain ({@link ToolChain}), projectType
 * ({@link ProjectType}, with its configurations), configuration ({@link Configuration}; made when
 * first looked up, or by whoever makes it, as the SDK plug-in does; it may come from a plug-in
 * installed later) and managedBuildRevision (fileVersion).
 */
public final class BuildDefinitions {

	private static Map<String, ToolChain> toolChains;
	private static Map<String, ProjectType> projectTypes;

	private BuildDefinitions() {
	}

	private static synchronized void load() {
		if (toolChains != null)
			return;
		toolChains = new HashMap<String, ToolChain>();
		projectTypes = new LinkedHashMap<String, ProjectType>();
		// the configurations of project types, made once every tool chain is known
		Map<DefaultManagedConfigElement, Object[]> nested = new LinkedHashMap<DefaultManagedConfigElement, Object[]>();
		for (IExtension extension : Platform.getExtensionRegistry().getExtensionPoint(ManagedBuildManager.EXTENSION_POINT_ID)
				.getExtensions()) {
			String revision = null;
			for (IConfigurationElement element : extension.getConfigurationElements())
				if (element.getName().equals("managedBuildRevision")) //$NON-NLS-1$
					revision = element.getAttribute("fileVersion"); //$NON-NLS-1$
			for (IConfigurationElement e : extension.getConfigurationElements()) {
				DefaultManagedConfigElement element = new DefaultManagedConfigElement(e, extension);
				if (e.getName().equals("toolChain")) { //$NON-NLS-1$
					toolChains.put(e.getAttribute("id"), new ToolChain(element)); //$NON-NLS-1$
				} else if (e.getName().equals("projectType")) { //$NON-NLS-1$
					ProjectType type = new ProjectType(element);
					projectTypes.put(type.getId(), type);
					for (DefaultManagedConfigElement configuration : element.getChildren("configuration")) //$NON-NLS-1$
						nested.put(configuration, new Object[] { type, revision });
				}
			}
		}
		for (Map.Entry<DefaultManagedConfigElement, Object[]> entry : nested.entrySet())
			resolve(new Configuration((ProjectType) entry.getValue()[0], entry.getKey(), (String) entry.getValue()[1]));
	}

	private static void resolve(Configuration configuration) {
		try {
			configuration.resolveReferences();
		} catch (BuildException e) {
			Platform.getLog(BuildDefinitions.class).error(e.getMessage(), e);
		}
	}

	/** The tool chain of the toolChain element with that id, or null. */
	public static ToolChain getToolChain(String id) {
		load();
		return toolChains.get(id);
	}

	public static ProjectType[] getProjectTypes() {
		load();
		return projectTypes.values().toArray(new ProjectType[projectTypes.size()]);
	}

	/** The project type with that id, or null. */
	public static ProjectType getProjectType(String id) {
		load();
		return projectTypes.get(id);
	}

	/**
	 * The configuration with that id, of any project type. A top-level configuration element is
	 * made into a configuration of the project type whose id stands between underscores in its id
	 * (<sdkId>_<projectTypeId>_<rest>) when it is first looked up. Null if there is none.
	 */
	public static synchronized Configuration getConfiguration(String id) {
		load();
		for (ProjectType type : projectTypes.values())
			if (type.getConfiguration(id) != null)
				return (Configuration) type.getConfiguration(id);
		for (IExtension extension : Platform.getExtensionRegistry().getExtensionPoint(ManagedBuildManager.EXTENSION_POINT_ID)
				.getExtensions()) {
			String revision = null;
			IConfigurationElement definition = null;
			for (IConfigurationElement element : extension.getConfigurationElements())
				if (element.getName().equals("managedBuildRevision")) //$NON-NLS-1$
					revision = element.getAttribute("fileVersion"); //$NON-NLS-1$
				else if (element.getName().equals("configuration") && id.equals(element.getAttribute("id"))) //$NON-NLS-1$ //$NON-NLS-2$
					definition = element;
			if (definition != null)
				for (ProjectType type : projectTypes.values())
					if (id.contains("_" + type.getId() + "_")) { //$NON-NLS-1$ //$NON-NLS-2$
						Configuration configuration = new Configuration(type, new DefaultManagedConfigElement(definition, extension), revision);
						resolve(configuration);
						return configuration;
					}
		}
		return null;
	}
}
