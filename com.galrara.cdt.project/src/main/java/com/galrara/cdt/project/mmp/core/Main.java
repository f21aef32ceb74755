/*
 * Parses the MMP file named by the first argument with parser debugging on, and prints the result.
 */
package com.galrara.cdt.project.mmp.core;

import com.galrara.cdt.project.mmp.core.grammar.MMPPHeader;

import java.io.IOException;

public class Main {
	public static void main(String[] args) throws IOException, ParseException {
		MMPPHeader.DEBUG = true;

		System.out.println(MMPParser.getMMP(args[0]));
	}
}
