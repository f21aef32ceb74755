package com.galrara.cdt.project.mmp.core;

/**
 * One scanned token: its kind is a terminal number of MMPPsym, its name the token text.
 */
public class Token {

	private final int kind;

	private final String name;

	public Token(int kind, String name) {
		this.kind = kind;
		this.name = name;
	}

	public int getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "'" + name.replace("\n", "\\n") + "' (kind " + kind + ")";
	}
}
