/*
 * Width as the absolute value plus a fraction of the parent's width: parent 200, absolute 10 and
 * relative 0.5 give 110.
 */
package d.android.base.view;

public class DViewPositionWidth extends DViewPosition {

	@Override
	public float getValue(DView parentView) {
		if (parentView != null) return absoluteValue + parentView.getWidth() * relativeValue;
		else return absoluteValue;
	}
}
