/*
 * Tests MMPParser on small MMP files written to a JUnit temporary directory. Each test joins its
 * lines with newlines, parses the file by path and checks the MMP model's getters, its resource,
 * bitmap and AIF elements, and its toString. The cases cover a whole file, START blocks, value
 * order and 32-bit hex, minus signs before capabilities, SOURCEPATH joining, backslash
 * continuation and the token named when parsing fails.
 */
package com.galrara.cdt.project.mmp.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrara.cdt.project.mmp.core.ast.AIFElement;
import com.galrara.cdt.project.mmp.core.ast.BitmapStatementElement;
import com.galrara.cdt.project.mmp.core.ast.ResourceStatementElement;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MMPParserTest {

	/**
	 * JUnit injects a fresh directory for each test, so tests never see each other's test.mmp.
	 */
	@TempDir
	Path dir;

	/**
	 * Files.write truncates, so a second call in one test replaces the file; the last line gets no
	 * trailing newline.
	 */
	private MMP parse(String... lines) throws Exception {
		Path file = dir.resolve("test.mmp");
		Files.write(file, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		return MMPParser.getMMP(file.toString());
	}

	/**
	 * Comparing sets keeps the checks independent of the getters' iteration order.
	 */
	private static Set<String> set(String... values) {
		return new HashSet<String>(Arrays.asList(values));
	}

	@Test
	void parsesWholeFile() throws Exception {
		MMP mmp = parse(
				"TARGET        hello.exe",
				"TARGETTYPE    exe",
				"UID           0x100039CE 0xE0001234",
				"CAPABILITY    ALL -TCB",
				"SOURCEPATH    ..\\src",
				"SOURCE        hello.cpp helloapp.cpp",
				"USERINCLUDE   ..\\inc",
				"SYSTEMINCLUDE \\epoc32\\include",
				"LIBRARY       euser.lib apparc.lib",
				"",
				"START RESOURCE hello.rss",
				"TARGETPATH \\resource\\apps",
				"END",
				"START BITMAP hello.mbm",
				"TARGETPATH \\resource\\apps",
				"SOURCE c8 hello.bmp hello_mask.bmp",
				"END");
		assertEquals("hello.exe", mmp.getTarget());
		// The lower-case exe comes back upper-cased.
		assertEquals("EXE", mmp.getTargetType());
		assertEquals(0x100039CE, mmp.getUid1());
		// 0xE0001234 is above Integer.MAX_VALUE, so this Java literal is a negative int; the
		// parsed UID must be that same 32-bit value.
		assertEquals(0xE0001234, mmp.getUid2());
		// The minus sign stays in the entry: ALL and -TCB are two separate entries.
		assertEquals(set("ALL", "-TCB"), mmp.getCapabilitiesSet());
		assertEquals("..\\src", mmp.getSourcePath());
		// Each SOURCE name gets the current SOURCEPATH and one backslash in front: ..\src plus
		// hello.cpp gives ..\src\hello.cpp.
		assertEquals(set("..\\src\\hello.cpp", "..\\src\\helloapp.cpp"), mmp.getSourceFilesSet());
		assertEquals(set("..\\inc"), mmp.getUserIncludeSet());
		assertEquals(set("\\epoc32\\include"), mmp.getSystemIncludeSet());
		assertEquals(set("euser.lib", "apparc.lib"), mmp.getLibrarySet());

		List<ResourceStatementElement> resources = mmp.getResourceBlockList();
		assertEquals(1, resources.size());
		assertEquals("hello.rss", resources.get(0).getSourceFile());
		assertEquals("\\resource\\apps", resources.get(0).getTargetPath());

		List<BitmapStatementElement> bitmaps = mmp.getBitmapBlockList();
		assertEquals(1, bitmaps.size());
		BitmapStatementElement bitmap = bitmaps.get(0);
		assertEquals("hello.mbm", bitmap.getTargetFile());
		assertEquals("\\resource\\apps", bitmap.getTargetPath());
		assertEquals("C8", bitmap.getSource().getColorDepth().getName());
		assertArrayEquals(new String[] {"hello.bmp", "hello_mask.bmp"},
				bitmap.getSource().getSourceBitmapLists());

		String text = mmp.toString();
		// toString writes UIDs as lower-case hex and ends each statement with a newline; the
		// message argument shows the whole text on failure.
		assertTrue(text.contains("UID 0x100039ce 0xe0001234\n"), text);
		// A START BITMAP block prints on one line, its statements separated by single spaces, and
		// c8 comes out as C8.
		assertTrue(text.contains("START BITMAP hello.mbm TARGETPATH \\resource\\apps SOURCE C8 hello.bmp hello_mask.bmp END\n"), text);
	}

	/** START RESOURCE / START BITMAP blocks: kind, empty lists, HEADER, numeric LANG. */
	@Test
	void parsesBlocks() throws Exception {
		MMP mmp = parse(
				"START RESOURCE a.rss",
				"HEADER",
				"TARGETPATH \\resource\\apps",
				"LANG 01 SC",
				"UID 0x10000001 0x10000002",
				"END",
				"START RESOURCE empty.rss",
				"END",
				"START BITMAP b.mbm",
				"HEADER",
				"SOURCEPATH ..\\gfx",
				"SOURCE c12,1 b.bmp b_mask.bmp",
				"END");
		List<ResourceStatementElement> resources = mmp.getResourceBlockList();
		assertEquals(2, resources.size());
		ResourceStatementElement resource = resources.get(0);
		assertTrue(resource.isHeader());
		assertEquals("\\resource\\apps", resource.getTargetPath());
		// LANG codes stay text, so 01 keeps its leading zero and sits beside a letter code.
		assertArrayEquals(new String[] {"01", "SC"}, resource.getLang());
		assertEquals(0x10000001, resource.getUid1());
		assertEquals(0x10000002, resource.getUid2());
		assertEquals("empty.rss", resources.get(1).getSourceFile());
		// A block without TARGETPATH gives null, not an empty string.
		assertNull(resources.get(1).getTargetPath());

		BitmapStatementElement bitmap = mmp.getBitmapBlockList().get(0);
		assertTrue(bitmap.isHeader());
		assertEquals("..\\gfx", bitmap.getSourcePath());
		// A depth with a mask depth, c12,1, is kept whole as one upper-cased token.
		assertEquals("C12,1", bitmap.getSource().getColorDepth().getName());
	}

	/** Values of multi-value statements keep the written order; hex up to 0xFFFFFFFF. */
	@Test
	void keepsValueOrder() throws Exception {
		MMP mmp = parse(
				"AIF a.aif ..\\aif a_aif.rss c8 icon.bmp mask.bmp",
				"EPOCHEAPSIZE 4096 0x100000",
				"VENDORID 0x80000000",
				"UID 0x1000008D 0xFFFFFFFF");
		AIFElement aif = mmp.getAif();
		assertEquals("a.aif", aif.getTargetFile());
		assertEquals("..\\aif", aif.getSourcePath());
		assertEquals("a_aif.rss", aif.getResource());
		assertEquals("C8", aif.getColorDepth().getName());
		assertArrayEquals(new String[] {"icon.bmp", "mask.bmp"}, aif.getSourceBitmapList());
		// EPOCHEAPSIZE takes the minimum first, then the maximum, in decimal or hex.
		assertEquals(4096, mmp.getEpocHeapSizeMin());
		assertEquals(0x100000, mmp.getEpocHeapSizeMax());
		// 0x80000000 is Integer.MIN_VALUE as an int literal; the vendor id keeps all 32 bits.
		assertEquals(0x80000000, mmp.getVendorId());
		assertEquals(0x1000008D, mmp.getUid1());
		// 0xFFFFFFFF, the largest hex value, reads back as the int -1.
		assertEquals(-1, mmp.getUid2());

		// A single value sets only the first UID.
		assertEquals(0x1000008D, parse("UID 0x1000008D").getUid1());
		// Without a colour depth the depth is null and the remaining names are taken as bitmaps.
		assertNull(parse("AIF a.aif ..\\aif a_aif.rss icon.bmp").getAif().getColorDepth());
	}

	/** Minus signs: split off only before a capability name. */
	@Test
	void scansMinusSigns() throws Exception {
		MMP mmp = parse(
				"CAPABILITY ALL -TCB -DRM",
				"CAPABILITY ReadUserData - WriteUserData",
				"OPTION GCC -O2 -fno-exceptions");
		// A minus followed by a space still binds to the next capability, and names are
		// upper-cased: - WriteUserData gives -WRITEUSERDATA.
		assertEquals(set("ALL", "-TCB", "-DRM", "READUSERDATA", "-WRITEUSERDATA"), mmp.getCapabilitiesSet());
		// Under OPTION a minus stays part of the compiler flag; values are listed per compiler
		// name in written order.
		assertEquals(Arrays.asList("-O2", "-fno-exceptions"), mmp.getOptionMap().get("GCC"));
	}

	/** SOURCEPATH and a file name are joined with one separator. */
	@Test
	void joinsSourcePath() throws Exception {
		MMP mmp = parse(
				"SOURCEPATH ..\\src",
				"SOURCE a.cpp",
				"RESOURCE a.rss",
				"DOCUMENT a.txt",
				"SOURCEPATH ../data/",
				"SOURCE b.cpp");
		// No separator is added when SOURCEPATH already ends in one: ../data/ plus b.cpp gives
		// ../data/b.cpp.
		assertEquals(set("..\\src\\a.cpp", "../data/b.cpp"), mmp.getSourceFilesSet());
		// RESOURCE and DOCUMENT names get the SOURCEPATH prefix the same way SOURCE names do.
		assertEquals(Collections.singleton("..\\src\\a.rss"), mmp.getResourceFilesSet());
		assertEquals(Collections.singleton("..\\src\\a.txt"), mmp.getDocumentSet());
	}

	/** A line ending in a backslash goes on in the next line, without the backslash. */
	@Test
	void joinsContinuedLines() throws Exception {
		MMP mmp = parse(
				"SOURCEPATH ..\\src",
				"SOURCE a.cpp \\",
				"       b.cpp",
				"LIBRARY euser.lib \\",
				"apparc.lib");
		// Through the continuation, b.cpp still belongs to SOURCE and gets the path prefix.
		assertEquals(set("..\\src\\a.cpp", "..\\src\\b.cpp"), mmp.getSourceFilesSet());
		assertEquals(set("euser.lib", "apparc.lib"), mmp.getLibrarySet());
	}

	@Test
	void reportsTokenWhereParsingStopped() {
		// UID takes at most two values, so the error names 0x3, the token where parsing stopped.
		ParseException e = assertThrows(ParseException.class,
				() -> parse("TARGET a.exe", "UID 0x1 0x2 0x3"));
		assertTrue(e.getMessage().contains("'0x3'"), e.getMessage());

		e = assertThrows(ParseException.class, () -> parse("TARGETTYPE foo"));
		assertTrue(e.getMessage().contains("'foo'"), e.getMessage());

		e = assertThrows(ParseException.class, () -> parse("START BITMAP b.mbm", "SOURCE c8 b.bmp"));
		// When the block lacks END, the message is checked for the kind number that Token.toString
		// prints, not for token text.
		assertTrue(e.getMessage().contains("kind 51"), e.getMessage());
	}
}
