package d.android.base.wallpaper.instance_sample;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import d.android.base.activity.DApp;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {
	/**
	 * 100 x 200, the size given to onSurfaceChanged below.
	 */
	private final Bitmap screen = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
	/** The surface: its canvas draws into the bitmap */
	private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
			new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null);

	/** Picks the colour at the given row in the settings activity, as a user does */
	private static void chooseColour(int row) {
		LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		// Position 0 is the colour preference; the click opens its list dialog.
		settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		// ListPreference posts the dismiss that saves the choice; the host doesn't run it
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Runs the posted work, so the choice is saved before this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * One finger down at fromX and up at toX, millis ms later, both at y 50.
	 */
	private static void swipe(WallpaperService.Engine engine, float fromX, float toX, long millis) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	@Test
	public void drawsTheChosenColourAndMovesWithOffsetsAndSwipes() {
		// Row 1 is drawn red and row 3 blue, as the asserts below show.
		chooseColour(1);
		WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaper.class).onCreateEngine();
		CustomLiveWallpaper wallpaper = ReflectionHelpers.getField(engine, "wallpaper");
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 100, 200);
		// The inner rect, inset by a pixel, over the 6 pages of the sample: x 1 to 599
		assertEquals(Color.WHITE, screen.getPixel(0, 50));
		assertEquals(Color.RED, screen.getPixel(50, 50));
		chooseColour(3);
		engine.onVisibilityChanged(true);
		// The colour chosen while the engine existed shows once it becomes visible.
		assertEquals(Color.BLUE, screen.getPixel(50, 50));
		// Six pages give five steps: 1 / 5 = 0.2.
		assertEquals(0.2f, wallpaper.xStep, 0);

		// The launcher sends no offsets: offsets without pages are left to the swipes
		engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
		// 60 px leftwards in 100 ms moves one page on.
		swipe(engine, 80, 20, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// Part of the animation after 10 ms. xPixels = -xOffset * (600 - 100): 0.02 gives -10, and
		// 0.2 below gives -100.
		assertEquals(0.02f, wallpaper.xOffset, 1e-6);
		assertEquals(-10, wallpaper.xPixels);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0.2f, wallpaper.xOffset, 0);
		assertEquals(-100, wallpaper.xPixels);
		// The inner rect's white left edge is now off the screen.
		assertEquals(Color.BLUE, screen.getPixel(0, 50));
		// Too short, too slow, and past the first page: no move
		swipe(engine, 50, 30, 100);
		swipe(engine, 80, 20, 400);
		// This swipe moves back to page 0; the next one would go past the first page.
		swipe(engine, 20, 80, 100);
		swipe(engine, 20, 80, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0f, wallpaper.xOffset, 0);

		// Offsets from the launcher (5 pages): taken as sent, a frame drawn, swipes ignored
		engine.onOffsetsChanged(1f, 0, 0.25f, 0, -300, 0);
		swipe(engine, 20, 80, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1f, wallpaper.xOffset, 0);
		assertEquals(-300, wallpaper.xPixels);
		// The inner rect ends at x 99 on the last page
		assertEquals(Color.BLUE, screen.getPixel(98, 50));
		assertEquals(Color.WHITE, screen.getPixel(99, 50));
	}
}
