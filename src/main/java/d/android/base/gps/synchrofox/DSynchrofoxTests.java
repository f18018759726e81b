/*
 * Drives one scripted scenario of provider switching: each command to the simulator is followed by
 * checkLastAction with the actions the tracking service is expected to log, in order.
 */
package d.android.base.gps.synchrofox;

import android.location.Location;

public class DSynchrofoxTests extends DSynchrofoxSimulator
{
    // tests switching between the GPS and network providers
    public void testSwitching() 
    {

        reset();

        // Both starting fixes share one position and differ only in accuracy, 45 m against a
        // coarse 1030 m.
        Location lastGps = createGPSLocation(45,52.574,13.275,0,0);
        Location lastNetwork = createGPSLocation(1030,52.574,13.275,0,0);

        setGPSProviderStatus(false);
        // location service started
        setLogging(true);
        checkLastAction(ACTION_LOCATION_LOGGING_ENABLED, ACTION_GPS_LISTENING_STARTED, ACTION_NETWORK_LISTENING_STARTED);

        setGPSProviderStatus(true);
        checkLastAction(ACTION_GPS_DEVICE_TURNED_ON);

        Location lastGps1 = moveGps(lastGps,1,10);
        checkLastAction(ACTION_GPS_DATA_RECEIVED, ACTION_CONNECTED_WITH_SATELLITE);

        // Builds a fix 1 m east at 1 m/s, stamped 10 s ahead of the clock, without sending it; it
        // reaches the service only through the following callCheck.
        lastGps1 = moveLocation(lastGps1,1,0,1,lastGps1.getAccuracy(),getCurrentTime()+10*1000);
        addTime(65);
        callCheck(lastGps1,lastNetwork);
        checkLastAction(ACTION_TIMER_CHECK);

        addTime(60);
        callCheck(lastGps1,lastNetwork);
        checkLastAction(ACTION_TIMER_CHECK);

        Location lastNetwork1 = moveNetwork(lastNetwork,1,10);
        checkLastAction(ACTION_NETWORK_DATA_RECEIVED, ACTION_GPS_LISTENING_STOPPED, ACTION_CONNECTION_TO_SATELLITE_LOST);

        // 550 m in 30 s gives a speed of about 18.3 m/s, and the expected actions report movement
        // starting and GPS listening resuming.
        lastNetwork1 = moveNetwork(lastNetwork1,550,30);
        checkLastAction(ACTION_NETWORK_DATA_RECEIVED, ACTION_MOVEMENT_STARTED, ACTION_GPS_LISTENING_STARTED);

        lastGps1 = moveGps(lastGps1,60,10);
        checkLastAction(ACTION_GPS_DATA_RECEIVED, ACTION_CONNECTED_WITH_SATELLITE, ACTION_NETWORK_LISTENING_STOPPED);

        addTime(10);
        lastGps1 = moveLocation(lastGps1,10,0,30,lastGps1.getAccuracy(),getCurrentTime()+30*1000);
        addTime(30);
        callCheck(lastGps1,lastNetwork1);
        checkLastAction(ACTION_TIMER_CHECK);

        // Moving 10 m west undoes the previous 10 m east, so the position returns to where it was
        // and a standstill is expected.
        lastGps1 = moveLocation(lastGps1,-10,0,30,lastGps1.getAccuracy(),getCurrentTime()+30*1000);
        addTime(30);
        callCheck(lastGps1,lastNetwork1);
        checkLastAction(ACTION_TIMER_CHECK, ACTION_STANDSTILL, ACTION_NETWORK_LISTENING_STARTED);

        // location service stopped
        setLogging(false);
        checkLastAction(ACTION_LOCATION_LOGGING_DISABLED, ACTION_GPS_LISTENING_STOPPED, ACTION_CONNECTION_TO_SATELLITE_LOST, ACTION_NETWORK_LISTENING_STOPPED);
    }
}
