package com.galrara.cdt.build;

/**
 * The EKA2 WINSCW compiler uses the common WINSCW compiler command line, so we extend that one.
 */
public class EKA2WinscwCompilerCommandLineGenerator extends WinscwCompilerCommandLineGenerator
{
}
