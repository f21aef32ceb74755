/*
 * Stand-in for Eclipse CDT's IHoldsOptions (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A tool chain or a tool: the holder of options.
 */
public interface IHoldsOptions extends IBuildObject {

	/**
	 * Returns the options in definition order; an option overridden in this holder (see
	 * {@link #createOption}) stands in the place of the one it overrides.
	 */
	IOption[] getOptions();

	/**
	 * Creates an option of this holder that overrides superClass and starts with its value.
	 * @param isExtensionElement false for an option of a project
	 */
	IOption createOption(IOption superClass, String id, String name, boolean isExtensionElement);
}
