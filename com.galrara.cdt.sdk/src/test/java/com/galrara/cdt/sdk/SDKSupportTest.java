package com.galrara.cdt.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.envvar.EnvironmentVariableProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import com.galrara.cdt.sdk.api.ISDK;
import com.galrara.cdt.sdk.api.ISDKListFetcher;
import com.galrara.cdt.testing.EquinoxExtension;

/**
 * The stand-in SDKs (stubs/symbian, system property symbian.sdks) and the sample project
 * (stubs/sample) built in the test workspace.
 */
@ExtendWith(EquinoxExtension.class)
class SDKSupportTest {

	/**
	 * Made absolute so it matches the absolute paths the SDK code puts into environments and
	 * makefiles. `EKA2` ends with a slash, so segments append directly, for example "/eka2/" +
	 * "epoc32/tools".
	 */
	private static final String SDKS = new File(System.getProperty("symbian.sdks")).getAbsolutePath();
	private static final String EKA2 = SDKS + "/eka2/";

	/** The SDKs of the devices contributions, as a rescan finds them (its report of new SDKs needs a workbench). */
	@BeforeAll
	static void rescan() throws Exception {
		// Each devices contribution names a fetcher class and a path; the fetcher reads that path
		// into a map keyed by device id.
		for (IConfigurationElement devices : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(SDKSupportPlugin.EXTENSION_POINT_DEVICES)) {
			ISDKListFetcher fetcher = (ISDKListFetcher) devices.createExecutableExtension("sdkListFetcher");
			for (Map.Entry<String, ISDKListFetcher.SDKInfo> device : fetcher.getSDKList(devices.getAttribute("path")).entrySet()) {
				// The unique id comes from the release in the device id and the SDK's own id, so
				// "9.2_Other" on the EKA2 root becomes "9.2_StandInEKA2". `put` replaces any
				// earlier SDK with the same id.
				ISDK sdk = SDK.getSDK(device.getKey(), device.getValue().name, device.getValue().epocRoot);
				SDKSupportPlugin.getDefault().getSDKMap().put(sdk.getUniqueId(), sdk);
			}
		}
	}

	/** The sample built for a configuration of the EKA2 SDK gets the SDK's environment and macros, in its commands too. */
	@Test
	void configurationGetsItsSDKsEnvironmentAndMacros() throws Exception {
		IProject project = sample("sample");
		// The full build writes one folder per configuration holding its makefile, such as
		// GCCE_UDEB/makefile, read further down.
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IConfiguration config = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();

		Map<String, String> env = EnvironmentVariableProvider.getDefault().getEnvironment(config);
		assertEquals(EKA2, env.get("EPOCROOT"));
		// The whole PATH must match in order: the install's symbian folder, then the SDK's tools
		// and gcc/bin, then the process PATH, joined by colons.
		assertEquals(new File(Platform.getInstallLocation().getURL().getFile()).getAbsolutePath() + "/symbian:" + EKA2
				+ "epoc32/tools:" + EKA2 + "epoc32/gcc/bin:" + System.getenv("PATH"), env.get("PATH"));
		// The include lists keep ${EPOCROOT} unexpanded, and each entry carries a trailing
		// separator.
		assertEquals("${EPOCROOT}epoc32/include:${EPOCROOT}epoc32/include/variant:", env.get("GLOBAL_SYSTEM_INCLUDE_PATHS"));
		assertEquals("${ProjDirPath}/inc:${ProjDirPath}/src:", env.get("GLOBAL_USER_INCLUDE_PATHS"));
		assertEquals("/mw/include:/mw/lib:", env.get("MWCSYM2INCLUDES"));

		assertEquals("StandInEKA2", macro("SDK", config));
		assertEquals(EKA2 + "epoc32/include/variant/StandInEKA2.hrh", macro("VARIANT_FILE", config));
		assertEquals(EKA2 + "epoc32/release", macro("EPOC32_RELEASE_ROOT", config));
		// The macro form of the same list uses spaces where the environment variable uses colons.
		assertEquals("${EPOCROOT}epoc32/include ${EPOCROOT}epoc32/include/variant ", macro("GLOBAL_SYSTEM_INCLUDE_PATHS", config));

		String makefile = Files.readString(project.getFile("GCCE_UDEB/makefile").getLocation().toFile().toPath());
		assertTrue(makefile.contains(" -include " + EKA2 + "epoc32/include/variant/StandInEKA2.hrh -I "), makefile);
		assertTrue(makefile.contains(" -I " + EKA2 + "epoc32/include -I " + EKA2 + "epoc32/include/variant "), makefile);
		assertTrue(makefile.contains(" -o \"" + EKA2 + "epoc32/release/GCCE/UDEB/sample.sym\""), makefile);
		// the user include paths of an option with a hand-written id reach the compiler and RCOMP, with their other flags
		String dir = project.getLocation().toString();
		assertTrue(makefile.contains("\n\tarm-none-symbianelf-g++ -c -D__SYMBIAN32__ "), makefile);
		// The project's inc and src come before the SDK include root on the compiler line.
		assertTrue(makefile.contains(" -I" + dir + "/inc -I" + dir + "/src -I" + EKA2 + "epoc32/include "), makefile);
		// RCOMP gets the user paths, then -I- and then the system paths.
		assertTrue(makefile.contains("\n\trcomp -u -I" + dir + "/inc -I" + dir + "/src -I- "), makefile);
	}

	/** An SDK configuration without user include paths gives its tools no include switch without a path. */
	@Test
	void emptyUserIncludePaths() throws Exception {
		IProject project = sample("noincludes");
		project.getFile("src/sample.aifdef").create(new ByteArrayInputStream(new byte[0]), true, null);
		// Each row holds the SDK id, the configuration name (also its makefile folder) and the
		// tool-chain key of the userIncludePaths option.
		String[][] configurations = { { "StandInEKA2", "GCCE_UDEB", "gcce" }, { "StandInEKA1", "GCC98_UREL", "gcc98" },
				{ "StandInEKA2", "WINSCW_EKA2_UDEB", "winscw.eka2" } };
		for (String[] c : configurations) {
			// Selects that configuration with an option derived from userIncludePaths that has no
			// value, so the user include list is empty.
			String info = "<managedBuild><configuration id=\"" + c[0] + "_com.galrara.cdt.build.projectType.exe_" + c[1]
					+ "\"><option id=\"i\" superClass=\"com.galrara.cdt.build." + c[2] + ".userIncludePaths\"/></configuration></managedBuild>";
			Files.writeString(project.getLocation().toFile().toPath().resolve(".managedbuild"), info);
			// The .managedbuild file was written through java.nio, so the workspace must be
			// refreshed before the build sees it.
			project.refreshLocal(IResource.DEPTH_ONE, null);
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			String root = SDKS + (c[0].equals("StandInEKA2") ? "/eka2/" : "/eka1/") + "epoc32/include";
			String makefile = Files.readString(project.getFile(c[1] + "/makefile").getLocation().toFile().toPath());
			// The variant .hrh must be followed straight by the include switch and the SDK root.
			// WINSCW writes the switch as -i, the others as -I.
			assertTrue(makefile.contains(".hrh " + (c[2].startsWith("winscw") ? "-i " : "-I ") + root + " "), makefile);
			if (!c[2].startsWith("winscw"))
				assertTrue(makefile.contains("\n\trcomp -u -I- -I" + root + " "), makefile);
		}
		// GCC98_UREL was built in the second pass; the empty sample.aifdef created above gives
		// aiftool its input there.
		assertTrue(Files.readString(project.getFile("GCC98_UREL/makefile").getLocation().toFile().toPath())
				.contains("\n\taiftool -I- -I" + SDKS + "/eka1/epoc32/include "));
	}

	/** The sample project (stubs/sample) copied into the test workspace under that name, open. */
	private static IProject sample(String name) throws Exception {
		Path sample = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath().resolve(name);
		// Files.walk lists each folder before its contents, so folders are copied before the files
		// inside them. REPLACE_EXISTING lets an existing file be overwritten.
		try (Stream<Path> files = Files.walk(Path.of(SDKS, "../sample"))) {
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, sample.resolve(Path.of(SDKS, "../sample").relativize(file)), StandardCopyOption.REPLACE_EXISTING);
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Creating the project over a folder that already holds the copied files makes them its
		// members.
		project.create(null);
		project.open(null);
		return project;
	}

	private static String macro(String name, IConfiguration config) throws Exception {
		return ManagedBuildManager.getBuildMacroProvider().getMacro(name, 3, config, true).getStringValue();
	}

	/** A device id gives the release number; the id of the SDK's manifest stays the SDK's id. */
	@Test
	void deviceIdGivesTheReleaseOnly() {
		ISDK sdk = SDK.getSDK("9.2_Other", "Other", new File(EKA2));
		assertEquals("StandInEKA2", sdk.getId());
		assertEquals("9.2_StandInEKA2", sdk.getUniqueId());
		assertEquals("Stand-in SDK (EKA2)", sdk.getLabel());
		assertTrue(sdk.isSpecificPlugin("standin.symbian.eka2"));
		assertFalse(sdk.isSpecificPlugin("standin.symbian.eka1"));
		// "Other" has no release part, so it is rejected.
		assertThrows(IllegalArgumentException.class, () -> SDK.getSDK("Other", "Other", new File(EKA2)));
	}

	/**
	 * An SDK added by its manifest takes the EPOCROOT from the manifest's roots, installs its plug-ins from
	 * there, and fills the roots the manifest leaves out.
	 */
	@Test
	void manifestRootsAndDefaults(@TempDir Path dir) throws Exception {
		Path manifest = dir.resolve("manifest.xml");
		Files.writeString(manifest, "<sdk id=\"StandInEKA2\" label=\"Kit\"><eclipsePlugins path=\"epoc32/kit/eclipse\"/>"
				+ "<root name=\"epoc\" path=\"" + EKA2 + "\"/><root name=\"include\" path=\"" + dir + "\"/></sdk>");
		List<IStatus> logged = new ArrayList<IStatus>();
		// Collects every status logged while the manifest is read; the assertion below requires
		// that none was logged.
		ILogListener listener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(listener);
		ISDK sdk;
		try {
			sdk = SDK.getSDK(manifest.toFile());
		} finally {
			// Removed in finally so a failing read doesn't leave the listener registered for later
			// tests.
			Platform.removeLogListener(listener);
		}
		assertEquals(List.of(), logged);
		assertEquals(new File(EKA2), sdk.getEpocRoot());
		assertEquals(dir.toFile(), sdk.getIncludeRoot());
		assertEquals(new File(EKA2, "epoc32/release"), sdk.getReleaseRoot());
		// Added from a manifest, with no device id, the release part is empty, giving a leading
		// underscore.
		assertEquals("_StandInEKA2", sdk.getUniqueId());
		assertEquals("Kit", sdk.getName());
		// The manifest gives no variant file, so none is set, while the release root falls back to
		// EPOCROOT/epoc32/release.
		assertNull(sdk.getVariantFileLocation());
		assertEquals(12, sdk.getBuildConfigurations().size());

		// listFiles returns null for a missing folder, so install throws before it installs
		// anything. A null monitor is accepted.
		assertThrows(FileNotFoundException.class, () -> new DynamicFeatureInstaller(dir.resolve("none").toFile(), null).install());
	}
}
