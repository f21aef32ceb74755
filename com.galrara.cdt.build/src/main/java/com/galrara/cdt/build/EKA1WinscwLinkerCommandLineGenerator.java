package com.galrara.cdt.build;

/**
 * Generates linker command line for EKA1 WINSCW
 *
 */
public class EKA1WinscwLinkerCommandLineGenerator extends WinscwLinkerCommandLineGenerator  {

}
