package com.galrara.cdt.project.mmp.core.ast;

import com.galrara.cdt.project.mmp.core.MMP;

public class PlatformSpecificMMPOverridesElement extends MMP {

	private boolean copyForStaticLinkage;
	
	private String platform;

	/**
	 * 
	 * Constructor for PlatformSpecificMMPOverridesElement
	 *
	 */
	public PlatformSpecificMMPOverridesElement(String platform, boolean copyForStaticLinkage) {
		// The platform string is stored as given and never checked against the platform values the
		// scanner knows.
		super();
		this.platform = platform;
		this.copyForStaticLinkage = copyForStaticLinkage;
	}

	/**
	 * @return the copyForStaticLinkage
	 */
	public boolean isCopyForStaticLinkage() {
		return copyForStaticLinkage;
	}

	/**
	 * @return the platform
	 */
	public String getPlatform() {
		return platform;
	}

	@Override
	public int getKind() {
		// Returns TK_PLT_VALUE, the kind the scanner gives MARM, WINS, WINC, VC6WINC and ARMCC tokens.
		return TK_PLT_VALUE;
	}

}
