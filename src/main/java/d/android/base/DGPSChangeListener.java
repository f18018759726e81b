/*
 * Callback through which DGPS hands its changed state snapshot to observers.
 */
package d.android.base;

public interface DGPSChangeListener {
	public void onGPSChanged(DGPSInfo info);
}
