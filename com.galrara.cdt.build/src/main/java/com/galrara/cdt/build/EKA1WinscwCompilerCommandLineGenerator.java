package com.galrara.cdt.build;

/**
 * Generates compiler command line for EKA1 WINSCW
 *
 */
public class EKA1WinscwCompilerCommandLineGenerator extends WinscwCompilerCommandLineGenerator {
	
}
