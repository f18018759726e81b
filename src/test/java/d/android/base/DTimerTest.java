/*
 * Tests the repeating DTimer and the one-shot DThread, including the ones in the threading
 * package. Started with an activity, the task is checked to run on the main looper's thread.
 * DTimer without an activity, or DThread.startWithoutUi, runs it on another thread. Each task
 * appends the thread it ran on to a list, and the tests wait with GameStart.idle and idleUntil
 * before counting runs.
 */
package d.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Looper;

import d.android.settlers1.GameStart;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
/** DTimer (repeating) and DThread (one-shot) timers. */
public class DTimerTest {

	/**
	 * Timer threads and the test thread share the list, so each run appends under the list's lock.
	 */
	private static TimerTask task(List<Thread> runs) {
		return new TimerTask() {
			public void run() {
				synchronized (runs) {
					runs.add(Thread.currentThread());
				}
			}
		};
	}

	@Test
	public void repeatsTaskOnTheUiThreadUntilStopped() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<Thread> runs = new ArrayList<Thread>();
		DTimer timer = new DTimer(a);
		timer.start(task(runs), 0, 10);
		GameStart.idleUntil(() -> runs.size() >= 3);
		// After stop, 50 ms lets any run already under way finish. The count must then stay the
		// same over another 50 ms.
		timer.stop();
		GameStart.idle(50);
		int n = runs.size();
		GameStart.idle(50);
		assertEquals(n, runs.size());
		assertSame(Looper.getMainLooper().getThread(), runs.get(0));

		// without an activity the task runs on the timer's own thread
		List<Thread> bg = new ArrayList<Thread>();
		DTimer plain = new DTimer();
		plain.start(task(bg), 0, 10);
		GameStart.idleUntil(() -> bg.size() >= 2);
		plain.stop();
		assertNotSame(Looper.getMainLooper().getThread(), bg.get(0));
	}

	@Test
	public void runsTaskOnceOnTheUiThreadAfterTheDelay() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<Thread> runs = new ArrayList<Thread>();
		DThread thread = new DThread(a);
		long start = System.currentTimeMillis();
		thread.start(task(runs), 100);
		// Waits for the first run, then idles another 100 ms to show the task does not run again.
		GameStart.idleUntil(() -> !runs.isEmpty());
		long took = System.currentTimeMillis() - start;
		GameStart.idle(100);
		assertEquals(1, runs.size());
		// At least the 100 ms delay passed between start and the first run.
		assertEquals(true, took >= 100);
		assertSame(Looper.getMainLooper().getThread(), runs.get(0));

		List<Thread> bg = new ArrayList<Thread>();
		DThread plain = new DThread(a);
		plain.startWithoutUi(task(bg), 0);
		GameStart.idleUntil(() -> !bg.isEmpty());
		assertNotSame(Looper.getMainLooper().getThread(), bg.get(0));

		// a stopped DThread never runs its task
		List<Thread> none = new ArrayList<Thread>();
		DThread stopped = new DThread(a);
		// stop is called before the 50 ms delay ends, and 150 ms of idling follow.
		stopped.start(task(none), 50);
		stopped.stop();
		GameStart.idle(150);
		assertEquals(0, none.size());
	}

	/** Starts two tasks one after the other on the same one-shot thread; each runs once. */
	private static void eachOfTwoStartsRunsOnce(Consumer<TimerTask> start) throws InterruptedException {
		List<Thread> first = new ArrayList<Thread>();
		List<Thread> second = new ArrayList<Thread>();
		start.accept(task(first));
		start.accept(task(second));
		// Waits for two runs in all. One each shows that the second start neither dropped the
		// first task nor ran either task twice.
		GameStart.idleUntil(() -> first.size() + second.size() >= 2);
		assertEquals(1, first.size());
		assertEquals(1, second.size());
	}

	@Test
	public void twoStartsRunEachTaskOnce() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DThread thread = new DThread(a);
		eachOfTwoStartsRunsOnce(t -> thread.start(t, 10));

		// the same for the newer one-shot and both repeating timers
		d.android.base.threading.DThread newer = new d.android.base.threading.DThread(a);
		eachOfTwoStartsRunsOnce(t -> newer.start(t, 10));

		List<Thread> a1 = new ArrayList<Thread>();
		List<Thread> a2 = new ArrayList<Thread>();
		DTimer timer = new DTimer(a);
		timer.start(task(a1), 0, 10);
		// A second start on the same repeating timer before any run.
		timer.start(task(a2), 0, 10);
		List<Thread> b1 = new ArrayList<Thread>();
		List<Thread> b2 = new ArrayList<Thread>();
		d.android.base.threading.DTimer newTimer = new d.android.base.threading.DTimer(a);
		newTimer.start(task(b1), 0, 10);
		newTimer.start(task(b2), 0, 10);
		// Waits for six runs per timer. The first task must have run at least once on each, so the
		// second start did not drop it before it ran.
		GameStart.idleUntil(() -> a1.size() + a2.size() >= 6 && b1.size() + b2.size() >= 6);
		timer.stop();
		newTimer.stop();
		assertEquals(false, a1.isEmpty() || b1.isEmpty());
	}
}
