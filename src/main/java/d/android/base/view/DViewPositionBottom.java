/*
 * Bottom edge measured up from the parent's bottom: a height of 300 with absolute 20 and relative
 * 0.1 gives 250.
 */
package d.android.base.view;

public class DViewPositionBottom extends DViewPosition {

	@Override
	public float getValue(DView parentView) {
		if (parentView != null) return  (parentView.getHeight() - absoluteValue) - parentView.getHeight() * relativeValue;
		else return absoluteValue;
	}
}
