/*
 * An ImageView that draws from its own off-screen ARGB bitmap, which a DImageEvents listener
 * paints through a DCanvas. When onDraw sees a changed view size it builds a new bitmap, gives the
 * listener's onCreate both the new and the old canvas and size, then repoints the kept DCanvas to
 * the new bitmap under LOCK_CANVAS, the lock that also guards touch handling. Redraw requests go
 * straight to postInvalidate or, while a redraw timer runs, set a flag the timer checks each tick,
 * so many requests between ticks cause one invalidate.
 */
package d.android.base.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import d.android.base.canvas.DBitmap;
import d.android.base.canvas.DCanvas;
import d.android.base.resource.DRes;
import d.android.base.threading.DTimer;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class DImage extends ImageView implements View.OnTouchListener
{
	/**
	 * Public so callers can hold it while using the canvas; onDraw takes it while swapping bitmap
	 * and canvas, and onTouch while calling the listener.
	 */
	public final Object LOCK_CANVAS = new Object();
	private DCanvas canvas;
	private Canvas internalCanvas = null;
	private Bitmap bitmap = null;
	private Paint paint;
	private int width = 0;
	private int height = 0;
	
	public static final String APP_PATH_SD_CARD = "/MDTmp/";
	public static final String APP_THUMBNAIL_PATH_SD_CARD = "thumbnails";

	private float prevX = 0;
	private float prevY = 0;
	private int prevAction = MotionEvent.ACTION_UP;
	private float prevPrevX = 0;
	private float prevPrevY = 0;
	private int prevPrevAction = MotionEvent.ACTION_UP;

	public static interface DImageEvents
	{
		public void onCreate(DImage v_image, DCanvas v_newCanvas, int v_newWidth, int v_newHeight, DCanvas v_oldCanvas, int v_oldWidth, int v_oldHeight);
		public void onDraw(DImage v_image, DCanvas v_Canvas, int v_width, int v_height);
		public boolean onTouch(DImage v_image, DCanvas v_canvas, MotionEvent v_me, float v_prevX, float v_prevY, int v_prevAction, float v_prevPrevX, float v_prevPrevY, int v_prevPrevAction);
	}

	private DImageEvents listener = null;

	public DImage(Context context)
	{
		super(context);
		init();
	}

	public DImage(Context context, DImageEvents vi_paintListener)
	{
		super(context);
		listener = vi_paintListener;
		init();
	}

	/**
	 * Registers the touch handler only when a listener is set, and creates a fresh Paint on each
	 * call, so setImageEventListener replaces the Paint that getPaint returned earlier.
	 */
	private void init()
	{
		if (listener != null)
			this.setOnTouchListener(this);
		paint = new Paint();
	}

	public DCanvas getCanvas()
	{
		// Before layout the view can be 0x0, so the first canvas is made at least 1x1; onDraw
		// later repoints this same DCanvas instead of replacing it.
		if (canvas == null)
		{
			int w = this.getWidth();
			int h = this.getHeight();
			if (w == 0)
				w = 1;
			if (h == 0)
				h = 1;
			Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas newCanvas = new Canvas(newBitmap);
			canvas = new DCanvas(newCanvas, newBitmap);
		}
		return canvas;
	}

	public Canvas getInternalCanvas()
	{
		return internalCanvas;
	}

	public Bitmap getInternalBitmap()
	{
		return bitmap;
	}

	public void setImageEventListener(DImageEvents vi_paintListener)
	{
		listener = vi_paintListener;
		init();
	}

	private DTimer redrawTimer = null;

	public void startRedrawTimer(final Activity uiActivity, int delay, int period)
	{
		if (redrawTimer != null)
			redrawTimer.stop();
		redrawTimer = new DTimer(uiActivity);
		final DTimer timer = redrawTimer;
		redrawTimer.start(new TimerTask()
		{
			@Override
			public void run()
			{
				// DTimer runs this on the UI thread of uiActivity, so invalidate is called directly.
				if (uiActivity.isFinishing())
				{
					timer.stop();
					// Clears the field only if no newer timer has replaced this one.
					if (redrawTimer == timer)
						redrawTimer = null;
				}
				else if (needRedraw.get() == true)
				{
					needRedraw.set(false);
					DImage.this.invalidate();
				}
			}
		}, delay, period);
	}

	public void stopRedrawTimer()
	{
		if (redrawTimer != null)
			redrawTimer.stop();
		redrawTimer = null;
	}

	@SuppressLint("WrongCall")
	@Override
	protected void onDraw(Canvas c)
	{
		int newWidth = this.getWidth();
		int newHeight = this.getHeight();

		// width and height start at 0 and recreate resets them, so the first draw and every draw
		// after recreate take the rebuild branch.
		if ((newWidth == width) && (newHeight == height))
			c.drawBitmap(bitmap, 0, 0, null);
		else
		{
			Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
			Canvas newCanvas = new Canvas(newBitmap);
			DCanvas newDCanvas = new DCanvas(newCanvas, newBitmap);
			if (canvas == null)
				canvas = newDCanvas;
			canvas.cloneStyle(newDCanvas);

			// Runs before the swap, while canvas still targets the old bitmap, so the listener can
			// reach both the old and the new content.
			if (listener != null)
				listener.onCreate(this, newDCanvas, newWidth, newHeight, canvas, width, height);

			synchronized(LOCK_CANVAS)
			{
				bitmap = newBitmap;
				internalCanvas = newCanvas;
				// Existing references to the DCanvas stay valid because the object is kept and
				// only its target changes.
				canvas.setCanvas(newCanvas, newBitmap);
	
				width = newWidth;
				height = newHeight;
			}

			c.drawBitmap(bitmap, 0, 0, null);
		}

		if (listener != null)
			listener.onDraw(this, canvas, width, height);
		super.onDraw(c);
	}

	public Paint getPaint()
	{
		return this.paint;
	}

	private AtomicBoolean needRedraw = new AtomicBoolean(false);

	/**
	 * postInvalidate can be called from any thread; while a timer runs, only the flag is set and
	 * the timer invalidates on its next tick.
	 */
	public void redraw()
	{
		if (redrawTimer == null)
			this.postInvalidate();
		else
			needRedraw.set(true);
	}

	public void recreate() // JUST RECREATE AND REDRAW CURRENT IMAGE WITH NEW CANVAS - AS SIZE CAN CHANGE
	{
		width = 0;
		height = 0;
		redraw(); 
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		synchronized(LOCK_CANVAS)
		{
			// The stored history of the last two events advances only when the listener returns
			// true, while every event is reported as handled.
			if ((listener != null) && listener.onTouch(this, getCanvas(), event, prevX, prevY, prevAction, prevPrevX, prevPrevY, prevPrevAction))
			{
				prevPrevAction = prevAction;
				prevPrevX = prevX;
				prevPrevY = prevY;
				
				prevAction = event.getAction();
				prevX = event.getX();
				prevY = event.getY();
			}
			return true;
		}
	}

	/**
	 * Draws onto internalCanvas, which stays null until onDraw has built the first bitmap.
	 */
	public void loadFromResource(int vi_resourceId)
	{
		Bitmap b = DRes.getBitmap(vi_resourceId);
		internalCanvas.drawBitmap(b, 0, 0, null);
	}

	public void loadFromFile(String filenameWithoutDir)
	{
		Bitmap b = DBitmap.loadFromFile(filenameWithoutDir);
		internalCanvas.drawBitmap(b, 0, 0, null);
	}

	public void loadFromFile(String relativePath, String filenameWithoutDir)
	{
		Bitmap b = DBitmap.loadFromFile(relativePath, filenameWithoutDir);
		internalCanvas.drawBitmap(b, 0, 0, null);
	}

	public void saveToFile(String relativePath, String filenameWithoutDir, Bitmap.CompressFormat compressFormat, int quality)
	{
		DBitmap.saveToFile(bitmap, relativePath, filenameWithoutDir, compressFormat, quality);
	}

	public void saveToFile(String filenameWithoutDir, Bitmap.CompressFormat compressFormat, int quality)
	{
		DBitmap.saveToFile(bitmap, filenameWithoutDir, compressFormat, quality);
	}

	public void saveToFile(String filenameWithoutDir)
	{
		DBitmap.saveToFile(bitmap, filenameWithoutDir);
	}

	public void saveToFile(String relativePath, String filenameWithoutDir)
	{
		DBitmap.saveToFile(bitmap, relativePath, filenameWithoutDir);
	}

}
