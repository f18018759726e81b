/*
 * Parses XML strings into DOM documents with DXml and reads attributes as strings, ints and
 * doubles with defaults. Malformed input gives null and an error text in the static
 * lastErrorMessage.
 */
package d.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@RunWith(RobolectricTestRunner.class)
public class DXmlTest {

	@Test
	public void parsesXmlAndReadsAttributesWithDefaults() {
		// The DOCTYPE names a DTD file that does not exist, and parsing must still succeed.
		Document doc = DXml.XMLfromString("<!DOCTYPE g SYSTEM \"missing.dtd\"><g n='5' f='1.5' s='x' bad='y'/>");
		Node g = doc.getDocumentElement();
		assertEquals("x", DXml.getAttribute(g, "s"));
		assertEquals("", DXml.getAttribute(g, "none"));
		// A null node gives the default instead of failing.
		assertEquals("d", DXml.getAttribute(null, "s", "d"));
		assertEquals(5, DXml.getAttribute(g, "n", 0));
		// "y" is not a number, so the default 3 is returned.
		assertEquals(3, DXml.getAttribute(g, "bad", 3));
		assertEquals(1.5, DXml.getAttribute(g, "f", 0.0), 0);
		assertEquals(2.5, DXml.getAttribute(g, "none", 2.5), 0);

		// An unclosed element yields null rather than an exception.
		assertNull(DXml.XMLfromString("<g>"));
		assertTrue(DXml.lastErrorMessage, DXml.lastErrorMessage.startsWith("Wrong XML file structure"));
	}
}
