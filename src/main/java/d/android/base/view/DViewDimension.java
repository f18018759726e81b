/*
 * Scratch values for one layout axis; vertical layout stores top, height and bottom in left, width
 * and right.
 */
package d.android.base.view;

public class DViewDimension {
	public float left;
	public float width;
	public float right;
	
	public DViewDimension set(float left, float width, float right) {
		this.left = left;
		this.width = width;
		this.right = right;
		
		return this;
	}
}
