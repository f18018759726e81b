/*
 * Left edge as the absolute value plus a fraction of the parent's width, for example 10 + 200 ×
 * 0.25 = 60.
 */
package d.android.base.view;

public class DViewPositionLeft extends DViewPosition {

	@Override
	public float getValue(DView parentView) {
		if (parentView != null) return absoluteValue + parentView.getWidth() * relativeValue;
		else return absoluteValue;
	}
}
