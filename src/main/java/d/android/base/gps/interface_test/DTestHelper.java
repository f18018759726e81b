package d.android.base.gps.interface_test;

import android.location.Location;

/**
 * Test utility class.<br>
 * Contains different functions for coordinates changing.
 */
public class DTestHelper
{
    /**
     * Applied to both axes, so east-west offsets ignore the shrinking of longitude degrees with
     * latitude; e.g. 100 m gives about 0.00148 degrees.
     */
    private static double factor = 1.475969456505465e-05;
    //Degrees per meter, used by moveLocation method

    /**
     * Emulates turning on GPS & network providers.
     * Also initializes all data.
     */
    public static void init(Location gpsLocation, Location networkLocation, boolean gps_enabled, boolean network_enabled)
    {
        // Listeners and min time and distance settings are left untouched; only locations and
        // enabled flags are reset.
        DHelper.lastKnownGPSLocation = gpsLocation;
        DHelper.lastKnownNetworkLocation = networkLocation;
        DHelper.gps_enabled = gps_enabled;
        DHelper.network_enabled = network_enabled;
    }
    /**
     * Emulates adding time for the system time.
     */
    public static long addTime(long millis)
    {
        // Returns the new time, e.g. 1000 plus 500 gives 1500.
        DHelper.currentTime += millis;

        return DHelper.currentTime;
    }

    /**
     * Sets new system time.
     */
        public static long setTime(long millis)
        {
            DHelper.currentTime = millis;

            return DHelper.currentTime;
        }

        public static long getTime()
        {
            return DHelper.currentTime;
        }
    /**
     * Emulates retrieving new location.<br>
     * The location will contain passed parameters & actual date.
     *
     * @param accuracy - the accuracy of a new location
     * @param latitude - same as setLatitude method
     * @param longitude - same as setLongitude method
     * @param speed - same as setSpeed method
     * @param altitude - same as setAltitude method
     * @param delay - how long ago the location was "received", in milliseconds
     *
     * @return newly created (initialized) location
     */
    public static Location newGPSLocation(float accuracy, double latitude, double longitude, float speed, double altitude, long delay)
    {
        Location l = new Location(DHelper.GPS_PROVIDER);
        // The delay is remembered so later moved GPS locations keep the same age relative to the
        // clock.
        DHelper.gps_delay = delay;

        // Timestamp is in the past by delay ms, e.g. clock 10000 and delay 2000 gives 8000.
        l.setTime(DHelper.currentTime - delay);
        l.setAccuracy(accuracy);
        l.setAltitude(altitude);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setSpeed(speed);

        return l;
    }

    /**
     * Emulates retrieving new network location.<br>
     * The location will contain passed parameters & actual date.
     *
     * @param accuracy - the accuracy of a new location
     * @param latitude - same as setLatitude method
     * @param longitude - same as setLongitude method
     * @param speed - same as setSpeed method
     * @param altitude - same as setAltitude method
     * @param delay - how long ago the location was "received", in milliseconds
     *
     * @return newly created (initialized) location
     */
    public static Location newNetworkLocation(float accuracy, double latitude, double longitude, float speed, double altitude, long delay)
    {
        Location l = new Location(DHelper.NETWORK_PROVIDER);
        // Remembered so later moved network locations keep this age.
        DHelper.network_delay = delay;
        
        l.setTime(DHelper.currentTime - delay);
        l.setAccuracy(accuracy);
        l.setAltitude(altitude);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setSpeed(speed);

        return l;
    }

    /**
     * Creates a copy of the location moved to the specified direction.
     *
     * @param accuracy - the accuracy of a new location
     * @param xDeltaMeter - how much a new location should be moved to the east (positive value)
     * or to the west (negative value)
     * @param yDeltaMeter - how much a new location should be moved to the north (positive value)
     * or to the south (negative value)
     * @param timeDeltaSeconds - duration of the movement, used to compute the speed (in seconds)
     *
     * @return moved location
     */
    public static Location moveLocation(Location l, float accuracy, double xDeltaMeter, double yDeltaMeter, double timeDeltaSeconds)
    {
        Location location = cloneLocation(l);
        // Any provider other than "gps" takes the network delay; l must not be null or have a null
        // provider.
        if (location.getProvider().equals(DHelper.GPS_PROVIDER)) location.setTime(DHelper.currentTime - DHelper.gps_delay);
        else location.setTime(DHelper.currentTime - DHelper.network_delay);

        double lon = location.getLongitude(),
        lat = location.getLatitude();
        double longitude_addon, latitude_addon;
        float speed;


        // Speed uses straight-line distance, e.g. 3 m east and 4 m north over 2 s gives 5 m over 2
        // s, that is 2.5 m/s.
        double distance = Math.sqrt(xDeltaMeter*xDeltaMeter + yDeltaMeter*yDeltaMeter);
        // A zero duration cannot be divided by, so a fixed speed of 100 is used instead.
        if (timeDeltaSeconds != 0) speed = (float) (distance/timeDeltaSeconds);
        else speed = 100;

        longitude_addon = factor * xDeltaMeter;
        latitude_addon = factor * yDeltaMeter;

        location.setLongitude(lon+longitude_addon);
        location.setLatitude(lat+latitude_addon);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);

        return location;
    }

    /**
     * @param location new location
     * @return a copy of this location without any changes
     */
    public static Location cloneLocation(Location location)
    {
        // Copy constructor, so the caller's location is never modified.
        Location newLocation = new Location(location);

        return newLocation;
    }

    /**
     * Updates the last known location without calling the listener, as if the provider had
     * throttled the update.
     */
    public static void sendGPSPassive(Location location)
    {
        DHelper.lastKnownGPSLocation = location;
    }

    /**
     * Passively sends new location to network.
     * Does not call an appropriate listener.
     * @param location new location
     */
    public static void sendNetworkPassive(Location location)
    {
        DHelper.lastKnownNetworkLocation = location;
    }


    /**
     * Calls an appropriate event listener.
     * Makes location available via getLastKnownLocation.<br>
     * Use moveGPS method for location changes with required validation.
     * @param location new location
     */
    public static void sendGPS(Location location)
    {
        // The listener is called only while the provider is enabled, but the last known location
        // is updated either way.
        if (DHelper.gpsListener != null && DHelper.gps_enabled) DHelper.gpsListener.onLocationChanged(location);
        DHelper.lastKnownGPSLocation = location;
    }

    /**
     * Calls an appropriate event listener.
     * Makes location available via getLastKnownLocation.<br>
     * Use moveNetwork method for location changes with required validation.
     * @param location new location
     */
    public static void sendNetwork(Location location)
    {
        if (DHelper.networkListener != null && DHelper.network_enabled) DHelper.networkListener.onLocationChanged(location);
        DHelper.lastKnownNetworkLocation = location;
    }
    
    /**
     * Emulates GPS location update, and movement to the specified direction.
     *
     * @param xDeltaMeter - how much a new location should be moved to the east (positive value)
     * or to the west (negative value)
     * @param yDeltaMeter - how much a new location should be moved to the north (positive value)
     * or to the south (negative value)
     * @param timeDeltaSeconds - duration of the movement, used to compute the speed (in seconds)
     * @param accuracy - the accuracy of a new location
     */
    public static void moveGPS(double xDeltaMeter, double yDeltaMeter, double timeDeltaSeconds, float accuracy)
    {
        Location lOld, lNew;

        lOld = DHelper.lastMovedGPSLocation;
        // Moves from the last known location, not the last delivered one, so throttled moves still
        // add up.
        lNew = DTestHelper.moveLocation(DHelper.lastKnownGPSLocation, accuracy, xDeltaMeter, yDeltaMeter, timeDeltaSeconds);

        // Mirrors platform throttling: delivery needs both min distance and min time since the
        // last delivery; the first move after subscribing always delivers.
        if (lOld == null || (lOld.distanceTo(lNew) >= DHelper.gps_min_distance && lOld.getTime() + DHelper.gps_min_time <= DHelper.currentTime))
        {
            DTestHelper.sendGPS(lNew);
            // Recorded only on delivery, so throttling is measured from what the listener actually
            // saw.
            DHelper.lastMovedGPSLocation = lNew;
        }
        else
        {
            DTestHelper.sendGPSPassive(lNew);
        }
    }

    /**
     * Emulates GPS location update, and movement to the specified direction.
     *
     * @param xDeltaMeter - how much a new location should be moved to the east (positive value)
     * or to the west (negative value)
     * @param yDeltaMeter - how much a new location should be moved to the north (positive value)
     * or to the south (negative value)
     * @param timeDeltaSeconds - duration of the movement, used to compute the speed (in seconds)
     */
    public static void moveGPS(double xDeltaMeter, double yDeltaMeter, double timeDeltaSeconds)
    {
        // Keeps the current accuracy; fails if no GPS location is known yet.
        DTestHelper.moveGPS(xDeltaMeter, yDeltaMeter, timeDeltaSeconds, DHelper.lastKnownGPSLocation.getAccuracy());
    }

    /**
     * Emulates network location update, and movement to the specified direction.
     *
     * @param xDeltaMeter - how much a new location should be moved to the east (positive value)
     * or to the west (negative value)
     * @param yDeltaMeter - how much a new location should be moved to the north (positive value)
     * or to the south (negative value)
     * @param timeDeltaSeconds - duration of the movement, used to compute the speed (in seconds)
     * @param accuracy - the accuracy of a new location
     */
    public static void moveNetwork(double xDeltaMeter, double yDeltaMeter, double timeDeltaSeconds, float accuracy)
    {
        Location lOld, lNew;

        lOld = DHelper.lastMovedNetworkLocation;
        lNew = DTestHelper.moveLocation(DHelper.lastKnownNetworkLocation, accuracy, xDeltaMeter, yDeltaMeter, timeDeltaSeconds);

        // Same throttling rule as moveGPS, using the network min distance and min time.
        if (lOld == null || (lOld.distanceTo(lNew) >= DHelper.network_min_distance && lOld.getTime() + DHelper.network_min_time <= DHelper.currentTime))
        {
            DTestHelper.sendNetwork(lNew);
            DHelper.lastMovedNetworkLocation = lNew;
        }
        else
        {
            DTestHelper.sendNetworkPassive(lNew);
        }
    }

    /**
     * Emulates network location update, and movement to the specified direction.
     *
     * @param xDeltaMeter - how much a new location should be moved to the east (positive value)
     * or to the west (negative value)
     * @param yDeltaMeter - how much a new location should be moved to the north (positive value)
     * or to the south (negative value)
     * @param timeDeltaSeconds - duration of the movement, used to compute the speed (in seconds)
     */
    public static void moveNetwork(double xDeltaMeter, double yDeltaMeter, double timeDeltaSeconds)
    {
        // Keeps the current accuracy; fails if no network location is known yet.
        DTestHelper.moveNetwork(xDeltaMeter, yDeltaMeter, timeDeltaSeconds, DHelper.lastKnownNetworkLocation.getAccuracy());
    }

    public static void enableGPS()
    {
        DHelper.gps_enabled = true;
        // The flag is set before the listener runs, so the listener sees the provider as enabled.
        if (DHelper.gpsListener != null) DHelper.gpsListener.onProviderEnabled(DHelper.GPS_PROVIDER);
    }

    public static void disableGPS()
    {
        DHelper.gps_enabled = false;
        // The flag is set before the listener runs, so the listener already sees the provider as
        // disabled.
        if (DHelper.gpsListener != null) DHelper.gpsListener.onProviderDisabled(DHelper.GPS_PROVIDER);
    }

    public static void enableNetwork()
    {
        DHelper.network_enabled = true;
        if (DHelper.networkListener != null) DHelper.networkListener.onProviderEnabled(DHelper.NETWORK_PROVIDER);
    }

    public static void disableNetwork()
    {
        DHelper.network_enabled = false;
        if (DHelper.networkListener != null) DHelper.networkListener.onProviderDisabled(DHelper.NETWORK_PROVIDER);
    }
}
