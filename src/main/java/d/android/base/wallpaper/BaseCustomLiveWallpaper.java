package d.android.base.wallpaper;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The drawing part of a live wallpaper that BaseLiveWallpaper's engine drives. The inner rect is
 * the area over all home screen pages: as wide as the screen times the pages (from xStep), and
 * moved left by xOffset of the part that is off the screen.
 */
public abstract class BaseCustomLiveWallpaper implements SharedPreferences.OnSharedPreferenceChangeListener {
	/** Offsets as the launcher (or the touch fallback) sets them: 0..1, the step of one page, pixels */
	public float xOffset = 0;
	public float xStep = 0;
	public int xPixels = 0;

	/** Touch fallback: ms between two steps, share of the way left after each step */
	public long touchFallbackInterval = 10;
	public float touchFallbackFactor = 0.9f;
	public int touchFallbackPages = 5;
	/** A horizontal swipe of at least this many pixels within this many ms moves one page */
	public float touchFallbackSwichtPageMinDistance = 30;
	public long touchFallbackSwitchPageMaxTime = 300;

	SurfaceHolder surfaceHolder;
	int width, height;
	/** True once the launcher sent offsets with pages (xStep > 0): the touch fallback is off then */
	private boolean launcherOffsets = false;
	private float downX;
	private float fallbackTarget;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Each step closes the gap to the target by touchFallbackFactor. With 0.9, going from 0 to
	 * 0.25 gives 0.025 after one step. About 53 steps at 10 ms each bring the gap under 0.001,
	 * where the offset snaps to the target.
	 */
	private final Runnable fallbackStep = new Runnable() {
		public void run() {
			xOffset = fallbackTarget + (xOffset - fallbackTarget) * touchFallbackFactor;
			if (Math.abs(xOffset - fallbackTarget) < 0.001f)
				xOffset = fallbackTarget;
			else
				handler.postDelayed(this, touchFallbackInterval);
			// For example, xOffset 0.5 with 5 pages and width 1080 gives xPixels -2160.
			xPixels = -Math.round(xOffset * (touchFallbackPages - 1) * width);
			drawFrame();
		}
	};

	public BaseCustomLiveWallpaper() {
	}

	/**
	 * Draws a single frame
	 *
	 * @param c  			The canvas where the frame should be drawn to
	 * @param width 		Width of the screen
	 * @param height 		Height of the screen
	 * @param innerWidth 	Width of the inner rect, where the wallpaper will be drawn (some areas might be out of the screen)
	 * @param innerHeight 	Height of the inner rect, where the wallpaper will be drawn (some areas might be out of the screen)
	 * @param innerX 		Position of the inner rect (X-Coordinate)
	 * @param innerY 		Position of the inner rect (Y-Coordinate)
	 */
	public abstract void draw(Canvas c, float width, float height, float innerWidth, float innerHeight, float innerX, float innerY);

	/** Touches, when enableTouchEvents() */
	public void onTouchEvent(MotionEvent event) {
	}

	/** Called every handlerDelayMillis() while visible, when enableHandler() */
	public void onHandler() {
	}

	public boolean drawFrameOnOffsetsChanged() {
		return true;
	}

	public boolean enableHandler() {
		return false;
	}

	public long handlerDelayMillis() {
		return 50;
	}

	public boolean enableTouchEvents() {
		return false;
	}

	/** True lets swipes move the pages when the launcher sends no offsets; set the touchFallback fields here */
	public boolean allowOffsetsChangedFallback() {
		return false;
	}

	/** Draws one frame on the engine's surface */
	public void drawFrame() {
		// There is no surface before onCreate or after onSurfaceDestroyed, so no frame is drawn
		// then.
		if (surfaceHolder == null)
			return;
		Canvas c = surfaceHolder.lockCanvas();
		if (c == null)
			return;
		try {
			// For example, xStep 0.25 gives 5 pages, so innerWidth is 5 * width and innerX is
			// -xOffset * 4 * width. xStep 0 gives one page with innerX 0.
			int pages = xStep > 0 ? Math.round(1 / xStep) + 1 : 1;
			draw(c, width, height, width * pages, height, -xOffset * (pages - 1) * width, 0);
		} finally {
			// The canvas is posted even if draw throws, so the surface is never left locked.
			surfaceHolder.unlockCanvasAndPost(c);
		}
	}

	void offsetsChanged(float xOffset, float xStep, int xPixels) {
		// Updated before the early return, so touchFallback sees whether the latest offsets had
		// pages.
		launcherOffsets = xStep > 0;
		// Offsets without pages leave the offsets to the touch fallback
		if (!launcherOffsets && allowOffsetsChangedFallback())
			return;
		this.xOffset = xOffset;
		this.xStep = xStep;
		this.xPixels = xPixels;
		if (drawFrameOnOffsetsChanged())
			drawFrame();
	}

	void touchFallback(MotionEvent event) {
		// With fewer than 2 pages, the xStep below would divide by zero or less.
		if (launcherOffsets || touchFallbackPages < 2)
			return;
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			downX = event.getX();
		// ACTION_DOWN only records the start. A page change is decided on ACTION_UP.
		if (event.getAction() != MotionEvent.ACTION_UP)
			return;
		float dx = event.getX() - downX;
		if (Math.abs(dx) < touchFallbackSwichtPageMinDistance
				|| event.getEventTime() - event.getDownTime() > touchFallbackSwitchPageMaxTime)
			return;
		// For example, 5 pages give xStep 0.25.
		xStep = 1f / (touchFallbackPages - 1);
		// A swipe to the left shows the page on the right
		int page = Math.round(xOffset / xStep) + (dx < 0 ? 1 : -1);
		// Clamped to pages 0..touchFallbackPages-1, so a swipe past the first or last page stays
		// there.
		fallbackTarget = Math.max(0, Math.min(touchFallbackPages - 1, page)) * xStep;
		// Removed first, so only one animation chain runs toward the latest target.
		handler.removeCallbacks(fallbackStep);
		handler.postDelayed(fallbackStep, touchFallbackInterval);
	}

	void stop() {
		handler.removeCallbacks(fallbackStep);
	}
}
