package d.android.base;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

/** A finger on the screen: touch events at a view's centre, dispatched to its window's root view. */
public final class Touch {

	private Touch() {
	}

	/** One event; the main looper runs first, so that a window just shown is laid out. */
	public static void touch(View v, int action) {
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// The event's position is the view's centre in window coordinates; dispatching it to the
		// root view lets normal hit-testing pick the view.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
	}

	/** A tap: down, up, and the main looper run until the click is handled. */
	public static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
		// The click is handled through posted messages; idling for the pressed-state duration lets
		// them run before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}
}
