/*
 * Stand-in for Eclipse CDT's DefaultManagedConfigElement (org.eclipse.cdt.managedbuilder.internal.core),
 * written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

/**
 * An element of a buildDefinitions extension, the input the build model is made from.
 */
public class DefaultManagedConfigElement {

	private final IConfigurationElement element;

	/**
	 * @param extension the extension the element belongs to
	 */
	public DefaultManagedConfigElement(IConfigurationElement element, IExtension extension) {
		this.element = element;
	}

	/** The attribute's value, or null. */
	public String getAttribute(String name) {
		return element.getAttribute(name);
	}

	public DefaultManagedConfigElement[] getChildren(String name) {
		IConfigurationElement[] children = element.getChildren(name);
		DefaultManagedConfigElement[] result = new DefaultManagedConfigElement[children.length];
		for (int i = 0; i < children.length; i++)
			result[i] = new DefaultManagedConfigElement(children[i], null);
		return result;
	}

	/**
	 * A new instance of the class the attribute names; the name may be bundleId/className for a
	 * class of another bundle. Null when the attribute is not set.
	 */
	public Object createExecutableExtension(String attribute) throws CoreException {
		return element.getAttribute(attribute) == null ? null : element.createExecutableExtension(attribute);
	}
}
