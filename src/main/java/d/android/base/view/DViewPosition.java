/*
 * One layout constraint: an absolute offset plus a fraction of the parent's size, resolved per
 * edge or size by subclasses. prio, starting at 0, is managed by DView.
 */
package d.android.base.view;

public abstract class DViewPosition {
	protected float absoluteValue;
	protected float relativeValue;
	
	public int prio = 0;
	
	public abstract float getValue(DView parentView);
	
	public DViewPosition setValue(float absoluteValue) {
		return setValue(absoluteValue, 0);
	}
	
	public DViewPosition setValue(float absoluteValue, float relativeValue) {
		this.absoluteValue = absoluteValue;
		this.relativeValue = relativeValue;
		
		return this;
	}
}
