/*
 * Replaces the platform location calls with static state that DTestHelper sets and reads: provider
 * enablement, last known fixes, registered listeners, their distance and time thresholds, and a
 * settable clock. requestLocationUpdates stores the listener and thresholds for one provider and
 * clears that provider's last delivered fix, and removeUpdates clears the listener. Any providerId
 * other than DEasyProvider.PROVIDER_GPS selects the network fields, and the LocationManager
 * arguments are never read.
 */
package d.android.base.gps.interface_test;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import d.android.base.gps.DEasyProvider;

/**
 * Provides methods for GPS coordinates listening and switching (test version).
 */
public class DHelper
{
    public static final String GPS_PROVIDER = "gps";

    public static final String NETWORK_PROVIDER = "network";

    /**
     * Only one listener per provider is held, so a second requestLocationUpdates for the same
     * provider replaces the first.
     */
    public static LocationListener gpsListener = null,
            networkListener = null;

    /**
     * DTestHelper.moveGPS and moveNetwork compare against these and the time fields: with
     * gps_min_distance 10, a 5 m step from the last delivered fix is stored passively instead of
     * reaching the listener.
     */
    public static float gps_min_distance,
            network_min_distance;

    public static long gps_min_time,
            network_min_time;

    public static boolean gps_enabled,
            network_enabled;

    public static Location lastKnownGPSLocation = null,
            lastKnownNetworkLocation = null;

    /**
     * Last moved locations that were delivered to the listeners.
     */
    public static Location lastMovedGPSLocation,
            lastMovedNetworkLocation;

    /**
     * Read once at class load; after that it changes only through DTestHelper.addTime and setTime,
     * so currentTimeMillis does not advance on its own.
     */
    public static long currentTime = System.currentTimeMillis();

    public static long gps_delay,
            network_delay;

    public static Location getLastKnownLocation(LocationManager locationManager, int providerId)
    {
        return providerId==DEasyProvider.PROVIDER_GPS ? lastKnownGPSLocation : lastKnownNetworkLocation;
    }
    
    /**
     * Returns null at all times.
     *
     * @param context unused
     * @return null
     */
    public static LocationManager getSystemService(Context context)
    {
        return null;
    }

    public static long currentTimeMillis()
    {
        return currentTime;
    }

    public static boolean isProviderEnabled(LocationManager locationManager, int providerId)
    {
        return providerId==DEasyProvider.PROVIDER_GPS ? gps_enabled : network_enabled;
    }

    public static void removeUpdates(LocationManager locationManager, LocationListener listener, int providerId)
    {
        if (providerId==DEasyProvider.PROVIDER_GPS)
        {
            gpsListener = null;
        }
        else
        {
            networkListener = null;
        }
    }

    public static void requestLocationUpdates(
            LocationManager locationManager,
            int providerId,
            long minTime,
            float minDistance,
            LocationListener locationListener)
    {
        if (providerId==DEasyProvider.PROVIDER_GPS)
        {
            gpsListener = locationListener;
            gps_min_distance = minDistance;
            gps_min_time = minTime;
            // A null here makes the next moveGPS deliver unconditionally, because its threshold
            // check is skipped when no earlier fix was delivered.
            lastMovedGPSLocation = null;
        }
        else
        {
            networkListener = locationListener;
            network_min_distance = minDistance;
            network_min_time = minTime;
            lastMovedNetworkLocation = null;
        }
    }
}
