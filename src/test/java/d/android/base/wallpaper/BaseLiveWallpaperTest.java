/*
 * Runs a BaseLiveWallpaper engine through create, visibility, touch, a preference change and
 * destroy, while the Ticking subclass logs each callback into the static calls list. The expected
 * list pins order and gating: ticks only while visible, the touch forwarded with its x, the
 * preference write heard, and nothing after destroy.
 */
package d.android.base.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import d.android.base.activity.DApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class BaseLiveWallpaperTest {
	static final List<String> calls = new ArrayList<String>();

	public static class Ticking extends BaseLiveWallpaper {
		public BaseCustomLiveWallpaper createCustomLiveWallpaper() {
			return new BaseCustomLiveWallpaper() {
				public void draw(Canvas c, float width, float height, float innerWidth, float innerHeight, float innerX, float innerY) {}
				public void onSharedPreferenceChanged(SharedPreferences preferences, String key) { calls.add("pref " + key); }
				public void onHandler() { calls.add("tick"); }
				public void onTouchEvent(MotionEvent event) { calls.add("touch " + event.getX()); }
				public boolean enableHandler() { return true; }
				public long handlerDelayMillis() { return 100; }
				public boolean enableTouchEvents() { return true; }
				public boolean allowOffsetsChangedFallback() { return true; }
			};
		}

		/**
		 * The engine listens to the shared preferences file of this name, so the test writes to
		 * "TickingSettings" to reach the listener.
		 */
		public String wallpaperSettingsSimpleClassName() { return "TickingSettings"; }
	}

	@Test
	public void theEngineTicksWhileVisibleAndForwardsTouchesAndPreferences() {
		calls.clear();
		WallpaperService.Engine engine = Robolectric.setupService(Ticking.class).onCreateEngine();
		// Starting the engine with a null holder logs "pref null": the engine reports its
		// preferences once with a null key as it starts.
		engine.onCreate(null);
		engine.onVisibilityChanged(true);
		// With a delay of 100 ms, 250 ms of visibility give ticks at 100 and 200 ms, so two, and
		// the first tick is not immediate.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		engine.onVisibilityChanged(false);
		// After the engine is hidden, 500 ms more add no tick, because the pending tick no longer
		// fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 7, 5, 0));
		RuntimeEnvironment.getApplication().getSharedPreferences("TickingSettings", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
		shadowOf(Looper.getMainLooper()).idle();
		engine.onDestroy();
		// After onDestroy the listener is gone, so this second write adds no entry.
		RuntimeEnvironment.getApplication().getSharedPreferences("TickingSettings", Context.MODE_PRIVATE).edit().putString("k", "w").commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("pref null", "tick", "tick", "touch 7.0", "pref k"), calls);
	}
}
