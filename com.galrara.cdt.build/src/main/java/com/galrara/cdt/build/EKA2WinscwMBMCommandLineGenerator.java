package com.galrara.cdt.build;

/**
 * This class generates the command line to be input when creating
 * multi-bitmap files on EKA2 WINSCW.
 */
public class EKA2WinscwMBMCommandLineGenerator extends EKA1WinscwMBMCommandLineGenerator
{
}
