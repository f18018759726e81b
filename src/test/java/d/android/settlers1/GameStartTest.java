/*
 * Starts the app through GameStart.launch, which returns only once the game is loaded and three
 * tab specs exist. It then checks the loaded game, the final loading text and the order of the
 * tabs.
 */
package d.android.settlers1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import d.android.settlers1.gui.MainTabActivity;
import d.android.settlers1.gui.SettlersApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void startLoadsTheGameAndBuildsTheTabs() throws Exception {
		MainTabActivity main = GameStart.launch();

		assertNotNull(SettlersApplication.game.bc.getBuilding("hauptquartier"));
		assertTrue(SettlersApplication.game.bc.getBuilding("hauptquartier").currentAmount > 0);
		// The loading text itself is the failure message, so a failed run shows where the progress
		// stopped.
		assertTrue(main.tvLoading.getText().toString(), main.tvLoading.getText().toString().endsWith("100%"));
		List<String> tags = new ArrayList<String>();
		for (TabHost.TabSpec spec : GameStart.tabSpecs(main)) {
			tags.add(spec.getTag());
		}
		// The tags are compared in the order the TabHost recorded them.
		assertEquals(List.of("B", "M", "S"), tags);
		assertEquals("B", main.getTabHost().getCurrentTabTag());
	}
}
