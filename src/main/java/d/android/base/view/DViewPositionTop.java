/*
 * Top edge as the absolute value plus a fraction of the parent's height; without a parent, the
 * absolute value alone.
 */
package d.android.base.view;

public class DViewPositionTop extends DViewPosition {

	@Override
	public float getValue(DView parentView) {
		if (parentView != null) return absoluteValue + parentView.getHeight() * relativeValue;
		else return absoluteValue;
	}
}
