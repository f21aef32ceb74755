/*
 * Stand-in for Eclipse CDT's ITool (org.eclipse.cdt.managedbuilder.core), written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.core;

/**
 * A tool of a tool chain: its command, its options and the files it reads and writes.
 */
public interface ITool extends IHoldsOptions {

	/** The tool chain (or resource configuration) the tool belongs to. */
	IBuildObject getParent();

	/** The command that runs the tool. */
	String getToolCommand();

	/**
	 * The tool's options as command-line flags, in option order: a boolean option its command when
	 * true, an enumerated option the command of its value, a string option its command followed by
	 * its value (none when the value is empty), a list option its command followed by each entry.
	 * Options whose applicability calculator says so are left out. Build macros (${name}) in the
	 * values are resolved in the configuration's context; unknown ones are kept as written.
	 */
	String[] getToolCommandFlags() throws BuildException;

	String getOutputFlag();

	String getOutputPrefix();

	/** The extensions of the files the tool reads (sources attribute). */
	String[] getInputExtensions();

	/**
	 * Whether the tool is used for an artifact with that extension (artifactExtensions attribute,
	 * comma separated; all when not set).
	 */
	boolean isUsedFor(String artifactExtension);

	/** Whether all inputs go to one run of the tool (multipleInputs attribute, e.g. a linker). */
	boolean isMultipleInputs();

	/** The extension of the files the tool writes (outputs attribute), or null. */
	String getOutputExtension();

	/** The output name, with macros (outputName attribute), or null. */
	String getOutputName();

	/** The tool's outputNameProvider, or null. */
	IManagedOutputNameProvider getOutputNameProvider();

	/** The tool's commandLineGenerator; without one, a generator that joins command, flags, output flag, output and inputs. */
	IManagedCommandLineGenerator getCommandLineGenerator();

	/** The commandLinePattern attribute, or null. */
	String getCommandLinePattern();
}
