package d.android.base;

import android.content.Context;
import android.os.Vibrator;

/**
 * Needs permission in android manifest: uses-permission android:name="android.permission.VIBRATE"
 *
 */
public class DVibrate {
	private static Vibrator vibrator = null;
	
	/**
	 * Vibrates the device for the given number of milliseconds
	 */
	public static synchronized void vibrate(int milliseconds) {
		// The service is looked up once and cached; if the lookup fails it is retried on the next
		// call.
		if (null == vibrator) {
			try {
				vibrator = (Vibrator) DApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			}
			catch (Exception e) {
				vibrator = null;
			}
		}
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}
}
