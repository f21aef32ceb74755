package com.galrara.cdt.sdk;

import com.sun.org.apache.xpath.internal.XPathAPI;
import com.galrara.cdt.sdk.api.ISDKListFetcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;

/**
 * An ISDKListFetcher that retrieves a list of SDKs from a file in the
 * "devices.xml" format. This maps device IDs to names and EPOCROOT
 * locations.
 */
public class DevicesSDKListFetcher implements ISDKListFetcher {

	/**
	 * Parses the file into a map from device id to SDKInfo. A later device with the same id
	 * replaces the earlier one. Any failure, including a device with no id attribute or no
	 * epocroot text, is rethrown as ImproperDevicesFormatException.
	 */
	public Map<String, SDKInfo> getSDKList(String devicesXmlLocation)
			throws ImproperDevicesFormatException {
		Map<String, SDKInfo> newSDKMap = new HashMap<String, SDKInfo>();

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			InputSource in = new InputSource(new BufferedReader(new FileReader(expand(devicesXmlLocation))));
			Document doc = docBuilder.parse(in);

			NodeIterator ni = XPathAPI.selectNodeIterator(doc, "/devices/device");
			for (Node n = ni.nextNode(); n != null; n = ni.nextNode()) {
				String id = n.getAttributes().getNamedItem("id").getNodeValue();
				Node nameNode = n.getAttributes().getNamedItem("name");
				// A device without a name attribute uses its id as the name.
				String name = (nameNode == null ? id : nameNode.getNodeValue());
				Node epocRootNode = XPathAPI.selectSingleNode(n, "epocroot/text()");
				String epocRoot = epocRootNode.getNodeValue();
				newSDKMap.put(id, new SDKInfo(name, new File(expand(epocRoot))));
			}

			return newSDKMap;
		} catch (Throwable t) {
			throw new ImproperDevicesFormatException(t);
		}
	}

	/**
	 * Replaces each ${name} in a path with the system property of that name, so that the file and the
	 * EPOCROOTs it lists can point at the machine's own folders; an unset property is left as it is.
	 */
	private static String expand(String path) {
		Matcher m = Pattern.compile("\\$\\{([^}]+)\\}").matcher(path);
		StringBuffer expanded = new StringBuffer();
		while (m.find())
			m.appendReplacement(expanded, Matcher.quoteReplacement(System.getProperty(m.group(1), m.group())));
		m.appendTail(expanded);
		return expanded.toString();
	}

}
