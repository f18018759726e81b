/*
 * Checks that DVibrate vibrates through the system vibrator service. When no application context
 * is set, it skips the call without keeping a missing vibrator, so a later call finds it.
 */
package d.android.base.vibrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import d.android.base.activity.DApp;
import d.android.base.activity.DApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DVibrateTest {

	/** Vibrates through the system vibrator; with no application context it skips and looks again next time. */
	@Test
	public void vibratesAndRetriesLookup() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowVibrator sv = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		// Clears the static vibrator so the lookup runs again in this test.
		ReflectionHelpers.setStaticField(DVibrate.class, "vibrator", null);
		DApplication.setAppContext(null);
		DVibrate.vibrate(10);
		// With no context nothing vibrates, and no exception reaches the test.
		assertFalse(sv.isVibrating());
		DApplication.setAppContext(app);
		// Now the context is back, and the lookup succeeds and passes the 40 ms straight to the
		// vibrator.
		DVibrate.vibrate(40);
		assertEquals(40, sv.getMilliseconds());
	}
}
