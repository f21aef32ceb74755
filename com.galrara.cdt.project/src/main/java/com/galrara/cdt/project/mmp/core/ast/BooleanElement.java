package com.galrara.cdt.project.mmp.core.ast;

/**
 * Carries only a kind number, supplied by the caller, and holds no other value.
 */
public class BooleanElement implements IMMPElement {

	private int kind;
	
	/**
	 * 
	 * Constructor for BooleanElement
	 *
	 * @param kind the kind number of this element
	 */
	public BooleanElement(int kind) {
		super();
		this.kind = kind;
	}


	public int getKind() {
		return kind;
	}

}
