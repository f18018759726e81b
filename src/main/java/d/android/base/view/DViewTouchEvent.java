/*
 * A touch point with action, button and flags, linked to earlier events through previousEvent.
 * setPreviousEvent trims that chain to at most maxPreviousEvents older events, and the constructor
 * applies the same trim.
 */
package d.android.base.view;

public class DViewTouchEvent {
	public float x;
	public float y;
	public int action;
	public boolean isInside;
	public int button;
	public boolean isHandled;
	
	protected DViewTouchEvent previousEvent = null;
	protected int maxPreviousEvents;
	
	public final static int ACTION_DOWN = 1;
	public final static int ACTION_UP = 2;
	public final static int ACTION_MOVE = 3;
	
	public final static int BUTTON_LEFT = 1;
	public final static int BUTTON_RIGHT = 2;
	public final static int BUTTON_MIDDLE = 3;
	
	public DViewTouchEvent (float x, float y, int action, boolean isInside, boolean isHandled, DViewTouchEvent previousEvent, int maxPreviousEvents) {
		this.x = x;
		this.y = y;
		this.action = action;
		this.isInside = isInside;
		this.isHandled = isHandled;
		this.maxPreviousEvents = maxPreviousEvents;
		
		setPreviousEvent(previousEvent);
	}
	
	/**
	 * Walks len links back and cuts the chain there. With len 2, the previous event and the one
	 * before it stay, and anything older is dropped. The cut is made on the older event object
	 * itself, so other chains that share it are cut too.
	 */
	protected void removeMaxPreviousEvents(DViewTouchEvent evt, int len) {
		if (evt != null) {
			if (len == 0) {
				evt.previousEvent = null;
			}
			else {
				removeMaxPreviousEvents(evt.previousEvent, len - 1);
			}
		}
	}
	
	public void setPreviousEvent(DViewTouchEvent evt) {
		previousEvent = evt;
		removeMaxPreviousEvents(this, maxPreviousEvents);
	}
	
	public DViewTouchEvent getPreviousEvent() {
		return previousEvent;
	}
	
	/**
	 * The copy's action is always ACTION_DOWN and its button is 0, whatever this event holds; only
	 * position and flags carry over.
	 */
	public DViewTouchEvent clone(DViewTouchEvent previousEvent) {
		return new DViewTouchEvent(x, y, ACTION_DOWN, isInside, isHandled, previousEvent, this.maxPreviousEvents);
	}
}
