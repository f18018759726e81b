/*
 * Checks DFile's write, exists and read helpers, and that failures set lastErrorMessage instead of
 * throwing.
 */
package d.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DFileTest {

	@Test
	public void writesChecksAndReadsExternalFiles() {
		assertFalse(DFile.Exists("a.txt"));
		DFile.WriteFile("a.txt", "a\nb");
		assertTrue(DFile.Exists("a.txt"));
		assertEquals("a\nb", DFile.ReadFile("a.txt"));
		// A successful read leaves the error message empty.
		assertEquals("", DFile.lastErrorMessage);

		// A missing file reads as an empty string.
		assertEquals("", DFile.ReadFile("none.txt"));
		assertTrue(DFile.lastErrorMessage, DFile.lastErrorMessage.startsWith("FileNotFoundException"));
		// Writing into a missing directory fails the same way.
		DFile.WriteFile("no/dir.txt", "x");
		assertTrue(DFile.lastErrorMessage, DFile.lastErrorMessage.startsWith("FileNotFoundException"));
	}
}
