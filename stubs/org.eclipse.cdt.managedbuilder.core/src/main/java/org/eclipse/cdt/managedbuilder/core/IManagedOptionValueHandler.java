/*
 * Stand-in for Eclipse CDT's IManagedOptionValueHandler (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * Called when the value of an option is opened, set to its default or applied (an option's
 * valueHandler attribute). The build model fires {@link #EVENT_OPEN} for each such option of a
 * project's configuration when the project's build info is read.
 */
public interface IManagedOptionValueHandler {

	int EVENT_OPEN = 1;
	int EVENT_SETDEFAULT = 3;
	int EVENT_APPLY = 4;

	/**
	 * @param configuration the IConfiguration whose option it is
	 * @param holder the tool chain or tool that holds the option
	 * @return whether the event was handled
	 */
	boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument, int event);

	boolean isDefaultValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument);

	boolean isEnumValueAppropriate(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument,
			String enumValue);
}
