/*
 * Checked exception holding only a message; getMMP can throw it, as Main's throws clause shows.
 */
package com.galrara.cdt.project.mmp.core;

public class ParseException extends Exception {

	private static final long serialVersionUID = -2371970499329606899L;

	/**
	 * 
	 * Constructor for ParseException
	 * 
	 * @param message
	 */
	public ParseException(String message) {
		super(message);
	}

}
