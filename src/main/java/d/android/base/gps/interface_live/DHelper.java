package d.android.base.gps.interface_live;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import d.android.base.gps.DEasyProvider;

/**
 * Provides methods for GPS coordinates listening and switching (runtime version).
 */
public class DHelper
{
    /**
     * Extracts the last known location for the specified location provider.
     *
     * @param locationManager manager
     * @param providerId id of the location provider
     * @return location
     */
    public static Location getLastKnownLocation(LocationManager locationManager, int providerId)
    {
        // The int provider id is mapped to a provider name by DEasyProvider, so both helper
        // variants share the same id scheme.
        return locationManager.getLastKnownLocation(DEasyProvider.getProviderName(providerId));
    }

    /**
     * Extracts the location manager.
     *
     * @param context current context
     * @return manager
     */
    public static LocationManager getSystemService(Context context)
    {
        // Any Context works; the cast assumes LOCATION_SERVICE returns a LocationManager.
        return (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Kept as a method so the test DHelper can substitute a controllable clock with the same
     * signature.
     */
    public static long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * Delegates to DEasyProvider so that both helper variants share one signature.
     */
    public static boolean isProviderEnabled(LocationManager locationManager, int providerId)
    {
        return DEasyProvider.isProviderEnabled(locationManager, providerId);
    }

    /**
     * Unsubscribes from the specified provider.
     *
     * @param locationManager manager
     * @param listener location listener
     * @param providerId id of the location provider
     */
    public static void removeUpdates(LocationManager locationManager, LocationListener listener, int providerId)
    {
        // providerId is ignored here: removeUpdates drops the listener from every provider it was
        // registered with.
        locationManager.removeUpdates(listener);
    }

    /**
     * Subscribes to the specified provider with the specified settings.
     *
     * @param locationManager manager
     * @param providerId id of the location provider
     * @param minTime allowed time for the next location determination (in milliseconds)
     * @param minDistance distance
     * @param locationListener listener
     */
    public static void requestLocationUpdates(
            LocationManager locationManager,
            int providerId,
            long minTime,
            float minDistance,
            LocationListener locationListener)
    {
        // minTime and minDistance are passed straight through as throttling hints to the platform.
        locationManager.requestLocationUpdates(
                DEasyProvider.getProviderName(providerId),
                minTime,
                minDistance,
                locationListener);
    }
}
