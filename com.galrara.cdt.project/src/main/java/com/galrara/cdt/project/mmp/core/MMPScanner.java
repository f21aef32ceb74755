/*
 * Reads an MMP project file line by line and turns it into a LexStream of tokens for the parser.
 * The constructor opens the file, and scan() reads it to the end and closes it, so each instance
 * can be scanned once. scan() puts a kind-0 start token first and TK_EOF last. It joins
 * backslash-continued lines and hands each non-blank line to tokenize(), then ends that statement
 * with TK_NEWLINE. tokenize() splits the line on whitespace and classifies each word by an ordered
 * chain of tests, falling back to TK_STRING_VALUE.
 */
package com.galrara.cdt.project.mmp.core;

import com.galrara.cdt.project.mmp.core.grammar.MMPPsym;
import com.galrara.cdt.project.mmp.core.token.CapValueToken;
import com.galrara.cdt.project.mmp.core.token.ColorDepthToken;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * The scanner class which produces the token stream to pass to parser
 */
class MMPScanner implements MMPPsym {

	/**
	 * Opened in the constructor and closed at the end of scan(), so it serves a single pass over
	 * the file.
	 */
	private BufferedReader srcFile;

	/**
	 * 
	 * Constructor for MMPScanner
	 * 
	 */
	public MMPScanner(String fileName) throws FileNotFoundException {
		super();

		// A missing file fails here with FileNotFoundException, before any token is produced.
		srcFile = new BufferedReader(new FileReader(fileName));
	}

	/**
	 * 
	 * @return the full token list for MMPParser to parse
	 * @throws IOException
	 */
	LexStream scan() throws IOException {
		String line;
		LexStream lexStream = new LexStream();
		// start of input
		lexStream.addToken(new Token(0, ""));

		// This priming read and the read at the bottom of the loop together visit every physical
		// line once.
		line = srcFile.readLine();
		while (line != null) {
			line = line.trim();
			int len = line.length();
			// Blank or whitespace-only lines produce no tokens at all, not even TK_NEWLINE, so the
			// parser never sees an empty statement.
			if (len > 0) {
				// join continuation lines ending with a backslash
				while (line.endsWith("\\")) {
					// The backslash is dropped from the joined text: "SOURCE a.cpp \" followed by
					// "b.cpp" becomes "SOURCE a.cpp  b.cpp".
					String line2 = srcFile.readLine();
					// If the file ends right after a backslash line, the loop stops and that
					// trailing backslash stays in the text, ending up in the last word.
					if (line2 != null) {
						// The new text is checked again by the while condition, so a chain like "a
						// \", "b \", "c" folds into one statement.
						line = line.substring(0, line.length() - 1) + " " + line2;
						line = line.trim();
					} else {
						break;
					}
				}
				// Called once per joined statement, so a continued statement gets a single
				// TK_NEWLINE after all its words.
				tokenize(line, lexStream);
				// end of line
				lexStream.addToken(new Token(TK_NEWLINE, "\n"));
			}
			line = srcFile.readLine();
		}

		// end of input
		lexStream.addToken(new Token(TK_EOF, ""));
		// Reached only after readLine returns null, i.e. after the whole file has been consumed.
		srcFile.close();

		return lexStream;
	}

	/**
	 * the main function to separate a String line into tokens
	 * 
	 * @param line
	 *            every line contains a statement
	 * @param lexStream
	 *            the target lexStream to add tokens to
	 */
	private void tokenize(String line, LexStream lexStream) {
		// The line is trimmed and non-empty, so no empty first element appears; "UID   0x100
		// 0x200" splits into UID, 0x100 and 0x200.
		String[] symbols = line.split("\\s+");
		// The first matching test wins, so order decides the kind. "01" is TK_LANG_VALUE on a LANG
		// line but TK_DECIMAL_VALUE elsewhere. "8" is always decimal, while "c8" or "8,12" falls
		// through to the colour depth test. Only a lowercase "0x" counts as hex. The value sets
		// match in any case and are stored uppercased, so "dll" becomes TK_TRG_VALUE "DLL".
		for (String symbol : symbols) {
			// 0x... numbers
			if (symbol.matches("0x[0-9A-Fa-f]+"))
				lexStream.addToken(new Token(TK_HEX_VALUE, symbol));
			// numeric language codes, e.g. LANG 01
			else if (symbols[0].equals("LANG") && symbol.matches("\\d\\d"))
				lexStream.addToken(new Token(TK_LANG_VALUE, symbol));
			// number strings
			else if (symbol.matches("\\d+"))
				lexStream.addToken(new Token(TK_DECIMAL_VALUE, symbol));
			// color depth value formats
			else if (symbol.matches("(?i)c?\\d\\d?(,\\d\\d?)*"))
				lexStream.addToken(new ColorDepthToken(symbol.toUpperCase()));
			// process priority values
			else if (symbol.matches("(?i)LOW|BACKGROUND|FOREGROUND|HIGH|WINDOWSERVER|FILESERVER|REALTIMESERVER|SUPERVISOR"))
				lexStream.addToken(new Token(TK_PRI_VALUE, symbol
						.toUpperCase()));
			// single capability values; a leading minus, as in -TCB, becomes its own token
			else if (symbol
					.matches("(?i)-?(ALL|NONE|TCB|COMMDD|POWERMGMT|MULTIMEDIADD|READDEVICEDATA|WRITEDEVICEDATA|DRM|TRUSTEDUI|PROTSERV|DISKADMIN|NETWORKCONTROL|ALLFILES|SWEVENT|NETWORKSERVICES|LOCALSERVICES|READUSERDATA|WRITEUSERDATA|LOCATION)")) {
				// "-TCB" yields two tokens, TK_MINUS and then a CapValueToken "TCB"; the pattern
				// allows at most one leading minus, so removing every minus only strips that
				// prefix.
				if (symbol.charAt(0) == '-')
					lexStream.addToken(new Token(TK_MINUS, "-"));
				lexStream.addToken(new CapValueToken(symbol.replace("-", "").toUpperCase()));
			}
			// compilers named by OPTION
			else if (symbol.matches("(?i)CW|GCC|MSVC"))
				lexStream.addToken(new Token(TK_OP_VALUE, symbol.toUpperCase()));
			// target types
			else if (symbol
					.matches("(?i)ANI|APP|CTL|DLL|ECOMIIC|EPOCEXE|EXE|EXEDLL|FSY|IMPLIB|KDLL|KEXT|KLIB|LDD|LIB|MDA|MDL|NOTIFIER|OPX|PDD|PDL|RDL|VAR|WLOG"))
				lexStream.addToken(new Token(TK_TRG_VALUE, symbol.toUpperCase()));
			// platform types
			else if (symbol.matches("(?i)MARM|WINS|WINC|VC6WINC|ARMCC"))
				lexStream.addToken(new Token(TK_PLT_VALUE, symbol.toUpperCase()));
			// minus sign
			else if (symbol.equals("-"))
				lexStream.addToken(new Token(TK_MINUS, "-"));
			else {
				// keywords
				Token t;
				// Keywords use exact, case-sensitive comparison, so "target" is not TARGET and
				// ends up as TK_STRING_VALUE. Any two-character alphanumeric word not caught above
				// becomes TK_LANG_VALUE, uppercased, whatever the statement. For example "sc" on a
				// SOURCE line gives "SC", while "CW" was already taken as a compiler value.
				if (symbol.equals("AIF"))
					t = new Token(AIF, "AIF");
				else if (symbol.equals("ALWAYS_BUILD_AS_ARM"))
					t = new Token(ALWAYS_BUILD_AS_ARM, "ALWAYS_BUILD_AS_ARM");
				else if (symbol.equals("ASSPABI"))
					t = new Token(ASSPABI, "ASSPABI");
				else if (symbol.equals("ASSPLIBRARY"))
					t = new Token(ASSPLIBRARY, "ASSPLIBRARY");
				else if (symbol.equals("ASSPEXPORTS"))
					t = new Token(ASSPEXPORTS, "ASSPEXPORTS");
				else if (symbol.equals("BASEADDRESS"))
					t = new Token(BASEADDRESS, "BASEADDRESS");
				else if (symbol.equals("CAPABILITY"))
					t = new Token(CAPABILITY, "CAPABILITY");
				else if (symbol.equals("COMPRESSTARGET"))
					t = new Token(COMPRESSTARGET, "COMPRESSTARGET");
				else if (symbol.equals("DEBUGLIBRARY"))
					t = new Token(DEBUGLIBRARY, "DEBUGLIBRARY");
				else if (symbol.equals("DEFFILE"))
					t = new Token(DEFFILE, "DEFFILE");
				else if (symbol.equals("DOCUMENT"))
					t = new Token(DOCUMENT, "DOCUMENT");
				else if (symbol.equals("EPOCHEAPSIZE"))
					t = new Token(EPOCHEAPSIZE, "EPOCHEAPSIZE");
				else if (symbol.equals("EPOCPROCESSPRIORITY"))
					t = new Token(EPOCPROCESSPRIORITY, "EPOCPROCESSPRIORITY");
				else if (symbol.equals("EPOCSTACKSIZE"))
					t = new Token(EPOCSTACKSIZE, "EPOCSTACKSIZE");
				else if (symbol.equals("EXPORTLIBRARY"))
					t = new Token(EXPORTLIBRARY, "EXPORTLIBRARY");
				else if (symbol.equals("EXPORTUNFROZEN"))
					t = new Token(EXPORTUNFROZEN, "EXPORTUNFROZEN");
				else if (symbol.equals("LANG"))
					t = new Token(LANG, "LANG");
				else if (symbol.equals("LIBRARY"))
					t = new Token(LIBRARY, "LIBRARY");
				else if (symbol.equals("LINKAS"))
					t = new Token(LINKAS, "LINKAS");
				else if (symbol.equals("MACRO"))
					t = new Token(MACRO, "MACRO");
				else if (symbol.equals("NOCOMPRESSTARGET"))
					t = new Token(NOCOMPRESSTARGET, "NOCOMPRESSTARGET");
				else if (symbol.equals("NOEXPORTLIBRARY"))
					t = new Token(NOEXPORTLIBRARY, "NOEXPORTLIBRARY");
				else if (symbol.equals("NOSTRICTDEF"))
					t = new Token(NOSTRICTDEF, "NOSTRICTDEF");
				else if (symbol.equals("OPTION"))
					t = new Token(OPTION, "OPTION");
				else if (symbol.equals("RESOURCE"))
					t = new Token(RESOURCE, "RESOURCE");
				else if (symbol.equals("SOURCE"))
					t = new Token(SOURCE, "SOURCE");
				else if (symbol.equals("SOURCEPATH"))
					t = new Token(SOURCEPATH, "SOURCEPATH");
				else if (symbol.equals("SRCDBG"))
					t = new Token(SRCDBG, "SRCDBG");
				else if (symbol.equals("STATICLIBRARY"))
					t = new Token(STATICLIBRARY, "STATICLIBRARY");
				else if (symbol.equals("STRICTDEPEND"))
					t = new Token(STRICTDEPEND, "STRICTDEPEND");
				else if (symbol.equals("SYSTEMINCLUDE"))
					t = new Token(SYSTEMINCLUDE, "SYSTEMINCLUDE");
				else if (symbol.equals("SYSTEMRESOURCE"))
					t = new Token(SYSTEMRESOURCE, "SYSTEMRESOURCE");
				else if (symbol.equals("TARGET"))
					t = new Token(TARGET, "TARGET");
				else if (symbol.equals("TARGETTYPE"))
					t = new Token(TARGETTYPE, "TARGETTYPE");
				else if (symbol.equals("TARGETPATH"))
					t = new Token(TARGETPATH, "TARGETPATH");
				else if (symbol.equals("UID"))
					t = new Token(UID, "UID");
				else if (symbol.equals("USERINCLUDE"))
					t = new Token(USERINCLUDE, "USERINCLUDE");
				else if (symbol.equals("VENDORID"))
					t = new Token(VENDORID, "VENDORID");
				else if (symbol.equals("WIN32_LIBRARY"))
					t = new Token(WIN32_LIBRARY, "WIN32_LIBRARY");
				else if (symbol.equals("START"))
					t = new Token(START, "START");
				else if (symbol.equals("BITMAP"))
					t = new Token(BITMAP, "BITMAP");
				else if (symbol.equals("HEADER"))
					t = new Token(HEADER, "HEADER");
				else if (symbol.equals("END"))
					t = new Token(END, "END");
				else if (symbol.equals("COPY_FOR_STATIC_LINKAGE"))
					t = new Token(COPY_FOR_STATIC_LINKAGE, "COPY_FOR_STATIC_LINKAGE");
				// language value format
				else if (symbol.matches("\\p{Alnum}\\p{Alnum}"))
					t = new Token(TK_LANG_VALUE, symbol.toUpperCase());
				// any other identifier
				else
					t = new Token(TK_STRING_VALUE, symbol);

				// Exactly one token is added for each word that reaches the keyword branch.
				lexStream.addToken(t);
			}
		}
	}
}
