package com.galrara.cdt.templateengine;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

import com.galrara.cdt.templateengine.process.ProcessFailureException;
import com.galrara.cdt.templateengine.process.ProcessRunner;

/**
 * Loads the templates and knows the processes that plug-ins register, once, on first use.
 */
public class TemplateEngine {

	/**
	 * Extension point of the .template files: template elements with location (relative to the
	 * contributing bundle), wizardId and optional scenario and type.
	 */
	public static final String TEMPLATES_EXTENSION_POINT = "com.galrara.cdt.conference.examples.templates";

	/**
	 * Extension point of the processes: process elements with id and class (a ProcessRunner).
	 */
	public static final String PROCESSES_EXTENSION_POINT = "com.galrara.cdt.conference.examples.processes";

	private static TemplateEngine engine;

	private final List<Template> templates = new ArrayList<Template>();
	private final Map<String, IConfigurationElement> processes = new HashMap<String, IConfigurationElement>();

	private TemplateEngine() {
		for (final IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(TEMPLATES_EXTENSION_POINT)) {
			final String bundle = element.getContributor().getName();
			final String location = element.getAttribute("location");
			try {
				final URL url = Platform.getBundle(bundle).getEntry(location);
				if (url == null) {
					throw new FileNotFoundException(location);
				}
				templates.add(new Template(element.getAttribute("wizardId"), element.getAttribute("scenario"),
						element.getAttribute("type"), url));
			} catch (Exception e) {
				// a broken template is left out; the others still load
				Platform.getLog(TemplateEngine.class).log(
						new Status(IStatus.ERROR, bundle, "Cannot load template " + location, e));
			}
		}
		for (final IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor(PROCESSES_EXTENSION_POINT)) {
			processes.put(element.getAttribute("id"), element);
		}
	}

	/**
	 * @return The template engine.
	 */
	public static synchronized TemplateEngine getTemplateEngine() {
		if (engine == null) {
			engine = new TemplateEngine();
		}
		return engine;
	}

	/**
	 * @return Every loaded template.
	 */
	public Template[] getAllTemplates() {
		return templates.toArray(new Template[templates.size()]);
	}

	/**
	 * @param wizardId The wizard's id, or "*" for any.
	 * @param scenario The scenario, or "*" for any.
	 * @param type The type, or "*" for any.
	 * @return The templates offered for these.
	 */
	public Template[] getTemplates(final String wizardId, final String scenario, final String type) {
		final List<Template> result = new ArrayList<Template>();
		for (final Template template : templates) {
			if (template.matches(wizardId, scenario, type)) {
				result.add(template);
			}
		}
		return result.toArray(new Template[result.size()]);
	}

	/**
	 * @param id A registered process id.
	 * @return A new instance of the process registered under id.
	 * @throws ProcessFailureException If no process is registered under id or it cannot be created.
	 */
	ProcessRunner getProcessRunner(final String id) throws ProcessFailureException {
		final IConfigurationElement element = processes.get(id);
		if (element == null) {
			throw new ProcessFailureException("No process is registered as " + id);
		}
		try {
			return (ProcessRunner) element.createExecutableExtension("class");
		} catch (CoreException e) {
			throw new ProcessFailureException("Cannot create process " + id + ": " + e.getMessage(), e);
		}
	}
}
