/*
 * Wraps the system LocationManager in static helpers that start and stop location updates for the
 * GPS, network or passive provider, read last known fixes, count satellites and turn action and
 * status codes into text. Each start method creates or takes a DGPSInstance and registers it with
 * the shared manager as a location listener, and optionally as a GPS status listener. Every
 * platform callback on an instance goes through handleRawEvent. That method turns the raw event
 * into an action and a status, sends it to an optional raw listener and an optional filtered
 * listener, and then updates the instance's per-provider state. A start call should be paired with
 * a stop call on the same instance so that the manager drops the listener registrations.
 */
package d.android.base.gps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import d.android.base.activity.DApplication;

public class DGPS
{
	// Constants for action enum
	public final static int ACTION_DATA_RECEIVED = 1;
	public final static int ACTION_CONNECTED = 2;
	public final static int ACTION_CONNECTION_LOST = 3;
	public final static int ACTION_DEVICE_ENABLED = 4;
	public final static int ACTION_DEVICE_DISABLED = 5;
	public final static int ACTION_LOGGING_ENABLED = 6;
	public final static int ACTION_LOGGING_DISABLED = 7;
	public final static int ACTION_STATUS_CHECK = 11;
	// End of action enum
	
	// Constants for status enum
	public final static int STATUS_UNKNOWN = 0;
	public final static int STATUS_CONNECTED = 1;
	public final static int STATUS_SEARCH = 2;
	public final static int STATUS_LOGGING_DISABLED = 3;
	public final static int STATUS_DEVICE_DISABLED = 4;
	public final static int STATUS_EXPIRED = 5;
	// End of status enum
	
	// Provider constants
	public final static String PROVIDER_GPS = LocationManager.GPS_PROVIDER;
	public final static String PROVIDER_NETWORK = LocationManager.NETWORK_PROVIDER;
	public final static String PROVIDER_PASSIVE = LocationManager.PASSIVE_PROVIDER;
	// End of provider constants
	
	// Raw GPS Actions
	public enum DRawGPSAction {
		  PROVIDER_ENABLED,
		  PROVIDER_DISABLED,
		  LOCATION_CHANGED,
		  STATUS_CHANGED_AVAILABLE,
		  STATUS_CHANGED_OUT_OF_SERVICE,
		  STATUS_CHANGED_TEMPORARILY_UNAVAILABLE,
		  STATUS_CHANGED_UNKNOWN,
		  GPS_STATUS_CHANGED_FIRST_FIX,
		  GPS_STATUS_CHANGED_SATELLITE_STATUS,
		  GPS_STATUS_CHANGED_STARTED,
		  GPS_STATUS_CHANGED_STOPPED,
		  GPS_STATUS_CHANGED_UNKNOWN,
		  LOGGING_STARTED,
		  LOGGING_STOPPED,
		  STATUS_CHECK,
		  SHUTDOWN
		}
	// End of GPS actions
	
	protected static LocationManager locationManager;
	
	/**
	 * Fetched once at class load from the context returned by DApplication.getAppContext(). Every
	 * static helper and every DGPSInstance callback shares this single manager.
	 */
	static 
	{
		locationManager = (LocationManager) DApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
	}
	
	// Starts GPS on an already existing instance and allows to attach an own event handler
	public static DGPSInstance startGPS(DGPSInstance gpsInstance, long minIntervalMilliSeconds, float minNotificationDistanceMeter, boolean addGPSStatusListener)
	{
		return start(gpsInstance, PROVIDER_GPS, minIntervalMilliSeconds, minNotificationDistanceMeter, addGPSStatusListener);
	}
	
	/**
	 * Network updates never attach a GPS status listener, because start is always called with
	 * false.
	 */
	public static DGPSInstance startNetwork(DGPSInstance gpsInstance, long minIntervalMilliSeconds, float minNotificationDistanceMeter)
	{
		return start(gpsInstance, PROVIDER_NETWORK, minIntervalMilliSeconds, minNotificationDistanceMeter, false);
	}
	
	/**
	 * Falls back to the network provider when the device reports no passive provider. The instance
	 * keeps the provider name it was built with, so handleRawEvent sees whatever name the platform
	 * passes in its callbacks.
	 */
	public static DGPSInstance startPassive(DGPSInstance gpsInstance, long minIntervalMilliSeconds, float minNotificationDistanceMeter)
	{
		if (locationManager.getProvider(PROVIDER_PASSIVE) == null)
			return start(gpsInstance, PROVIDER_NETWORK, minIntervalMilliSeconds, minNotificationDistanceMeter, false);
		else
			return start(gpsInstance, PROVIDER_PASSIVE, minIntervalMilliSeconds, minNotificationDistanceMeter, false);
	}
	
	/**
	 * Raises LOGGING_STARTED before registering, so listeners get ACTION_LOGGING_ENABLED with
	 * STATUS_SEARCH (or STATUS_DEVICE_DISABLED when the provider is off) before any fix arrives.
	 * The instance is registered both as the location listener and, on request, as the GPS status
	 * listener.
	 */
	protected static DGPSInstance start(DGPSInstance gpsInstance, String locationProvider, long minIntervalMilliSeconds, float minNotificationDistanceMeter, boolean addGPSStatusListener)
	{
		// A fresh instance starts with lastAction ACTION_CONNECTION_LOST. LOGGING_ENABLED
		// therefore counts as a change, and the filtered listener is notified.
		gpsInstance.handleRawEvent(null, locationProvider, DRawGPSAction.LOGGING_STARTED, 0, null);
		locationManager.requestLocationUpdates(
        		locationProvider,
                minIntervalMilliSeconds,
                minNotificationDistanceMeter,
                gpsInstance);
		// The flag is set before registering so that later TEMPORARILY_UNAVAILABLE events are
		// already treated as coming from an instance that also gets GPS status events.
		if (addGPSStatusListener)
		{
			gpsInstance.statusListenerIsUsed = true;
			locationManager.addGpsStatusListener(gpsInstance);
		}
		return gpsInstance;
	}
	
	/**
	 * Registers only for GPS status events, with no location updates. The instance then reacts
	 * only to first fix, satellite, started and stopped events.
	 */
	public static DGPSInstance startGPSStatusListener(DGPSInstance gpsInstance)
	{
		gpsInstance.statusListenerIsUsed = true;
		locationManager.addGpsStatusListener(gpsInstance);
		return gpsInstance;
	}
	
	/**
	 * These overloads build a new DGPSInstance, and pass null for the raw listener.
	 */
	public static DGPSInstance startGPS(long minIntervalMilliSeconds, float minNotificationDistanceMeter, boolean addGPSStatusListener, DGPSListener listener)
	{
		return startGPS(minIntervalMilliSeconds, minNotificationDistanceMeter, addGPSStatusListener, listener, null);
	}

	public static DGPSInstance startNetwork(long minIntervalMilliSeconds, float minNotificationDistanceMeter, DGPSListener listener)
	{
		return startNetwork(minIntervalMilliSeconds, minNotificationDistanceMeter, listener, null);
	}

	public static DGPSInstance startPassive(long minIntervalMilliSeconds, float minNotificationDistanceMeter, DGPSListener listener)
	{
		return startPassive(minIntervalMilliSeconds, minNotificationDistanceMeter, listener, null);
	}

	/**
	 * The provider name given here becomes the instance's provider and decides which per-provider
	 * state slot its events use.
	 */
	public static DGPSInstance startGPS(long minIntervalMilliSeconds, float minNotificationDistanceMeter, boolean addGPSStatusListener, DGPSListener listener, DRawGPSListener rawListener)
	{
		return start(PROVIDER_GPS, minIntervalMilliSeconds, minNotificationDistanceMeter, addGPSStatusListener, listener, rawListener);
	}

	public static DGPSInstance startNetwork(long minIntervalMilliSeconds, float minNotificationDistanceMeter, DGPSListener listener, DRawGPSListener rawListener)
	{
		return start(PROVIDER_NETWORK, minIntervalMilliSeconds, minNotificationDistanceMeter, false, listener, rawListener);
	}

	public static DGPSInstance startPassive(long minIntervalMilliSeconds, float minNotificationDistanceMeter, DGPSListener listener, DRawGPSListener rawListener)
	{
		if (locationManager.getProvider(PROVIDER_PASSIVE) == null)
			return start(PROVIDER_NETWORK, minIntervalMilliSeconds, minNotificationDistanceMeter, false, listener, rawListener);
		else
			return start(PROVIDER_PASSIVE, minIntervalMilliSeconds, minNotificationDistanceMeter, false, listener, rawListener);
	}

	/**
	 * Listeners are attached before start runs, so they already receive the LOGGING_STARTED event.
	 */
	protected static DGPSInstance start(String locationProvider, long minIntervalMilliSeconds, float minNotificationDistanceMeter, boolean addGPSStatusListener, DGPSListener listener, DRawGPSListener rawListener)
	{
		DGPSInstance gpsObj = new DGPSInstance(locationProvider);
		if (listener != null)
			gpsObj.setGPSListener(listener);
		if (rawListener != null)
			gpsObj.setRawGPSListener(rawListener);
		return start(gpsObj, locationProvider, minIntervalMilliSeconds, minNotificationDistanceMeter, addGPSStatusListener);
	}
	
	public static DGPSInstance startGPSStatusListener(DGPSListener listener)
	{
		return startGPSStatusListener(listener, null);
	}
	
	/**
	 * Builds an instance bound to the GPS provider, so the status events it gets update the GPS
	 * state slot.
	 */
	public static DGPSInstance startGPSStatusListener(DGPSListener listener, DRawGPSListener rawListener)
	{
		DGPSInstance gpsInstance = new DGPSInstance(PROVIDER_GPS);
		if (listener != null)
		{
			gpsInstance.setGPSListener(listener);
		}
		if (rawListener != null)
		{
			gpsInstance.setRawGPSListener(rawListener);
		}
		return startGPSStatusListener(gpsInstance);
	}
	
	/**
	 * Stops location updates and removes the GPS status listener at once.
	 */
	public static void stop(DGPSInstance gpsInstance)
	{
		stop(gpsInstance, 0, true);
	}
	
	public static void stop(DGPSInstance gpsInstance, boolean tryStopGPSStatusListener)
	{
		stop(gpsInstance, 0, tryStopGPSStatusListener);
	}
	
	public static void stop(DGPSInstance gpsInstance, int gpsStatusRemoveDelayMillis)
	{
		stop(gpsInstance, gpsStatusRemoveDelayMillis, true);
	}
	
	/**
	 * Raises LOGGING_STOPPED first. This sets the last action to ACTION_LOGGING_DISABLED, so a
	 * later GPS_STATUS_CHANGED_STOPPED event does not report a lost connection. Removing the
	 * status listener can be delayed, or skipped when tryStopGPSStatusListener is false.
	 */
	public static void stop(DGPSInstance gpsInstance, int gpsStatusRemoveDelayMillis, boolean tryStopGPSStatusListener)
	{
		// Uses the instance's own provider, so the stop event lands in the same state slot its
		// start event used.
		gpsInstance.handleRawEvent(null, gpsInstance.getProvider(), DRawGPSAction.LOGGING_STOPPED, 0, null);
		locationManager.removeUpdates(gpsInstance);
		if (tryStopGPSStatusListener)
			stopGPSStatus(gpsInstance, gpsStatusRemoveDelayMillis);
	}
	
	public static void stopGPSStatus(final DGPSInstance gpsInstance)
	{
		stopGPSStatus(gpsInstance, 0);
	}

	/**
	 * With a delay of zero or less, the listener is removed right away. Otherwise the removal is
	 * posted to a Handler bound to the calling thread's Looper, so a positive delay needs a thread
	 * that has a Looper. Errors from the manager during removal are swallowed in both paths.
	 */
	public static void stopGPSStatus(final DGPSInstance gpsInstance, int gpsStatusRemoveDelayMillis)
	{
		if (gpsStatusRemoveDelayMillis <= 0)
		{
			try
			{
				gpsInstance.statusListenerIsUsed = false;
				locationManager.removeGpsStatusListener(gpsInstance);
			}
			catch (Exception e)
			{
				// Ignore this error, GPS status listener seems already to be removed.
			}
		}
		else
		{
			// The flag is cleared only when the delayed task runs. Until then, isStatusListener
			// still returns true.
			new Handler().postDelayed(new Runnable()
			{
			    public void run()
			    {
			    	try
					{
						gpsInstance.statusListenerIsUsed = false;
						locationManager.removeGpsStatusListener(gpsInstance);
					}
					catch (Exception e) { }
			    }
			}, gpsStatusRemoveDelayMillis);
		}
		
		
	}
	
	public static boolean isGPSEnabled()
	{
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkEnabled()
	{
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	/**
	 * Returns the system's cached fix for the provider, not the one stored in any DGPSInstance; it
	 * can be null.
	 */
	public static Location getLastLocation(String provider)
	{
		return locationManager.getLastKnownLocation(provider);
	}
	
	public static Location getLastGPSLocation()
	{
		return locationManager.getLastKnownLocation(PROVIDER_GPS);
	}
	
	public static Location getLastNetworkLocation()
	{
		return locationManager.getLastKnownLocation(PROVIDER_NETWORK);
	}
	
	/**
	 * Prefers the cached GPS fix. The network fix is consulted only when GPS has none, or when the
	 * GPS fix is older than the allowed delay. Example with 5 minutes: the cutoff is now minus
	 * 300000 ms. A GPS fix 10 minutes old is stale, so a network fix 2 minutes old replaces it
	 * because its time is later. A GPS fix 3 minutes old is returned without looking at the
	 * network fix.
	 */
	public static Location getLastLocation(long acceptableDelayMinutes)
	{
		Location l1 = getLastGPSLocation();
		if (l1 == null)
		{
			l1 = getLastNetworkLocation();
		}
		else 
		{
			// If both fixes are stale, the newer of the two is returned anyway. A stale GPS fix is
			// kept when the network has none.
			if (l1.getTime() < System.currentTimeMillis() - 1000 * 60 * acceptableDelayMinutes)
			{
				Location l2 = getLastNetworkLocation();
				if (l2 != null)
				{
					if (l2.getTime() > l1.getTime())
					{
						l1 = l2;
					}
				}
			}
		}
		return l1;
	}
	
	/**
	 * Joins the names of all providers, enabled or not, with ", ", for example "gps, network". It
	 * returns null, not an empty string, when the list is empty.
	 */
	public static String getLocationProviders()
	{
		String result = null;
		for (String provider : locationManager.getProviders(false))
		{
			result = result == null ? provider : result + ", " + provider;
		}
		return result;
	}
		
	public static LocationManager getLocationManager()
	{
		return locationManager;
	}
	
	/**
	 * Fills the passed GpsStatus in place, and discards the returned object.
	 */
	public static void getGpsStatus(GpsStatus gpsStatus)
	{
		locationManager.getGpsStatus(gpsStatus);
	}
	
	public static GpsStatus getGpsStatus()
	{
		return locationManager.getGpsStatus(null);
	}
	
	/**
	 * Counts every satellite the status lists, whether or not it was used in the fix. An empty
	 * list gives 0.
	 */
	public static int getSatellitesCount(GpsStatus gpsStatus) 
	{ 
	   int s = 0; 
	   
	   for (GpsSatellite satellite : gpsStatus.getSatellites()) 
	   {
		   s ++;
	   } 
	   
	   return s;
	}  
		
	/**
	 * Counts only satellites whose usedInFix() is true, so the result never exceeds
	 * getSatellitesCount for the same status.
	 */
	public static int getSatellitesUsedCount(GpsStatus gpsStatus) 
	{ 
	   int s = 0; 
	   
	   for (GpsSatellite satellite : gpsStatus.getSatellites()) 
	   {
		   if (satellite.usedInFix()) s ++;
	   }
	   
	   return s;
	}  
		
	// Opens the Android location settings screen. After this the calling activity will receive a onActivityResult() event.
	public static void openLocationSettings(Activity callingActivity)
	{
		callingActivity.startActivityForResult(
		        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
	}

	/**
	 * Maps the ACTION_ constants to text. Any other value, for example 8, gives "unknown action
	 * (8)".
	 */
	public static String getActionText(int action)
	{
		String s; 
		switch (action)
		{
			case ACTION_DATA_RECEIVED: s = "data received"; break;
			case ACTION_CONNECTED: s = "connected"; break;
			case ACTION_CONNECTION_LOST: s = "connection lost"; break;
			case ACTION_DEVICE_ENABLED: s = "device enabled"; break;
			case ACTION_DEVICE_DISABLED: s = "device disabled"; break;
			case ACTION_LOGGING_ENABLED: s = "logging enabled"; break;
			case ACTION_LOGGING_DISABLED: s = "logging disabled"; break;
			case ACTION_STATUS_CHECK: s = "status check"; break;
			default: s = "unknown action (" + action + ")"; break;
		} 
		return s;
	}

	/**
	 * Maps the STATUS_ constants to text in the same way; unknown values keep their number in the
	 * text.
	 */
	public static String getStatusText(int status)
	{
		String s;
		switch (status)
		{
			case STATUS_UNKNOWN: s = "unknown"; break;
			case STATUS_CONNECTED: s = "connected"; break;
			case STATUS_SEARCH: s = "search"; break;
			case STATUS_LOGGING_DISABLED: s = "logging disabled"; break;
			case STATUS_DEVICE_DISABLED: s = "device disabled"; break;
			case STATUS_EXPIRED: s = "expired"; break;
			default: s = "unknown status (" + status + ")"; break;
		}
		return s;
	}
	
	public static String getRawActionText(DRawGPSAction rawAction)
	{
		return rawAction.toString();
	}
	
	/**
	 * Distance in meters from Location.distanceTo, widened from float to double.
	 */
	public static double getDistance(Location l1, Location l2)
	{
		return l1.distanceTo(l2);
	}
	
	public static float getDistance(float lat_a, float lng_a, float lat_b, float lng_b) 
	{
	    float[] result = new float[1];
	    // distanceBetween writes the distance in meters into result[0]; the one-element array is
	    // all it needs.
	    android.location.Location.distanceBetween(lat_a, lng_a, lat_b, lng_b, result);
	    return result[0];
	}

	// GPS listener interface
	public interface DGPSListener
	{
		/**
		 * Called only when handleRawEvent sees a location arriving with ACTION_DATA_RECEIVED, a
		 * change of action, or a status check. lastLocation, lastLocationDate and lastAction are
		 * the values from before this event.
		 */
		public void onChanged
		(
			DGPSInstance instance,
			Location newLocation,
			long timeReceivedMillis,
			String locationProvider,
			int status,
			int action,
			Location lastLocation,
			long lastLocationDate,
			int lastAction
		);
	}
	
	public interface DRawGPSListener
	{
		/**
		 * Called for every event before the filtered listener and before the instance's state is
		 * updated. It also gets the raw action, the platform code (-1 for synthetic events) and
		 * the status extras.
		 */
		public void handleRawEvent
		(
			DGPSInstance instance,
			Location newLocation,
			long timeReceivedMillis,
			String locationProvider,
			int status,
			DRawGPSAction rawGPSAction,
			int rawGPSActionCode,
			int action,
			Location lastLocation,
			long lastLocationDate,
			int lastAction,
			Bundle rawStatusExtras
		);
	}
	
	/**
	 * Holds separate state for GPS and for every other provider, which all share the "network"
	 * slot, including passive. One instance serves as both location listener and GPS status
	 * listener, so both kinds of callbacks change the same state.
	 */
	public static class DGPSInstance implements GpsStatus.Listener, LocationListener
	{
		private Location lastGPSLocation = null;
		private int lastGPSAction = ACTION_CONNECTION_LOST;
		private int lastGPSStatus = STATUS_UNKNOWN;
		/**
		 * -1 means no satellite count has been read yet.
		 */
		private int lastGPSSatelliteCount = -1;
		/**
		 * Location dates hold the system time when the fix was stored, not the fix's own time;
		 * getLastGPSInternalLocationDate returns the fix time.
		 */
		private long lastGPSLocationDate = 0;
		private long lastGPSStatusDate = 0;
		
		private Location lastNetworkLocation = null;
		private int lastNetworkAction = ACTION_CONNECTION_LOST;
		private int lastNetworkStatus = STATUS_UNKNOWN;
		private long lastNetworkLocationDate = 0;
		private long lastNetworkStatusDate = 0;
		
		private DRawGPSListener rawListener = null;
		private DGPSListener listener = null;
		
		/**
		 * checkSatellites requests a read on the next satellite event. checkSatellitesAlways
		 * decides whether that request stays set afterwards.
		 */
		private boolean checkSatellites = false;
		private boolean checkSatellitesAlways = false;
		private GpsStatus gpsStatus = null;
		
		/**
		 * Set by the start and status helpers in DGPS. When true, TEMPORARILY_UNAVAILABLE events
		 * no longer report a lost connection.
		 */
		private boolean statusListenerIsUsed = false;
		/**
		 * Default expiry of 2 minutes (120000 ms), used by status checks to report STATUS_EXPIRED.
		 */
		private long expireTimeMillis = 1000 * 60 * 2;
		/**
		 * When true, GPS stopped events and TEMPORARILY_UNAVAILABLE are not taken as a lost
		 * connection, and a started event does not move a connected status back to search.
		 */
		private boolean ignoreUnsecureStopEvents = false;
		
		private String provider;	
		
		public DGPSInstance(String provider)
		{
			super();
			this.provider = provider;
		}
		
		public boolean isStatusListener()
		{
			return statusListenerIsUsed;
		}
		
		public boolean getIgnoreUnsecureStopEvents()
		{
			return ignoreUnsecureStopEvents;
		}
		
		public void setIgnoreUnsecureStopEvents(boolean value)
		{
			ignoreUnsecureStopEvents = value;
		}
		
		/**
		 * Returns false and changes nothing when the listener is already in the requested state.
		 * Disabling removes the listener at once, with no delay.
		 */
		public boolean enableStatusListener(boolean enabled)
		{
			boolean result = true;
			if (enabled)
			{
				if (!statusListenerIsUsed)
				{
					startGPSStatusListener(this);
				}
				else
				{
					result = false;
				}
			}
			else
			{
				if (statusListenerIsUsed)
				{
					stopGPSStatus(this);
				}
				else
				{
					result = false;
				}
			}
			return result;
		}
		
		
		public void setExpireTime(long expireTimeMillis)
		{
			this.expireTimeMillis = expireTimeMillis;
		}
		
		public long getExpireTime()
		{
			return this.expireTimeMillis;
		}
		
		public GpsStatus getLastGPSStatus()
		{
			return gpsStatus;
		}
		
		public String getProvider()
		{
			return provider;
		}
		
		public long getLastGPSLocationDate()
		{
			return lastGPSLocationDate;
		}
		
		public long getLastGPSStatusDate()
		{
			return lastGPSStatusDate;
		}
		
		/**
		 * Returns 0 when no GPS fix has been stored yet.
		 */
		public long getLastGPSInternalLocationDate()
		{
			return lastGPSLocation != null ? lastGPSLocation.getTime() : 0;
		}
		
		public Location getLastGPSLocation()
		{
			return lastGPSLocation;
		}
		
		public long getLastNetworkLocationDate()
		{
			return lastNetworkLocationDate;
		}
		
		public long getLastNetworkStatusDate()
		{
			return lastNetworkStatusDate;
		}
		
		public long getLastNetworkInternalLocationDate()
		{
			return lastNetworkLocation != null ? lastNetworkLocation.getTime() : 0;
		}
		
		public Location getLastNetworkLocation()
		{
			return lastNetworkLocation;
		}
		
		/**
		 * Returns whichever stored fix has the later fix time, or the only non-null one, or null
		 * when neither slot has a fix.
		 */
		public Location getLastLocation()
		{
			if (lastGPSLocation == null)
			{
				return lastNetworkLocation;
			}
			else
			{
				if (lastNetworkLocation == null)
				{
					return lastGPSLocation;
				}
				else
				{
					// On equal fix times the GPS fix wins.
					if (lastGPSLocation.getTime() >= lastNetworkLocation.getTime())
					{
						return lastGPSLocation;
					}
					else
					{
						return lastNetworkLocation;
					}
				}
			}
		}
		
		public int getSatellitesCount()
		{
			return lastGPSSatelliteCount;
		}
		
		/**
		 * Sets the count back to -1, the value used for "not read yet".
		 */
		public void resetSatellitesCount()
		{
			lastGPSSatelliteCount = -1;
		}
		
		/**
		 * Sets a one-shot request. The next GPS satellite event reads the count, then sets the
		 * flag back to checkSatellitesAlways.
		 */
		public void checkSatellitesOnce()
		{
            checkSatellites = true;
		}
		
		/**
		 * Turning this on also requests a read right away. Turning it off leaves a pending request
		 * in place, so one more read can happen before reads stop.
		 */
		public void checkSatellitesAlways(boolean always)
		{
			checkSatellitesAlways = always;
			if (!checkSatellites)
			{
				checkSatellites = always; 
			}	
			
		}		
		
		public void setRawGPSListener(DRawGPSListener rawListener)
		{
			this.rawListener = rawListener;
		}
		
		public void removeRawGPSListener()
		{
			this.rawListener = null;
		}
		
		public void setGPSListener(DGPSListener listener)
		{
			this.listener = listener;
		}
		
		public void removeGPSListener()
		{
			this.listener = null;
		}
		
		/**
		 * Uses the system's cached fix for this provider, so a cached fix newer than the stored
		 * one counts as new data and prevents the expiry check.
		 */
		public void sendStatusCheckEvent()
		{
			handleRawEvent(DGPS.getLastLocation(this.provider), this.provider, DRawGPSAction.STATUS_CHECK, -1, null);
		}

		public void sendShutdownEvent()
		{
			handleRawEvent(DGPS.getLastLocation(this.provider), this.provider, DRawGPSAction.SHUTDOWN, -1, null);
		}
		
		/**
		 * The location must not be null, because its own provider name chooses the state slot.
		 */
		public void sendLastKnownLocation(android.location.Location location)
		{
			handleRawEvent(location, location.getProvider(), DRawGPSAction.LOCATION_CHANGED, -1, null);
		}
		
		public void sendRawEvent(Location location, String provider, DRawGPSAction rawGPSAction, int rawGPSActionCode, Bundle rawStatusExtras)
		{
			handleRawEvent(location, provider, rawGPSAction, rawGPSActionCode, rawStatusExtras);
		}
		
		/**
		 * Works in four steps: pick the provider slot, derive an action and a status from the raw
		 * action starting from the last ones, tell the raw listener, then notify the filtered
		 * listener and store state only if the event counts. Raw actions without a case, such as
		 * STATUS_CHANGED_AVAILABLE or SHUTDOWN, keep the last action and status.
		 */
		protected void handleRawEvent(android.location.Location location, String provider, DRawGPSAction rawGPSAction, int rawGPSActionCode, Bundle rawStatusExtras)
		{
			// Calculate DGpsListener action
			long lastLocationDate;
			int action;
			int status;
			boolean isNewerLocation = false;
			long systemTime = System.currentTimeMillis();
			int providerId;
			int lastAction;
			int lastStatus;
			android.location.Location lastLocation;
			boolean isGPSEnabled;
			
			// Any provider other than GPS goes to slot 2. isGPSEnabled then holds the network
			// provider's enabled state, which is the case for passive too.
			if (provider.equals(PROVIDER_GPS))
			{
				providerId = 1;
				isGPSEnabled = isGPSEnabled();
			}
			else
			{
				providerId = 2;
				isGPSEnabled = isNetworkEnabled();
			}
			
			if (providerId == 1)
			{
				lastAction = lastGPSAction;
				lastStatus = lastGPSStatus;
				lastLocation = lastGPSLocation;
				lastLocationDate = lastGPSLocationDate;
			}
			else
			{
				lastAction = lastNetworkAction;
				lastStatus = lastNetworkStatus;
				lastLocation = lastNetworkLocation;
				lastLocationDate = lastNetworkLocationDate;
			}
			
			// A location counts as newer only if its fix time is strictly later than the stored
			// fix time. The first location for a slot always counts.
			if (location != null)
			{
				if (lastLocation == null)
				{
					isNewerLocation = true;
				}
				else
				{
					isNewerLocation = location.getTime() > lastLocation.getTime();
				}
			}
			
			// Starting from the last values means an unhandled raw action changes neither.
			action = lastAction;
			status = lastStatus;
			
			switch (rawGPSAction)
			{
				case PROVIDER_ENABLED:
					action = ACTION_DEVICE_ENABLED;
					status = STATUS_SEARCH;
					break;
				case PROVIDER_DISABLED:	
					action = ACTION_DEVICE_DISABLED;
					status = STATUS_DEVICE_DISABLED;
					break;
				case LOCATION_CHANGED:
					action = ACTION_DATA_RECEIVED;
					status = STATUS_CONNECTED;
					break;
				case STATUS_CHANGED_OUT_OF_SERVICE:
					action = ACTION_CONNECTION_LOST;
					status = STATUS_SEARCH;
					break;
				// Only instances without a GPS status listener, and not ignoring unsure stop
				// events, treat this as a lost connection.
				case STATUS_CHANGED_TEMPORARILY_UNAVAILABLE:
					if (!statusListenerIsUsed && !ignoreUnsecureStopEvents)
					{
						action = ACTION_CONNECTION_LOST;
						status = STATUS_SEARCH;
					}
					break;
				case STATUS_CHANGED_UNKNOWN:
					status = STATUS_UNKNOWN;
					break;
				case GPS_STATUS_CHANGED_FIRST_FIX:
					action = ACTION_CONNECTED;
					status = STATUS_CONNECTED;
					break;
				case GPS_STATUS_CHANGED_SATELLITE_STATUS:
					break;
				// With ignoreUnsecureStopEvents set, a connected status survives a started event.
				// For example, CONNECTED stays CONNECTED, while UNKNOWN becomes SEARCH.
				case GPS_STATUS_CHANGED_STARTED:
					if (!ignoreUnsecureStopEvents)
					{
						status = STATUS_SEARCH;
					}
					else
					{
						if (status != STATUS_CONNECTED) status = STATUS_SEARCH;
					}
					break;
				// A stop after the device or logging was disabled keeps the existing action, so
				// the listener is not told the connection was lost a second time.
				case GPS_STATUS_CHANGED_STOPPED:
					if (!ignoreUnsecureStopEvents && lastAction != ACTION_DEVICE_DISABLED && lastAction != ACTION_LOGGING_DISABLED)
					{
						action = ACTION_CONNECTION_LOST;
						status = STATUS_SEARCH;
					}
					break;
				case GPS_STATUS_CHANGED_UNKNOWN:
					status = STATUS_UNKNOWN;
					break;
				// isGPSEnabled holds the enabled state of this event's provider, so a disabled
				// provider gives STATUS_DEVICE_DISABLED here.
				case LOGGING_STARTED:
					action = ACTION_LOGGING_ENABLED;
					if (isGPSEnabled)
					{
						status = STATUS_SEARCH;
					}
					else
					{
						status = STATUS_DEVICE_DISABLED;	
					}
					break;
				case LOGGING_STOPPED:
					action = ACTION_LOGGING_DISABLED;
					status = STATUS_LOGGING_DISABLED;
					break;
				case STATUS_CHECK:
					action = ACTION_STATUS_CHECK;
					// The expiry check runs only when the passed location is not newer than the
					// stored one, and only while the last status is connected.
					if (!isNewerLocation)
					{
						// A check while connected reports EXPIRED once the last location is older
						// than the expiry. For example, with the default 120000 ms expiry and the
						// last location stored at t=0, a check at t=130000 reports EXPIRED.
						if (lastStatus == STATUS_CONNECTED)
						{
							if (providerId == 1)
							{
								lastLocationDate = lastGPSLocationDate;
							}
							else
							{
								lastLocationDate = lastNetworkLocationDate;
							}
							if ( systemTime - lastLocationDate > this.expireTimeMillis)
							{
								status = STATUS_EXPIRED;
							}
						}
					}
					break;
			}
			
			// A disabled provider always overrides the status, even for a new location. The action
			// is still computed as above.
			if (!isGPSEnabled)
			{
				status = STATUS_DEVICE_DISABLED;
			}
			
			// Receives every event, including those that change nothing for the filtered listener.
			if (rawListener != null)
			{
				rawListener.handleRawEvent(this, location, systemTime, provider, status, rawGPSAction, rawGPSActionCode, action, lastLocation, lastLocationDate, lastAction, rawStatusExtras);
			}
			
			// A repeated action, other than data with a location or a status check, does not
			// notify the listener. In that case the last action and location are not stored
			// either.
			if ((action == ACTION_DATA_RECEIVED && location != null) || action != lastAction || action == ACTION_STATUS_CHECK)
			{
				if (listener != null)
				{
					listener.onChanged(this, location, systemTime, provider, status, action, lastLocation, lastLocationDate, lastAction);
				}
				// A status check never becomes the last action, so the next real event is compared
				// with the action before the check.
				if (providerId == 1)
				{
					if (action != ACTION_STATUS_CHECK) 
					{
						lastGPSAction = action;
					}
					// Only newer fixes replace the stored one. The stored date is the system time
					// now, which the expiry check later compares against.
					if (isNewerLocation)
					{
						lastGPSLocation = location;
						lastGPSLocationDate = systemTime;
					}
				}				
				else
				{
					if (action != ACTION_STATUS_CHECK) 
					{
						lastNetworkAction = action;
					}
					if (isNewerLocation)
					{
						lastNetworkLocation = location;
						lastNetworkLocationDate = systemTime;
					}
				}
			}			
			
			// The status and its date are stored even when no listener was notified. Status checks
			// are the exception, so a reported EXPIRED is never stored.
			if (action != ACTION_STATUS_CHECK)
			{
				if (providerId == 1)
				{
					lastGPSStatus = status;
					lastGPSStatusDate = systemTime;
				}				
				else
				{
					lastNetworkStatus = status;
					lastNetworkStatusDate = systemTime;
				}					
			}			
		}
		
		public void onProviderEnabled(String provider)
		{
			handleRawEvent(null, provider, DRawGPSAction.PROVIDER_ENABLED, -1, null);
		}
		
		/**
		 * Passes the system's cached fix for the provider, so the listener gets the last known
		 * position with the disabled event.
		 */
		public void onProviderDisabled(String provider)
		{
			handleRawEvent(DGPS.getLastLocation(provider), provider, DRawGPSAction.PROVIDER_DISABLED, -1, null);
		}

		public void onLocationChanged(android.location.Location location)
		{
			handleRawEvent(location, location.getProvider(), DRawGPSAction.LOCATION_CHANGED, -1, null);
		}

		/**
		 * Maps platform status codes to raw actions. AVAILABLE passes no location and has no case
		 * in handleRawEvent, so only the raw listener sees a difference.
		 */
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			switch (status)
			{
				case android.location.LocationProvider.OUT_OF_SERVICE:	
					handleRawEvent(DGPS.getLastLocation(provider), provider, DRawGPSAction.STATUS_CHANGED_OUT_OF_SERVICE, status, extras);
					break;
				case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE: 
					handleRawEvent(DGPS.getLastLocation(provider), provider, DRawGPSAction.STATUS_CHANGED_TEMPORARILY_UNAVAILABLE, status, extras);
					break;
				case android.location.LocationProvider.AVAILABLE:
					handleRawEvent(null, provider, DRawGPSAction.STATUS_CHANGED_AVAILABLE, status, extras);
					break;
				default: 
					handleRawEvent(DGPS.getLastLocation(provider), provider, DRawGPSAction.STATUS_CHANGED_UNKNOWN, status, extras);
					break;
			}
		}
		
		/**
		 * Every GPS status event is credited to the GPS slot, whatever provider the instance was
		 * built with.
		 */
		public void onGpsStatusChanged(int event)
		{
			switch (event)
			{
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					handleRawEvent(null, PROVIDER_GPS, DRawGPSAction.GPS_STATUS_CHANGED_FIRST_FIX, event, null);
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					// Reads the satellite count only when requested, so satellite events without a
					// request do not query the manager.
					if (checkSatellites)
					{
						// Passes the previous GpsStatus back in, so the manager can fill that
						// object instead of allocating a new one. On the first read it is null.
						gpsStatus = locationManager.getGpsStatus(gpsStatus);
						lastGPSSatelliteCount = DGPS.getSatellitesCount(gpsStatus); 
						checkSatellites = checkSatellitesAlways;
					}	
					handleRawEvent(null, PROVIDER_GPS, DRawGPSAction.GPS_STATUS_CHANGED_SATELLITE_STATUS, event, null);
					break;
				case GpsStatus.GPS_EVENT_STARTED:
					handleRawEvent(null, PROVIDER_GPS, DRawGPSAction.GPS_STATUS_CHANGED_STARTED, event, null);
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					// Passes the system's cached GPS fix. If it is newer than the stored one, and
					// the event notifies the listener, it is stored.
					handleRawEvent(DGPS.getLastGPSLocation(), PROVIDER_GPS, DRawGPSAction.GPS_STATUS_CHANGED_STOPPED, event, null);
					break;
				default:
					handleRawEvent(DGPS.getLastGPSLocation(), PROVIDER_GPS, DRawGPSAction.GPS_STATUS_CHANGED_UNKNOWN, event, null);
					break;
			}
		}
	}
	
}
