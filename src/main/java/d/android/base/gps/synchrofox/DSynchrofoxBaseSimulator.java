/*
 * Defines the command set a scenario uses to drive a tracking service through simulated GPS and
 * network providers: numeric action codes for the events expected afterwards, string keys for
 * tunable settings, and abstract commands that a subclass implements. The concrete helpers build
 * Location objects, shift them east and north in meters, advance the simulated clock and hand the
 * result to the abstract send methods. Each checkLastAction overload wraps its arguments, in the
 * order given, into an array for checkGpsTableTableContent, so argument order is the order
 * compared.
 */
package d.android.base.gps.synchrofox;

import android.location.Location;
import android.location.LocationManager;

/**
 * Register of commands for managing the test phone
 *
 */
public abstract class DSynchrofoxBaseSimulator
{
    //gps/network
    public static final int ACTION_GPS_DATA_RECEIVED = 1;
    /**
     * Codes 1 to 12 describe provider and logging events and 13 to 20 tracking decisions; every
     * value is distinct, and they travel as plain ints through checkLastAction, so the compiler
     * cannot catch a mix-up with any other int.
     */
    public static final int ACTION_CONNECTED_WITH_SATELLITE = 2;
    public static final int ACTION_CONNECTION_TO_SATELLITE_LOST = 3;
    public static final int ACTION_GPS_DEVICE_TURNED_ON = 4;
    public static final int ACTION_GPS_DEVICE_TURNED_OFF = 5;
    public static final int ACTION_LOCATION_LOGGING_ENABLED = 6;
    public static final int ACTION_LOCATION_LOGGING_DISABLED = 7;
    public static final int ACTION_GPS_PHONE_DEVICE_SHUTDOWN = 8;
    public static final int ACTION_GPS_PHONE_DEVICE_STARTUP = 9;
    public static final int ACTION_NETWORK_DEVICE_TURNED_ON = 10;
    public static final int ACTION_NETWORK_DEVICE_TURNED_OFF = 11;
    public static final int ACTION_NETWORK_DATA_RECEIVED = 12;
    //tracking actions
    public static final int ACTION_TIMER_CHECK = 13;
    public static final int ACTION_STANDSTILL = 14;
    public static final int ACTION_MOVEMENT_STARTED = 15;
    public static final int ACTION_GPS_LISTENING_STOPPED = 16;
    public static final int ACTION_NETWORK_LISTENING_STOPPED = 17;
    public static final int ACTION_GPS_LISTENING_STARTED = 18;
    public static final int ACTION_NETWORK_LISTENING_STARTED = 19;
    public static final int ACTION_NETWORK_PROVIDER_CONNECTED = 20;

    /**
     * Keys for setSetting and getSetting; every value travels as a double, and the names carry no
     * unit.
     */
    public static final String GPS_MIN_TIME = "gps_min_time";
    public static final String GPS_MIN_DISTANCE = "gps_min_distance";
    public static final String NETWORK_MIN_TIME = "network_min_time";
    public static final String NETWORK_MIN_DISTANCE = "network_min_distance";

    /**
     * Several per-provider keys have a general counterpart, such as LOCATION_MAX_ACCURACY beside
     * the GPS and network accuracy keys; how they combine is left to the implementation of the
     * setting methods.
     */
    public static final String LOCATION_GPS_MAX_ACCURACY = "location_gps_max_accuracy";
    public static final String LOCATION_NETWORK_MAX_ACCURACY = "location_network_max_accuracy";
    public static final String LOCATION_MAX_ACCURACY = "location_max_accuracy";
    public static final String LOCATION_GPS_EXPIRE_TIME = "location_gps_expire_time";
    public static final String LOCATION_NETWORK_EXPIRE_TIME = "location_network_expire_time";
    public static final String LOCATION_EXPIRE_TIME = "location_expire_time";
    public static final String LOCATION_USE_GPS_ALWAYS = "location_use_gps_always";
    public static final String LOCATION_USE_NETWORK_ALWAYS = "location_use_network_always";
    public static final String LOCATION_ALLOW_USE_GPS = "location_allow_use_gps";
    public static final String LOCATION_ALLOW_USE_NETWORK = "location_allow_use_network";
    public static final String LOCATION_GPS_START_MOVEMENT_DISTANCE = "location_gps_start_movement_distance";
    public static final String LOCATION_NETWORK_START_MOVEMENT_DISTANCE = "location_network_start_movement_distance";
    public static final String LOCATION_START_MOVEMENT_DISTANCE = "location_start_movement_distance";
    public static final String LOCATION_GPS_KEEP_MOVEMENT_DISTANCE = "location_gps_keep_movement_distance";
    public static final String LOCATION_NETWORK_KEEP_MOVEMENT_DISTANCE = "location_network_keep_movement_distance";
    public static final String LOCATION_GPS_KEEP_MOVEMENT_TIME = "location_gps_keep_movement_time";
    public static final String LOCATION_NETWORK_KEEP_MOVEMENT_TIME = "location_network_keep_movement_time";
    public static final String LOCATION_STANDSTILL_TIME = "location_standstill_time";
    public static final String LOCATION_GPS_TRY_TIME = "location_gps_try_time";
    public static final String LOCATION_NETWORK_TRY_TIME = "location_network_try_time";
    public static final String LOCATION_GPS_TRY_INTERVAL = "location_gps_try_interval";
    public static final String LOCATION_NETWORK_TRY_INTERVAL = "location_network_try_interval";

    /**
     * Changes the behavior of tracking Service to write or not write location log
     *
     * @param islogging true if test should write gps log otherwise false
     */
    public abstract void setLogging(boolean islogging);

    /**
     * Turns on/off state of the GPS provider
     *
     * @param isGps true - if GPS is active otherwise false
     */
    public abstract void setGPSProviderStatus(boolean isGps);

    /**
      * Turns on/off state of the network provider
      *
      * @param isNetwork true - if network interface is active otherwise false
      */
    public abstract void setNetworkProviderStatus(boolean isNetwork);

    /**
     * Sends a location data with gps provider
     *
     * @param l location data
     */
    public abstract void sendGPSLocation(Location l);

    /**
     * Sends a location data with network provider
     *
     * @param l location data
     */
    public abstract void sendNetworkLocation(Location l);

    /**
     * Sends a call check from current simulation position
     *
     * @param gpsLocation   location data from gps provider,
     *                      Can be passed null
     *                      In the case, when this data should not be the last known
     * @param networkLocation   location data from network provider
     *                      Can be passed null
     *                      In the case, when this data should not be the last known
     */
    public abstract void callCheck(Location gpsLocation, Location networkLocation);

    /**
     * Performs reset of simulation
     */
    public abstract void reset();

    /**
     * Sets the time for current simulation
     *
     * @param ms current time in milliseconds
     */
    public abstract void setCurrentTime(long ms);

    /**
     * Get the time of current simulation
     *
     * @return current time in milliseconds
     */
    public abstract long getCurrentTime();

    /**
     * Takes seconds as a double, unlike setCurrentTime and getCurrentTime which use milliseconds;
     * moveGps and moveNetwork pass their timeInSeconds straight through.
     */
    public abstract void addTime(double seconds);

    public abstract void setSetting(String key, double value);

    public abstract double getSetting(String key);

    /**
     * Receives the expected actions in order; checkLastAction covers one to six of them, and
     * longer sequences must call this method directly with an array.
     */
    public abstract void checkGpsTableTableContent(int action[]);

    public void checkLastAction(int action)
    {
        checkGpsTableTableContent(new int[]{action});
    }

    public void checkLastAction(int action1,int action2)
    {
        checkGpsTableTableContent(new int[]{action1,action2});
    }

    public void checkLastAction(int action1,int action2,int action3)
    {
        checkGpsTableTableContent(new int[]{action1,action2,action3});
    }

    public void checkLastAction(int action1,int action2,int action3,int action4)
    {
        checkGpsTableTableContent(new int[]{action1,action2,action3,action4});
    }

    public void checkLastAction(int action1,int action2,int action3,int action4,int action5)
    {
        checkGpsTableTableContent(new int[]{action1,action2,action3,action4,action5});
    }

    public void checkLastAction(int action1,int action2,int action3,int action4,int action5,int action6)
    {
        checkGpsTableTableContent(new int[]{action1,action2,action3,action4,action5,action6});
    }

    public Location createGPSLocation(float accuracy, double latitube, double longditude, float speed, double alt)
    {
        // Stamps the fix with getCurrentTime, so it follows the simulated clock rather than the
        // device clock.
        return createGPSLocation(accuracy, latitube, longditude, speed, alt, getCurrentTime());
    }

    public Location createGPSLocation(float accuracy, double latitube, double longditude, float speed, double alt, long time)
    {
        // The provider strings come from LocationManager, so these fixes carry the platform names
        // for GPS and network.
        return createLocation(LocationManager.GPS_PROVIDER, accuracy,  latitube, longditude, speed, alt, time);
    }

    public Location createNetworkLocation(float accuracy, double latitube, double longditude, float speed, double alt)
    {
        return createNetworkLocation(accuracy, latitube, longditude, speed, alt, getCurrentTime());
    }

    public Location createNetworkLocation(float accuracy, double latitube, double longditude, float speed, double alt, long time)
    {
        return createLocation(LocationManager.NETWORK_PROVIDER, accuracy,  latitube, longditude, speed, alt, time);
    }

    public Location createLocation(String provider, float accuracy, double latitube, double longditude, float speed, double alt, long time)
    {
        // A fresh Location is built on each call, so callers may alter the result without
        // affecting earlier results.
        Location l = new Location(provider);

        l.setTime(time);
        l.setAccuracy(accuracy);
        l.setAltitude(alt);
        l.setLatitude(latitube);
        l.setLongitude(longditude);
        l.setSpeed(speed);

        return l;
    }



    // degrees per meter
    private static double factor = 1.475969456505465e-05;

    /**
     * Keeps the accuracy of l; the stamp defaults to getCurrentTime through the five-argument
     * form.
     */
    public Location moveLocation(Location l, double xDeltaMeter, double yDeltaMeter, double timeDeltaSeconds)
    {
        return moveLocation(l, xDeltaMeter, yDeltaMeter, timeDeltaSeconds, l.getAccuracy());
    }

    public Location moveLocation(Location l, double xDeltaMeter, double yDeltaMeter, double timeDeltaSeconds, float newAccuracy)
    {
        return moveLocation(l, xDeltaMeter, yDeltaMeter, timeDeltaSeconds, newAccuracy, getCurrentTime());
    }

    public Location moveLocation(Location l, double xDeltaMeter, double yDeltaMeter, double timeDeltaSeconds, float newAccuracy, long newTime)
    {
        double lon = l.getLongitude(),
        lat = l.getLatitude();
        double longitude_addon, latitude_addon;
        float speed;

        // Speed is straight-line distance over duration: x 3, y 4 and time 2 give distance 5 and
        // speed 2.5 m/s. A zero duration would divide by zero, so speed is set to 100 instead.
        double distance = Math.sqrt(xDeltaMeter*xDeltaMeter + yDeltaMeter*yDeltaMeter);
        if (timeDeltaSeconds != 0) speed = (float) (distance/timeDeltaSeconds);
        else speed = 100;

        // The same degrees-per-meter factor is applied to both axes: 1000 m east adds about
        // 0.01476 to the longitude.
        longitude_addon = factor * xDeltaMeter;
        latitude_addon = factor * yDeltaMeter;
        // The copy carries over the provider and other fields of l, then time, position, speed and
        // accuracy are overwritten; l itself is left unchanged.
        Location location = new Location(l);
        location.setTime(newTime);
        location.setLongitude(lon+longitude_addon);
        location.setLatitude(lat+latitude_addon);
        location.setSpeed(speed);
        location.setAccuracy(newAccuracy);

        return location;
    }

    public Location moveGps(Location l, double distanceInMeters, double timeInSeconds)
    {
        return moveGps(l, distanceInMeters, timeInSeconds, l.getAccuracy());
    }

    public Location moveGps(Location l, double distanceInMeters, double timeInSeconds,  float accuracy)
    {
        Location locationUpdate;
        // Sets the provider on the caller's object, not only on the result, so a location created
        // for another provider is relabelled before moving.
        l.setProvider(LocationManager.GPS_PROVIDER);
        // The clock is advanced before moving, so the result is stamped with the advanced
        // getCurrentTime; swapping these two steps would stamp the fix with the old time.
        addTime(timeInSeconds);
        // Movement is only eastward: distanceInMeters becomes the x delta with a zero y delta, so
        // a negative distance moves west.
        locationUpdate = moveLocation(l, distanceInMeters, 0, timeInSeconds, accuracy);

        // The returned location is the one sent, so chained calls continue from the last delivered
        // fix.
        sendGPSLocation(locationUpdate);
        return locationUpdate;
    }

    /**
     * Example: clock at 60000 ms and newTime 70000 give (70000 - 60000) / 1000.0 = 10.0 seconds;
     * dividing by 1000.0 rather than 1000 keeps fractions such as 10.5. A newTime earlier than the
     * clock yields a negative duration.
     */
    public Location moveGpsOnTime(Location l, double distanceInMeters, float accuracy,
        long newTime)
    {
        // newTime is in milliseconds, moveGps expects seconds
        return moveGps(l, distanceInMeters, (newTime - getCurrentTime()) / 1000.0, accuracy);
    }

    public Location moveNetwork(Location l, double distanceInMeters, double timeInSeconds)
    {
        return moveNetwork(l, distanceInMeters, timeInSeconds, l.getAccuracy());
    } 

    public Location moveNetwork(Location l, double distanceInMeters, double timeInSeconds,  float accuracy)
    {
        Location locationUpdate;
        // Same sequence as moveGps with the network provider: relabel l, advance the clock, move
        // east, then send through sendNetworkLocation.
        l.setProvider(LocationManager.NETWORK_PROVIDER);
        addTime(timeInSeconds);
        locationUpdate = moveLocation(l, distanceInMeters, 0, timeInSeconds, accuracy);

        sendNetworkLocation(locationUpdate);
        return locationUpdate;
    }

    public Location moveNetworkOnTime(Location l, double distanceInMeters,  float accuracy,
        long newTime)
    {
        // newTime is in milliseconds, moveNetwork expects seconds
        return moveNetwork(l, distanceInMeters, (newTime - getCurrentTime()) / 1000.0, accuracy);
    }
}
