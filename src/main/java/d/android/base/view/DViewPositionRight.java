/*
 * Right edge measured in from the parent's right: a width of 200 with absolute 20 and relative 0.1
 * gives 160.
 */
package d.android.base.view;

public class DViewPositionRight extends DViewPosition {

	@Override
	public float getValue(DView parentView) {
		if (parentView != null) return (parentView.getWidth() - absoluteValue) - parentView.getWidth() * relativeValue;
		else return absoluteValue;
	}
}
