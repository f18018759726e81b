/*
 * Routes the clock and every location call the listeners make through DHelper: the system
 * LocationManager, the last known location, the enabled check, and registering and removing
 * updates. As a result, DEasyLocationListener and its subclasses never call an Android location
 * service directly.
 */
package d.android.base.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import d.android.base.gps.interface_test.DHelper;

/**
 * Delegates all location related calls to {@link DHelper}.
 */
public class DInterfaceHelper {

	public static Location getLastKnownLocation(LocationManager locationManager, int provider) {
		return DHelper.getLastKnownLocation(locationManager, provider);
	}

	/**
	 * Each timestamp that DEasyLocationListener compares against its expire, try and movement
	 * limits comes from here, through getCurrentTime.
	 */
	public static long currentTimeMillis() {
		return DHelper.currentTimeMillis();
	}

	public static LocationManager getSystemService(Context appContext) {
		return DHelper.getSystemService( appContext);
	}

	public static boolean isProviderEnabled(LocationManager locationManager,	int provider) {
	
		return DHelper.isProviderEnabled(locationManager, provider);
	}
	public static void removeUpdates(LocationManager locationManager, LocationListener locationListener, int provider) {
		DHelper.removeUpdates( locationManager, locationListener,  provider);
	}
	public static void requestLocationUpdates(LocationManager locationManager, int provider, long MIN_TIME,
			float MIN_DISTANCE, LocationListener locationListener) {
		DHelper.requestLocationUpdates(locationManager,  provider,  MIN_TIME,
				 MIN_DISTANCE,  locationListener);
		
	}
}
