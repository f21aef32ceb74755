package com.galrara.cdt.templateengine.process;

import com.galrara.cdt.templateengine.Template;

/**
 * A template process: a class registered by id at the processes extension point, and run for each
 * process element of a template that names that id.
 */
public abstract class ProcessRunner {

	/**
	 * Runs the process.
	 * 
	 * @param template The template being run.
	 * @param args The arguments, in the order the template lists them.
	 * @param processId The id the process is registered under.
	 * @throws ProcessFailureException If the process cannot do its work.
	 */
	public abstract void process(Template template, ProcessArgument[] args, String processId)
			throws ProcessFailureException;
}
