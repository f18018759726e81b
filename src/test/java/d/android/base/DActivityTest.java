/*
 * Runs a DActivity subclass through Robolectric's lifecycle and checks the order of its hooks and
 * which context DApplication reports at each step.
 */
package d.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The older DActivity/DApplication pair, run with the game's own Application. */
@RunWith(RobolectricTestRunner.class)
public class DActivityTest {

	/**
	 * Each hook logs whether DApplication.getContext() is this activity at the moment it runs.
	 */
	public static class Probe extends DActivity {
		final List<String> log = new ArrayList<>();

		public void OnPause() {
			log.add("pause current=" + (DApplication.getContext() == this));
		}

		public void OnResume(boolean isRestarted) {
			log.add("resume " + isRestarted + " current=" + (DApplication.getContext() == this));
		}

		public void OnNewIntent(Intent intent) {
			log.add("intent " + intent.getAction());
		}
	}

	/** Lifecycle with a restart: the shared context follows the activity, OnResume hears the restart once. */
	@Test
	public void lifecycleTracksContextAndReportsRestart() {
		ActivityController<Probe> c = Robolectric.buildActivity(Probe.class).setup();
		Probe a = c.get();
		c.pause();
		// After pause, the shared context has gone back to the application.
		assertSame(RuntimeEnvironment.getApplication(), DApplication.getContext());
		// A stop and restart makes the next OnResume report true.
		c.stop().restart().start().resume();
		// A plain pause and resume reports false again, so the restart is reported only once.
		c.pause().resume();
		c.newIntent(new Intent("next"));
		assertEquals(List.of("resume false current=true", "pause current=true",
				"resume true current=true", "pause current=true", "resume false current=true", "intent next"), a.log);
		assertSame(a, DApplication.getContext());
	}
}
