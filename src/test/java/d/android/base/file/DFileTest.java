/*
 * Checks DFile's app-private file reading and writing, path joining, and the external paths built
 * from the package name.
 */
package d.android.base.file;

import static org.junit.Assert.*;

import d.android.base.activity.DApp;
import d.android.base.activity.DApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DFileTest {

	/** App-private files written and read back; paths joined; the package's shared folder. */
	@Test
	public void internalFilesAndPaths() {
		// The UTF-8 variant round-trips non-ASCII text.
		DFile.writeInternalFileUTF8("a.txt", "Grüße");
		assertEquals("Grüße", DFile.readInternalFileUTF8("a.txt"));
		DFile.writeInternalFile("a.txt", "Grüße");
		// Five characters read back as 5 bytes, one per character, whereas UTF-8 would take 7 for
		// ü and ß; this shows the two write methods encode differently.
		assertEquals(5, DFile.readBytes(DFile.openInternalFileInputStream("a.txt")).length);
		try {
			// Reading a missing file throws a RuntimeException.
			DFile.readInternalFileUTF8("missing.txt");
			fail("missing file");
		} catch (RuntimeException expected) {
		}
		// Leading and trailing slashes are trimmed and backslashes turned into forward slashes, so
		// no slash is doubled.
		assertEquals("sdcard/x/y.txt", DFile.combinePath("/sdcard/", "\\x\\y.txt"));
		String folder = "/Android/data/" + DApplication.getAppContext().getPackageName();
		assertEquals(folder, DFile.EXTERNAL_SHARED_DEFAULT_PATH);
		assertEquals(folder + "/files", DFile.EXTERNAL_APP_DEFAULT_PATH);
		// External files sit directly in the shared folder, not in its files subfolder.
		assertTrue(DFile.getExternalFileInfo("b.txt").getPath().endsWith(folder + "/b.txt"));
	}
}
