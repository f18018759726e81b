/*
 * Checks DSettings' typed reads and writes, change listeners and edit sessions, where writes wait
 * for endEdit. Its static state is reset before each test.
 */
package d.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DSettingsTest {

	@Before
	public void reset() {
		// The context, preferences, editor and session count are static, so each test starts from
		// nothing.
		DSettings.app_context = RuntimeEnvironment.getApplication();
		DSettings.preferences = null;
		DSettings.editor = null;
		DSettings.count = 0;
	}

	@Test
	public void storesReadsAndRemovesSettingsAndTellsListeners() {
		List<String> changed = new ArrayList<String>();
		SharedPreferences.OnSharedPreferenceChangeListener l = (p, key) -> changed.add(key);
		DSettings.addOnSharedPreferenceChangeListener(l);
		DSettings.writeBool("b", true);
		DSettings.writeInt("i", 7);
		DSettings.writeFloat("f", 1.5f);
		DSettings.writeLong("l", 1L << 40);
		DSettings.writeString("s", "x");
		// Removing a key also tells listeners, so "s" appears twice.
		DSettings.remove("s");
		DSettings.removeOnSharedPreferenceChangeListener(l);
		// Written after the listener left, so "j" is not in the list.
		DSettings.writeInt("j", 1);

		assertEquals(true, DSettings.readBool("b"));
		assertEquals(7, DSettings.readInt("i"));
		assertEquals(1.5f, DSettings.readFloat("f"), 0);
		assertEquals(1L << 40, DSettings.readLong("l"));
		// A removed string reads as "" or the given default.
		assertEquals("", DSettings.readString("s"));
		assertEquals("d", DSettings.readString("s", "d"));
		assertEquals(List.of("b", "i", "f", "l", "s", "s"), changed);
		// Outside an edit session no editor is kept.
		assertNull(DSettings.editor);
	}

	@Test
	public void editSessionCommitsAtEndEditAndLaterWritesStillCommit() {
		DSettings.beginEdit();
		DSettings.writeInt("a", 1);
		DSettings.writeInt("b", 2);
		// Inside a session, writes are not visible until endEdit.
		assertEquals(0, DSettings.readInt("a"));
		DSettings.endEdit();
		assertEquals(2, DSettings.readInt("b"));
		assertNull(DSettings.editor);
		// After endEdit each write commits on its own again.
		DSettings.writeInt("c", 3);
		assertEquals(3, DSettings.readInt("c"));

		// nested: the inner endEdit commits, the outer one drops the editor
		DSettings.beginEdit();
		DSettings.beginEdit();
		// The clear inside the session removes "c" on commit, while "d" written after it stays.
		DSettings.clearAllValues();
		DSettings.writeInt("d", 4);
		DSettings.endEdit();
		assertEquals(4, DSettings.readInt("d"));
		assertEquals(0, DSettings.readInt("c"));
		DSettings.endEdit();
		assertNull(DSettings.editor);
	}
}
