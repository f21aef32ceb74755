package com.galrara.cdt.build;

/**
 * The WINSCW linker is the same for EKA2 as it is for EKA1. Therefore we just extend that class.
 */
public class EKA2WinscwLinkerCommandLineGenerator extends WinscwLinkerCommandLineGenerator
{
}
