/*
 * Checked exception that only wraps the cause of a failed plug-in installation.
 */
package com.galrara.cdt.sdk;

public class InstallationFailureException extends Exception {

	private static final long serialVersionUID = 5811849709436495364L;

	public InstallationFailureException(Throwable cause) {
		super(cause);
	}
}
