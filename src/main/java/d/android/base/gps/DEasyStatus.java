package d.android.base.gps;

/**
 * Status codes of a listener; STATUS_CONNECTED is the only state in which expiry checks run.
 */
public class DEasyStatus {
	/**
	 * default status
	 */
	public static final int STATUS_UNKNOWN = 0;
	/**
	 * accurate locations are received
	 */
	public static final int STATUS_CONNECTED = 1;

	/**
	 * listening, but no accurate location yet
	 */
	public static final int STATUS_SEARCH = 2;

	/**
	 * location updates paused
	 */
	public static final int STATUS_LOGGING_PAUSED = 3;

	/**
	 * listening stopped
	 */
	public static final int STATUS_LOGGING_DISABLED = 4;

	/**
	 * location device switched off
	 */
	public static final int STATUS_DEVICE_DISABLED = 5;
	
	/**
	 * no accurate location within the expire time
	 */
	public static final int STATUS_EXPIRED = 6;

	public static String getStatusText(int status){
		switch (status) {
			case STATUS_UNKNOWN:
				return "unknown";
			case STATUS_CONNECTED:
				return "connected";
			case STATUS_SEARCH:
				return "search";
			case STATUS_LOGGING_PAUSED:
				return "logging paused";
			case STATUS_LOGGING_DISABLED:
				return "logging disabled";
			case STATUS_DEVICE_DISABLED:
				return "device disabled";
			case STATUS_EXPIRED:
				return "expired";
		}
		
		// Unlisted codes show their raw number so new values remain visible in logs.
		return "unknown status ("+status+")";
	}
}
