package d.android.base.wallpaper.instance_sample;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import d.android.base.wallpaper.BaseCustomLiveWallpaper;

/**
 * Sample wallpaper that fills the inner rect with a color from the "sample_dropdown" preference
 * and marks the touch position while a finger moves.
 */
public class CustomLiveWallpaper extends BaseCustomLiveWallpaper {
	/** -1 if user is not hovering on the screen */
	private float mTouchX = -1;
	/** -1 if user is not hovering on the screen */
	private float mTouchY = -1;

	@Override
	public void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Only ACTION_MOVE keeps the marker; down, up and cancel reset it to -1 so no square is
		// drawn.
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			mTouchX = event.getX();
			mTouchY = event.getY();
		}else{
			mTouchX = -1;
			mTouchY = -1;
		}
		drawFrame();
	}

	/**
	 * Opaque black (alpha 0xFF, RGB 0) until a preference change sets a color.
	 */
	private int mSampleDropdownValue = Color.BLACK;
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		String sample_dropdown_value = sharedPreferences.getString("sample_dropdown", "#000000");
		// Color.parseColor throws IllegalArgumentException on a malformed value, so the preference
		// must hold a form like "#RRGGBB".
		mSampleDropdownValue = Color.parseColor(sample_dropdown_value);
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
	@Override
	public void draw(Canvas	c, float width,float height,float innerWidth,float innerHeight,float innerX,float innerY){
		//Draw a white background
		c.drawColor(Color.WHITE);

		Paint p =new Paint();
		//Draw colored rectangle from x/y: 1/1 until width-2/height-2 (-1 because of the rect-border)
		p.setColor(mSampleDropdownValue);
		// The rect is inset by one pixel on every side: with innerX 0 and innerWidth 720 it spans
		// x 1 to 719.
		c.drawRect(innerX+1,innerY+1,innerX+innerWidth-1,innerY+innerHeight-1, p);
		//Draw square near the touch location
		p.setColor(Color.WHITE);
		// A 10x10 square centered on the last move position.
		if (mTouchX != -1)
			c.drawRect(mTouchX - 5, mTouchY - 5, 5 + mTouchX, 5 + mTouchY, p);
		float canvasWidth = c.getWidth();
        //Draw a static white square in landscape mode in the upper left
		c.drawRect(0+canvasWidth*xOffset, 100, 100+canvasWidth*xOffset, 200, p);
		//Draw a static white square in landscape mode in the middle left
		c.drawRect(0-xPixels, 300, 100 - xPixels, 400, p);

		//Draw debug information
		p.setColor(Color.WHITE);
		p.setTextSize(20);
		// Text size is in pixels, so the line looks smaller on dense screens.
		c.drawText(Float.toString(innerX)+"/"+Float.toString(innerWidth)+"/"+Float.toString(c.getWidth())+"/"+xStep,100,500,p);
	}

	/**
	 * Do a stuff in a normal interval (handlerDelayMillis)
	 */
	@Override
	public void onHandler() {

	}

	/**
	 * Set to true if you want to draw a single frame when offsetChanged is called immediatly (normally this will only be called by swiping you homescreens)
     */
	@Override
	public boolean drawFrameOnOffsetsChanged(){
		return true;
	}

	@Override
	public boolean enableHandler() {
		return false;
	}

	@Override
	public long handlerDelayMillis() {
		return 50;
	}

	@Override
	public boolean enableTouchEvents() {
		return false;
	}

	/**
	 * return true only if you know what you do! Return true will enable "manual" touch gesture
	 * detection inside this class, which is not needed normally.
     */
	@Override
	public boolean allowOffsetsChangedFallback(){
		// These fallback fields are set here because the base class reads them only after this
		// returns true.
		touchFallbackInterval = 10;
		touchFallbackFactor = 0.9f;
		touchFallbackPages = 6;
		touchFallbackSwichtPageMinDistance = 30;
		touchFallbackSwitchPageMaxTime = 300;
		return true;
	}

}
