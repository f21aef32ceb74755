package com.galrara.cdt.project.ui.editors;

/**
 * Represents one line in mbm def file.
 *
 */
class Line {
	
	/*
	 * Color scale flag.
	 */
	private boolean colorScale;
	
	/*
	 * Color depth of bitmap.
	 */
	private int colorDepth;
	
	/*
	 * Color depth of mask bitmap.
	 */
	private int maskDepth;
	
	/*
	 * Bitmap name.
	 */
	private String bmp;
	
	/*
	 * Mask bitmap name.
	 */
	private String mask;
	
	/*
	 * Reference back to parent text file.
	 */
	private TextFile textFile;
	
	private static final String DELIMITER = "|";

	/**
	 * Constructs a bitmap line from a line string taken from mbm def file.
	 * 
	 * @param lineStr text line taken from mbm def file.
	 * @param textFile reference back to parent text file.
	 */
	Line(String lineStr, TextFile textFile) {
		// Reads an optional 'c' scale flag, a one-digit depth, an optional ",digit" mask depth,
		// then "|"-separated names. For example, "c8,1|a.bmp|m.bmp" gives scale true, depth 8,
		// mask depth 1, bitmap "a.bmp" and mask "m.bmp". "8|a.bmp" gives depth 8 and a null mask.
		this.textFile=textFile;
		int i = 0;
		colorScale = (lineStr.charAt(i) == 'c');
		i= colorScale ? 1 : 0;
		colorDepth = lineStr.charAt(i) - '0';
		// If there is no comma, i already sits on the delimiter after the depth. With a comma, i
		// ends on the delimiter after the mask depth.
		if (lineStr.charAt(++i) == ',') {
			maskDepth = lineStr.charAt(++i) - '0';
			++i;
		}
		// A mask depth of 0, whether absent or written as ",0", means no mask. Everything after
		// the delimiter is then the bitmap name.
		if (maskDepth>0) {
			// The bitmap name ends at the next "|", so it cannot itself contain "|".
			int delimiter = lineStr.indexOf(DELIMITER, i + 1);
			bmp = lineStr.substring(i + 1, delimiter);
			mask = lineStr.substring(delimiter + 1);
		} else {
			bmp = lineStr.substring(i + 1);
			mask=null;
		}
	}
	
	/**
	 * Constructs a bitmap line from color scale flag, color depth and bitmap
	 * name.
	 * 
	 * @param colorScale
	 *            color scale flag.
	 * @param colorDepth
	 *            color depth.
	 * @param bmp
	 *            bitmap name.
	 */
	Line(boolean colorScale,int colorDepth,String bmp) {
		// textFile stays null here. The depth and scale setters dereference it, so call
		// setTextFile before using them.
		this.colorScale=colorScale;
		this.colorDepth=colorDepth;
		this.bmp=bmp;
	}
	
	/**
	 * Constructs a bitmap line.
	 *
	 * @param colorScale color scale is set or not.
	 * @param colorDepth color depth of bitmap.
	 * @param maskDepth color depth of mask bitmap.
	 * @param bmp bitmap name.
	 * @param mask mask bitmap.
	 */
	public Line(boolean colorScale, int colorDepth, int maskDepth,
			String bmp, String mask) {
		this.colorScale = colorScale;
		this.colorDepth = colorDepth;
		this.maskDepth = maskDepth;
		this.bmp = bmp;
		this.mask = mask;
	}

	/**
	 * Gets the bitmap name.
	 * 
	 * @return the bitmap name.
	 */
	public String getBmp() {
		return bmp;
	}

	/**
	 * Gets the color depth.
	 * 
	 * @return the color depth.
	 */
	public int getColorDepth() {
		return colorDepth;
	}
	
	/**
	 * Sets a new color depth.
	 * 
	 * @param colorDepth the new color depth.
	 */
	public void setColorDepth(int colorDepth) {
		this.colorDepth = colorDepth;
		// Every setter marks the owning file dirty.
		textFile.setDirty(true);
	}

	/**
	 * Gets the color scale flag.
	 * 
	 * @return whether the color scale flag is set or not.
	 */
	public boolean isColorScale() {
		return colorScale;
	}
	
	/**
	 * Sets a new color scale flag.
	 * 
	 * @param colorScale whether to set the color scale or not.
	 */
	public void setColorScale(boolean colorScale) {
		this.colorScale = colorScale;
		textFile.setDirty(true);
	}

	/**
	 * Gets the mask bitmap.
	 * 
	 * @return the mask bitmap.
	 */
	public String getMask() {
		return mask;
	}
	
	/**
	 * Gets the mask bitmap color depth.
	 * 
	 * @return the mask bitmap color depth.
	 */
	public int getMaskDepth() {
		return maskDepth;
	}
	
	/**
	 * Sets a new mask bitmap color depth.
	 * 
	 * @param maskDepth the new mask bitmap color depth.
	 */
	public void setMaskDepth(int maskDepth) {
		this.maskDepth = maskDepth;
		textFile.setDirty(true);
	}
	
	/**
	 * Gets the associated text file.
	 * 
	 * @return the associated text file.
	 */
	public TextFile getTextFile() {
		return textFile;
	}

	/**
	 * Sets the new associated text file.
	 * 
	 * @param textFile the new associated file.
	 */
	public void setTextFile(TextFile textFile) {
		this.textFile = textFile;
		textFile.setDirty(true);
	}

	/**
	 * Returns a line string.
	 * 
	 * @return a line string.
	 */
	public String toString() {
		// This is the inverse of the parsing constructor. It round-trips only for depths 0 to 9,
		// because the parser reads one digit for each depth.
		return (colorScale ? "c" : "") + colorDepth
				+ (maskDepth > 0 ? "," + maskDepth : "") + DELIMITER + bmp
				+ (maskDepth > 0 ? (DELIMITER + mask) : "");
	}
}
