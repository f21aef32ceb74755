/*
 * Stand-in for Eclipse CDT's option holder (org.eclipse.cdt.managedbuilder.internal.core), written
 * from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;

/**
 * A tool chain or tool: its own options, and those of the holder it is derived from.
 */
public abstract class HoldsOptions implements IHoldsOptions {

	private final List<Option> options = new ArrayList<Option>();

	/** The holder this one is derived from, or null. */
	protected abstract HoldsOptions getSuperClass();

	public IOption[] getOptions() {
		List<IOption> result = new ArrayList<IOption>();
		if (getSuperClass() != null)
			result.addAll(Arrays.asList(getSuperClass().getOptions()));
		for (Option option : options) {
			int i = result.indexOf(option.getSuperClass());
			if (i >= 0)
				result.set(i, option);
			else
				result.add(option);
		}
		return result.toArray(new IOption[result.size()]);
	}

	public IOption createOption(IOption superClass, String id, String name, boolean isExtensionElement) {
		Option option = new Option(superClass, id, name, isExtensionElement);
		options.add(option);
		return option;
	}

	void addOption(Option option) {
		options.add(option);
	}

	/** The option of getOptions that is, or overrides, the plug-in's option with that id; or null. */
	Option findOption(String extensionId) {
		for (IOption option : getOptions())
			if (((Option) option).getExtensionOption().getId().equals(extensionId))
				return (Option) option;
		return null;
	}
}
