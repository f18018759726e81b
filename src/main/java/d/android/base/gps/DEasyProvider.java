/*
 * Translates between the int provider ids and Android's LocationManager provider names, and looks
 * up the last known location and the enabled flag by id. An id other than GPS or NETWORK falls
 * through each switch to a neutral result: "unknown", PROVIDER_UNKNOWN, null or false.
 */
package d.android.base.gps;

import android.location.Location;
import android.location.LocationManager;

public class DEasyProvider {
	/**
	 * A location provider.
	 */
	public static final int PROVIDER_GPS = 0;
	/**
	 * A location provider.
	 */
	public static final int PROVIDER_NETWORK = 1;
	/**
	 * Unknown provider
	 */
	public static final int PROVIDER_UNKNOWN = -1;
	
	/**
	 * 
	 * @param provider
	 * @return the name of of the provider
	 */
	public static String getProviderName(int provider){
		switch (provider) {
		case PROVIDER_GPS:
			return LocationManager.GPS_PROVIDER;
		case PROVIDER_NETWORK:
			return LocationManager.NETWORK_PROVIDER;
		default:
			return "unknown";
		}
	}
	/**
	 * 
	 * @param provider
	 * @return the id of the provider
	 */
	public static int getProviderId(String provider){
		// A null name throws NullPointerException because equals is called on the argument; any
		// other unmatched name gives PROVIDER_UNKNOWN.
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			return PROVIDER_GPS;
		} else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
			return PROVIDER_NETWORK;
		} else {
			return PROVIDER_UNKNOWN;
		}
	}
	/**
	 * save call
	 * 
	 * @return
	 */
	public static Location getLastKnownLocation(LocationManager locationManager,int provider) {
		// Stays null for an unrecognised id; LocationManager also returns null when the provider
		// has no last fix.
		Location loc = null;
		switch (provider) {
		case PROVIDER_GPS:
			loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			break;
		case PROVIDER_NETWORK:
			loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			break;
		}

		return loc;
	}
	/**
	 * save call
	 * 
	 * @return
	 */
	public static boolean isProviderEnabled(LocationManager locationManager,int provider) {
		// Starts as false so an unrecognised id reports the provider as disabled.
		boolean isEnabled = false;

		switch (provider) {
		case PROVIDER_GPS:
			isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			break;
		case PROVIDER_NETWORK:
			isEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			break;
		}
		return isEnabled;
	}
}
