/*
 * Holds one scanned capability name as a CAP_VALUE token; negativeOf copies a token's text into a
 * new token with the negative flag set, leaving the given token unchanged.
 */
package com.galrara.cdt.project.mmp.core.token;

import com.galrara.cdt.project.mmp.core.Token;
import com.galrara.cdt.project.mmp.core.grammar.MMPPsym;

/**
 * A capability name (kind 45, CAP_VALUE); negative when written after a minus sign.
 */
public class CapValueToken extends Token {

	private boolean negative;

	public CapValueToken(String value) {
		super(MMPPsym.TK_CAP_VALUE, value);
	}

	public static CapValueToken negativeOf(CapValueToken token) {
		CapValueToken negative = new CapValueToken(token.getValue());
		// The constructor leaves the flag false, so it is set on the copy afterwards.
		negative.negative = true;
		return negative;
	}

	public boolean isNegative() {
		return negative;
	}

	public String getValue() {
		return getName();
	}
}
