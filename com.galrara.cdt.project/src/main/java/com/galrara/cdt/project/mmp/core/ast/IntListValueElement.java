package com.galrara.cdt.project.mmp.core.ast;

import java.util.Iterator;

/**
 * The kind comes from the caller, so one class serves every integer-list statement kind.
 */
public class IntListValueElement extends AbstractMMPElement {

	private int kind;

	private Integer[] value;

	public IntListValueElement(int kind, Integer[] value) {
		super();
		this.kind = kind;
		this.value = value;
	}

	/**
	 * Constructor of IntListValueElement with an Iterator of Integer objects
	 * 
	 * @param value
	 *            an Iterator of Integer objects
	 */
	public IntListValueElement(int kind, Iterator<Integer> value) {
		super();
		this.kind = kind;
		// Drains the iterator in order into an Integer array.
		this.value = eval(value, Integer.class);
	}

	public int getKind() {
		return kind;
	}

	public Integer[] getValue() {
		return value;
	}

}
