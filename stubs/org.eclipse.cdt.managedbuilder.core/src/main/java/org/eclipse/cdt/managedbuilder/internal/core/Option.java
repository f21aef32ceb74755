/*
 * Stand-in for Eclipse CDT's option of the managed build model (org.eclipse.cdt.managedbuilder.internal.core),
 * written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

/**
 * An option, defined by an option element or overriding another option. Definition attributes:
 * id, name, valueType (boolean, enumerated, string, stringList, includePath), command, value,
 * defaultValue, valueHandler, applicabilityCalculator; children enumeratedOptionValue (id, name,
 * command, isDefault) and listOptionValue (value). An override takes what it does not set itself
 * from the option it overrides.
 */
public class Option implements IOption {

	private static final String[] TYPES = { "boolean", "enumerated", "string", "stringList", "includePath" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private final String id;
	private final String name;
	private final IOption superClass;
	private final boolean extensionElement;
	private DefaultManagedConfigElement element;
	private int valueType = -1;
	private String command;
	private Object value;
	private Object defaultValue;
	/** id, command pairs of the enumerated values */
	private final List<String[]> enumValues = new ArrayList<String[]>();
	private IManagedOptionValueHandler valueHandler;
	private IOptionApplicability applicability;

	/** An option defined by a plug-in's option element. */
	public Option(DefaultManagedConfigElement element) {
		this(null, element.getAttribute("id"), element.getAttribute("name"), true); //$NON-NLS-1$ //$NON-NLS-2$
		this.element = element;
		String type = element.getAttribute("valueType"); //$NON-NLS-1$
		for (int i = 0; i < TYPES.length; i++)
			if (TYPES[i].equals(type))
				valueType = i;
		command = element.getAttribute("command"); //$NON-NLS-1$
		for (DefaultManagedConfigElement e : element.getChildren("enumeratedOptionValue")) { //$NON-NLS-1$
			String command = e.getAttribute("command"); //$NON-NLS-1$
			enumValues.add(new String[] { e.getAttribute("id"), command != null ? command : "" }); //$NON-NLS-1$ //$NON-NLS-2$
			if ("true".equals(e.getAttribute("isDefault"))) //$NON-NLS-1$ //$NON-NLS-2$
				defaultValue = e.getAttribute("id"); //$NON-NLS-1$
		}
		if (element.getAttribute("defaultValue") != null) //$NON-NLS-1$
			defaultValue = parse(element.getAttribute("defaultValue")); //$NON-NLS-1$
		setValue(element);
	}

	/** An option that overrides superClass and starts with its value. */
	public Option(IOption superClass, String id, String name, boolean isExtensionElement) {
		this.superClass = superClass;
		this.id = id;
		this.name = name;
		this.extensionElement = isExtensionElement;
	}

	/** Sets the value from an element's value attribute or listOptionValue children, if it has any. */
	void setValue(DefaultManagedConfigElement element) {
		DefaultManagedConfigElement[] entries = element.getChildren("listOptionValue"); //$NON-NLS-1$
		if (entries.length > 0) {
			String[] list = new String[entries.length];
			for (int i = 0; i < list.length; i++)
				list[i] = entries[i].getAttribute("value"); //$NON-NLS-1$
			value = list;
		} else if (element.getAttribute("value") != null) { //$NON-NLS-1$
			value = parse(element.getAttribute("value")); //$NON-NLS-1$
		}
	}

	/** Sets the value of a boolean, string or enumerated option from its text. */
	void setValueText(String text) {
		value = parse(text);
	}

	private Object parse(String text) {
		return getValueType() == BOOLEAN ? (Object) Boolean.valueOf(text) : text;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name != null || superClass == null ? name : superClass.getName();
	}

	public IOption getSuperClass() {
		return superClass;
	}

	/** The option of a plug-in this option is, or overrides. */
	public IOption getExtensionOption() {
		IOption option = this;
		while (!option.isExtensionElement() && option.getSuperClass() != null)
			option = option.getSuperClass();
		return option;
	}

	public int getValueType() {
		if (valueType < 0 && superClass != null)
			return ((Option) superClass).getValueType();
		return valueType;
	}

	public String getCommand() {
		if (command == null)
			return superClass != null ? superClass.getCommand() : ""; //$NON-NLS-1$
		return command;
	}

	public Object getValue() {
		if (value != null)
			return value;
		return superClass != null ? superClass.getValue() : getDefaultValue();
	}

	public Object getDefaultValue() {
		if (defaultValue != null)
			return defaultValue;
		if (superClass != null)
			return superClass.getDefaultValue();
		switch (getValueType()) {
		case BOOLEAN:
			return Boolean.FALSE;
		case STRING_LIST:
		case INCLUDE_PATH:
			return new String[0];
		case ENUMERATED:
			return enumValues.isEmpty() ? "" : enumValues.get(0)[0]; //$NON-NLS-1$
		default:
			return ""; //$NON-NLS-1$
		}
	}

	public String getStringValue() throws BuildException {
		Object v = getValue();
		if (v instanceof String[])
			throw new BuildException("Option " + id + " holds a list"); //$NON-NLS-1$ //$NON-NLS-2$
		return v.toString();
	}

	public boolean getBooleanValue() throws BuildException {
		Object v = getValue();
		if (!(v instanceof Boolean))
			throw new BuildException("Option " + id + " is not a boolean"); //$NON-NLS-1$ //$NON-NLS-2$
		return ((Boolean) v).booleanValue();
	}

	public String[] getIncludePaths() throws BuildException {
		Object v = getValue();
		if (!(v instanceof String[]))
			throw new BuildException("Option " + id + " is not a list"); //$NON-NLS-1$ //$NON-NLS-2$
		return ((String[]) v).clone();
	}

	public String getEnumCommand(String enumId) throws BuildException {
		if (enumValues.isEmpty() && superClass != null)
			return superClass.getEnumCommand(enumId);
		for (String[] e : enumValues)
			if (e[0].equals(enumId))
				return e[1];
		throw new BuildException("Option " + id + " has no value " + enumId); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isValid() {
		return getValueType() >= 0;
	}

	public boolean isExtensionElement() {
		return extensionElement;
	}

	public void setValue(String[] value) {
		this.value = value.clone();
	}

	public IManagedOptionValueHandler getValueHandler() {
		if (element == null)
			return superClass != null ? superClass.getValueHandler() : null;
		if (valueHandler == null)
			valueHandler = (IManagedOptionValueHandler) create("valueHandler"); //$NON-NLS-1$
		return valueHandler;
	}

	public IOptionApplicability getApplicabilityCalculator() {
		if (element == null)
			return superClass != null ? superClass.getApplicabilityCalculator() : null;
		if (applicability == null)
			applicability = (IOptionApplicability) create("applicabilityCalculator"); //$NON-NLS-1$
		return applicability;
	}

	private Object create(String attribute) {
		try {
			return element.createExecutableExtension(attribute);
		} catch (CoreException e) {
			Platform.getLog(Option.class).log(e.getStatus());
			return null;
		}
	}
}
