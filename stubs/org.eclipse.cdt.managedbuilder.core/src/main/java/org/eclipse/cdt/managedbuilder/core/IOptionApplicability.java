/*
 * Stand-in for Eclipse CDT's IOptionApplicability (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * Decides whether an option is shown, enabled and written to the command line (an option's
 * applicabilityCalculator attribute).
 */
public interface IOptionApplicability {

	boolean isOptionUsedInCommandLine(IBuildObject configuration, IHoldsOptions holder, IOption option);

	boolean isOptionVisible(IBuildObject configuration, IHoldsOptions holder, IOption option);

	boolean isOptionEnabled(IBuildObject configuration, IHoldsOptions holder, IOption option);
}
