/*
 * Drives a DService subclass through Robolectric and checks the order of its hooks: one start,
 * OnExecute each interval while running, and one stop. Both refused starts and destroys are
 * covered. The hooks record into a static list, since the service instances are built by
 * Robolectric.
 */
package d.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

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

@RunWith(RobolectricTestRunner.class)
public class DServiceTest {

	/**
	 * Static, because the service instances are built by Robolectric; reset before each test.
	 */
	static List<String> calls = new ArrayList<String>();
	static boolean startOk = true;

	public static class Repeating extends DService {
		public void OnCreate() { calls.add("create"); }
		public int getIntervalMilliseconds() { return 10; }
		public void OnExecute() { calls.add("execute"); }
		public boolean OnStart(Intent intent) { calls.add("start"); return startOk; }
		public void OnStop() { calls.add("stop"); }
	}

	@Before
	public void reset() {
		calls.clear();
		startOk = true;
		// isRunning is static and would leak from the previous test.
		DService.isRunning = false;
	}

	@Test
	public void runsOnExecuteEachIntervalUntilStopped() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<Repeating> controller = Robolectric.buildService(Repeating.class).create();
		// create() alone has already asked the system to start this service.
		assertEquals(Repeating.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		controller.startCommand(0, 1);
		// With a 10 ms interval, 20 ms of main-looper time runs OnExecute.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// A second start while running does not call OnStart again: the list below has one
		// "start".
		controller.startCommand(0, 2);
		assertTrue(DService.isRunning);
		DService.stop(controller.get());
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// One stop, although both stop() and destroy() are called.
		assertEquals(List.of("create", "start", "execute", "execute", "execute", "stop"), calls);
		// stop() asks the system to stop this service.
		assertEquals(Repeating.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void refusedStartStopsAtOnceAndDestroyStopsARunningLoop() {
		// A false OnStart is followed by OnStop at once, with no OnExecute, and isRunning stays
		// false.
		startOk = false;
		Robolectric.buildService(Repeating.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(List.of("create", "start", "stop"), calls);
		assertFalse(DService.isRunning);

		calls.clear();
		startOk = true;
		// Destroy right after the start ends the loop after its first OnExecute.
		Robolectric.buildService(Repeating.class).create().startCommand(0, 1).destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(List.of("create", "start", "execute", "stop"), calls);
	}
}
