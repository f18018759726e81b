/*
 * Keeps a tree of views as doubly linked child lists and lays out each view from optional
 * constraints, three per axis: left, width and right horizontally, and top, height and bottom
 * vertically. Setting or clearing a constraint reruns that axis's layout. The layout resolves the
 * constraints against the parent's size and stores the edges. When the size changed, it lays out
 * every child again on that axis and calls onResize, which notifies the listener and then calls
 * draw. When all three constraints of an axis are set, prio counters decide which one is derived.
 */
package d.android.base.view;

import d.android.base.canvas.DCanvas;
import d.android.base.classes_collection.DDictionary;

public class DView {
	
	// <--------------------------------------------------------------------------->
	//                                 VARIABLES
	// <--------------------------------------------------------------------------->
	protected DView parent;
	/**
	 * Children form a doubly linked list from firstChild to lastChild through nextSibling and
	 * previousSibling; add and remove keep both ends in step.
	 */
	protected DView firstChild;
	protected DView lastChild;
	protected DView nextSibling;
	protected DView previousSibling;
	protected volatile boolean visible;
	protected volatile boolean buffered;
	/**
	 * Set only while buffered, and sized from the width and height at the moment buffering is
	 * switched on.
	 */
	protected volatile DCanvas canvas;
	
	/**
	 * Constraints as the caller set them. Null means the value is unconstrained and keeps its last
	 * computed value during layout.
	 */
	protected DViewPosition internalLeft = null;
	protected DViewPosition internalTop = null;
	protected DViewPosition internalWidth = null;
	protected DViewPosition internalHeight = null;
	protected DViewPosition internalRight = null;
	protected DViewPosition internalBottom = null;
	
	/**
	 * Computed edges and sizes in parent coordinates, written by the layout methods.
	 */
	protected float left = 0;
	protected float top = 0;
	protected float width = 0;
	protected float height = 0;
	protected float right = 0;
	protected float bottom = 0;
	
	protected volatile DViewEventListener eventListener = null;
	
	/**
	 * Scratch space reused by both axes in every layout pass of this view.
	 */
	protected DViewDimension helpDimension = new DViewDimension();
	
	protected DDictionary localVars = null;
	
	/**
	 * Guards the paired update of buffered and canvas in setBuffered.
	 */
	protected Object canvas_lock = new Object();	
	
	/**
	 * The last event passed to touch; it is linked as the previous event of the next one.
	 */
	protected DViewTouchEvent lastTouchEvent = null;
	
	// <--------------------------------------------------------------------------->
	//                                  METHODS
	// <--------------------------------------------------------------------------->
	
	/**
	 * Sets the visibility the view
	 * @param visible {boolean} visibility the view
	 */
	public DView setVisible(boolean visible) {
		// Redraws only on a real change, so setting the same visibility twice draws once.
		if (this.visible != visible) {
			this.visible = visible;
			draw();
		}
		
		return this;
	}	
	
	/**
	 * Returns the visibility the view
	 * @return {boolean} visibility the view
	 */
	public boolean getVisible() {
		return visible;
	}	
	
	public DView setBuffered(boolean buffered) {
		if (this.buffered != buffered) {
			DCanvas newCanvas = null;
			// The canvas is built outside the lock from the truncated size, so 120.8 by 40.2 gives
			// 120 by 40. Switching buffering off drops the canvas to null.
			if (buffered) newCanvas = new DCanvas((int)width, (int)height);
			synchronized (canvas_lock) {
				this.buffered = buffered;
				this.canvas = newCanvas;
			}
		}
		
		return this;
	}
	
	public boolean getBuffered() {
		return buffered;
	}
	
	public DView getNextSibling() {
		return nextSibling;
	}
	
	public DView getPreviousSibling() {
		return previousSibling;
	}	
	
	public DView getParent() {
		return parent;
	}	
	
	public DView getFirstChild() {
		return firstChild;
	}	
	
	public DView getLastChild() {
		return lastChild;
	}	
	
	public boolean hasChildNodes() {
		return firstChild != null;
	}
	
	/**
	 * Appends child at the end and lays it out at once against this view's current size. This view
	 * should therefore be sized first for relative constraints to resolve to useful values.
	 */
	public DView add(DView child) {
		child.parent = this;
		
		if (lastChild == null) {
			firstChild = child;
			lastChild = child;
		}
		else {
			lastChild.nextSibling = child;
			child.previousSibling = lastChild;
			lastChild = child;
		}
		
		onAddChild(child);
		
		return child;
	}	
	
	/**
	 * The child must belong to this view; its parent field is left unchanged and its sibling links
	 * are cleared, so it can be added again.
	 */
	public DView remove(DView child) {
		// Each end is patched either in the neighbour or, at the list ends, in firstChild or
		// lastChild. For example, removing the only child sets both to null.
		if (child.previousSibling == null) firstChild = child.nextSibling;
		else child.previousSibling.nextSibling = child.nextSibling;
		if (child.nextSibling == null) lastChild = child.previousSibling;
		else child.nextSibling.previousSibling = child.previousSibling;
		child.previousSibling = null;
		child.nextSibling = null;
		
		onRemoveChild(child);
		
		return child;
	}	
		
	protected void onAddChild(DView child) {
		// The child's parent is already set by add, so its relative constraints resolve against
		// this view.
		child.calculatePositions();
	}
	
	protected void onRemoveChild(DView child) {		
	}
	
	protected void onResize(DView owner, float width, float height, float prevWidth, float prevHeight) {
		if (eventListener != null) {
			eventListener.onResize(owner, width, height, prevWidth, prevHeight);
		}
		
		draw();
	}
	
	/**
	 * Empty here; setVisible and onResize call it after a change.
	 */
	public void draw() {		
	}
	
	/**
	 * The new width is stored first, so children lay out against it and onResize sees it.
	 */
	private void internalSetWidth(float _width) {
		// Only a real change lays out the children again and fires onResize, so layout that lands
		// on the same width does no further work.
		if (_width != width) {
			float prevWidth = width;
			width = _width;
			DView iChild = firstChild;
			
			while (iChild != null) {
				iChild.calculateHorizontalPositions();				
				iChild = iChild.nextSibling;
			}
			
			onResize(this, _width, height, prevWidth, height);
		}
	}
	
	/**
	 * Mirrors internalSetWidth for the vertical axis, laying out each child's vertical constraints
	 * again.
	 */
	private void internalSetHeight(float _height) {
		if (_height != height) {
			float prevHeight = height;
			height = _height;
			DView iChild = firstChild;
			
			while (iChild != null) {
				iChild.calculateVerticalPositions();				
				iChild = iChild.nextSibling;
			}
			
			onResize(this, width, _height, width, prevHeight);
		}
	}		
	
	private void calculatePositions() {
		calculateHorizontalPositions();
		calculateVerticalPositions();
	}
	
	private void calculateHorizontalPositions() {
		// The current values seed the scratch, so unconstrained values survive. For example, with
		// only left set to 10 and a width of 50, right becomes 60.
		calculatePositions(helpDimension.set(left, width, right), internalLeft, internalWidth, internalRight);
		
		left = helpDimension.left;
		right = helpDimension.right;
		
		// left and right are stored directly, but width goes through internalSetWidth so that a
		// change reaches children and the listener.
		internalSetWidth(helpDimension.width);
	}
	
	private void calculateVerticalPositions() {
		// The vertical axis reuses the same structure, with left, width and right standing for
		// top, height and bottom.
		calculatePositions(helpDimension.set(top, height, bottom), internalTop, internalHeight, internalBottom);
		
		top = helpDimension.left;
		bottom = helpDimension.right;
		
		internalSetHeight(helpDimension.width);
	}
	
	/**
	 * Derives the missing values of one axis from the constraints that are set. With all three
	 * set, the one at prio 0 is derived, checked in the order left, width, right. For example,
	 * with a parent width of 200, left 10 and right 20 from the edge, right resolves to 180 and
	 * width to 170 when width has prio 0. With none set, res stays as seeded.
	 */
	private void calculatePositions(DViewDimension res, DViewPosition internalLeft, DViewPosition internalWidth, DViewPosition internalRight) {
		if (internalLeft != null) {
			if (internalWidth != null) {
				if (internalRight != null) {
					if (internalLeft.prio == 0) {
						res.right = internalRight.getValue(parent);
						res.width = internalWidth.getValue(parent);	
						res.left = res.right - res.width;
					}
					else if (internalWidth.prio == 0) {
						res.left = internalLeft.getValue(parent);
						res.right = internalRight.getValue(parent);
						res.width = res.right - res.left;
					}
					else if (internalRight.prio == 0) {
						res.left = internalLeft.getValue(parent);
						res.width = internalWidth.getValue(parent);
						res.right = res.left + res.width;
					}
					else {
						// All three constraints are set but none is at prio 0, so the axis cannot
						// be resolved and layout stops with an exception.
						throw new RuntimeException("calculateHorizontalPositions: prio-zero missing!");
					}
				}
				else {
					res.left = internalLeft.getValue(parent);
					res.width = internalWidth.getValue(parent);
					res.right = res.left + res.width;
				}
			}
			else if (internalRight != null) {
				res.left = internalLeft.getValue(parent);
				res.right = internalRight.getValue(parent);
				res.width = res.right - res.left;
			}
			else {
				// Only left is given, so width is kept and right follows it.
				res.left = internalLeft.getValue(parent);
				res.right = res.left + res.width;
			}
		}
		else if (internalWidth != null) {
			if (internalRight != null) {
				res.right = internalRight.getValue(parent);
				res.width = internalWidth.getValue(parent);
				res.left = res.right - res.width;
			}
			else {
				// Only width is given, so left is kept and right moves.
				res.width = internalWidth.getValue(parent);
				res.right = res.left + res.width;
			}
		}
		else if (internalRight != null) {
			// Only right is given, so width is kept and left follows.
			res.right = internalRight.getValue(parent);
			res.left = res.right - res.width;
		}
	}
		
	/**
	 * Ages each positive prio on the axis by one after a constraint is set to 3, so the newest
	 * ends at 2 and the oldest reaches 0 and becomes the derived one. For example, setting left,
	 * width and right in that order leaves prios 0, 1 and 2, so left is computed as right minus
	 * width.
	 */
	private void reorganizeHorizontalPrios() {
		if (internalLeft != null && internalLeft.prio > 0) internalLeft.prio--;
		if (internalWidth != null && internalWidth.prio > 0) internalWidth.prio--;
		if (internalRight != null && internalRight.prio > 0) internalRight.prio--;
	}
	
	/**
	 * Before a constraint with the given prio is cleared, raises every prio below it by one so
	 * that the rest close the gap. For example, clearing width at prio 1 with left at 0 and right
	 * at 2 leaves left 1 and right 2.
	 */
	private void reorganizeHorizontalPrios(int prio) {
		if (internalLeft != null && internalLeft.prio < prio) internalLeft.prio++;
		if (internalWidth != null && internalWidth.prio < prio) internalWidth.prio++;
		if (internalRight != null && internalRight.prio < prio) internalRight.prio++;
	}

	/**
	 * Same ageing as reorganizeHorizontalPrios, applied to top, height and bottom.
	 */
	private void reorganizeVerticalPrios() {
		if (internalTop != null && internalTop.prio > 0) internalTop.prio--;
		if (internalHeight != null && internalHeight.prio > 0) internalHeight.prio--;
		if (internalBottom != null && internalBottom.prio > 0) internalBottom.prio--;
	}
	
	private void reorganizeVerticalPrios(int prio) {
		if (internalTop != null && internalTop.prio < prio) internalTop.prio++;
		if (internalHeight != null && internalHeight.prio < prio) internalHeight.prio++;
		if (internalBottom != null && internalBottom.prio < prio) internalBottom.prio++;
	}
	
	public DView setEventListener(DViewEventListener eventListener) {
		this.eventListener = eventListener;
		return this;
	}

	/**
	 * Every getter truncates toward zero, so 12.7 gives 12 and -0.5 gives 0. The DViewPosition
	 * subclasses resolve against these int values of the parent.
	 */
	public int getLeft() {
		return (int)left;
	}
	
	public int getTop() {
		return (int)top;
	}
	
	public int getWidth() {
		return (int)width;
	}
	
	public int getHeight() {
		return (int)height;
	}
	
	public int getRight() {
		return (int)right;
	}
	
	public int getBottom() {
		return (int)bottom;
	}
	
	/**
	 * The last computed left stays in the field and seeds the next layout, so clearing the
	 * constraint does not move the edge by itself.
	 */
	public DView setLeftNull() {
		if (internalLeft != null) reorganizeHorizontalPrios(internalLeft.prio);
		
		internalLeft = null;
		calculateHorizontalPositions();
		
		return this;
	}	
	
	public DView setLeft(float value) {
		return setLeft(value, 0);
	}
	
	public DView setLeft(float absoluteValue, float relativeValue) {
		// A new constraint starts at prio 0, so the check below makes it the newest.
		if (internalLeft == null) internalLeft = new DViewPositionLeft();
		
		internalLeft.setValue(absoluteValue, relativeValue);
		// A constraint already at 2 is the newest and leaves all prios as they are. Any other is
		// set to 3 and then aged with the rest down to 2. For example, resetting left at 0 with
		// width at 1 and right at 2 gives left 2, width 0 and right 1.
		if (internalLeft.prio != 2) { internalLeft.prio = 3; reorganizeHorizontalPrios(); }
		calculateHorizontalPositions();
		
		return this;
	}
	
	public DView setTopNull() {
		if (internalTop != null) reorganizeVerticalPrios(internalTop.prio);
		
		internalTop = null;
		calculateVerticalPositions();		
		
		return this;
	}	
	
	public DView setTop(float value) {
		return setTop(value, 0);
	}
	
	public DView setTop(float absoluteValue, float relativeValue) {
		if (internalTop == null) internalTop = new DViewPositionTop();
		
		internalTop.setValue(absoluteValue, relativeValue);		
		if (internalTop.prio != 2) { internalTop.prio = 3; reorganizeVerticalPrios(); }
		calculateVerticalPositions();
		
		return this;
	}
	
	public DView setWidthNull() {
		if (internalWidth != null) reorganizeHorizontalPrios(internalWidth.prio);
		
		internalWidth = null;
		calculateHorizontalPositions();
		
		return this;
	}
	
	public DView setWidth(float value) {
		return setWidth(value, 0);
	}
	
	public DView setWidth(float absoluteValue, float relativeValue) {
		if (internalWidth == null) internalWidth = new DViewPositionWidth();
		
		internalWidth.setValue(absoluteValue, relativeValue);
		if (internalWidth.prio != 2) { internalWidth.prio = 3; reorganizeHorizontalPrios(); }
		calculateHorizontalPositions();
		
		return this;
	}
	
	public DView setHeightNull() {
		if (internalHeight != null) reorganizeVerticalPrios(internalHeight.prio);
		
		internalHeight = null;
		calculateVerticalPositions();
		
		return this;
	}
	
	public DView setHeight(float value) {
		return setHeight(value, 0);
	}
	
	public DView setHeight(float absoluteValue, float relativeValue) {
		if (internalHeight == null) internalHeight = new DViewPositionHeight();
		
		internalHeight.setValue(absoluteValue, relativeValue);
		if (internalHeight.prio != 2) { internalHeight.prio = 3; reorganizeVerticalPrios(); }
		calculateVerticalPositions();
		
		return this;
	}
	
	public DView setRightNull() {
		if (internalRight != null) reorganizeHorizontalPrios(internalRight.prio);
		
		internalRight = null;
		calculateHorizontalPositions();
		
		return this;
	}	
	
	public DView setRight(float value) {
		return setRight(value, 0);
	}
	
	public DView setRight(float absoluteValue, float relativeValue) {
		if (internalRight == null) internalRight = new DViewPositionRight();
		
		internalRight.setValue(absoluteValue, relativeValue);
		if (internalRight.prio != 2) { internalRight.prio = 3; reorganizeHorizontalPrios(); }
		calculateHorizontalPositions();
		
		return this;
	}
	
	public DView setBottomNull() {
		if (internalBottom != null) reorganizeVerticalPrios(internalBottom.prio);
		
		internalBottom = null;
		calculateVerticalPositions();
		
		return this;
	}
	
	public DView setBottom(float value) {
		return setBottom(value, 0);
	}
	
	public DView setBottom(float absoluteValue, float relativeValue) {
		if (internalBottom == null) internalBottom = new DViewPositionBottom();
		
		internalBottom.setValue(absoluteValue, relativeValue);
		if (internalBottom.prio != 2) { internalBottom.prio = 3; reorganizeVerticalPrios(); }
		calculateVerticalPositions();
		
		return this;
	}
	
	/**
	 * Sets a variable of the view and returns the view
	 * @param key {String} name of the variable, that should be set
	 * @param value {Object} value of the variable, that should be set
	 */
	public DView setVar(String key, Object value) {
		// The dictionary is created on the first set, so views that never set a variable hold
		// none.
		if (localVars == null) localVars = new DDictionary();
		
		localVars.setVar(key, value);
		
		return this;
	}
	
	/**
	 * Returns a variable of the view, or defValue if the view has no variables yet.
	 * @param key {String} name of the variable
	 * @param defValue {Object} value returned if the view has no variables
	 */	
	public Object getVar(String key, Object defValue) {
		if (localVars == null) return defValue;
		// Once any variable exists, defValue is not used, and the dictionary's result for key is
		// returned as is.
		return localVars.getVar(key);
	}
	
	/**
	 * Edges count as inside: with left 10 and right 50, an x of 50 is inside and 50.5 is not. The
	 * event is only ever marked outside here, never inside, and the method always returns true.
	 */
	public boolean touch(DViewTouchEvent event) {
		float x = event.x;
		float y = event.y;
		
		boolean isInside = !(x < left || x > right || y < top || y > bottom);
		
		if (!isInside) event.isInside = false;
		// The event is chained after the previous one, trimmed to its own maxPreviousEvents, and
		// then becomes the new last event.
		event.setPreviousEvent(lastTouchEvent);
		
		lastTouchEvent = event;
		
		// The copy has the original event as its previous event and is shifted into this view's
		// coordinates, so x 30 in a view at left 10 becomes 20.
		DViewTouchEvent newEvent = event.clone(lastTouchEvent);
		
		newEvent.x = newEvent.x - left;
		newEvent.y = newEvent.y - top;		
		
		return true;
	}	
}
