/*
 * Each test builds a project of the test workspace with TestProjects.build, giving a project name,
 * a configuration id, the source file names and, after them, pairs of strings. It then compares
 * the commands that command(...) returns for a build folder and a target name, and the text of
 * generated files that read(...) returns, with whole or partial expected strings. The tests share
 * no state except the two path constants. The marker test writes a build.log into the build folder
 * after the first build, runs a full build again and then reads the markers.
 */
package com.galrara.cdt.build;

import static com.galrara.cdt.build.TestProjects.build;
import static com.galrara.cdt.build.TestProjects.command;
import static com.galrara.cdt.build.TestProjects.read;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import com.galrara.cdt.testing.EquinoxExtension;

/**
 * Each test builds a project of the test workspace for a configuration of the test SDK, whose
 * EPOCROOT is /symbian/sdk/ and release root /symbian/sdk/epoc32/release (pom.xml).
 */
@ExtendWith(EquinoxExtension.class)
class BuildJobsTest {

	/**
	 * Ends with a slash, so tests append "GCCE/UDEB/gcce.exe" and the like directly.
	 */
	private static final String RELEASE = "/symbian/sdk/epoc32/release/";
	/**
	 * Has a space at each end so it can sit between flags: "-I" + dir + "/inc" + INCLUDES + "-o
	 * app.o" gives "-I<dir>/inc -I/symbian/sdk/epoc32/include
	 * -I/symbian/sdk/epoc32/include/variant -o app.o".
	 */
	private static final String INCLUDES = " -I/symbian/sdk/epoc32/include -I/symbian/sdk/epoc32/include/variant ";

	/** The GCCE makefile and the .pkg. */
	@Test
	void gcceBuild() throws Exception {
		IProject p = build("gcce", "exe_gcce_UDEB", new String[] { "app.cpp", "app.rss", "app.mbmdef" }, "gcce.uid3", "0x10001234");
		// The project's location on disk, which the expected include flags name as an absolute
		// path.
		String dir = p.getLocation().toString();
		// The source is "../src/app.cpp" because make runs in the build folder: GCCE_UDEB has one
		// segment, so the makefile generator puts one "../" before the project-relative path.
		assertEquals("arm-none-symbianelf-g++ -c -D__SYMBIAN32__ -D__GCCE__ -D__EPOC32__ -D__MARM__ -D__EKA2__ -D__MARM_ARMV5__"
				+ " -include /symbian/sdk/epoc32/include/variant/test.hrh -I " + dir + "/inc -I /symbian/sdk/epoc32/include"
				+ " -I /symbian/sdk/epoc32/include/variant -I" + dir + "/inc" + INCLUDES + "-o app.o ../src/app.cpp",
				command(p, "GCCE_UDEB", "app.o"));
		// Compared as one exact string, so every space counts, including the double spaces where a
		// part of the command is empty.
		assertEquals("arm-none-symbianelf-ld -shared -Ttext 0x8000 --entry _E32Startup  -soname ${basename ${notdir gcce.sym}}"
				+ "{000a0000}[10001234].exe -o \"" + RELEASE + "GCCE/UDEB/gcce.sym\" -Map " + RELEASE + "GCCE/UDEB/gcce.sym.map"
				+ " app.o -lsupc++ -lgcc", command(p, "GCCE_UDEB", "gcce.sym"));
		assertEquals("elf2e32 --targettype=EXE --fpu=softvfp --capability=NONE --uid1=0x1000007a --uid2=0x00000000"
				+ " --uid3=0x10001234 --sid=0x10001234  --elfinput=" + RELEASE + "GCCE/UDEB/$(strip gcce.sym)   --output=" + RELEASE
				+ "GCCE/UDEB/gcce.exe --linkas=${basename ${notdir gcce.exe}}{000a0000}[0x10001234].exe", command(p, "GCCE_UDEB", "gcce.exe"));
		assertEquals("rcomp -u -I" + dir + "/inc -I-" + INCLUDES + "-o\"/symbian/sdk/EPOC32/RELEASE/GCCE/UDEB/Z/${notdir app.rsc}\""
				+ " -h${basename ${notdir app.rsc}}.rsg ../src/app.rss", command(p, "GCCE_UDEB", "app.rsc"));
		assertEquals("bmconv  -p\"" + dir + "/\" \"/symbian/sdk/EPOC32/RELEASE/GCCE/UDEB/Z/${notdir app.mbm}\" ../src/app.mbmdef",
				command(p, "GCCE_UDEB", "app.mbm"));
		// The whole .pkg is compared, so the comment lines, the language line and the mapping of
		// the built exe to c:\sys\bin must all match exactly.
		assertEquals(";Auto-generated file. Please do not modify.\n\n;Languages\n&EN\n\n#{\"gcce\"},(0x00000000),1,0,0\n\n"
				+ "%{\"Symbian\"}\n\n:\"Symbian\"\n\n\"" + RELEASE + "GCCE/UDEB/gcce.exe\"-\"c:\\sys\\bin\\gcce.exe\"\n",
				read(p, ".generated/gcce.pkg"));
	}

	/** The GCC98 (ARMI) makefile, the link of the built file into the project and the .pkg. */
	@Test
	void gcc98Build() throws Exception {
		IProject p = build("gcc98", "exe_gcc98_UREL", new String[] { "app.cpp" }, "gcc98.uid3", "0x10001234");
		// Only the third space-separated word is checked; it must be the archive's own name.
		assertEquals("gcc98.in", command(p, "GCC98_UREL", "gcc98.in").split(" ")[2]);
		assertEquals("ld -nostdlib -e_E32Startup --base-file gcc98.bas -Map " + RELEASE + "ARM4/UREL/gcc98.sym.map -o \"gcc98.sym\""
				+ " --whole-archive gcc98.in --no-whole-archive", command(p, "GCC98_UREL", "gcc98.sym"));
		assertEquals("petran -stack 0x5000 -uid1 0x1000007a -uid2 0x00000000 -uid3 0x10001234  \"$(strip gcc98.sym)\"  \""
				+ RELEASE + "ARM4/UREL/gcc98.exe\"", command(p, "GCC98_UREL", "gcc98.exe"));
		// The project file resolves to the exe in the ARM4 release folder, so the built file is
		// linked into the project.
		assertEquals(RELEASE + "ARM4/UREL/gcc98.exe", p.getFile("GCC98_UREL_gcc98.exe").getLocation().toString());
		assertTrue(read(p, ".generated/gcc98.pkg").contains("\"" + RELEASE + "ARM4/UREL/gcc98.exe\"-\"c:\\sys\\bin\\gcc98.exe\""));
	}

	/** The WINSCW makefiles of EKA1 and EKA2, with the UID source compiled, and the .pkg. */
	@Test
	void winscwBuild() throws Exception {
		IProject eka1 = build("eka1", "exe_winscw.eka1_UDEB", new String[] { "app.cpp" }, "winscw.eka1.uid3", "0x10001234");
		// Only the start is checked; the rule's presence shows the generated UID source is
		// compiled.
		assertTrue(command(eka1, "WINSCW_EKA1_UDEB", "winscw_uid.o").startsWith("mwccsym2 -c -d__SYMBIAN32__"));
		// The UID object comes before app.o among the linker inputs.
		assertEquals("mwldsym2 -stdlib -subsystem windows -o \"" + RELEASE + "WINSCW/UDEB/eka1.exe\" winscw_uid.o app.o",
				command(eka1, "WINSCW_EKA1_UDEB", "eka1.exe"));
		assertEquals("//Auto-generated file. Please do not modify.\n#include <e32std.h>\n#pragma data_seg(\".E32_UID\")\n"
				+ "__WINS_UID (\n0x1000007a,0x00000000,0x10001234\n)\n#pragma data_seg()\n", read(eka1, ".generated/winscw_uid.cpp"));
		assertTrue(read(eka1, ".generated/eka1.pkg").contains("\"" + RELEASE + "WINSCW/UDEB/eka1.exe\""));

		// A second option pair sets the capabilities; its value holds a space.
		IProject eka2 = build("eka2", "exe_winscw.eka2_UREL", new String[] { "app.cpp" }, "winscw.eka2.uid3", "0x10001234",
				"winscw.eka2.capability", "ReadUserData WriteUserData");
		assertEquals("mwldsym2 -stdlib -subsystem windows -o \"" + RELEASE + "WINSCW/UREL/eka2.exe\" winscw_uid.o app.o",
				command(eka2, "WINSCW_EKA2_UREL", "eka2.exe"));
		// EKA2 uses a different header, data section and a ten-value image header instead of the
		// three UIDs of EKA1.
		assertEquals("//Auto-generated file. Please do not modify.\n#include <e32cmn.h>\n#pragma data_seg(\".SYMBIAN\")\n"
				+ "__EMULATOR_IMAGE_HEADER2 (\n0x1000007a,0x00000000,0x10001234,EPriorityForeground,0x00018000u,0x00000000u,"
				+ "0x10001234,0x70000001,0x01000000,0\n)\n#pragma data_seg()\n", read(eka2, ".generated/winscw_uid.cpp"));
	}

	/** AIF, makesis (with its .sis name) and createsis. */
	@Test
	void packaging() throws Exception {
		// A project with only an .aifdef source still gets an aiftool rule.
		IProject gcc98 = build("aif", "exe_gcc98_UREL", new String[] { "app.aifdef" });
		assertEquals("aiftool -I" + gcc98.getLocation() + "/inc -I-" + INCLUDES + "\"/symbian/sdk/EPOC32/DATA/${notdir app.aif}\""
				+ " ../src/app.aifdef", command(gcc98, "GCC98_UREL", "app.aif"));
		IProject gcce = build("sis", "exe_gcce_UREL", new String[] { "app.cpp" }, "gcce.makesis.searchDir", "/data");
		// The .pkg is named relative to the build folder, one level below the project.
		assertEquals("makesis -d /data \"../.generated/sis.pkg\"  \"sis.sis\"", command(gcce, "GCCE_UREL", "sis.sis"));
		assertEquals("createsis create \"sis.sis\"", command(gcce, "GCCE_UREL", "createsis"));
		// the post-linker writes the file that the .pkg names, in release and debug, for an exe and a dll
		assertTrue(command(gcce, "GCCE_UREL", "sis.exe").contains(" --output=" + RELEASE + "GCCE/UREL/sis.exe "));
		assertTrue(read(gcce, ".generated/sis.pkg").contains("\"" + RELEASE + "GCCE/UREL/sis.exe\"-"));
		// A dll configuration, checked in UDEB where the exe above was UREL.
		IProject dll = build("dll", "dll_gcce_UDEB", new String[] { "app.cpp" });
		assertTrue(command(dll, "GCCE_UDEB", "dll.dll").contains(" --output=" + RELEASE + "GCCE/UDEB/dll.dll "));
		assertTrue(read(dll, ".generated/dll.pkg").contains("\"" + RELEASE + "GCCE/UDEB/dll.dll\"-"));
	}

	/** The target type sets the artifact extension, include paths merge the tool chain's, hidden options, project types. */
	@Test
	void buildSettings() throws Exception {
		// The two include path options are set to empty values; the SDK include paths must still
		// reach the commands.
		IProject p = build("settings", "dll_gcce_UDEB", new String[] { "app.cpp", "app.rss" }, "gcce.userIncludePaths", "",
				"gcce.compiler.userIncludePaths", "");
		assertTrue(command(p, "GCCE_UDEB", "settings.dll").startsWith("elf2e32 --targettype=DLL "));
		assertTrue(command(p, "GCCE_UDEB", "app.o").contains(" -I/symbian/sdk/epoc32/include -I/symbian/sdk/epoc32/include/variant -o "));
		assertTrue(command(p, "GCCE_UDEB", "app.rsc").contains(" -I- -I/symbian"));
		// The order of the returned types is asserted: exe, dll, lib.
		String[] types = Arrays.stream(BuildPlugin.getDefault().getSymbianProjectTypes()).map(IProjectType::getId).toArray(String[]::new);
		assertArrayEquals(new String[] { "com.galrara.cdt.build.projectType.exe", "com.galrara.cdt.build.projectType.dll",
				"com.galrara.cdt.build.projectType.lib" }, types);
	}

	/** RCOMP lines of the build output become an error and a warning marker on the resource file. */
	@Test
	void rcompMarkers() throws Exception {
		IProject p = build("markers", "exe_gcce_UREL", new String[] { "app.rss" });
		// The log is written after the first build; it holds one plain command line and two
		// diagnostics in different forms, "(12): error:" and "(3) : Warning:".
		TestProjects.write(p.getFile("GCCE_UREL/build.log"), "rcomp ../src/app.rss\n../src/app.rss(12): error: syntax error\n"
				+ "app.rss(3) : Warning: unused label\n");
		p.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IMarker[] markers = p.getFile("src/app.rss").findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		Arrays.sort(markers, (a, b) -> a.getAttribute(IMarker.LINE_NUMBER, 0) - b.getAttribute(IMarker.LINE_NUMBER, 0));
		// Two markers from three log lines: the rcomp command line itself marks nothing.
		assertEquals(2, markers.length);
		assertEquals(IMarker.SEVERITY_WARNING, markers[0].getAttribute(IMarker.SEVERITY, -1));
		assertEquals("unused label", markers[0].getAttribute(IMarker.MESSAGE, ""));
		assertEquals(IMarker.SEVERITY_ERROR, markers[1].getAttribute(IMarker.SEVERITY, -1));
		assertEquals(12, markers[1].getAttribute(IMarker.LINE_NUMBER, 0));
		assertEquals("syntax error", markers[1].getAttribute(IMarker.MESSAGE, ""));
	}
}
