/*
 * Exercises DSettings' static preference helpers in one sequence: an edit session that batches two
 * writes, single writes of each type, typed reads, removal read back through a default, change
 * listening, and clearing.
 */
package d.android.base.settings;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import d.android.base.activity.DApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DSettingsTest {

	/** An edit session and single writes are stored, read back, removed, cleared and heard. */
	@Test
	public void editReadAndListen() {
		// The static preferences of an earlier test belong to that test's application.
		DSettings.preferences = null;
		// The editor and count are reset along with the preferences, so this test starts outside
		// any edit session.
		DSettings.editor = null;
		DSettings.count = 0;
		List<String> changed = new ArrayList<>();
		SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> changed.add(key);
		DSettings.addOnSharedPreferenceChangeListener(listener);
		DSettings.beginEdit();
		DSettings.writeInt("a", 1);
		DSettings.writeString("name", "Ann");
		assertTrue(DSettings.isEditing());
		DSettings.endEdit();
		assertFalse(DSettings.isEditing());
		DSettings.writeBool("b", true);
		DSettings.writeFloat("f", 2.5f);
		// 1L << 40 lies above the int range, so getting it back proves the value is stored as a
		// long.
		DSettings.writeLong("l", 1L << 40);
		assertEquals(1, DSettings.readInt("a"));
		assertEquals("Ann", DSettings.readString("name"));
		assertTrue(DSettings.readBool("b"));
		assertEquals(2.5f, DSettings.readFloat("f"), 0);
		assertEquals(1L << 40, DSettings.readLong("l"));
		// Only b is checked, because it was written singly, after the listener was added and
		// outside the session.
		assertTrue(changed.contains("b"));
		DSettings.remove("a");
		assertEquals(5, DSettings.readInt("a", 5));
		DSettings.removeOnSharedPreferenceChangeListener(listener);
		// The number of changes is taken after the listener is removed. If it doesn't grow on
		// clearAllValues, the removal took effect.
		int heard = changed.size();
		DSettings.clearAllValues();
		assertEquals("none", DSettings.readString("name", "none"));
		assertEquals(heard, changed.size());
	}
}
