/*
 * Stand-in for Eclipse CDT's IErrorParser (org.eclipse.cdt.core), written from the project's callers.
 */
package org.eclipse.cdt.core;

/**
 * Reads one line of build output. Error parsers are registered through the extension point
 * org.eclipse.cdt.core.ErrorParser (element errorparser, attribute class).
 */
public interface IErrorParser {

	/**
	 * Returns true when the line was recognised; the parser then reports what it found through
	 * the manager (e.g. {@link ErrorParserManager#generateMarker}).
	 */
	boolean processLine(String line, ErrorParserManager eoParser);
}
