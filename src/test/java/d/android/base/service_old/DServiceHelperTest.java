/*
 * Drives DServiceHelper's static start, stop and running check against the Robolectric
 * application. The start and stop requests are read back from the shadow's queues, and the running
 * check is fed a hand-made list of running services through the ActivityManager shadow.
 */
package d.android.base.service_old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;

import d.android.base.activity.DApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DServiceHelperTest {

	@Test
	public void startsStopsAndFindsTheServiceAmongTheRunningOnes() {
		Application app = RuntimeEnvironment.getApplication();
		// Counting serves only as a class to name, and this test never creates an instance of it.
		Class<?> service = DServiceTest.Counting.class;
		DServiceHelper.startService(service);
		assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		DServiceHelper.stopService(service);
		assertEquals(service.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// No running services are set on the shadow yet, so the check finds none even though a
		// start was requested.
		assertFalse(DServiceHelper.isServiceRunning(service));
		ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
		other.service = new ComponentName("other.app", "other.app.Service");
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, service);
		// A foreign component comes first, so the check must look past an entry that doesn't match
		// before it finds the one built from this app and class.
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(other, running));
		assertTrue(DServiceHelper.isServiceRunning(service));
	}
}
