/*
 * Stand-in for Eclipse CDT's IOption (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * An option of a tool chain or tool. Its value type is one of the constants below (valueType
 * attribute boolean, enumerated, string, stringList or includePath).
 */
public interface IOption extends IBuildObject {

	int BOOLEAN = 0;
	int ENUMERATED = 1;
	int STRING = 2;
	int STRING_LIST = 3;
	int INCLUDE_PATH = 4;

	int getValueType() throws BuildException;

	/** The command written before the value; "" when the option has none. */
	String getCommand();

	/** The value of a string option ("" when unset), or the selected id of an enumerated one. */
	String getStringValue() throws BuildException;

	boolean getBooleanValue() throws BuildException;

	/** The entries of a list option; never null. */
	String[] getIncludePaths() throws BuildException;

	/** The command of the enumerated value with that id ("" when it has none). */
	String getEnumCommand(String id) throws BuildException;

	/**
	 * The value: a String (string or enumerated option, the enumerated value's id), a Boolean, or
	 * a String[] (list option).
	 */
	Object getValue();

	/** The value the option has when nothing set it; of the same kind as {@link #getValue()}. */
	Object getDefaultValue();

	boolean isValid();

	/** Whether the option is defined by a plug-in, not by a project. */
	boolean isExtensionElement();

	/** Sets the entries of a list option. */
	void setValue(String[] value) throws BuildException;

	/** The option this one overrides, or null. */
	IOption getSuperClass();

	/** The option's valueHandler, or null. */
	IManagedOptionValueHandler getValueHandler();

	/** The option's applicabilityCalculator, or null. */
	IOptionApplicability getApplicabilityCalculator();
}
