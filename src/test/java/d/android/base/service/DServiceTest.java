package d.android.base.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;

import d.android.base.activity.DApp;
import d.android.base.threading.DTimer;
import d.android.settlers1.GameStart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DServiceTest {

	/** A caller's service: records the callbacks, runs its timer every 10 ms and sets a one-minute alarm. */
	public static class TestService extends DService {
		/**
		 * The list is synchronized because the service's timer thread adds to it while the test
		 * reads it.
		 */
		static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
		public void OnStart(Intent intent, int startId, boolean isRunning, int actionId, String actionValue) { calls.add("start " + actionId + " " + actionValue + " " + isRunning); }
		public void OnCreate() { calls.add("create"); }
		public void OnDestroy(boolean isStoppedByDService) { calls.add("destroy " + isStoppedByDService); }
		public IBinder OnBind(Intent intent) { return null; }
		public Class<?> GetDefaultNotificationActivityClass(int icon, String title, String text, int actionId, String actionValue) { return null; }
		public int GetDefaultIcon(Intent i, int startId, boolean isRunning, int actionId, String actionValue) { return android.R.drawable.star_on; }
		public String GetDefaultTaskBarTitle(Intent i, int startId, boolean isRunning, int actionId, String actionValue) { return "title"; }
		public String GetDefaultTaskBarText(Intent i, int startId, boolean isRunning, int actionId, String actionValue) { return "text"; }
		public Intent GetDefaultNotificationIntent(int icon, String title, String text, int actionId, String value) { return null; }
		public void OnTimerRun(DTimer timer, Intent i, int startId, int actionId, String actionValue) { calls.add("timer " + actionId); }
		public void OnAlarmTimerRun(Intent i, int icon, int actionId, String actionValue) { calls.add("alarm " + actionId); }
		public int GetTimerIntervalMilliSeconds(Intent i, int startId, boolean isRunning, int actionId, String actionValue) { return 10; }
		/**
		 * The timer starts only on a start while the service is not yet running. Later starts must
		 * not add a second timer.
		 */
		public boolean AllowStartTimer(Intent i, int startId, boolean isRunning, int actionId, String actionValue) { return !isRunning; }
		public int GetAlarmTimerIntervalMilliSeconds(Intent i, int startId, boolean isRunning, int actionId, String actionValue) { return 60000; }
		/**
		 * The same rule applies to the alarm: one alarm per run.
		 */
		public boolean AllowStartAlarmTimer(Intent i, int startId, boolean isRunning, int actionId, String actionValue) { return !isRunning; }
	}

	/** A started service shows its notification, runs its timer and alarm, and is stopped; receivers switched. */
	@Test
	public void startRunAndStop() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestService.calls.clear();
		// This only asks Android to start the service. The test builds the service from the
		// recorded intent.
		DService.startDService(TestService.class, 3, "go", android.R.drawable.star_on, "Sync", "running", Activity.class);
		ServiceController<TestService> controller = Robolectric.buildService(TestService.class, shadowOf(app).getNextStartedService());
		// create comes before startCommand, as on a device. The first start sees isRunning false.
		TestService service = controller.create().startCommand(0, 1).get();
		// The timer thread adds to the calls: read copies of them.
		assertEquals("[create, start 3 go false]", new ArrayList<>(TestService.calls).subList(0, 2).toString());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("running", notification.tickerText);
		Intent click = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Activity.class.getName(), click.getComponent().getClassName());
		assertEquals("Sync", click.getStringExtra(DService.EXTRAS_TASK_BAR_TITLE_KEY));
		// The action value is also put into the click intent under "_result".
		assertEquals("go", click.getStringExtra("_result"));
		// The timer runs on its own thread, so the test waits until it has fired once.
		GameStart.idleUntil(() -> TestService.calls.contains("timer 3"));

		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// The alarm repeats every 60000 ms, the value from GetAlarmTimerIntervalMilliSeconds.
		assertEquals(60000, alarms.peekNextScheduledAlarm().interval);
		// The service asked Android to start it again. That start and the alarm's intent are
		// delivered by hand.
		Intent selfStart = shadowOf(app).peekNextStartedService();
		service.onStartCommand(selfStart, 0, 2);
		service.onStartCommand(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent(), 0, 3);
		List<String> calls = new ArrayList<>(TestService.calls);
		// Neither later start reaches OnStart again; the alarm intent runs OnAlarmTimerRun
		// instead.
		assertEquals(1, calls.stream().filter(c -> c.startsWith("start")).count());
		assertTrue(calls.contains("alarm 3"));

		DService.stopService(TestService.class);
		// stopService also cancels the alarm.
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(TestService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		controller.destroy();
		// true shows the stop came through DService.
		assertTrue(TestService.calls.contains("destroy true"));

		// This broadcast leaves the receiver disabled, so the enable and disable checks start from
		// a known state.
		new AutostartReceiver().onReceive(app, new Intent());
		assertFalse(DReceiverTools.isReceiverEnabled(AutostartReceiver.class));
		DReceiverTools.enableReceiver(AutostartReceiver.class);
		assertTrue(DReceiverTools.isReceiverEnabled(AutostartReceiver.class));
		DReceiverTools.disableReceiver(AutostartReceiver.class);
		assertFalse(DReceiverTools.isReceiverEnabled(AutostartReceiver.class));
	}
}
