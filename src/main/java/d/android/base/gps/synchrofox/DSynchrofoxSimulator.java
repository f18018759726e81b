package d.android.base.gps.synchrofox;

import android.location.Location;

/**
 * Simulator with empty implementations of the commands.
 *
 */
public class DSynchrofoxSimulator extends DSynchrofoxBaseSimulator
{
    /**
     * Changes the behavior of tracking Service to write or not write location log
     *
     * @param islogging true if test should write gps log otherwise false
     */
    public void setLogging(boolean islogging)
    {

    }

    /**
     * Turns on/off state of the GPS provider
     *
     * @param isGps true - if GPS is active otherwise false
     */
    public void setGPSProviderStatus(boolean isGps)
    {

    }

    /**
      * Turns on/off state of the network provider
      *
      * @param isNetwork true - if network interface is active otherwise false
      */
    public void setNetworkProviderStatus(boolean isNetwork)
    {

    }

    /**
     * Sends a location data with gps provider
     *
     * @param l location data
     */
    public void sendGPSLocation(Location l)
    {

    }

    /**
     * Sends a location data with network provider
     *
     * @param l location data
     */
    public void sendNetworkLocation(Location l)
    {

    }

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
    public void callCheck(Location gpsLocation, Location networkLocation)
    {

    }

    /**
     * Performs reset of simulation
     */
    public void reset()
    {

    }

    /**
     * Sets the time for current simulation
     *
     * @param ms current time in milliseconds
     */
    public void setCurrentTime(long ms)
    {

    }
    
    /**
     * Get the time of current simulation
     *
     * @return current time in milliseconds
     */
    public long getCurrentTime()
    {
        // The stub clock always reads 0, so time-based helpers stamp locations with 0 and OnTime
        // moves compute from 0.
        return 0;
    }

    /**
     * Does nothing, so the clock stays at 0 in this class.
     */
    public void addTime(double seconds)
    {
        
    }

    public void setSetting(String key, double value)
    {
        
    }
    /**
     * Always 0 for every key; there is no stored setting.
     */
    public double getSetting(String key)
    {
        return 0;
    }

    /**
     * Checks nothing, so any expected action sequence passes against this stub.
     */
    public void checkGpsTableTableContent(int action[])
    {

    }
}
