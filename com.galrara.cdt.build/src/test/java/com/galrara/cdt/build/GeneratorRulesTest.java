package com.galrara.cdt.build;

import static com.galrara.cdt.build.TestProjects.build;
import static com.galrara.cdt.build.TestProjects.command;
import static com.galrara.cdt.build.TestProjects.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import com.galrara.cdt.testing.EquinoxExtension;

/**
 * The rules and branches the generators' commands and the generated files rest on.
 */
@ExtendWith(EquinoxExtension.class)
class GeneratorRulesTest {

	private static final String RELEASE = "/symbian/sdk/epoc32/release/";

	private static String line(IProject project, String tool, IManagedCommandLineGenerator generator, String... flags) {
		for (ITool t : ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getToolChain().getTools())
			if (t.getId().endsWith(tool))
				return generator.generateCommandLineInfo(t, "cc", flags, "-o", "", "a.o", new String[] { "a.cpp" }, null)
						.getCommandLine();
		return null;
	}

	/** The global include paths go before the first include flag, else last; "-include<file>" is split. */
	@Test
	void compilerFlagOrder() throws Exception {
		IProject p = build("flags", "exe_winscw.eka2_UDEB", new String[0]);
		String globals = "-I " + p.getLocation() + "/inc -I /symbian/sdk/epoc32/include -I /symbian/sdk/epoc32/include/variant";
		assertEquals("cc -c -include v.hrh " + globals + " -Ia -Ib -o a.o a.cpp",
				line(p, "compiler", new GCCECompilerCommandLineGenerator(), "-c", "-includev.hrh", "-Ia", "-Ib"));
		assertEquals("cc -c " + globals + " -o a.o a.cpp", line(p, "compiler", new GCC98CompilerCommandLineGenerator(), "-c"));
		assertEquals("cc -include v.hrh " + globals.replace("-I ", "-i ") + " -ia -o a.o a.cpp",
				line(p, "compiler", new EKA2WinscwCompilerCommandLineGenerator(), "-includev.hrh", "-ia"));
	}

	/** UDEB links into the release root, UREL beside the makefile (GCCE, GCC98); WINSCW always to the release root. */
	@Test
	void udebAndUrel() throws Exception {
		IProject gcce = build("urel", "exe_gcce_UREL", new String[] { "app.cpp" });
		assertTrue(command(gcce, "GCCE_UREL", "urel.sym").contains(" -o \"urel.sym\" -Map " + RELEASE + "GCCE/UREL/urel.sym.map "));
		assertTrue(command(gcce, "GCCE_UREL", "urel.exe").contains(" --elfinput=$(strip urel.sym) "));
		IProject gcc98 = build("udeb", "exe_gcc98_UDEB", new String[] { "app.cpp" });
		assertTrue(command(gcc98, "GCC98_UDEB", "udeb.sym").contains(" -o \"" + RELEASE + "ARM4/UDEB/udeb.sym\" "));
		assertTrue(command(gcc98, "GCC98_UDEB", "udeb.exe").contains(" \"" + RELEASE + "ARM4/UDEB/$(strip udeb.sym)\" "));
		IProject winscw = build("winscw", "exe_winscw.eka1_UREL", new String[] { "app.cpp" });
		assertTrue(command(winscw, "WINSCW_EKA1_UREL", "winscw.exe").contains(" -o \"" + RELEASE + "WINSCW/UREL/winscw.exe\" "));
	}

	/** A library is archived, not linked, and gets no .pkg (nor a UID source). */
	@Test
	void libraries() throws Exception {
		IProject gcce = build("gccelib", "lib_gcce_UREL", new String[] { "app.cpp" });
		assertEquals("arm-none-symbianelf-ar cr gccelib.in app.o", command(gcce, "GCCE_UREL", "gccelib.in"));
		assertNull(command(gcce, "GCCE_UREL", "gccelib.sym"));
		assertFalse(gcce.getFolder(".generated").exists());
		IProject gcc98 = build("gcc98lib", "lib_gcc98_UREL", new String[] { "app.cpp" });
		assertTrue(read(gcc98, "GCC98_UREL/makefile").contains("\nall: gcc98lib.in\n"));
		assertFalse(gcc98.getFolder(".generated").exists());
	}

	/** A .pkg of the user's replaces the generated one, which is deleted. */
	@Test
	void usersOwnPkg() throws Exception {
		IProject p = build("ownpkg", "exe_gcc98_UREL", new String[] { "app.cpp" });
		assertTrue(p.getFile(".generated/ownpkg.pkg").exists());
		TestProjects.write(p.getFile("src/mine.pkg"), "");
		p.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertFalse(p.getFile(".generated/ownpkg.pkg").exists());
		assertEquals("makesis  \"../src/mine.pkg\"  \"ownpkg.sis\"", command(p, "GCC98_UREL", "ownpkg.sis"));
	}

	/**
	 * The generators of a tool serve every project: a target path or secure id of one does not reach the next.
	 * Without a secure id or uid3 the sid is zero.
	 */
	@Test
	void noStateBetweenProjects() throws Exception {
		build("with", "exe_gcce_UREL", new String[] { "app.cpp", "app.rss", "app.mbmdef" }, "gcce.rcomp.targetpath", "apps",
				"gcce.mbm.targetpath", "apps", "gcce.secureid", "0x1");
		IProject p = build("without", "exe_gcce_UREL", new String[] { "app.cpp", "app.rss", "app.mbmdef" }, "gcce.uid3", "0x2");
		assertTrue(command(p, "GCCE_UREL", "app.rsc").contains("/UREL/Z/${notdir app.rsc}"));
		assertTrue(command(p, "GCCE_UREL", "app.mbm").contains("/UREL/Z/${notdir app.mbm}"));
		assertTrue(command(p, "GCCE_UREL", "without.exe").contains(" --sid=0x2 "));
		IProject neither = build("neither", "exe_gcce_UREL", new String[] { "app.cpp" });
		assertTrue(command(neither, "GCCE_UREL", "neither.exe").contains(" --sid=0x00000000 "));
		assertTrue(command(neither, "GCCE_UREL", "neither.exe").endsWith("{000a0000}[0x00000000].exe"));
		build("aifwith", "exe_gcc98_UREL", new String[] { "app.aifdef" }, "gcc98.aif.targetPath", "apps");
		IProject aif = build("aifwithout", "exe_gcc98_UREL", new String[] { "app.aifdef" });
		assertTrue(command(aif, "GCC98_UREL", "app.aif").contains("/DATA/${notdir app.aif}"));
	}

	/**
	 * Without capabilities the EKA2 UID source gets none, and with a version of two parts the default version
	 * (and the build does not stop).
	 */
	@Test
	void emptyCapability() throws Exception {
		IProject p = build("nocaps", "exe_winscw.eka2_UDEB", new String[] { "app.cpp" }, "winscw.eka2.capability", "",
				"winscw.eka2.version", "1,0");
		assertTrue(read(p, ".generated/winscw_uid.cpp").contains(",EPriorityForeground,0x00000000u,0x00000000u,"));
		assertTrue(read(p, ".generated/winscw_uid.cpp").contains(",0x70000001,0x00000000,0\n)"));
		assertTrue(read(p, "WINSCW_EKA2_UDEB/makefile").contains("\nall: nocaps.exe"));
	}

	/** RCOMP lines naming an ambiguous or unknown file mark the project; other lines mark nothing. */
	@Test
	void markersWithoutFile() throws Exception {
		IProject p = build("nofile", "exe_gcce_UREL", new String[] { "dup.rss" });
		p.getFolder("data").create(true, true, null);
		TestProjects.write(p.getFile("data/dup.rss"), "");
		TestProjects.write(p.getFile("GCCE_UREL/build.log"), "dup.rss(1): error: a\nnone.rss(2): warning: b\nmake: done\n");
		p.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IMarker[] markers = p.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		assertEquals(2, markers.length);
		for (IMarker marker : markers)
			assertEquals(p, marker.getResource());
		String messages = markers[0].getAttribute(IMarker.MESSAGE, "") + "|" + markers[1].getAttribute(IMarker.MESSAGE, "");
		assertTrue(messages.contains("[Conflicting names: dup.rss ] a"));
		assertTrue(messages.contains("b[none.rss]"));
	}
}
