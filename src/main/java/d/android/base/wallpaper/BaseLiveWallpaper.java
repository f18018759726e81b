/*
 * Connects Android's wallpaper engine callbacks to one BaseCustomLiveWallpaper per engine.
 * onCreate hands over the surface, switches touch delivery on when needed and registers the
 * wallpaper on its preferences. onSurfaceChanged gives it the size and draws, and
 * onSurfaceDestroyed takes the surface away again. Visibility starts or stops a main-thread loop
 * that calls onHandler. Offsets and touches are forwarded, with touches going either to the
 * wallpaper's own handler or to its swipe fallback.
 */
package d.android.base.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * A live wallpaper service whose engine drives one BaseCustomLiveWallpaper: surface, visibility,
 * offsets, touches and the preferences named wallpaperSettingsSimpleClassName().
 */
public abstract class BaseLiveWallpaper extends WallpaperService {

	public abstract BaseCustomLiveWallpaper createCustomLiveWallpaper();

	/** Simple class name of the settings activity, which is also the name of the preferences */
	public abstract String wallpaperSettingsSimpleClassName();

	@Override
	public Engine onCreateEngine() {
		return new BaseEngine();
	}

	class BaseEngine extends Engine {
		/**
		 * A field initializer, so each engine the system creates (a preview and the home screen
		 * can exist at once) gets its own wallpaper instance.
		 */
		private final BaseCustomLiveWallpaper wallpaper = createCustomLiveWallpaper();
		private final Handler handler = new Handler(Looper.getMainLooper());
		private SharedPreferences preferences;
		private boolean visible = false;
		/**
		 * The loop reposts itself only while visible and enableHandler() holds, so clearing
		 * visible or removing the callback ends it after at most one more onHandler.
		 */
		private final Runnable loop = new Runnable() {
			public void run() {
				wallpaper.onHandler();
				if (visible && wallpaper.enableHandler())
					handler.postDelayed(this, wallpaper.handlerDelayMillis());
			}
		};

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			wallpaper.surfaceHolder = surfaceHolder;
			// With the fallback and for example 5 pages, xStep becomes 0.25, so drawFrame draws
			// round(1/0.25)+1 = 5 pages wide before any offsets or swipes arrive.
			boolean fallback = wallpaper.allowOffsetsChangedFallback();
			if (fallback && wallpaper.touchFallbackPages > 1)
				wallpaper.xStep = 1f / (wallpaper.touchFallbackPages - 1);
			// Touches are also needed for the swipe fallback when the wallpaper itself asks for
			// none.
			setTouchEventsEnabled(wallpaper.enableTouchEvents() || fallback);
			preferences = getSharedPreferences(wallpaperSettingsSimpleClassName(), Context.MODE_PRIVATE);
			preferences.registerOnSharedPreferenceChangeListener(wallpaper);
			// A null key lets the wallpaper read all its settings once at start.
			wallpaper.onSharedPreferenceChanged(preferences, null);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			visible = false;
			// Both the handler loop and the wallpaper's fallback animation are cancelled so
			// neither draws after the engine is gone.
			handler.removeCallbacks(loop);
			wallpaper.stop();
			preferences.unregisterOnSharedPreferenceChangeListener(wallpaper);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			// Removing first keeps repeated visible calls from running two loops at once.
			handler.removeCallbacks(loop);
			if (visible) {
				wallpaper.drawFrame();
				if (wallpaper.enableHandler())
					handler.postDelayed(loop, wallpaper.handlerDelayMillis());
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Size is set before drawFrame, which needs width and height to place the inner rect.
			wallpaper.surfaceHolder = holder;
			wallpaper.width = width;
			wallpaper.height = height;
			wallpaper.drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			visible = false;
			handler.removeCallbacks(loop);
			wallpaper.stop();
			// With no holder, later drawFrame calls from offsets return at once.
			wallpaper.surfaceHolder = null;
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// Only the horizontal offsets reach the wallpaper; the y values are dropped.
			wallpaper.offsetsChanged(xOffset, xOffsetStep, xPixelOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// The wallpaper's own touch handling wins; the swipe fallback gets touches only when
			// enableTouchEvents() is false.
			if (wallpaper.enableTouchEvents())
				wallpaper.onTouchEvent(event);
			else if (wallpaper.allowOffsetsChangedFallback())
				wallpaper.touchFallback(event);
			super.onTouchEvent(event);
		}
	}
}
