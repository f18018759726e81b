/*
 * Callback type that DGPS invokes with its shared snapshot on each change.
 */
package d.android.base.gps_old;

public interface DGPSChangeListener 
{
	public void onGPSChanged(DGPSInfo info); 
} // INTERFACE
