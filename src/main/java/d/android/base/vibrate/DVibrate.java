/*
 * Vibrates for a given time using a cached Vibrator from the application context; if the lookup
 * fails, the call does nothing and retries next time.
 */
package d.android.base.vibrate;

import android.content.Context;
import android.os.Vibrator;

import d.android.base.activity.DApplication;

public class DVibrate {
	private static Vibrator vibrator = null;
	
	public static synchronized void vibrate(int milliseconds) {
		if (vibrator == null) {
			try {
				vibrator = (Vibrator)DApplication.getAppContext()
						.getSystemService(Context.VIBRATOR_SERVICE);
			}
			catch(Exception ex) {
				vibrator = null;
			}
		}
		
		if (vibrator != null) vibrator.vibrate(milliseconds);
	}
}
