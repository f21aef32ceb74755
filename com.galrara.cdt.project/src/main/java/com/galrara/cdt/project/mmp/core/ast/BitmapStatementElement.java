package com.galrara.cdt.project.mmp.core.ast;

/**
 * Representation for {@link MMPPsym#BITMAP}
 * 
 */
public class BitmapStatementElement implements IMMPElement {

	private String targetFile;
	private String targetPath;
	private boolean header;
	private String sourcePath;
	private SourceStatementElement source;
	
	/**
	 * 
	 * Constructor for BitmapStatementElement
	 *
	 */
	public BitmapStatementElement(String targetFile) {
		// Only targetFile is set here. targetPath, sourcePath and source stay null, and header
		// stays false, until their setters run.
		super();
		this.targetFile = targetFile;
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

	public String getSourcePath() {
		return sourcePath;
	}

	public SourceStatementElement getSource() {
		return source;
	}

	public int getKind() {
		return BITMAP;
	}

	/**
	 * @param targetPath the targetPath to set
	 */
	public void setTargetPath(String targetPath) {
		// Setters store values as given; no check ties targetPath, sourcePath and source together.
		this.targetPath = targetPath;
	}

	/**
	 * @param header the header to set
	 */
	public void setHeader(boolean header) {
		this.header = header;
	}

	/**
	 * @param sourcePath the sourcePath to set
	 */
	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(SourceStatementElement source) {
		this.source = source;
	}

}
