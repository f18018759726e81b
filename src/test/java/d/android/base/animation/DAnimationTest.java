/*
 * Checks DAnimation's fade, move and transparency helpers. They start view animations and set
 * visibility. One test lets a fade run frame by frame on a real activity. The other reads the
 * final transformation directly through end and dy, without running the looper.
 */
package d.android.base.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import d.android.base.activity.DApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DAnimationTest {

	/** Runs the animation of v to its end and returns its last transformation. */
	private static Transformation end(View v) {
		// Gives the animation the sizes of the view and its parent, starts it at time 0, then
		// samples it at its duration to get the final state.
		Animation a = v.getAnimation();
		View p = (View) v.getParent();
		a.initialize(v.getWidth(), v.getHeight(), p.getWidth(), p.getHeight());
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(a.getDuration(), t);
		return t;
	}

	/**
	 * Reads the vertical translation out of the transformation matrix.
	 */
	private static float dy(Transformation t) {
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m[Matrix.MTRANS_Y];
	}

	/** Fade out on a view shown by an activity: the frames run and the view is gone at the end. */
	@Test
	public void fadeOutHidesViewOnScreen() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View v = new View(a);
		a.setContentView(v);
		DAnimation.fadeOut(v, 100);
		// Up to 50 steps of 20 ms, one second in all, for the 100 ms fade to finish and hide the
		// view.
		for (int i = 0; i < 50 && v.getVisibility() != View.GONE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertEquals(View.GONE, v.getVisibility());
	}

	/** Moves use the distance to the parent's bottom once laid out, the parent's height before; duration 0 hides at once. */
	@Test
	public void moveDistancesAndAlpha() {
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		View v = new View(parent.getContext());
		View fresh = new View(parent.getContext());
		parent.addView(v);
		parent.addView(fresh);
		parent.layout(0, 0, 400, 800);
		// The parent is 800 tall and the view's top is at 600, so moving out ends 800 − 600 = 200
		// below.
		v.layout(0, 600, 100, 700);
		DAnimation.moveOutToBottom(v, 100);
		assertEquals(200f, dy(end(v)), 0.01f);
		// The view is GONE right after the call, before any frame runs.
		assertEquals(View.GONE, v.getVisibility());
		fresh.setVisibility(View.GONE);
		// fresh was never laid out, so the move starts a full parent height, 800, below.
		DAnimation.moveInFromBottom(fresh, 100);
		assertEquals(View.VISIBLE, fresh.getVisibility());
		Animation in = fresh.getAnimation();
		in.initialize(0, 0, 400, 800);
		in.setStartTime(0);
		Transformation t = new Transformation();
		in.getTransformation(0, t);
		assertEquals(800f, dy(t), 0.01f);
		View now = new View(parent.getContext());
		parent.addView(now);
		// Duration 0 hides the view at once and sets no animation.
		DAnimation.moveOutToBottom(now, 0);
		assertEquals(View.GONE, now.getVisibility());
		assertNull(now.getAnimation());
		// setTransparent shows the view and ends at alpha 0.3, kept after the end by fillAfter.
		DAnimation.setTransparent(now, 0.3f);
		assertEquals(View.VISIBLE, now.getVisibility());
		assertEquals(0.3f, end(now).getAlpha(), 0.001f);
		assertTrue(now.getAnimation().getFillAfter());
		// fadeIn ends at full opacity with the view visible.
		DAnimation.fadeIn(fresh, 50);
		assertEquals(1f, end(fresh).getAlpha(), 0.001f);
		assertEquals(View.VISIBLE, fresh.getVisibility());
	}
}
