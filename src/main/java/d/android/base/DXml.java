package d.android.base;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DXml {
	/**
	 * Shared static state, overwritten by each failing parse and never cleared on success.
	 */
	public static String lastErrorMessage = "";
	
	/**
	 * Returns null on any parse or configuration failure, with the reason kept in
	 * lastErrorMessage.
	 */
	public static Document XMLfromString(String v){
		Document doc = null;
		
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			// Never resolve external entities
			db.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity resolves to empty input, so DTDs and entities
					// referenced by the document are never fetched.
					return new InputSource(new StringReader(""));
				}
			});
			
	        InputSource is = new InputSource();
	        is.setCharacterStream(new StringReader(v));
	        doc = db.parse(is); 
        } 
        catch (ParserConfigurationException e) {
        	lastErrorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
        } 
        catch (SAXException e) {
        	lastErrorMessage = "Wrong XML file structure(" + e.getClass().getSimpleName() + "): " + e.getMessage();
        	doc = null;
        }
        catch (IOException e) {
        	lastErrorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
        }
        return doc;
	}
	
	/**
	 * Gets attribute value with empty string ("") default value if something goes wrong.
	 * @param node
	 * @param attributeName
	 * @return
	 */
	public static String getAttribute(Node node, String attributeName){
		return getAttribute(node, attributeName, "");
	}
	/**
	 * Gets attribute value with default value if something goes wrong.
	 * @param node
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	public static String getAttribute(Node node, String attributeName, String defaultValue){
		try {
			// A missing attribute, null node or element without attributes throws and is caught,
			// leaving the default.
			defaultValue = node.getAttributes().getNamedItem(attributeName).getNodeValue();
		} catch (Exception e){}
		return defaultValue;
	}
	/**
	 * Gets attribute value with default value if something goes wrong.
	 * @param node
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	public static int getAttribute(Node node, String attributeName, int defaultValue){
		try {
			// The default is passed through as a string so a missing attribute parses back to the
			// same number; a non-numeric value also keeps the default.
			defaultValue = Integer.parseInt(getAttribute(node, attributeName, Integer.toString(defaultValue)));
		} catch (Exception e){}
		return defaultValue;
	}
	/**
	 * Gets attribute value with default value if something goes wrong.
	 * @param node
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	public static double getAttribute(Node node, String attributeName, double defaultValue){
        try {
            defaultValue = Double.parseDouble(getAttribute(node, attributeName, Double.toString(defaultValue)));
        } catch (Exception e){}
        return defaultValue;
    }
}
