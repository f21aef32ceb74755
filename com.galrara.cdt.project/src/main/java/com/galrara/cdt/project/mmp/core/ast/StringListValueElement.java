package com.galrara.cdt.project.mmp.core.ast;

import java.util.Iterator;

public class StringListValueElement extends AbstractMMPElement {

	private int kind;
	
	private String[] value;
	
	/**
	 * @param value
	 *            Array of String
	 */
	public StringListValueElement(int kind, String[] value) {
		super();
		this.kind = kind;
		// The kind comes from the caller, so one class serves every string-list statement kind.
		this.value = value;
	}

	/**
	 * Constructor of StringListValueElement with an Iterator of String objects
	 * 
	 * @param value
	 *            an Iterator of String objects
	 */
	public StringListValueElement(int kind, Iterator<String> value) {
		super();
		this.kind = kind;
		// Drains the iterator in order into a String array.
		this.value = eval(value, String.class);
	}

	public int getKind() {
		return kind;
	}

	public String[] getValue() {
		return value;
	}


}
