package d.android.base.gps;

import android.content.Context;
import android.location.Location;

/**
 * Abstract class for switching between GPS and NETWORK. While GPS is connected
 * and moving the network is stopped; at standstill or when GPS is lost the
 * network is started. While the network detects movement GPS is started; at
 * network standstill GPS is stopped once a GPS location has been received.
 */
public abstract class DEasyLocationSwitcher {
	/**
	 * Defaults in milliseconds and meters; network values are derived, e.g. expire 240000 ms, try
	 * time 240000 ms, try interval 600000 ms.
	 */
	private int gps_min_time = 10000;
	private float gps_min_distance = 50;
	private boolean firstGPSReceived;
	private int network_min_time = this.gps_min_time;
	private float network_min_distance = 100;
	private int location_gps_expire_time = 120000;
	private int location_network_expire_time = location_gps_expire_time * 2;
	/**
	 * 1 * 2 * 60 * 1000 gives 120000 ms, two minutes.
	 */
	private int location_gps_try_time = 1 * 2 * 60 * 1000;
	private int location_gps_try_interval = 20 * 60 * 1000;
	private int location_network_try_time = location_gps_try_time * 2;
	private int location_network_try_interval = location_gps_try_interval / 2;
	/** Allow use of the gps provider. */
	private boolean location_allow_use_gps = true;
	/** Allow use of the network provider. */
	private boolean location_allow_use_network = true;
	/** Keep gps active, never stop or pause it. */
	private boolean location_use_gps_always = false;
	/** Keep network active, never stop or pause it. */
	private boolean location_use_network_always = false;
	/**
	 * Minimum distance to keep a gps movement going.
	 */
	private float location_gps_keep_movement_distance = 20;
	/**
	 * Minimum distance to keep a network movement going.
	 */
	private float location_network_keep_movement_distance = 50;
	/**
	 * Time after which a gps movement ends without enough distance.
	 */
	private int location_gps_keep_movement_time = 60000;
	/**
	 * Time after which a network movement ends without enough distance.
	 */
	private int location_network_keep_movement_time = 2 * location_gps_keep_movement_time;
	/**
	 * Distance which starts a gps movement.
	 */
	private float location_gps_start_movement_distance = 50;
	/**
	 * Distance which starts a network movement.
	 */
	private float location_network_start_movement_distance = 500;
	/**
	 * Maximum GPS accuracy value of a location to be regarded as accurate
	 */
	private float location_gps_max_accuracy = 1000;
	/**
	 * Maximum NETWORK accuracy value of a location to be regarded as accurate
	 */
	private float location_network_max_accuracy = 2000;

	protected DEasyGPS gps;
	protected DEasyNetwork network;

	/**
	 * Constructs a LocationSwitcher
	 * 
	 * @param appContext
	 */
	public DEasyLocationSwitcher(Context appContext) {
		super();
		gps = new DEasyGPS(appContext) {

			@Override
			public void onChanged(DEasyLocationListener listener, int provider, Location location, int action, int status,
					long currentSystemTime) {
				// The client callback runs first, before this switcher starts or stops the other
				// provider.
				DEasyLocationSwitcher.this.onChanged(listener, provider, location, action, status, currentSystemTime);
				// The GPS movement state is copied to the network listener, resetting its
				// reference when it differs.
				DEasyLocationSwitcher.this.network.setMoving(gps.isMoving());
				if (gps.isConnected()) {
					// Once set, network standstill is allowed to stop GPS.
					firstGPSReceived = true;

					if (gps.isMoving()) {
						stopNetwork();
					} else {
						startNetwork();
						// Only at the standstill transition is a paused network resumed right
						// away.
						if (action == DEasyAction.ACTION_STANDSTILL) {
							resumeNetwork();
						}
					}
				} else {
					// Stopping GPS on purpose must not start the network.
					if (status != DEasyStatus.STATUS_LOGGING_DISABLED) {
						startNetwork();
						if (action == DEasyAction.ACTION_CONNECTION_LOST) {
							resumeNetwork();
						}
					}
				}
			}

		};
		network = new DEasyNetwork(appContext) {

			@Override
			public void onChanged(DEasyLocationListener listener,int provider, Location location, int action, int status,
					long currentSystemTime) {
				DEasyLocationSwitcher.this.onChanged(listener, provider, location, action, status, currentSystemTime);
				// The network movement state is copied to GPS, resetting its reference when it
				// differs.
				DEasyLocationSwitcher.this.gps.setMoving(network.isMoving());
				if (network.isConnected()) {

					if (network.isMoving()) {
						startGPS();
						if (action == DEasyAction.ACTION_MOVEMENT_STARTED) {
							resumeGPS();
						}

					} else {
						// GPS is only stopped after it has delivered a connection at least once
						// since start.
						if (firstGPSReceived) {
							stopGPS();
						}
					}
				} else {
					if (status != DEasyStatus.STATUS_LOGGING_DISABLED) {
						startGPS();
						if (action == DEasyAction.ACTION_CONNECTION_LOST) {
							resumeGPS();
						}
					}
				}
			}

		};
	}

	/**
	 * Start GPS provider, or the network if gps is not allowed
	 */
	protected void startGPS() {

		// Falls back to the network when GPS may not be used.
		if (location_allow_use_gps) {
			// An already listening GPS keeps its settings; start is not repeated.
			if (!gps.isListening()) {
	            gps.start(
	            		gps_min_time, gps_min_distance,
	            		location_gps_expire_time,
	            		location_gps_try_time, location_gps_try_interval,
	            		location_gps_max_accuracy, location_gps_keep_movement_distance,
	            		location_gps_keep_movement_time, location_gps_start_movement_distance,
				location_allow_use_gps, location_use_gps_always);
	        }
		} else {
			startNetwork();
		}
	}

	protected void resumeGPS() {
		this.gps.resume(DEasyLocationListener.getCurrentTime());
	}
	/**
	 * Stop GPS provider
	 */
	protected void stopGPS() {
		// With use-always set, GPS is never stopped by this switcher.
		if (!location_use_gps_always) {
			gps.stop();
		}
	}

	/**
	 * Start Network provider
	 */
	protected void startNetwork() {
		if (location_allow_use_network) {
			if (!network.isListening()) {
	            network.start(
	            		network_min_time, network_min_distance,
	            		location_network_expire_time,
	            		location_network_try_time, location_network_try_interval,
	            		location_network_max_accuracy, location_network_keep_movement_distance,
	            		location_network_keep_movement_time, location_network_start_movement_distance,
				location_allow_use_network, location_use_network_always);
	        }
		}
	}

	protected void resumeNetwork() {
		this.network.resume(DEasyLocationListener.getCurrentTime());
	}

	/**
	 * Stop Network provider
	 */
	protected void stopNetwork() {
		if (!location_use_network_always) {
			network.stop();
		}
	}

	public void start() {
		// Until GPS connects, network standstill will not stop GPS.
		this.firstGPSReceived = false;
		// enable both providers - or one provider (if always)
		startGPS();
		startNetwork();
		// Both start calls return early when already listening, so these repeats change nothing
		// then.
		if (location_use_gps_always) {
			startGPS();
		}
		if (location_use_network_always) {
			startNetwork();
		}
	}

	/**
	 * Warning: this methods stop both - gps and network.
	 */
	public void stop() {
		gps.stop();
		network.stop();
	}

	public boolean isListening() {
		return (gps.isListening() || network.isListening());
	}

	public boolean isConnected() {
		return (gps.isConnected() || network.isConnected());
	}

	public boolean isMoving() {
		return (gps.isMoving() || network.isMoving());
	}

	public void setMoving(boolean isMoving) {
		this.gps.setMoving(isMoving);
		this.network.setMoving(isMoving);
	}

	/**
	 * Checks every provider that is listening.
	 */
	public void check() {
		// Both states are read before either check, so a check that starts the other provider does
		// not trigger its check in the same call.
		boolean gpsIsListening = gps.isListening();
		boolean networkIsListening = network.isListening();
		if (gpsIsListening) {
			gps.check();
		}
		if (networkIsListening) {
			network.check();
		}
	}

	public abstract void onChanged(DEasyLocationListener listener, int provider, Location location, int action, int status,
			long currentSystemTime);
}
