/*
 * Starts, stops and checks services by class through the application context from DApplication, so
 * callers need no Context of their own.
 */
package d.android.base.service_old;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import d.android.base.activity.DApplication;

public class DServiceHelper {
	/** Start Service */
	public static void startService(Class<?> serviceClass) {		
		DApplication.getAppContext().startService(new Intent(DApplication.getAppContext(), serviceClass));
	}
	
	/** Stop Service */
	public static void stopService(Class<?> serviceClass) {		
		DApplication.getAppContext().stopService(new Intent(DApplication.getAppContext(), serviceClass));
	}
	
	public static boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager)DApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service the ActivityManager reports, with Integer.MAX_VALUE as the
		// limit, and matches on the fully qualified class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (service.service.getClassName().equals(serviceClass.getName()))
				return true;
		}
		return false;
	}
}
