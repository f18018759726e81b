/*
 * Reads app resources through DTranslate's static lookups, with no context passed. It covers
 * strings, raw text decoded as UTF-8 and as Windows-1252, drawables, and lookups between resource
 * ids and names.
 */
package d.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import d.android.settlers1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DTranslateTest {

	@Test
	public void readsStringsRawTextsDrawablesAndIds() {
		assertEquals("Siedlungsbau", DTranslate.getStr(R.string.app_name));
		String text = DTranslate.getRawTextUTF8(R.raw.game_init);
		// The game_init raw resource is an XML document, so it starts with the declaration and
		// ends with a tag.
		assertTrue(text.startsWith("<?xml") && text.trim().endsWith(">"));
		assertTrue(DTranslate.getRawTextWin1252(R.raw.game_init).startsWith("<?xml"));
		assertNotNull(DTranslate.getDrawable(R.drawable.icon));
		assertEquals(R.raw.game_init, DTranslate.getResId("raw", "game_init"));
		assertEquals("game_init", DTranslate.getResName(R.raw.game_init));
		// An unknown name gives 0, or the given default such as 7.
		assertEquals(0, DTranslate.getResId("raw", "none"));
		assertEquals(7, DTranslate.getResId("raw", "none", 7));
		// Id 0 yields an empty string rather than an exception.
		assertEquals("", DTranslate.getRawTextUTF8(0));
	}
}
