package d.android.base.resource;

import static org.junit.Assert.*;

import d.android.base.activity.DApp;
import d.android.base.activity.DApplication;
import d.android.settlers1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DResTest {

	/** Strings, raw texts, drawables and ids of the app's resources, with defaults. */
	@Test
	public void resources() {
		assertEquals(DApplication.getAppContext().getString(R.string.app_name), DRes.getStr(R.string.app_name));
		// The resource is looked up by its type name and entry name.
		assertEquals(R.raw.game_init, DRes.getResId("raw", "game_init"));
		// An unknown name gives the given default instead of failing.
		assertEquals(7, DRes.getResId("raw", "no_such_file", 7));
		assertEquals("game_init", DRes.getResName(R.raw.game_init));
		assertTrue(DRes.getRawTextUTF8(R.raw.game_init).startsWith("<?xml"));
		// Id 0 gives the default text.
		assertEquals("dflt", DRes.getRawTextUTF8(0, "dflt"));
		assertNotNull(DRes.getDrawable(R.drawable.icon));
		assertNotNull(DRes.getBitmap(R.drawable.icon));
	}
}
