package com.galrara.cdt.templateengine.process;

/**
 * One argument of a template process, its value already resolved against the wizard's data.
 */
public class ProcessArgument {

	private final String value;

	/**
	 * @param value The resolved value.
	 */
	public ProcessArgument(final String value) {
		this.value = value;
	}

	/**
	 * @return The argument's value.
	 */
	public String getSimpleValue() {
		return value;
	}
}
