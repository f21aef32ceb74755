/*
 * Boots one Equinox framework for the whole test run and shuts it down when the JUnit root context
 * closes. start wipes the framework areas and launches EclipseStarter with the application loader
 * as parent. It installs, in place, each class-path entry whose manifest names a bundle, and adds
 * empty bundles for requirements nothing provides. It then resolves everything and starts each
 * bundle after its providers, with jobs suspended meanwhile. The static context marks a running
 * framework and is returned to later callers. BUNDLES is filled by start and read by
 * ClassPathBundles, so lookups before start find no bundle.
 */
package com.galrara.cdt.testing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;
import org.osgi.resource.Capability;
import org.osgi.resource.Namespace;
import org.osgi.resource.Requirement;

/**
 * Boots Equinox once per test JVM, with every bundle on the test class path installed (this module's
 * target/classes too) and started, so that tests call ResourcesPlugin, Platform and the activators directly.
 * Bundle class loaders delegate to the class path loader, so bundles and tests share one copy of each class;
 * plain jars that bundles require get manifest-only stand-in bundles. Framework areas: target/equinox.
 */
public class EquinoxExtension implements BeforeAllCallback {

	/**
	 * Set only after every bundle has been started, and cleared by stop; start and stop
	 * synchronize on the class.
	 */
	private static BundleContext context;
	private static final Map<Path, Bundle> BUNDLES = new ConcurrentHashMap<>();
	/**
	 * Takes the kind and name from a requirement filter:
	 * (&(osgi.wiring.package=org.x)(version>=1.2.0)) gives group 1 package and group 2 org.x.
	 */
	private static final Pattern REQUIRED = Pattern.compile("\\(osgi\\.wiring\\.(bundle|package)=([^)]+)\\)");

	/** Maps a class to the bundle installed from its class path entry (FrameworkUtil.getBundle). */
	public static final class ClassPathBundles implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> type) {
			try {
				// JDK classes have no code source, so the null dereference lands in the catch and
				// gives empty.
				return Optional.ofNullable(BUNDLES.get(Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI())));
			} catch (Exception e) {
				return Optional.empty();
			}
		}
	}

	@Override
	public void beforeAll(ExtensionContext extension) throws Exception {
		start();
		// Kept in the root store, so the framework stops when the whole run ends, not after each
		// test class; later calls find the entry and add nothing.
		extension.getRoot().getStore(ExtensionContext.Namespace.GLOBAL).getOrComputeIfAbsent(EquinoxExtension.class,
				k -> (ExtensionContext.Store.CloseableResource) EquinoxExtension::stop);
	}

	public static synchronized BundleContext start() throws Exception {
		if (context != null)
			return context;
		Path area = Path.of(System.getProperty("basedir", ".")).toAbsolutePath().resolve("target/equinox");
		// Wiping first means no bundle cache or workspace from an earlier run is reused.
		delete(area.toFile());
		Map<String, String> props = new TreeMap<>();
		props.put("osgi.install.area", area.resolve("install").toUri().toString());
		props.put("osgi.configuration.area", area.resolve("configuration").toUri().toString());
		props.put("osgi.instance.area", area.resolve("workspace").toUri().toString());
		props.put("osgi.user.area", area.resolve("user").toUri().toString());
		props.put("osgi.noShutdown", "true");
		props.put("eclipse.ignoreApp", "true");
		props.put("eclipse.consoleLog", "true");
		props.put("eclipse.filesystem.useNatives", "false");
		// Together with boot delegation of every package, bundle loaders ask the application
		// loader first, which is how bundles and tests share one copy of each class.
		props.put("osgi.parentClassloader", "app");
		props.put("org.osgi.framework.bootdelegation", "*");
		EclipseStarter.setInitialProperties(props);
		BundleContext ctx = EclipseStarter.startup(new String[0], null);
		Set<String> names = new HashSet<>();
		for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/MANIFEST.MF"))) {
			String bsn;
			try (InputStream in = url.openStream()) {
				bsn = new Manifest(in).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
			}
			// Skips plain jars and the framework's own jar, already system bundle 0. The names set
			// keeps only the first entry of each symbolic name, and the split drops directives
			// such as ;singleton:=true.
			if (bsn == null || bsn.startsWith("org.eclipse.osgi;") || !names.add(bsn.split(";")[0].trim()))
				continue;
			// In a classes folder the manifest sits at root/META-INF/MANIFEST.MF, so two getParent
			// calls reach the root.
			Path root = "jar".equals(url.getProtocol())
					? Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())
					: Path.of(url.toURI()).getParent().getParent();
			BUNDLES.put(root, ctx.installBundle("reference:" + root.toUri()));
		}
		installStandIns(ctx);
		ctx.getBundle(0).adapt(FrameworkWiring.class).resolveBundles(null);
		for (Bundle b : ctx.getBundles())
			if (b.getState() == Bundle.INSTALLED)
				System.err.println("[equinox] not resolved: " + b.getSymbolicName());
		// as the workbench does, jobs wait until every bundle has started
		Job.getJobManager().suspend();
		try {
			Set<Bundle> started = new HashSet<>();
			// Extenders start in a first pass, so they are active before the bundles they act on
			// start.
			for (Bundle b : ctx.getBundles())
				if (!b.adapt(BundleRevision.class).getCapabilities("osgi.extender").isEmpty())
					startWithRequired(b, started);
			// The second pass reaches the rest; the shared set skips bundles started in the first.
			for (Bundle b : ctx.getBundles())
				startWithRequired(b, started);
		} finally {
			Job.getJobManager().resume();
		}
		return context = ctx;
	}

	public static synchronized void stop() throws Exception {
		if (context != null) {
			// Cleared before saving, so a second stop does nothing even if save throws.
			context = null;
			ResourcesPlugin.getWorkspace().save(true, null);
			EclipseStarter.shutdown();
		}
	}

	/** A manifest-only bundle for each bundle or package that is required and that no bundle provides. */
	private static void installStandIns(BundleContext ctx) throws Exception {
		Set<Capability> capabilities = new HashSet<>();
		for (Bundle b : ctx.getBundles())
			capabilities.addAll(b.adapt(BundleRevision.class).getCapabilities(null));
		Map<String, String> bundles = new TreeMap<>(), packages = new TreeMap<>();
		for (Bundle b : ctx.getBundles())
			for (Requirement r : b.adapt(BundleRevision.class).getRequirements(null)) {
				String filter = r.getDirectives().get(Namespace.REQUIREMENT_FILTER_DIRECTIVE);
				Matcher m = REQUIRED.matcher(filter == null ? "" : filter);
				// Only mandatory bundle or package requirements are considered; others, and
				// optional ones, are skipped.
				if (!m.find() || Namespace.RESOLUTION_OPTIONAL.equals(r.getDirectives().get(Namespace.REQUIREMENT_RESOLUTION_DIRECTIVE)))
					continue;
				Filter f = FrameworkUtil.createFilter(filter);
				if (capabilities.stream().anyMatch(c -> c.getNamespace().equals(r.getNamespace()) && f.matches(c.getAttributes())))
					continue;
				Matcher min = Pattern.compile("version>=([^)]+)\\)").matcher(filter);
				(m.group(1).equals("bundle") ? bundles : packages).put(m.group(2), min.find() ? min.group(1) : "0");
			}
		bundles.forEach((bsn, version) -> install(ctx, bsn, version, null));
		StringBuilder exports = new StringBuilder();
		// All missing packages go into one bundle, e.g. org.a;version="1.0",org.b;version="0".
		packages.forEach((p, v) -> exports.append(exports.length() == 0 ? "" : ",").append(p).append(";version=\"").append(v).append('"'));
		if (exports.length() > 0)
			install(ctx, "classpath.packages", "1.0.0", exports.toString());
	}

	private static void install(BundleContext ctx, String bsn, String version, String exports) {
		Manifest mf = new Manifest();
		mf.getMainAttributes().putValue("Manifest-Version", "1.0");
		mf.getMainAttributes().putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
		mf.getMainAttributes().putValue(Constants.BUNDLE_SYMBOLICNAME, bsn);
		mf.getMainAttributes().putValue(Constants.BUNDLE_VERSION, version);
		if (exports != null)
			mf.getMainAttributes().putValue(Constants.EXPORT_PACKAGE, exports);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Closing at once writes a jar holding only the manifest.
			new JarOutputStream(bytes, mf).close();
			// The location just has to be unique; the content comes from the stream.
			ctx.installBundle("standin:" + bsn, new ByteArrayInputStream(bytes.toByteArray()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the bundles a bundle is wired to, then the bundle (lazy activation never triggers here). */
	private static void startWithRequired(Bundle b, Set<Bundle> started) {
		BundleWiring wiring = b.adapt(BundleWiring.class);
		// Returns for the system bundle, bundles already visited (which also ends cycles), bundles
		// with no wiring, and fragments, which cannot be started.
		if (b.getBundleId() == 0 || !started.add(b) || wiring == null
				|| (b.adapt(BundleRevision.class).getTypes() & BundleRevision.TYPE_FRAGMENT) != 0)
			return;
		// Providers are started depth first, so a bundle that requires B starts only after B.
		for (BundleWire wire : wiring.getRequiredWires(null))
			startWithRequired(wire.getProvider().getBundle(), started);
		try {
			// A failure is only reported, so the remaining bundles still start.
			b.start(Bundle.START_TRANSIENT);
		} catch (Exception e) {
			System.err.println("[equinox] cannot start " + b.getSymbolicName() + ": " + e);
		}
	}

	/**
	 * Children are deleted first because a folder must be empty to go; a missing path does nothing
	 * and failures are ignored.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}
}
