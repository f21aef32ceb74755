/*
 * Holds an OPTION statement: the compiler name in value and the option words that follow it, with
 * kind OPTION. Only the array constructor stores the caller's array directly.
 */
package com.galrara.cdt.project.mmp.core.ast;

import java.util.Iterator;

/**
 * Representation of {@link MMPPsym#OPTION}
 * MMP document type.
 * 
 */
public class OptionElement extends AbstractMMPElement {

	private String value;

	private String[] compilerOptions;

	public OptionElement(String value, String[] compilerOptions) {
		super();
		this.value = value;
		this.compilerOptions = compilerOptions;
	}

	
	public OptionElement(String value, Iterator<String> compilerOptions) {
		super();
		this.value = value;
		// Drains the iterator; if none remain, the result is an empty array.
		this.compilerOptions = eval(compilerOptions, String.class);
	}
	
	public String getValue() {
		return value;
	}

	public String[] getCompilerOptions() {
		return compilerOptions;
	}

	public int getKind() {
		return OPTION;
	}


}
