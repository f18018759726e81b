package d.android.base.service_old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import d.android.base.activity.DApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowService;

/**
 * Tests the DService lifecycle by delivering start requests by hand through a ServiceController
 * and advancing the main looper's clock. The Counting subclass logs each hook into the shared
 * calls list, and startResult sets what OnStart returns. Both are reset before each test, together
 * with DService's static running flag and current instance, so a loop left by one test cannot show
 * up in the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DServiceTest {
	/**
	 * This list is static because Counting is a static nested class, and the instances Robolectric
	 * builds reach it only this way.
	 */
	static final List<String> calls = new ArrayList<String>();
	static boolean startResult;

	public static class Counting extends DService {
		/**
		 * OnExecute first runs at once on start, as the stop test shows without idling, so 2500 ms
		 * at this interval give runs at 0, 1000 and 2000 ms: three in all.
		 */
		public int getIntervalMilliseconds() { return 1000; }
		public void OnCreate() { calls.add("create"); }
		public boolean OnStart(Intent intent) { calls.add("start"); return startResult; }
		public void OnExecute() { calls.add("execute"); }
		public void OnStop() { calls.add("stop"); }
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// DService keeps its state in statics, so a service still marked running from an earlier
		// test would make this test's start look like a repeat.
		DService.isRunning = false;
		DService.currentInstance = null;
		calls.clear();
		startResult = true;
	}

	/** Delivers the next start request the app made, as Android would: creates the service first. */
	private ServiceController<Counting> deliverStart() {
		Intent intent = shadowOf(app).getNextStartedService();
		ServiceController<Counting> controller = Robolectric.buildService(Counting.class, intent).create();
		controller.startCommand(0, 1);
		return controller;
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void startRunsOnExecuteEveryIntervalInTheForegroundUntilStopRunsOnStopOnce() {
		DService.start(app, Counting.class, android.R.drawable.stat_notify_sync, "Syncing");
		ServiceController<Counting> controller = deliverStart();
		// onCreate's own start request is ignored while running: still one loop
		controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		idleFor(2500);
		assertEquals(List.of("create", "start", "execute", "execute", "execute"), calls);

		// The four-argument start put the service in the foreground with that icon and text, and
		// it has to stay there until the stop.
		ShadowService service = shadowOf(controller.get());
		Notification notification = service.getLastForegroundNotification();
		assertEquals(android.R.drawable.stat_notify_sync, notification.getSmallIcon().getResId());
		assertEquals("Syncing", shadowOf(notification).getContentText().toString());
		assertFalse(service.isForegroundStopped());

		// stop only asks Android to stop the service. OnStop is logged when the controller's
		// destroy runs, as the next two assertions show.
		DService.stop(app);
		assertEquals(Counting.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		controller.destroy();
		assertEquals(List.of("create", "start", "execute", "execute", "execute", "stop"), calls);

		// A new start right after the stop runs one loop: the old one has ended
		calls.clear();
		DService.start(app, Counting.class);
		deliverStart();
		idleFor(2500);
		assertEquals(List.of("create", "start", "execute", "execute", "execute"), calls);
	}

	@Test
	public void stopWithoutARunningServiceDoesNothing() {
		// A stop with nothing running must do nothing, and so must a second stop after the first,
		// so the list holds exactly one stop.
		DService.stop(app);
		DService.start(app, Counting.class);
		deliverStart();
		DService.stop(app);
		DService.stop(app);
		assertEquals(List.of("create", "start", "execute", "stop"), calls);
	}

	@Test
	public void aStartWithoutNotificationStaysInTheBackgroundAndOnStartFalseStopsAtOnce() {
		// If OnStart returns false, the service asks for its own stop at once, and no execute
		// follows even after three intervals of idling.
		startResult = false;
		DService.start(app, Counting.class);
		ServiceController<Counting> controller = deliverStart();
		// The two-argument start has no icon or text, so no foreground notification is posted.
		assertNull(shadowOf(controller.get()).getLastForegroundNotification());
		assertEquals(Counting.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		controller.destroy();
		idleFor(3000);
		assertEquals(List.of("create", "start", "stop"), calls);
	}
}
