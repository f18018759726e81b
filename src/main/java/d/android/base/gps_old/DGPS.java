package d.android.base.gps_old;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import d.android.base.activity.DApplication;
import d.android.base.system.DTime;

import java.util.ArrayList;
import java.util.Date;

/**
 * Static holder for the latest GPS fix; every field is shared process-wide, and only one listener
 * registration exists at a time.
 */
public class DGPS 
{
	public static final int STATUS_OUT_OF_SERVICE = LocationProvider.OUT_OF_SERVICE;
	public static final int STATUS_TEMPORARILY_UNAVAILABLE = LocationProvider.TEMPORARILY_UNAVAILABLE;
	public static final int STATUS_AVAILABLE = LocationProvider.AVAILABLE;

	private static DGPSInfo lastInfo = new DGPSInfo();
	public static Context context = DApplication.getAppContext();

	/**
	 * Lat and Long both 0 count as "no fix"; Accuracy -1 means unknown. resetValues restores
	 * exactly these defaults.
	 */
	public static double Lat = 0, Long = 0, Alt = 0, Accuracy = -1, SpeedKMH = 0;
	public static Date GPSTime = null;
	public static boolean IsActive = false;
	public static boolean IsEnabled = false;

	public static int status = STATUS_OUT_OF_SERVICE;

	public static String lastErrorMessage = "";

	private static LocationListener locationListener = null;
	private static LocationManager locationManager = null;

	private static ArrayList listeners = new ArrayList();

	public static Location location = null;


	/**
	 * Duplicates are not rejected, so adding the same listener twice makes it get two callbacks
	 * for each change.
	 */
	public static void addGPSListener(DGPSChangeListener c) {
		listeners.add(c);
	}

	/**
	 * Only the first matching entry is removed, so a listener added twice still gets one callback
	 * per change afterwards.
	 */
	public static void removeGPSListener(DGPSChangeListener c) {
		if(listeners.contains(c)) 
			listeners.remove(listeners.indexOf(c));
	}

	public static void Start() {
		// Defaults: at most one update every 100 ms, and only after the device moves 10 m or more.
		Start(100, 10.0f); 
	}

	private static void resetValues() {
		Lat = 0;
		Long = 0;
		Alt = 0;
		Accuracy = -1;
		SpeedKMH = 0;
		GPSTime = null;
		
		IsActive = false;
	}

	/**
	 * Exceptions are swallowed, so Stop before Start, where the manager is still null, still
	 * resets the values and notifies listeners.
	 */
	public static void Stop() {
		try 
		{ 
			locationManager.removeUpdates(locationListener); 
			// The cast only succeeds if the listener also implements GpsStatus.Listener; otherwise
			// the exception is caught, after removeUpdates has already run.
			locationManager.removeGpsStatusListener((GpsStatus.Listener) locationListener); 
		} catch (Exception ex) {}

		resetValues();

		checkChanged();
	}

	/**
	 * Synchronized because the provider callbacks and Start/Stop can run on different threads.
	 * Listeners are called while the lock is held.
	 */
	private static synchronized void checkChanged() {
		// A fix at exactly 0,0 is taken as no fix, so IsActive is cleared even after
		// onProviderEnabled set it.
		if ((Lat == 0 && Long == 0)) {
			IsActive = false;
		}

		if (IsActive) {
			IsEnabled = true;
		} 

		lastInfo.DeviceTime = new Date();

		// GPSTime is compared by reference, so each new Date from a fix counts as a change even
		// when the time is equal.
		if (lastInfo.Long != Long 
				|| lastInfo.Lat != Lat 
				|| lastInfo.Alt != Alt
				|| lastInfo.Accuracy != Accuracy 
				|| lastInfo.SpeedKMH != SpeedKMH
				|| lastInfo.GPSTime != GPSTime 
				|| lastInfo.IsActive != IsActive 
				|| lastInfo.IsEnabled != IsEnabled) {

			lastInfo.HasChanged = true;

			lastInfo.Long = Long;
			lastInfo.Lat = Lat;
			lastInfo.Alt = Alt;
			lastInfo.Accuracy = Accuracy;
			lastInfo.SpeedKMH = SpeedKMH;
			lastInfo.GPSTime = GPSTime;
			lastInfo.IsEnabled = IsEnabled;
			lastInfo.IsActive = IsActive;

			// Every listener receives the same shared lastInfo object, which the next change
			// overwrites; a listener must clone it to keep a snapshot.
			for (Object o : new ArrayList(listeners)) {
				DGPSChangeListener l = (DGPSChangeListener)o;
				l.onGPSChanged(lastInfo);
			}

		} else {
			lastInfo.HasChanged = false;
		}
	}

	/**
	 * Any failure, such as a missing permission, is kept in lastErrorMessage instead of being
	 * thrown; check it after calling Start.
	 */
	public static void Start(int minIntervalMilliSeconds, float minNotificationDistanceMeter) {
		lastErrorMessage = "";
		try 
		{
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (locationListener != null) locationManager.removeUpdates(locationListener);

			locationListener = new LocationListener() {
				public void onLocationChanged(Location location) 
				{
					DGPS.location = location;
					DGPS.Long = location.getLongitude();
					DGPS.Lat = location.getLatitude();
					DGPS.Alt = location.getAltitude();
					DGPS.Accuracy = location.getAccuracy();
					// getSpeed is in m/s; times 3.6 gives km/h, so 10 m/s becomes 36 km/h.
					DGPS.SpeedKMH = location.getSpeed() * 3.6;

					DGPS.GPSTime = DTime.getDateTime(location.getTime()); 
					DGPS.IsActive = true;

					checkChanged();
				}

				public void onProviderDisabled(final String provider) 
				{				
					status = STATUS_OUT_OF_SERVICE;

					resetValues();

					IsEnabled = false;

					checkChanged(); 
				}

				public void onProviderEnabled(final String provider) 
				{
					status = STATUS_AVAILABLE;

					IsActive = true;
					IsEnabled = true;

					checkChanged(); 
				}

				public void onStatusChanged(final String provider, final int _STATUS, final Bundle extras) 
				{
					status = _STATUS;

					// Any status other than available clears the fix and marks the provider
					// disabled.
					if (status == STATUS_AVAILABLE) {
						IsActive = true;
						IsEnabled = true;
					} else {

						resetValues();
						IsEnabled = false;
					} // IF-ELSE				

					checkChanged();
				}
			};

			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minIntervalMilliSeconds, minNotificationDistanceMeter, locationListener);

			// Sends the current state to listeners right away instead of waiting for the first
			// callback.
			checkChanged();

		} catch (Exception ex) {
			lastErrorMessage = ex.getClass().getSimpleName() + ": " + ex.getMessage();
		} // TRY-CATCH
	} // METHOD	





	/**
	 * Calculates distance in meter based on two GPS positions.
	 * Returns the distance between two points on the Earth.
	 * Use long distance of the Latitude and distance Latitude
	 * more than two decimal places, that is in minutes and seconds
	 * @param lat1:
	 * 		 Latitude start point.
	 * @param lon1:
	 * Longitude start point.
	 * @param lat2:
	 * Latitude end point.
	 * @param lon2:
	 * Longitude end point.
	 * @return Distance in Meters
	 */

	public static double getDistanceMeter(double lat1, double lon1, double lat2, double lon2) {
		// Spherical law of cosines. Converting the angle to degrees, times 60 nautical miles per
		// degree, times 1.1515, gives statute miles; times 1.609344 times 1000 gives meters. 1
		// degree of latitude is about 111,189 m.
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) 
				* Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1))
				* Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		// Rounding can push the argument slightly above 1 for identical points, where acos would
		// return NaN, so it is capped at 1.
		dist = Math.acos(Math.min(dist, 1));
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;

		return (dist * 1.609344 * 1000);
	}
	 
	 /**
	 * Converts decimal degrees to radians
	 * @param deg The value in degrees to convert
	 * @return The value in radians
	 */
	private static double deg2rad(double deg){ 
	 return(deg * Math.PI / 180.0); 
	}
	
	/**
	 * Converts radians to decimal degrees
	 * @param rad The value in radians to convert
	 * @return The value in decimal degrees
	 */
	private static double rad2deg(double rad){ 
	 return(rad * 180.0 / Math.PI); 
	}

} // CLASS
