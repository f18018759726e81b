/*
 * Checks under Robolectric that a boot-completed broadcast, delivered to an AutostartService
 * receiver registered at run time, makes the application request no service start.
 */
package d.android.base.service_old;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import d.android.base.activity.DApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class AutostartServiceTest {

	@Test
	public void theBootBroadcastStartsNoService() {
		Application app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new AutostartService(), new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is dispatched through the main looper, so the looper must be idled before
		// the receiver has run and the started-service queue can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
