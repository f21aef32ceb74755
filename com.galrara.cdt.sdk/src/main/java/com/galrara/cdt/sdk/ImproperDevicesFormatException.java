package com.galrara.cdt.sdk;

/**
 * An exception that is thrown when the "devices.xml" file is not in the proper
 * format.
 * 
 */
public class ImproperDevicesFormatException extends Exception {
	private static final long serialVersionUID = 2722245838013453140L;

	/**
	 * Creates ImproperDevicesFormatException with cause as t.
	 */
	public ImproperDevicesFormatException(Throwable t) {
		// Keeps the parse or I/O failure as the cause so callers can inspect it.
		super(t);
	}

}
