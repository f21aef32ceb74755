package com.galrara.cdt.project.mmp.core.token;

import com.galrara.cdt.project.mmp.core.Token;
import com.galrara.cdt.project.mmp.core.grammar.MMPPsym;

/**
 * A colour depth list such as C8,1 (kind 48, COLOR_DEPTH).
 */
public class ColorDepthToken extends Token {

	public ColorDepthToken(String value) {
		super(MMPPsym.TK_COLOR_DEPTH, value);
	}
}
