package com.galrara.cdt.project.mmp.core.ast;

import com.galrara.cdt.project.mmp.core.token.CapValueToken;

import java.util.Iterator;

public class CapabilityListValueElement extends AbstractMMPElement {

	private CapValueToken[] value;

	/**
	 * 
	 * Constructor of CapabilityListValueElement with an array of
	 * {@link CapValueToken} indicating the value of this
	 * <code>CAPABILITY</code>
	 * 
	 * @param value
	 *            Array of {@link CapValueToken}
	 */
	public CapabilityListValueElement(CapValueToken[] value) {
		super();
		// The array is stored as passed and returned as is by getValue(), so changes on either
		// side are shared.
		this.value = value;
	}

	/**
	 * Constructor of CapabilityListValueElement with an Iterator of
	 * {@link CapValueToken} indicating the value of this <code>CAPABILITY</code>
	 * 
	 * @param value
	 *            an Iterator of {@link CapValueToken}
	 */
	public CapabilityListValueElement(Iterator<CapValueToken> value) {
		super();
		// Drains the iterator in order; getKind() stays CAPABILITY for both constructors.
		this.value = eval(value, CapValueToken.class);
	}

	public CapValueToken[] getValue() {
		return value;
	}

	public int getKind() {
		return CAPABILITY;
	}

}
