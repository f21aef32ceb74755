package com.galrara.cdt.templateengine;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.galrara.cdt.templateengine.process.ProcessArgument;
import com.galrara.cdt.templateengine.process.ProcessFailureException;

/**
 * A template loaded from a .template file: its label and description, the properties it needs from the
 * wizard's pages (name and label) and the processes it runs with them. A process argument's value may
 * hold $(name), which is replaced by the value of that property.
 * 
 * <pre>
 * &lt;template label="..." description="..."&gt;
 *     &lt;property name="folderName" label="Folder name:"/&gt;
 *     &lt;process type="registered process id"&gt;
 *         &lt;argument value="$(folderName)"/&gt;
 *     &lt;/process&gt;
 * &lt;/template&gt;
 * </pre>
 */
public class Template {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\((\\w+)\\)");

	// where the template is offered (from its registration; null if not given)
	private final String wizardId;
	private final String scenario;
	private final String type;

	private final String label;
	private final String description;
	// property name -> label, in file order
	private final Map<String, String> properties = new LinkedHashMap<String, String>();
	// each entry: the process id, then the argument values as written
	private final List<String[]> processes = new ArrayList<String[]>();

	/**
	 * Reads a template file.
	 * 
	 * @param wizardId The wizard the template is for.
	 * @param scenario The template's scenario, or null.
	 * @param type The template's type, or null.
	 * @param location The .template file.
	 * @throws IOException If the file cannot be read.
	 * @throws SAXException If the file is not well-formed XML.
	 * @throws ParserConfigurationException If no XML parser is available.
	 */
	Template(final String wizardId, final String scenario, final String type, final URL location)
			throws IOException, SAXException, ParserConfigurationException {
		this.wizardId = wizardId;
		this.scenario = scenario;
		this.type = type;
		final Element root;
		try (InputStream in = location.openStream()) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		label = root.getAttribute("label");
		description = root.getAttribute("description");
		final NodeList propertyElements = root.getElementsByTagName("property");
		for (int i = 0; i < propertyElements.getLength(); i++) {
			final Element property = (Element) propertyElements.item(i);
			properties.put(property.getAttribute("name"), property.getAttribute("label"));
		}
		final NodeList processElements = root.getElementsByTagName("process");
		for (int i = 0; i < processElements.getLength(); i++) {
			final Element process = (Element) processElements.item(i);
			final NodeList arguments = process.getElementsByTagName("argument");
			final String[] entry = new String[arguments.getLength() + 1];
			entry[0] = process.getAttribute("type");
			for (int j = 0; j < arguments.getLength(); j++) {
				entry[j + 1] = ((Element) arguments.item(j)).getAttribute("value");
			}
			processes.add(entry);
		}
	}

	/**
	 * @return The name shown in the template list.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return What the template does.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return The names of the values the template needs, each mapped to its label, in file order.
	 */
	public Map<String, String> getProperties() {
		return Collections.unmodifiableMap(properties);
	}

	/**
	 * @return true if the template is offered for this wizard id, scenario and type ("*" matches any).
	 */
	boolean matches(final String wizardId, final String scenario, final String type) {
		return matches(wizardId, this.wizardId) && matches(scenario, this.scenario) && matches(type, this.type);
	}

	private static boolean matches(final String pattern, final String value) {
		return "*".equals(pattern) || pattern.equals(value);
	}

	/**
	 * Runs the template's processes in file order with the wizard's data; the first failure stops the run.
	 * 
	 * @param data The values of the wizard's pages, by property name.
	 * @throws ProcessFailureException If an argument names a value that no page supplies, a process id is
	 *             not registered or a process fails.
	 */
	public void runProcesses(final Map<String, String> data) throws ProcessFailureException {
		for (final String[] entry : processes) {
			final ProcessArgument[] args = new ProcessArgument[entry.length - 1];
			for (int i = 0; i < args.length; i++) {
				args[i] = new ProcessArgument(resolve(entry[i + 1], data));
			}
			TemplateEngine.getTemplateEngine().getProcessRunner(entry[0]).process(this, args, entry[0]);
		}
	}

	/**
	 * Replaces each $(name) in value by data's value for name.
	 * 
	 * @throws ProcessFailureException If data has no value for a name.
	 */
	static String resolve(final String value, final Map<String, String> data) throws ProcessFailureException {
		final Matcher matcher = VARIABLE.matcher(value);
		final StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			final String replacement = data.get(matcher.group(1));
			if (replacement == null) {
				throw new ProcessFailureException("No value for " + matcher.group() + " in \"" + value + "\"");
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
