/*
 * Holds one AIF statement: the target file, source path, resource, colour depth token and source
 * bitmap names, with getKind reporting AIF. There are no setters, so every value is fixed at
 * construction. The two constructors differ only in how the bitmap names arrive: one keeps the
 * caller's array as given, and the other drains an iterator into a new array through eval.
 */
package com.galrara.cdt.project.mmp.core.ast;

import com.galrara.cdt.project.mmp.core.token.ColorDepthToken;

import java.util.Iterator;

public class AIFElement extends AbstractMMPElement {

	private String targetFile;
	private String sourcePath;
	private String resource;
	private ColorDepthToken colorDepth;
	private String[] sourceBitmapList;
	
	/**
	 * 
	 * Constructor for AIFElement
	 *
	 */
	public AIFElement(String targetFile, String sourcePath, String resource,
			ColorDepthToken colorDepth, String[] sourceBitmapList) {
		super();
		this.targetFile = targetFile;
		this.sourcePath = sourcePath;
		this.resource = resource;
		this.colorDepth = colorDepth;
		this.sourceBitmapList = sourceBitmapList;
	}

	public AIFElement(String targetFile, String sourcePath, String resource,
			ColorDepthToken colorDepth, Iterator<String> sourceBitmapList) {
		super();
		this.targetFile = targetFile;
		this.sourcePath = sourcePath;
		this.resource = resource;
		this.colorDepth = colorDepth;
		// eval consumes the iterator, so it is exhausted afterwards; an empty iterator gives a
		// zero-length array, not null.
		this.sourceBitmapList = eval(sourceBitmapList, String.class);
	}
	
	public String getTargetFile() {
		return targetFile;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public String getResource() {
		return resource;
	}

	public ColorDepthToken getColorDepth() {
		return colorDepth;
	}

	public String[] getSourceBitmapList() {
		return sourceBitmapList;
	}

	public int getKind() {
		return AIF;
	}

}
