/*
 * Adds nothing of its own, so it builds the WINSCW RComp command line exactly as the EKA1
 * generator does.
 */
package com.galrara.cdt.build;

public class EKA2WinscwRCompCommandLineGenerator extends EKA1WinscwRCompCommandLineGenerator
{
}
