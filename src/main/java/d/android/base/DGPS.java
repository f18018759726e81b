/*
 * Tracks the device's GPS location in static fields and tells registered DGPSChangeListener
 * objects when any of them change. Start registers a LocationListener with the system
 * LocationManager. Its callbacks write position, speed and provider state into the static fields
 * and then call checkChanged. checkChanged compares the fields with the lastInfo snapshot and, on
 * a difference, updates the snapshot and passes it to each listener. Stop unregisters, clears the
 * values and reports the cleared state the same way; getDistanceMeter is a separate helper for the
 * distance between two coordinates.
 */
package d.android.base;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class DGPS {

	public static final int STATUS_OUT_OF_SERVICE = LocationProvider.OUT_OF_SERVICE;
	public static final int STATUS_TEMPORARILY_UNAVAILABLE = LocationProvider.TEMPORARILY_UNAVAILABLE;
	public static final int STATUS_AVAILABLE = LocationProvider.AVAILABLE;

	/**
	 * Single snapshot shared by every notification: listeners receive this same object, and later
	 * updates overwrite it in place.
	 */
	private static DGPSInfo lastInfo = new DGPSInfo();

	/**
	 * Taken once from DApplication when the class is first used; Start looks up the location
	 * service through it.
	 */
	public static Context context = DApplication.getContext();

	public static double Lat = 0D;
	public static double Long = 0D;
	public static double Alt = 0D;
	/**
	 * -1 means no accuracy is known, which is also the value after a reset.
	 */
	public static double Accuracy = -1D;
	public static double SpeedKMH = 0D;
	public static Date GPSTime = null;

	public static boolean IsActive = false;

	public static boolean IsEnabled = false;

	public static int status = STATUS_OUT_OF_SERVICE;

	public static String lastErrorMessage = "";

	public static Location location = null;

	private static LocationListener locationListener = null;

	private static LocationManager locationManager = null;

	/**
	 * Holds DGPSChangeListener objects. Adding the same listener twice gets it notified twice, and
	 * removal drops only the first match.
	 */
	private static ArrayList listeners;

	static {
		listeners = new ArrayList();
	}

	public static void addGPSListener(DGPSChangeListener c) {
		listeners.add(c);
	}

	public static void removeGPSListener(DGPSChangeListener c) {
		if (listeners.contains(c))
			listeners.remove(listeners.indexOf(c));
	}

	public static void Start() {
		// Defaults: updates at most every 100 ms and only after 10 m of movement.
		Start(100, 10.0f);
	}

	private static void resetValues() {
		Lat = 0D;
		Long = 0D;
		Alt = 0D;
		Accuracy = -1;
		SpeedKMH = 0D;
		GPSTime = null;
		IsActive = false;
	}

	public static void Stop() {

		// Any exception here is ignored, including one raised before Start has run, so the values
		// are still reset and listeners told.
		try {
			locationManager.removeUpdates(locationListener);
			locationManager.removeGpsStatusListener((GpsStatus.Listener) locationListener);
		} catch (Exception e) {

		}

		resetValues();

		checkChanged();

	}

	private synchronized static void checkChanged() {
		boolean changed = false;

		// Latitude and longitude both 0 count as no fix. For example, onProviderEnabled after a
		// reset still ends with IsActive false.
		if (Lat == 0 && Long == 0) {
			IsActive = false;
		}

		if (IsActive) {
			IsEnabled = true;
		}

		// DeviceTime is refreshed on every call, even when nothing else changed and no listener is
		// notified.
		lastInfo.DeviceTime = new Date();

		if (lastInfo.Long != Long || lastInfo.Lat != Lat
				|| lastInfo.Alt != Alt || lastInfo.Accuracy != Accuracy
				|| lastInfo.SpeedKMH != SpeedKMH || lastInfo.GPSTime != GPSTime
				|| lastInfo.IsActive != IsActive
				|| lastInfo.IsEnabled != IsEnabled) {
			changed = true;
		}

		lastInfo.HasChanged = changed;

		if (changed) {

			lastInfo.Long = Long;
			lastInfo.Lat = Lat;
			lastInfo.Alt = Alt;
			lastInfo.Accuracy = Accuracy;
			lastInfo.SpeedKMH = SpeedKMH;
			lastInfo.GPSTime = GPSTime;
			lastInfo.IsEnabled = IsEnabled;
			lastInfo.IsActive = IsActive;

			// Iterates over a copy, so a listener may add or remove listeners during its callback.
			Iterator it = new ArrayList(listeners).iterator();
			while (it.hasNext()) {
				DGPSChangeListener l = (DGPSChangeListener) it.next();
				l.onGPSChanged(lastInfo);
			}
		}
	}

	public static void Start(int minIntervalMilliSeconds,
			float minNotificationDistanceMeter) {

		lastErrorMessage = "";
		try {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// A repeated Start unregisters the previous listener before the field is replaced.
			if (locationListener != null)
				locationManager.removeUpdates(locationListener);

			String provider = LocationManager.GPS_PROVIDER;

			// register location changed listener
			locationListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location loc) {
					location = loc;
					DGPS.Long = loc.getLongitude();
					DGPS.Lat = loc.getLatitude();
					DGPS.Alt = loc.getAltitude();
					DGPS.Accuracy = loc.getAccuracy();
					// in km/h
					DGPS.SpeedKMH = loc.getSpeed() * 3.6;
					DGPS.GPSTime = DTime.getDateTime(loc.getTime());
					DGPS.IsActive = true;

					checkChanged();
				}

				@Override
				public void onProviderDisabled(String provider) {
					status = STATUS_OUT_OF_SERVICE;
					DGPS.resetValues();
					DGPS.IsEnabled = false;

					checkChanged();
				}

				@Override
				public void onProviderEnabled(String provider) {
					status = STATUS_AVAILABLE;
					DGPS.IsEnabled = true;
					DGPS.IsActive = true;

					checkChanged();
				}

				@Override
				public void onStatusChanged(String provider, int s,
						Bundle extras) {
					status = s;

					// Temporarily unavailable and any unknown status code are treated like out of
					// service.
					switch (status) {
					case STATUS_OUT_OF_SERVICE:
						DGPS.resetValues();
						DGPS.IsEnabled = false;
						break;
					case STATUS_AVAILABLE:
						DGPS.IsEnabled = true;
						DGPS.IsActive = true;
						break;
					case STATUS_TEMPORARILY_UNAVAILABLE:
					default:
						DGPS.resetValues();
						DGPS.IsEnabled = false;
						break;
					}
					checkChanged();
				}

			};

			// Register the listener with the Location Manager to receive
			// location updates
			locationManager.requestLocationUpdates(provider,
					minIntervalMilliSeconds, minNotificationDistanceMeter,
					locationListener);

			// Reports the state right after registration, before any location has arrived.
			checkChanged();

		} catch (Exception e) {
			// Failures are only recorded, so callers must check lastErrorMessage, which is cleared
			// at the start of each call.
			lastErrorMessage = e.getClass().getSimpleName() + ": "
					+ e.getMessage();
		}
	}

	public static double getDistanceMeter(double lat1, double lon1,
			double lat2, double lon2) {
		// The spherical law of cosines gives the central angle. In degrees it is multiplied by 60
		// nautical miles per degree, 1.1515 statute miles per nautical mile, 1.609344 km per mile
		// and 1000. Example: (0,0) to (1,0) is 1 degree, about 69.09 miles, about 111,189 m.
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		// Rounding can push dist slightly above 1 for identical points, where acos would return
		// NaN, so it is capped at 1.
		dist = Math.acos(Math.min(dist, 1));
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		return dist * 1.609344 * 1000;
	}

	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

}
