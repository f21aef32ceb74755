/*
 * Stand-in for Eclipse CDT's managed build info (org.eclipse.cdt.managedbuilder.internal.core),
 * written from the project's callers.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The build info of a project, kept in the file {@link #FILE} at the project's root:
 *
 * <pre>
 * &lt;managedBuild&gt;
 *   &lt;configuration id="<i>id of a configuration defined by a plug-in</i>" default="true"&gt;
 *     &lt;option id="<i>id</i>" superClass="<i>id of the plug-in's option</i>" value="<i>text</i>"/&gt;
 *     &lt;option id="<i>id</i>" superClass="<i>id</i>"&gt;&lt;listOptionValue value="<i>entry</i>"/&gt;...&lt;/option&gt;
 *   &lt;/configuration&gt;
 * &lt;/managedBuild&gt;
 * </pre>
 *
 * Each configuration element gives the project a configuration derived from the plug-in's
 * configuration with that id (same id and name); the one with default="true", else the first,
 * is the one a build builds. Its option elements are the values the project changed: the option
 * of the tool chain, or of one of its tools, whose plug-in id is superClass gets that value (a
 * boolean is true or false, an enumerated option the id of the value); its id is superClass, a dot
 * and a number, as CDT names a project's options (an id of another form is replaced). The project
 * type is that of the first configuration. When the file is read, each option with a value handler
 * gets EVENT_OPEN.
 */
public class ManagedBuildInfo implements IManagedBuildInfo {

	/** The name of the build-info file at the root of a project. */
	public static final String FILE = ".managedbuild"; //$NON-NLS-1$

	private final IProject project;
	private final ManagedProject managedProject;
	private Configuration defaultConfiguration;
	private IConfiguration selectedConfiguration;
	private long stamp;
	/** whether every configuration of the file is defined */
	private boolean complete = true;

	private ManagedBuildInfo(IProject project) {
		this.project = project;
		this.managedProject = new ManagedProject(project);
	}

	/** Reads the project's build info; null when it has no build-info file. */
	public static ManagedBuildInfo read(IProject project) throws Exception {
		IFile file = project.getFile(FILE);
		if (!file.exists())
			return null;
		ManagedBuildInfo info = new ManagedBuildInfo(project);
		info.stamp = file.getModificationStamp();
		Document document;
		try (InputStream in = file.getContents(true)) {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		NodeList configurations = document.getDocumentElement().getElementsByTagName("configuration"); //$NON-NLS-1$
		for (int i = 0; i < configurations.getLength(); i++) {
			Element element = (Element) configurations.item(i);
			Configuration definition = BuildDefinitions.getConfiguration(element.getAttribute("id")); //$NON-NLS-1$
			if (definition == null || definition.getToolChain() == null) {
				Platform.getLog(ManagedBuildInfo.class).warn(project.getName() + ": no configuration " + element.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
				info.complete = false;
				continue;
			}
			Configuration configuration = new Configuration(definition, project, info.managedProject);
			info.managedProject.addConfiguration(configuration);
			if (info.defaultConfiguration == null || "true".equals(element.getAttribute("default"))) //$NON-NLS-1$ //$NON-NLS-2$
				info.defaultConfiguration = configuration;
			NodeList options = element.getElementsByTagName("option"); //$NON-NLS-1$
			for (int j = 0; j < options.getLength(); j++)
				readOption(configuration, (Element) options.item(j));
		}
		for (IConfiguration configuration : info.managedProject.getConfigurations()) {
			open(configuration, configuration.getToolChain());
			for (ITool tool : configuration.getToolChain().getTools())
				open(configuration, tool);
		}
		return info;
	}

	private static void readOption(Configuration configuration, Element element) {
		String superClass = element.getAttribute("superClass"); //$NON-NLS-1$
		HoldsOptions holder = ((ToolChain) configuration.getToolChain()).findHolder(superClass);
		if (holder == null) {
			Platform.getLog(ManagedBuildInfo.class).warn(configuration.getId() + ": no option " + superClass); //$NON-NLS-1$
			return;
		}
		// named after its plug-in option, as CDT names a project's options, whatever id the file gives
		String id = element.getAttribute("id"); //$NON-NLS-1$
		if (!id.startsWith(superClass + ".")) //$NON-NLS-1$
			id = superClass + "." + ManagedBuildManager.getRandomNumber(); //$NON-NLS-1$
		Option option = (Option) holder.createOption(holder.findOption(superClass), id, null, false);
		NodeList entries = element.getElementsByTagName("listOptionValue"); //$NON-NLS-1$
		if (entries.getLength() > 0 || option.getValue() instanceof String[]) {
			String[] list = new String[entries.getLength()];
			for (int k = 0; k < list.length; k++)
				list[k] = ((Element) entries.item(k)).getAttribute("value"); //$NON-NLS-1$
			option.setValue(list);
		} else {
			option.setValueText(element.getAttribute("value")); //$NON-NLS-1$
		}
	}

	private static void open(IConfiguration configuration, IHoldsOptions holder) {
		for (IOption option : holder.getOptions()) {
			IManagedOptionValueHandler handler = option.getValueHandler();
			if (handler != null)
				handler.handleValue(configuration, holder, option, null, IManagedOptionValueHandler.EVENT_OPEN);
		}
	}

	/** Writes the build info to the project's build-info file. */
	public void write() throws CoreException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("managedBuild"); //$NON-NLS-1$
			document.appendChild(root);
			for (IConfiguration configuration : managedProject.getConfigurations()) {
				Element element = document.createElement("configuration"); //$NON-NLS-1$
				element.setAttribute("id", configuration.getId()); //$NON-NLS-1$
				if (configuration == defaultConfiguration)
					element.setAttribute("default", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				root.appendChild(element);
				writeOptions(element, configuration.getToolChain());
				for (ITool tool : configuration.getToolChain().getTools())
					writeOptions(element, tool);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
			StringWriter text = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(text));
			IFile file = project.getFile(FILE);
			ByteArrayInputStream contents = new ByteArrayInputStream(text.toString().getBytes("UTF-8")); //$NON-NLS-1$
			if (file.exists())
				file.setContents(contents, true, false, null);
			else
				file.create(contents, true, null);
			stamp = file.getModificationStamp();
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.managedbuilder.core", e.getMessage(), e)); //$NON-NLS-1$
		}
	}

	private static void writeOptions(Element parent, IHoldsOptions holder) {
		for (IOption option : holder.getOptions()) {
			if (option.isExtensionElement())
				continue;
			Element element = parent.getOwnerDocument().createElement("option"); //$NON-NLS-1$
			element.setAttribute("id", option.getId()); //$NON-NLS-1$
			element.setAttribute("superClass", ((Option) option).getExtensionOption().getId()); //$NON-NLS-1$
			Object value = option.getValue();
			if (value instanceof String[]) {
				for (String entry : (String[]) value) {
					Element listValue = parent.getOwnerDocument().createElement("listOptionValue"); //$NON-NLS-1$
					listValue.setAttribute("value", entry); //$NON-NLS-1$
					element.appendChild(listValue);
				}
			} else {
				element.setAttribute("value", value.toString()); //$NON-NLS-1$
			}
			parent.appendChild(element);
		}
	}

	/**
	 * Whether the build-info file is the one this info was read from or written to, and each of
	 * its configurations was defined (one that was not may come with a plug-in installed since).
	 */
	public boolean isCurrent() {
		IFile file = project.getFile(FILE);
		return complete && file.exists() && file.getModificationStamp() == stamp;
	}

	public IConfiguration getSelectedConfiguration() {
		return selectedConfiguration;
	}

	/** Sets the configuration being built. */
	public void setSelectedConfiguration(IConfiguration configuration) {
		selectedConfiguration = configuration;
	}

	public IConfiguration getDefaultConfiguration() {
		return defaultConfiguration;
	}

	public IManagedProject getManagedProject() {
		return managedProject;
	}
}
