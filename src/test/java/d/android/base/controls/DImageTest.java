/*
 * Checks DImage, a view that keeps its own bitmap buffer with a DCanvas. The events object creates
 * the buffer and draws into it, and each draw copies the buffer to the screen. Touch callbacks
 * receive the previously stored point and action. A redraw timer started for an activity can be
 * stopped, and a tick still queued after the stop, or a tick from a finishing activity, must not
 * break a later redraw.
 */
package d.android.base.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import d.android.base.activity.DApp;
import d.android.base.canvas.DCanvas;
import d.android.base.canvas.DColor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode renders real pixels, so getPixel reads the colours that were actually
 * drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DImageTest {

	/** The view builds its buffer at its size, listeners draw into it, and the buffer reaches the screen; touches pass on the previous points. */
	@Test
	public void drawsBufferAndTracksTouches() {
		List<String> log = new ArrayList<>();
		DImage img = new DImage(RuntimeEnvironment.getApplication(), new DImage.DImageEvents() {
			public void onCreate(DImage i, DCanvas c, int w, int h, DCanvas old, int ow, int oh) {
				log.add("create " + w + "x" + h + " from " + ow + "x" + oh);
				c.setBrushColor(DColor.RED);
				// Filling the whole new buffer red lets a single screen pixel prove the buffer was
				// copied.
				c.fillRect(0, 0, w, h);
			}

			public void onDraw(DImage i, DCanvas c, int w, int h) {
				log.add("draw " + c.getWidth());
			}

			public boolean onTouch(DImage i, DCanvas c, MotionEvent me, float px, float py, int pa, float ppx, float ppy, int ppa) {
				log.add("touch " + px + " " + pa + " " + ppx);
				// Returning false for a cancel makes dispatchTouchEvent report it as not handled.
				return me.getAction() != MotionEvent.ACTION_CANCEL;
			}
		});
		// The first draw at 20x10 builds the buffer and calls onCreate with an old size of 0x0;
		// the second draw calls only onDraw, as the log shows.
		img.layout(0, 0, 20, 10);
		Bitmap screen = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		img.draw(new Canvas(screen));
		img.draw(new Canvas(screen));
		// The bottom-right pixel is red, so the buffer reaches the screen across the whole view.
		assertEquals(DColor.RED, screen.getPixel(19, 9));
		assertEquals(DColor.RED, img.getInternalBitmap().getPixel(0, 0));
		assertSame(img.getInternalBitmap(), img.getCanvas().getBitmap());
		long t = SystemClock.uptimeMillis();
		// The expected log shows the previous-point values starting at 0 with action 1. The down
		// event at 5 then becomes the previous point. The move still sees 5 and action 0 after the
		// cancel, so the cancelled event was not stored.
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 7, 7, 0));
		assertTrue(img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 9, 9, 0)));
		assertEquals(List.of("create 20x10 from 0x0", "draw 20", "draw 20", "touch 0.0 1 0.0", "touch 5.0 0 0.0",
				"touch 5.0 0 0.0"), log);

		// After the redraw timer stops, a redraw repaints at once.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(img);
		img.startRedrawTimer(activity, 0, 10);
		img.stopRedrawTimer();
		shadowOf(Looper.getMainLooper()).idle();
		// The flag is cleared so that the check below sees only the invalidation caused by redraw.
		shadowOf(img).clearWasInvalidated();
		img.redraw();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(img).wasInvalidated());
	}

	/** Ticks the timer queued before its activity finished and the timer stopped run without a crash; a timer of a finishing activity stops itself. */
	@Test
	public void ticksAfterStopWhileFinishing() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DImage img = new DImage(activity);
		activity.setContentView(img);
		shadowOf(Looper.getMainLooper()).idle();
		img.startRedrawTimer(activity, 0, 10);
		// Sleeps in 5 ms steps, up to 2 s in total, until a timer tick is queued on the main
		// looper; the next assert fails if none arrives.
		for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(5);
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		// The activity finishes and the timer stops while that tick is still queued; idle then
		// runs the tick.
		activity.finish();
		img.stopRedrawTimer();
		shadowOf(Looper.getMainLooper()).idle();

		// A timer started for the finishing activity stops at its tick, and a redraw repaints at once.
		img.startRedrawTimer(activity, 0, 10);
		for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(5);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(img).clearWasInvalidated();
		img.redraw();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(img).wasInvalidated());
	}
}
