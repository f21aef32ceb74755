package com.galrara.cdt.templateengine.process;

/**
 * Thrown when a template process cannot do its work; the message tells the user why.
 */
public class ProcessFailureException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message What failed.
	 */
	public ProcessFailureException(final String message) {
		super(message);
	}

	/**
	 * @param message What failed.
	 * @param cause The exception behind the failure.
	 */
	public ProcessFailureException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
