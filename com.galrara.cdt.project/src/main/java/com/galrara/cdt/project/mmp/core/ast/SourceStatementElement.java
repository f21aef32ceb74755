/*
 * Holds the colour depth token and bitmap file names of a SOURCE statement, with kind SOURCE.
 * BitmapStatementElement keeps one of these as its source. The array constructor keeps the
 * caller's array, while the iterator constructor builds a fresh array through eval.
 */
package com.galrara.cdt.project.mmp.core.ast;

import com.galrara.cdt.project.mmp.core.token.ColorDepthToken;

import java.util.Iterator;

/**
 * Representation of {@link MMPPsym#SOURCE}
 * 
 */
public class SourceStatementElement extends AbstractMMPElement {

	private ColorDepthToken colorDepth;
	private String[] sourceBitmapLists;

	public SourceStatementElement(ColorDepthToken colorDepth,
			String[] sourceBitmapLists) {
		super();
		this.colorDepth = colorDepth;
		this.sourceBitmapLists = sourceBitmapLists;
	}

	/**
	 * 
	 * Constructor for SourceStatementElement
	 * 
	 * @param colorDepth
	 * @param sourceBitmapLists
	 *            an Iterator of Strings
	 */
	public SourceStatementElement(ColorDepthToken colorDepth,
			Iterator<String> sourceBitmapLists) {
		super();
		this.colorDepth = colorDepth;
		// eval reads the iterator to its end, so the caller must not need it afterwards; with no
		// elements left, the result is a zero-length array.
		this.sourceBitmapLists = eval(sourceBitmapLists, String.class);
	}

	public ColorDepthToken getColorDepth() {
		return colorDepth;
	}

	public String[] getSourceBitmapLists() {
		return sourceBitmapLists;
	}

	public int getKind() {
		return SOURCE;
	}

}
