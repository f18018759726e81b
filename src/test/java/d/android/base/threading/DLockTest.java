package d.android.base.threading;

import static org.junit.Assert.*;

import android.app.Activity;

import d.android.base.activity.DApp;
import d.android.settlers1.GameStart;

import java.util.TimerTask;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DLockTest {

	/** A repeating timer and a one-shot thread run their tasks on the activity's UI thread. */
	@Test
	public void timerAndThread() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AtomicInteger ticks = new AtomicInteger();
		DTimer timer = new DTimer(activity);
		timer.start(new TimerTask() {
			public void run() {
				ticks.incrementAndGet();
			}
		}, 10, 10);
		// Waits until the timer has fired at least three times.
		GameStart.idleUntil(() -> ticks.get() >= 3);
		timer.stop();
		DThread thread = new DThread(activity);
		thread.start(new TimerTask() {
			public void run() {
				ticks.set(-1);
			}
		}, 10);
		GameStart.idleUntil(() -> ticks.get() == -1);
	}

	/** Reentrant owner; a waiter takes the lock once the owner releases; others cannot release it; timeouts, also with no pause between tries. */
	@Test
	public void lockRules() throws Exception {
		DLock lock = new DLock();
		assertTrue(lock.beginLock());
		// The owning thread can lock again, and each beginLock needs its own endLock.
		assertTrue(lock.beginLock());
		FutureTask<Boolean> waiter = new FutureTask<>(() -> lock.beginLock(1000));
		Thread other = new Thread(waiter);
		other.start();
		// the waiter is inside beginLock, waiting for the owner
		for (int i = 0; i < 200 && other.getState() != Thread.State.TIMED_WAITING; i++) Thread.sleep(5);
		lock.endLock();
		// The second endLock ends the owner's hold, and the waiter takes the lock.
		lock.endLock();
		assertTrue(waiter.get(5, TimeUnit.SECONDS));
		// The lock now belongs to the waiter's thread, so this endLock must not release it.
		lock.endLock();
		// Still held by the waiter's thread, so a 30 ms try fails.
		assertFalse(lock.beginLock(30));
		// no pause between tries: still gives up after the last try
		FutureTask<Boolean> noPause = new FutureTask<>(() -> lock.beginLock(5, 0));
		new Thread(noPause).start();
		assertFalse(noPause.get(5, TimeUnit.SECONDS));
		try {
			// With true, a timeout throws instead of returning false.
			lock.beginLock(30, true);
			fail("no exception");
		} catch (RuntimeException expected) {
		}
	}
}
