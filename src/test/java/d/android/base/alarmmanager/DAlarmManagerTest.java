/*
 * Checks DAlarmManager. It keeps one repeating alarm per service or receiver class. A new setAlarm
 * for the same class replaces the old alarm, and cancelAlarm removes it. The alarm's intent
 * targets the class, is marked with DService.EXTRAS_ALARM_KEY and carries the caller's extras. Any
 * other class is refused with an exception.
 */
package d.android.base.alarmmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import d.android.base.activity.DApp;
import d.android.base.activity.DApplication;
import d.android.base.service.AutostartReceiver;
import d.android.base.service.DService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DAlarmManagerTest {

	/** One repeating alarm per service or receiver class, replaced, cancelled; other classes refused. */
	@Test
	public void setReplaceAndCancel() {
		ShadowAlarmManager alarms = shadowOf(DApplication.getAppContext().getSystemService(AlarmManager.class));
		DAlarmManager.setAlarm(AutostartReceiver.class, 60000);
		DAlarmManager.setAlarm(AutostartReceiver.class, new Intent().putExtra("k", "v"), 30000);
		DAlarmManager.setAlarm(DService.class, 10000);
		// The receiver's second alarm (30000 ms) replaced its first, so two alarms remain: the
		// receiver's and DService's.
		assertEquals(2, alarms.getScheduledAlarms().size());
		// The order of scheduled alarms is not relied on; the receiver's alarm is picked by its
		// 30000 ms interval.
		ShadowAlarmManager.ScheduledAlarm receiver = alarms.getScheduledAlarms().get(0).interval == 30000
				? alarms.getScheduledAlarms().get(0) : alarms.getScheduledAlarms().get(1);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, receiver.type);
		Intent fired = shadowOf(receiver.operation).getSavedIntent();
		assertEquals(AutostartReceiver.class.getName(), fired.getComponent().getClassName());
		assertTrue(fired.getBooleanExtra(DService.EXTRAS_ALARM_KEY, false));
		assertEquals("v", fired.getStringExtra("k"));
		// A receiver class gets a broadcast PendingIntent; the DService alarm left after the
		// cancel is a service intent.
		assertTrue(shadowOf(receiver.operation).isBroadcast());

		DAlarmManager.cancelAlarm(AutostartReceiver.class);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertTrue(shadowOf(alarms.peekNextScheduledAlarm().operation).isServiceIntent());
		DAlarmManager.cancelAlarm(DService.class);
		assertNull(alarms.peekNextScheduledAlarm());
		// A class that is neither a service nor a receiver throws a RuntimeException whose message
		// is ERROR_UNSUPPORTED_ALARM_OBJECT.
		try {
			DAlarmManager.setAlarm(String.class, 1000);
			fail("not a service or receiver");
		} catch (RuntimeException e) {
			assertEquals(DAlarmManager.ERROR_UNSUPPORTED_ALARM_OBJECT, e.getMessage());
		}
	}
}
