package com.galrara.cdt.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

import com.galrara.cdt.sdk.api.ISDK;
import com.galrara.cdt.sdk.api.ISDKListFetcher;
import com.galrara.cdt.testing.EquinoxExtension;

/**
 * The SDK list on the stand-in SDKs of devices.xml (system property symbian.sdks). Without a
 * workbench, only a list change that reports no new SDK runs to its end (the report is the restart dialog), so
 * the tests first write the last known list they start from.
 */
@ExtendWith(EquinoxExtension.class)
class SDKListTest {

	private static final String SDKS = new File(System.getProperty("symbian.sdks")).getAbsolutePath();
	private static final String EKA1 = "8.0_StandInEKA1", EKA2 = "9.1_StandInEKA2";

	private static SDKSupportPlugin plugin() {
		return SDKSupportPlugin.getDefault();
	}

	/** lastKnownSDKList.xml in the configuration area; an id ending in EKA1 or EKA2 has that stand-in's EPOCROOT. */
	private static Path lastKnownList() throws Exception {
		return Path.of(Platform.getConfigurationLocation().getURL().getFile(), SDKSupportPlugin.PLUGIN_ID, "lastKnownSDKList.xml");
	}

	private static void writeList(String... ids) throws Exception {
		StringBuilder list = new StringBuilder("<sdks>");
		for (String id : ids)
			list.append("<sdk id=\"" + id + "\" name=\"" + id + "\" epocRoot=\"" + SDKS + "/"
					+ (id.endsWith("EKA1") ? "eka1" : id.endsWith("EKA2") ? "eka2" : "gone") + "\"/>");
		Files.createDirectories(lastKnownList().getParent());
		Files.writeString(lastKnownList(), list + "</sdks>");
	}

	/** A rescan lists devices.xml's SDKs, reports the new and the uninstalled ones, and the list it saves is reloaded at start. */
	@Test
	void rescanRemembersTheDevicesListAndReportsChanges() throws Exception {
		writeList(EKA2, "1.0_Gone");
		// 8.0_StandInEKA1 is new, and its restart dialog needs the workbench
		assertThrows(IllegalStateException.class, plugin()::rescanSDKs);
		assertEquals(Set.of(EKA1), plugin().getNewlyInstalledSDKIds());
		assertEquals(Set.of("1.0_Gone"), plugin().getUninstalledSDKIds());

		// SCAN_ON_STARTUP is on by default: the early start-up rescans
		writeList(EKA2, EKA1, "1.0_Gone");
		plugin().getSDKMap().clear();
		new SDKStartup().earlyStartup();
		assertEquals(Set.of(EKA2, EKA1), plugin().getSDKMap().keySet());
		assertEquals(Set.of(), plugin().getNewlyInstalledSDKIds());
		assertEquals(Set.of("1.0_Gone"), plugin().getUninstalledSDKIds());

		IPreferenceStore store = plugin().getPreferenceStore();
		store.setValue(PreferenceConstants.SCAN_ON_STARTUP, false);
		plugin().getSDKMap().remove(EKA1);
		new SDKStartup().earlyStartup();
		assertEquals(Set.of(EKA2), plugin().getSDKMap().keySet());
		store.setToDefault(PreferenceConstants.SCAN_ON_STARTUP);

		// a new start of the plug-in reloads the saved list, in which the gone SDK is no more
		Bundle bundle = plugin().getBundle();
		bundle.stop();
		bundle.start();
		assertEquals(Set.of(EKA2, EKA1), plugin().getSDKMap().keySet());
	}

	/** An SDK added from its kit manifest (roots, id, label, plug-ins, configurations) is saved, survives a rescan, and is removed. */
	@Test
	void addsAnSDKFromItsKitManifestAndRemovesIt(@TempDir Path dir) throws Exception {
		Path manifest = dir.resolve("manifest.xml");
		Files.writeString(manifest, "<sdk id=\"StandInEKA1\" label=\"Kit\"><eclipsePlugins path=\"epoc32/kit/eclipse\"/>"
				+ "<root name=\"epoc\" path=\"" + SDKS + "/eka1/\"/></sdk>");
		writeList(EKA2, EKA1);
		plugin().rescanSDKs();
		// known already, so adding it reports nothing new
		writeList(EKA2, EKA1, "_StandInEKA1");
		ISDK sdk = plugin().addSDK(manifest.toFile());
		assertSame(sdk, plugin().getSDK("_StandInEKA1"));
		assertEquals("Kit", sdk.getLabel());
		assertEquals(new File(SDKS, "eka1/epoc32/include"), sdk.getIncludeRoot());
		assertTrue(sdk.isSpecificPlugin("standin.symbian.eka1"));
		assertEquals(12, sdk.getBuildConfigurations().size());
		assertTrue(Files.readString(lastKnownList()).contains("id=\"_StandInEKA1\" name=\"Kit\""));

		plugin().rescanSDKs();
		assertSame(sdk, plugin().getSDK("_StandInEKA1"));

		assertTrue(plugin().removeSDK("_StandInEKA1"));
		assertFalse(plugin().removeSDK("_StandInEKA1"));
		assertEquals(Set.of("_StandInEKA1"), plugin().getUninstalledSDKIds());
		assertFalse(Files.readString(lastKnownList()).contains("id=\"_StandInEKA1\""));

		SDKException missing = assertThrows(SDKException.class, () -> plugin().addSDK(dir.resolve("none.xml").toFile()));
		assertTrue(missing.getMessage().startsWith("Manifest file not found: "));
	}

	/**
	 * A device id without a kit manifest gives the release number and the SDK id; a devices.xml that can't be read,
	 * or a device without an id, fails the whole list.
	 */
	@Test
	void deviceIdsAndDevicesFiles(@TempDir Path dir) throws Exception {
		assertEquals("8_Symbian_OS_v7.0s", SDK.getSDK("8", "n", dir.toFile()).getUniqueId());
		assertEquals("2_Symbian_OS_v7.0a", SDK.getSDK("OS7_2", "n", dir.toFile()).getUniqueId());
		assertEquals("_S60_3rd", SDK.getSDK("S60_3rd", "n", dir.toFile()).getUniqueId());
		assertThrows(IllegalArgumentException.class, () -> SDK.getSDK("V9_2", "n", dir.toFile()));

		Path devices = dir.resolve("devices.xml");
		Files.writeString(devices, "<devices><device id=\"9.1_A\"><epocroot>/a/</epocroot></device></devices>");
		Map<String, ISDKListFetcher.SDKInfo> list = new DevicesSDKListFetcher().getSDKList(devices.toString());
		assertEquals("9.1_A", list.get("9.1_A").name);
		Files.writeString(devices, "<devices><device name=\"A\"><epocroot>/a/</epocroot></device></devices>");
		assertThrows(ImproperDevicesFormatException.class, () -> new DevicesSDKListFetcher().getSDKList(devices.toString()));
		assertThrows(ImproperDevicesFormatException.class, () -> new DevicesSDKListFetcher().getSDKList(dir.resolve("none.xml").toString()));
	}

	/**
	 * The preference page lists the SDKs (one without configurations in red), or none, Rescan Now rescans,
	 * Properties shows the selected SDK, and OK stores the start-up box.
	 */
	@Test
	void preferencePageListsRescansAndStoresTheStartupBox(@TempDir Path dir) throws Exception {
		Path manifest = dir.resolve("manifest.xml");
		Files.writeString(manifest, "<sdk id=\"None\" label=\"No configurations\"><eclipsePlugins path=\"epoc32/kit/eclipse\"/>"
				+ "<root name=\"epoc\" path=\"" + SDKS + "/eka2/\"/></sdk>");
		writeList(EKA2, EKA1);
		plugin().rescanSDKs();
		writeList(EKA2, EKA1, "_None");
		plugin().addSDK(manifest.toFile());
		plugin().getSDKMap().remove(EKA1);

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			SDKPreferencePage page = new SDKPreferencePage();
			page.createControl(shell);
			Table table = find(shell, Table.class, null);
			assertEquals(new TreeSet<>(List.of("No configurations", "Stand-in SDK (EKA2)")), rows(table, null));
			assertEquals(Set.of("No configurations"), rows(table, display.getSystemColor(SWT.COLOR_RED)));

			find(shell, Button.class, "&Rescan Now").notifyListeners(SWT.Selection, new Event());
			assertEquals(Set.of(EKA2, EKA1, "_None"), plugin().getSDKMap().keySet());
			assertEquals(new TreeSet<>(List.of("No configurations", "Stand-in SDK (EKA1)", "Stand-in SDK (EKA2)")), rows(table, null));

			// Properties shows the selected SDK's values
			for (String eka : new String[] { "EKA1", "EKA2" }) {
				table.setSelection(List.of(table.getItems()).stream().map(TableItem::getText).toList().indexOf("Stand-in SDK (" + eka + ")"));
				table.notifyListeners(SWT.Selection, new Event());
				String root = SDKS + "/" + eka.toLowerCase() + "/epoc32";
				String properties = dialog(display, find(shell, Button.class, "&Properties"));
				assertTrue(properties.startsWith("Properties of Stand-in SDK (" + eka + ")\n\nID: StandIn" + eka + "\nLabel: Stand-in SDK ("
						+ eka + ")\nEPOCROOT: " + SDKS + "/" + eka.toLowerCase() + "\nInclude root: " + root + "/include\nRelease root: "
						+ root + "/release\nTools root: " + root + "/tools\nVariant file: " + root + "/include/variant/StandIn" + eka
						+ ".hrh\nBuild configurations:\n  StandIn" + eka + "_com.galrara.cdt.build.projectType.dll_"), properties);
			}
			// the table a rescan rebuilds has no selection for Remove
			find(shell, Button.class, "&Rescan Now").notifyListeners(SWT.Selection, new Event());
			assertFalse(find(shell, Button.class, "&Remove").getEnabled());

			Button startup = find(shell, Button.class, "Scan for SDKs installed every time on start-up");
			assertTrue(startup.getSelection());
			startup.setSelection(false);
			page.performOk();
			assertFalse(plugin().getPreferenceStore().getBoolean(PreferenceConstants.SCAN_ON_STARTUP));

			// a page without any SDK opens too
			Map<String, ISDK> sdks = new HashMap<String, ISDK>(plugin().getSDKMap());
			plugin().getSDKMap().clear();
			Shell empty = new Shell(display);
			new SDKPreferencePage().createControl(empty);
			assertEquals(0, find(empty, Table.class, null).getItemCount());
			empty.dispose();
			plugin().getSDKMap().putAll(sdks);
		} finally {
			shell.dispose();
			plugin().getPreferenceStore().setToDefault(PreferenceConstants.SCAN_ON_STARTUP);
			plugin().removeSDK("_None");
		}
	}

	/** The labels of the table's rows, of those in the given colour if one is given. */
	private static Set<String> rows(Table table, Object colour) {
		Set<String> rows = new TreeSet<String>();
		for (TableItem item : table.getItems())
			if (colour == null || colour.equals(item.getForeground()))
				rows.add(item.getText());
		return rows;
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control c : controls(parent))
			if (type.isInstance(c) && (text == null || text.equals(((Button) c).getText())))
				return type.cast(c);
		throw new AssertionError(type.getSimpleName() + " " + text);
	}

	private static List<Control> controls(Composite parent) {
		List<Control> controls = new ArrayList<Control>(List.of(parent.getChildren()));
		for (int i = 0; i < controls.size(); i++)
			if (controls.get(i) instanceof Composite)
				controls.addAll(List.of(((Composite) controls.get(i)).getChildren()));
		return controls;
	}

	/** Presses the button and closes the dialog it opens; the dialog's title and its labels' texts, one a line. */
	private static String dialog(Display display, Button button) {
		StringBuilder text = new StringBuilder();
		Shell owner = button.getShell();
		Runnable close = new Runnable() {
			public void run() {
				for (Shell dialog : display.getShells())
					if (dialog != owner && dialog.getParent() == owner) {
						text.append(dialog.getText());
						for (Control c : controls(dialog))
							if (c instanceof Label)
								text.append('\n').append(((Label) c).getText());
						dialog.close();
						return;
					}
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, close);
		button.notifyListeners(SWT.Selection, new Event());
		return text.toString();
	}
}
