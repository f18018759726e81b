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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DThreadTest {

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
	public void runsTaskOnceOnTheUiThreadAfterTheDelay() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<Thread> runs = new ArrayList<Thread>();
		DThread thread = new DThread(a);
		long start = System.currentTimeMillis();
		thread.start(task(runs), 100);
		GameStart.idleUntil(() -> !runs.isEmpty());
		long took = System.currentTimeMillis() - start;
		GameStart.idle(100);
		assertEquals(1, runs.size());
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
		stopped.start(task(none), 50);
		stopped.stop();
		GameStart.idle(150);
		assertEquals(0, none.size());
	}
}
