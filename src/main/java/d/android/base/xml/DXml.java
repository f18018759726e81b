/*
 * Parses XML text into a DOM Document and reads node attributes as strings, ints or doubles,
 * falling back to a caller default whenever a step fails. XMLfromString returns null on failure
 * and writes the reason to the shared static lastErrorMessage, which is never cleared on success.
 */
package d.android.base.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DXml {
	public static String lastErrorMessage = "";

	public static Document XMLfromString(String v) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities; some parsers don't support these features
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {}

		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(v));
			doc = db.parse(is);
		} catch (ParserConfigurationException e) {
			lastErrorMessage = e.getClass().getSimpleName() + ": "
					+ e.getMessage();
		} catch (SAXException e) {
			lastErrorMessage = "Wrong XML file structure("
					+ e.getClass().getSimpleName() + "): " + e.getMessage();
			doc = null;
		} catch (IOException e) {
			lastErrorMessage = e.getClass().getSimpleName() + ": "
					+ e.getMessage();
		}

		return doc;
	}

	public static String getAttribute(Node node, String attributeName) {		
		return getAttribute(node, attributeName, "");
	}

	public static String getAttribute(Node node, String attributeName, String defaultValue) {
		try {
			// A missing attribute makes getNamedItem return null, and a non-element node makes
			// getAttributes return null; the resulting exception is caught and the default is
			// returned unchanged.
			defaultValue = node.getAttributes().getNamedItem(attributeName).getNodeValue();
		} catch (Exception ex) {}

		return defaultValue;
	}

	public static int getAttribute(Node node, String attributeName, int defaultValue) {
		try {
			// The default goes in as text, so a missing attribute parses back to the same number;
			// a value such as "abc" throws here and the original default is returned.
			defaultValue = Integer.parseInt(getAttribute(node, attributeName, Integer.toString(defaultValue)));
		} catch (Exception ex) {}

		return defaultValue;
	}

	public static double getAttribute(Node node, String attributeName, double defaultValue) {
		try {
			// A missing or unparsable attribute leaves the double default unchanged, the same as
			// for int.
			defaultValue = Double.parseDouble(getAttribute(node, attributeName, Double.toString(defaultValue)));
		} catch (Exception ex) {}

		return defaultValue;
	}
}
