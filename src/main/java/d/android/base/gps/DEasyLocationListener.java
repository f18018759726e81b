package d.android.base.gps;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * <p>
 * This implementation makes updated location information from GPS and NETWORK
 * easier.
 * </p>
 * <p>
 * The decisional parts in this implentation are:
 * <ul>
 * <li>{@link #checkMovement(Location, long)} - detect start or end of a
 * movement.</li>
 * <li>{@link #handleEvent(int, Location, long)} - which action should be done
 * when event received</li>
 * </ul>
 * </p>
 * <p>
 * {@link #pause(long)} and {@link #resume(long)} depend on
 * {@link #ALLOW_LISTENING} and {@link #LISTEN_ALWAYS}
 * </p>
 */
public abstract class DEasyLocationListener {
	/**
	 * get the provider (e.g. PROVIDER_NETWORK)
	 * 
	 * @return PROVIDER_GPS,PROVIDER_NETWORK
	 */
	public abstract int getProvider();

	// device status stuff
	private int currentStatus = DEasyStatus.STATUS_UNKNOWN;
	/**
	 * Supplied once by the constructor and never reassigned.
	 */
	private LocationManager locationManager;

	// expire object
	private long lastAccuratLocationTime = 0; // expire check based on
												// lastLocationTime
	private long lastAccuratLocationSystemTime = 0;// expire check based on
													// currentSystemTime
	// movement object
	private Location lastMovementLocation = null;
	private long lastMovementSystemTime = 0;
	private boolean isMoving = false;
	// try object
	private long lastTryTime = 0; // system current system time
	// listener object
	private LocationListener locationListener;
	/**
	 * Guards start, stop, pause, resume and check; handleEvent from the platform callbacks runs
	 * without it.
	 */
	private Object LOCK_OBJ = new Object();

	/**
	 * True between start and stop, even while updates are paused and locationListener is null.
	 */
	private boolean isListening = false;

	private int provider;

	// options
	private long EXPIRE_TIME_MILLIS;

	private long MIN_TIME;
	private float MIN_DISTANCE;

	private long TRY_TIME;
	private long TRY_INTERVAL;

	private float MAX_ACCURACY;

	private float KEEP_MOVEMENT_DISTANCE;
	private long KEEP_MOVEMENT_TIME;
	private float START_MOVEMENT_DISTANCE;

	private boolean ALLOW_LISTENING;
	private boolean LISTEN_ALWAYS;

	/**
	 * @param locationManager
	 */
	public DEasyLocationListener(LocationManager locationManager) {
		super();
		this.locationManager = locationManager;
		// getProvider is abstract and runs here before subclass fields are initialised, so
		// implementations must return a constant.
		this.provider = getProvider();

		// Kept for the object's lifetime; locationListener points to it only while updates are
		// requested.
		this.saveLocationListener = new LocationListener() {

			public void onStatusChanged(String provider, int status, Bundle extras) {
				// nothing
			}

			/**
			 * @param provider
			 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
			 */
			public void onProviderEnabled(String provider) {
				// No location is passed, so the status switch to SEARCH does not depend on any
				// fix.
				handleEvent(DEasyAction.ACTION_DEVICE_ENABLED, null, getCurrentTime());
			}

			/**
			 * @param provider
			 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
			 */
			public void onProviderDisabled(String provider) {
				// Uses the last known location so the disable event still carries a position when
				// one exists.
				handleEvent(DEasyAction.ACTION_DEVICE_DISABLED, getLastKnownLocation(), getCurrentTime());
			}

			public void onLocationChanged(Location location) {	
				// DATA_RECEIVED marks the location as newer even if its timestamp is not later
				// than the last accurate one.
				handleEvent(DEasyAction.ACTION_DATA_RECEIVED, location, getCurrentTime());
			}
			
		};

	}

	/**
	 * Clearing the reference point on a change makes the next checkMovement start measuring from
	 * the next location.
	 */
	public void setMoving(boolean isMoving) {
		// has the moving status changed
		if (isMoving != this.isMoving) {
			this.isMoving = isMoving;
			this.lastMovementLocation = null;// reinit movement
		}
	}

	public boolean isMoving() {
		return isMoving;
	}

	/**
	 * save call
	 * 
	 * @return
	 */
	public static long getCurrentTime() {
		return DInterfaceHelper.currentTimeMillis();
	}

	/**
	 * save call
	 * 
	 * @return
	 */
	public Location getLastKnownLocation() {
		return DInterfaceHelper.getLastKnownLocation(locationManager, provider);
	}

	/**
	 * save call
	 * 
	 * @return
	 */
	public boolean isProviderEnabled() {
		return DInterfaceHelper.isProviderEnabled(locationManager, provider);
	}

	public boolean isConnected() {
		return currentStatus == DEasyStatus.STATUS_CONNECTED;
	}

	public int getStatus() {
		return this.currentStatus;
	}

	/**
	 * the listener that is registered whenever listening is active
	 */
	private LocationListener saveLocationListener;

	/**
	 * Detects the start and the end of a movement. A movement starts when the
	 * location is at least START_MOVEMENT_DISTANCE away from the last movement
	 * location. It ends when the location stays within KEEP_MOVEMENT_DISTANCE
	 * for longer than KEEP_MOVEMENT_TIME.
	 * 
	 * @param location
	 * @param currentSystemTime
	 */
	protected void checkMovement(Location location, long currentSystemTime) {
		// A null location leaves movement state untouched.
		if (location == null)
			return;

		// without a reference point the current location becomes the new one
		if (this.lastMovementLocation == null) {
			// The first location after a reset only sets the reference; no movement event is
			// raised.
			this.lastMovementLocation = location;
			this.lastMovementSystemTime = currentSystemTime;
		} else {
			// handle movement and check
			float distance = location.distanceTo(lastMovementLocation);

			if (this.isMoving) {
				// Moving far enough refreshes the reference point and time, which keeps the
				// movement alive.
				if (distance >= KEEP_MOVEMENT_DISTANCE) {
					this.lastMovementLocation = location;
					this.lastMovementSystemTime = currentSystemTime;
				} else {
					/*
					 * if I have travelled this distance within the movement
					 * limited time, then still assume movement.
					 */
					if (this.lastMovementSystemTime < currentSystemTime - KEEP_MOVEMENT_TIME) {
						this.isMoving = false;
						onChanged(this, provider, location, DEasyAction.ACTION_STANDSTILL, currentStatus,
								currentSystemTime);
					}
				}
			} else {
				// Reference is kept while not moving, so small steps add up until
				// START_MOVEMENT_DISTANCE is reached.
				if (distance >= START_MOVEMENT_DISTANCE) {
					this.isMoving = true;
					this.lastMovementLocation = location;
					this.lastMovementSystemTime = currentSystemTime;
					onChanged(this, provider, location, DEasyAction.ACTION_MOVEMENT_STARTED, currentStatus,
							currentSystemTime);
				}
			}
		}
	}

	/**
	 * If connected and the last accurate location is older than
	 * EXPIRE_TIME_MILLIS, switch to expired and call onChanged with
	 * DEasyAction.ACTION_CONNECTION_LOST
	 * 
	 * @param location
	 * @param currentSystemTime
	 */
	protected void checkExpired(Location location, long currentSystemTime) {
		// drop to CONNECTION_LOST if:
		// currentSystemTime - lastAccuratLocationSystemTime > EXPIRE_TIME_MILLIS
		if (currentStatus == DEasyStatus.STATUS_CONNECTED
				&& lastAccuratLocationSystemTime < currentSystemTime - EXPIRE_TIME_MILLIS) {
			currentStatus = DEasyStatus.STATUS_EXPIRED;
			// Restarts the try timer so pausing waits a full TRY_TIME after the loss.
			lastTryTime = currentSystemTime;
			onChanged(this, provider, location, DEasyAction.ACTION_CONNECTION_LOST, currentStatus, currentSystemTime);
		}
	}

	/**
	 * Take decisons based on the location and actions.
	 * 
	 * @param action
	 * @param location
	 * @param currentSystemTime
	 */
	protected void handleEvent(int action, Location location, long currentSystemTime) {
		// let's try to find out what's going on
		boolean isNewerLocation = false; // valid
		// location for handling the events
		boolean isAccuratLocation = false; // location
		// accurate for handling events AND triggering expiring updates
		boolean isOldLocation = true;

		if (location != null) {

			// 1st init
			if (lastAccuratLocationTime == 0) {
				// After start resets the time to 0, the first location sets the baseline, even
				// when it is inaccurate.
				lastAccuratLocationTime = location.getTime();
				lastAccuratLocationSystemTime = currentSystemTime;
			}

			// A check only counts a location as new if its timestamp moved forward; received data
			// always counts.
			if ((location.getTime() > lastAccuratLocationTime) || (action == DEasyAction.ACTION_DATA_RECEIVED)) {
				isOldLocation = false;
				isNewerLocation = true;
				// Accuracy is a radius in meters, so a smaller value is better; equal to
				// MAX_ACCURACY still counts as accurate.
				if (location.getAccuracy() <= MAX_ACCURACY) {
					isAccuratLocation = true;
					lastAccuratLocationSystemTime = currentSystemTime;

					// update time
					lastAccuratLocationTime = location.getTime();

				}
			}
		}

		/*
		 * both - movement as well as expiry - get handled at ACTION_CHECK
		 */
		switch (action) {
			case DEasyAction.ACTION_CHECK :
				// No new location: while connected test for expiry, otherwise alternate between
				// pausing after TRY_TIME and resuming after TRY_INTERVAL.
				if (isOldLocation) {
					onChanged(this, provider, location, DEasyAction.ACTION_CHECK, currentStatus, currentSystemTime);
					if (currentStatus == DEasyStatus.STATUS_CONNECTED) {
						checkExpired(location, currentSystemTime);
					} else {
						if (isListening) {
							// locationListener != null means updates are
							// currently requested: pause after TRY_TIME
							if (locationListener != null) {
								// While updates run without connection, they are paused once
								// TRY_TIME has passed since the last try.
								if (lastTryTime < (currentSystemTime - TRY_TIME)) {
									lastTryTime = currentSystemTime;
									pause(currentSystemTime);
								}
							} else {
								// paused: resume after TRY_INTERVAL
								if (lastTryTime < (currentSystemTime - TRY_INTERVAL)) {
									lastTryTime = currentSystemTime;
									resume(currentSystemTime);
								}
							}
						}
					}
				} else {
					if (isAccuratLocation) {
						// make sure that we have the right current state
						if (currentStatus != DEasyStatus.STATUS_CONNECTED) {
							// Clearing the movement reference avoids measuring distance from a
							// point taken before the connection was lost.
							currentStatus = DEasyStatus.STATUS_CONNECTED;
							// important: reinit of movement to continue it
							// correctly
							lastMovementLocation = null;

							onChanged(this, provider, location, DEasyAction.ACTION_CONNECTED, currentStatus,
									currentSystemTime);
						}

						onChanged(this, provider, location, DEasyAction.ACTION_CHECK, currentStatus, currentSystemTime);
						checkMovement(location, currentSystemTime);

					} else {
						// An inaccurate fix does not refresh lastAccuratLocationSystemTime, so
						// expiry can still happen.
						onChanged(this, provider, location, DEasyAction.ACTION_CHECK_INEXACT, currentStatus,
								currentSystemTime);
						checkExpired(location, currentSystemTime);
					}
				}
				break;
			case DEasyAction.ACTION_DATA_RECEIVED :

				// Only locations with a later timestamp are ignored here when the action is not
				// DATA_RECEIVED; for received data this is always true with a location.
				if (isNewerLocation) {
					if (isAccuratLocation) {
						// make sure that we have the right current state
						if (currentStatus != DEasyStatus.STATUS_CONNECTED) {
							currentStatus = DEasyStatus.STATUS_CONNECTED;
							// important: reinit of movement to continue it
							// correctly
							lastMovementLocation = null;

							onChanged(this, provider, location, DEasyAction.ACTION_CONNECTED, currentStatus,
									currentSystemTime);
						}
						// Reports the exact action before checkMovement, so listeners see data
						// before any movement change it causes.
						onChanged(this, provider, location, action, currentStatus, currentSystemTime);
						checkMovement(location, currentSystemTime);
					} else {
						onChanged(this, provider, location, DEasyAction.ACTION_DATA_RECEIVED_INEXACT, currentStatus,
								currentSystemTime);
					}
				}
				break;

			case DEasyAction.ACTION_DEVICE_ENABLED :
				// set immediately again to search mode
				currentStatus = DEasyStatus.STATUS_SEARCH;
				onChanged(this, provider, location, DEasyAction.ACTION_DEVICE_ENABLED, currentStatus,
						currentSystemTime);

				break;

			case DEasyAction.ACTION_DEVICE_DISABLED :
				// From CONNECTED two events are sent, so listeners also get CONNECTION_LOST.
				if (currentStatus == DEasyStatus.STATUS_CONNECTED) {
					// from connected the connection is lost as well
					currentStatus = DEasyStatus.STATUS_DEVICE_DISABLED;
					onChanged(this, provider, location, DEasyAction.ACTION_DEVICE_DISABLED, currentStatus,
							currentSystemTime);
					onChanged(this, provider, location, DEasyAction.ACTION_CONNECTION_LOST, currentStatus,
							currentSystemTime);

				} else {
					currentStatus = DEasyStatus.STATUS_DEVICE_DISABLED;
					onChanged(this, provider, location, DEasyAction.ACTION_DEVICE_DISABLED, currentStatus,
							currentSystemTime);
				}
				break;

			case DEasyAction.ACTION_LOGGING_ENABLED :
				if (!isProviderEnabled()) {
					currentStatus = DEasyStatus.STATUS_DEVICE_DISABLED;
				} else {
					currentStatus = DEasyStatus.STATUS_SEARCH;
				}
				// a start postpones the next try
				lastTryTime = currentSystemTime;
				onChanged(this, provider, location, DEasyAction.ACTION_LOGGING_ENABLED, currentStatus, currentSystemTime);
				break;

			case DEasyAction.ACTION_LOGGING_DISABLED :
				if (currentStatus == DEasyStatus.STATUS_CONNECTED) {
					// from connected the connection is lost as well
					currentStatus = DEasyStatus.STATUS_LOGGING_DISABLED;
					onChanged(this, provider, location, DEasyAction.ACTION_LOGGING_DISABLED, currentStatus,
							currentSystemTime);
					onChanged(this, provider, location, DEasyAction.ACTION_CONNECTION_LOST, currentStatus,
							currentSystemTime);

				} else {
					currentStatus = DEasyStatus.STATUS_LOGGING_DISABLED;
					onChanged(this, provider, location, DEasyAction.ACTION_LOGGING_DISABLED, currentStatus,
							currentSystemTime);
				}
				break;

			case DEasyAction.ACTION_LOGGING_PAUSED :
				if (!isProviderEnabled()) {
					currentStatus = DEasyStatus.STATUS_DEVICE_DISABLED;
				} else {
					currentStatus = DEasyStatus.STATUS_LOGGING_PAUSED;
				}
				onChanged(this, provider, location, DEasyAction.ACTION_LOGGING_PAUSED, currentStatus, currentSystemTime);

				break;

			case DEasyAction.ACTION_LOGGING_RESUMED :
				if (!isProviderEnabled()) {
					currentStatus = DEasyStatus.STATUS_DEVICE_DISABLED;
				} else {
					currentStatus = DEasyStatus.STATUS_SEARCH;
				}
				onChanged(this, provider, location, DEasyAction.ACTION_LOGGING_RESUMED, currentStatus, currentSystemTime);
				break;

			default :
				break;
		}
	}

	public boolean isListening() {
		return isListening;
	}

	/**
	 * stop the listener
	 */
	public void stop() {
		synchronized (LOCK_OBJ) {
			if (isListening) {
				this.isListening = false;
				if (locationListener != null) {
					// Updates are removed before the disable event so no callback arrives after
					// the status change.
					DInterfaceHelper.removeUpdates(locationManager, locationListener, provider);
					locationListener = null;
				}
				handleEvent(DEasyAction.ACTION_LOGGING_DISABLED, this.getLastKnownLocation(),
						DEasyLocationListener.getCurrentTime());
			}
		}
	}

	/**
	 * Removes the location updates unless {@link #LISTEN_ALWAYS} is set.
	 * 
	 * @param currentSystemTime
	 */
	protected void pause(long currentSystemTime) {
		synchronized (LOCK_OBJ) {
			if (locationListener != null) {
				if (!this.LISTEN_ALWAYS) {
					// With LISTEN_ALWAYS set the listener stays registered and no pause event is
					// raised.
					DInterfaceHelper.removeUpdates(locationManager, locationListener, provider);
					locationListener = null;

					handleEvent(DEasyAction.ACTION_LOGGING_PAUSED, null, currentSystemTime);
				}
			}
		}
	}

	/**
	 * Start listening with the given options. Location updates are only
	 * requested if allowListening is true.
	 */
	public void start(long MIN_TIME, float MIN_DISTANCE, long EXPIRE_TIME_MILLIS, long TRY_TIME,
			long TRY_INTERVAL, float MAX_ACCURACY, float KEEP_MOVEMENT_DISTANCE, long KEEP_MOVEMENT_TIME,
			float START_MOVEMENT_DISTANCE, boolean allowListening, boolean listenAlways) {
		synchronized (LOCK_OBJ) {
			// Set even when allowListening is false, so isListening can be true without any
			// updates requested.
			isListening = true;
			this.ALLOW_LISTENING = allowListening;
			// the globally specified paremeters
			this.EXPIRE_TIME_MILLIS = EXPIRE_TIME_MILLIS;

			this.MIN_TIME = MIN_TIME;
			this.MIN_DISTANCE = MIN_DISTANCE;

			this.TRY_TIME = TRY_TIME;
			this.TRY_INTERVAL = TRY_INTERVAL;

			this.MAX_ACCURACY = MAX_ACCURACY;

			this.KEEP_MOVEMENT_DISTANCE = KEEP_MOVEMENT_DISTANCE;
			this.KEEP_MOVEMENT_TIME = KEEP_MOVEMENT_TIME;
			this.START_MOVEMENT_DISTANCE = START_MOVEMENT_DISTANCE;

			this.LISTEN_ALWAYS = listenAlways;
			long currentTime = getCurrentTime();

			// start a new measure
			lastAccuratLocationTime = 0;

			// Listener is only active if ALLOW_LISTENING == true
			if (this.ALLOW_LISTENING) {
				// the listener could still be active, so we have to reset it
				if (locationListener != null) {
					DInterfaceHelper.removeUpdates(locationManager, locationListener,
						provider);
						// The old listener is reused for the new request after this disable event.
						handleEvent(DEasyAction.ACTION_LOGGING_DISABLED, null, currentTime);
				} else {
					// Only the first start assigns the listener; a restart keeps the existing one.
					locationListener = saveLocationListener;
				}
				handleEvent(DEasyAction.ACTION_LOGGING_ENABLED, null, currentTime);
				// Status is set to SEARCH or DEVICE_DISABLED before updates are requested.
				DInterfaceHelper.requestLocationUpdates(locationManager, provider, MIN_TIME, MIN_DISTANCE,
					locationListener);
			}
		}
	}
	/**
	 * 
	 * @param currentSystemTime
	 */
	public void resume(long currentSystemTime) {
		synchronized (LOCK_OBJ) {
			// Does nothing when updates already run or listening is not allowed.
			if (this.ALLOW_LISTENING && locationListener == null) {

				locationListener = saveLocationListener;
				handleEvent(DEasyAction.ACTION_LOGGING_RESUMED, null, currentSystemTime);
				DInterfaceHelper.requestLocationUpdates(locationManager, provider, MIN_TIME, MIN_DISTANCE,
					locationListener);
			}
		}
	}

	/**
	 * Checks the last known location while listening.
	 */
	public void check() {
		synchronized (LOCK_OBJ) {
			// don't do anything if the listener wasn't started
			if (this.ALLOW_LISTENING && isListening) {
				handleEvent(DEasyAction.ACTION_CHECK, this.getLastKnownLocation(),
						DEasyLocationListener.getCurrentTime());
			}
		}
	}

	/**
	 * called on every action of this listener
	 * 
	 * @param listener
	 * @param provider
	 * @param location
	 * @param action
	 * @param status
	 * @param currentSystemTime
	 */
	public abstract void onChanged(DEasyLocationListener listener, int provider, Location location, int action, int status,
			long currentSystemTime);

}
