package com.galrara.cdt.project.mmp.core.ast;

public class ResourceStatementElement implements IMMPElement {

	private int uid1;
	
	private int uid2;
	
	private String sourceFile;
	
	private String targetFile;
	
	private String targetPath;
	
	private boolean header;
	
	private String[] lang;

	/**
	 * 
	 * Constructor for ResourceStatementElement
	 *
	 */
	public ResourceStatementElement(String sourceFile) {
		super();
		// Only sourceFile is set here. uid1 and uid2 stay 0, header stays false, and targetFile,
		// targetPath and lang stay null until their setters run.
		this.sourceFile = sourceFile;
	}


	public String getSourceFile() {
		return sourceFile;
	}


	public String getTargetFile() {
		return targetFile;
	}


	public String getTargetPath() {
		return targetPath;
	}


	public boolean isHeader() {
		return header;
	}


	public String[] getLang() {
		return lang;
	}


	public int getUid1() {
		return uid1;
	}


	public int getUid2() {
		return uid2;
	}


	public int getKind() {
		return RESOURCE;
	}


	/**
	 * @param targetFile the targetFile to set
	 */
	public void setTargetFile(String targetFile) {
		this.targetFile = targetFile;
	}


	/**
	 * @param targetPath the targetPath to set
	 */
	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}


	/**
	 * @param header the header to set
	 */
	public void setHeader(boolean header) {
		this.header = header;
	}


	/**
	 * @param lang the lang to set
	 */
	public void setLang(String[] lang) {
		// The array is stored as passed, not copied, so getLang() returns that same array.
		this.lang = lang;
	}


	/**
	 * @param uid1 the uid1 to set
	 */
	public void setUid1(int uid1) {
		this.uid1 = uid1;
	}


	/**
	 * @param uid2 the uid2 to set
	 */
	public void setUid2(int uid2) {
		this.uid2 = uid2;
	}

}
