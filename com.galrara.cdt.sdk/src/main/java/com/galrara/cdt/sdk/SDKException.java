package com.galrara.cdt.sdk;

import org.eclipse.core.runtime.IStatus;

public class SDKException extends Exception {
    private static final long serialVersionUID = -2563543473463814412L;

    private IStatus status;

    /**
     * The message is copied from the status, so status must not be null.
     */
    public SDKException(IStatus status) {
		super(status.getMessage());
		this.status = status;
	}

    /**
     * Return the status describing what went wrong.
     * 
     * @return - the status given to the constructor. 
     */
	public IStatus getStatus() {
		return status;
	}
}
