/*
 * Parses XML text with DXml and reads attributes through its string, int and double getters,
 * covering fallbacks for missing, unparsable and null input and the error kept after a failed
 * parse.
 */
package d.android.base.xml;

import static org.junit.Assert.*;

import d.android.base.activity.DApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DXmlTest {

	/** XML text parsed and attributes read as text and numbers, with defaults; bad XML. */
	@Test
	public void parseAndReadAttributes() {
		// The element b carries one text, one int, one double and one non-numeric attribute, so
		// each getter can be tried on it.
		Document doc = DXml.XMLfromString("<game><b name=\"saw\" n=\"3\" d=\"1.5\" bad=\"x\"/></game>");
		Node b = doc.getElementsByTagName("b").item(0);
		assertEquals("saw", DXml.getAttribute(b, "name"));
		assertEquals("", DXml.getAttribute(b, "missing"));
		assertEquals(3, DXml.getAttribute(b, "n", 0));
		// The value x does not parse as a number, so the given default 9 comes back.
		assertEquals(9, DXml.getAttribute(b, "bad", 9));
		assertEquals(1.5, DXml.getAttribute(b, "d", 0.0), 0);
		assertEquals("dflt", DXml.getAttribute(null, "name", "dflt"));
		// An unclosed root makes the parse return null and leave its reason in the static
		// lastErrorMessage.
		assertNull(DXml.XMLfromString("<game>"));
		assertTrue(DXml.lastErrorMessage.startsWith("Wrong XML file structure"));
	}
}
