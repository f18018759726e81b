/*
 * Gives each listener event an int code, which DEasyLocationListener passes to onChanged and
 * switches on in handleEvent, and turns a code into readable text. Codes run from 0 to 13 with no
 * gaps; the two inexact codes mark a location that was newer but whose accuracy was above
 * MAX_ACCURACY.
 */
package d.android.base.gps;

/**
 * EasyLocation Actions.
 */
public class DEasyAction {
	public static final int ACTION_CHECK = 0;
	public static final int ACTION_DATA_RECEIVED = 1;
	public static final int ACTION_CONNECTED = 2;
	public static final int ACTION_CONNECTION_LOST = 3;
	public static final int ACTION_DEVICE_ENABLED = 4;
	public static final int ACTION_DEVICE_DISABLED = 5;
	public static final int ACTION_LOGGING_ENABLED = 6;
	public static final int ACTION_LOGGING_DISABLED = 7;
	public static final int ACTION_LOGGING_PAUSED = 8;
	public static final int ACTION_LOGGING_RESUMED = 9;
	public static final int ACTION_STANDSTILL = 10;
	public static final int ACTION_MOVEMENT_STARTED = 11;

	// inexact message
	public static final int ACTION_DATA_RECEIVED_INEXACT = 12;
	/**
	 * Sent while handling ACTION_CHECK when the last known location is newer but not accurate
	 * enough; checkExpired still runs after it.
	 */
	public static final int ACTION_CHECK_INEXACT = 13;

	/**
	 * @param action
	 * @return a human readable description of the action.
	 */
	public static String getActionText(int action) {

		switch (action) {
			case ACTION_CHECK:
				return "check";
			case ACTION_DATA_RECEIVED:
				return "data received";
			case ACTION_CONNECTED:
				return "connected";
			case ACTION_CONNECTION_LOST:
				return "connection lost";
			case ACTION_DEVICE_ENABLED:
				return "device enabled";
			case ACTION_DEVICE_DISABLED:
				return "device disabled";
			case ACTION_LOGGING_ENABLED:
				return "logging enabled";
			case ACTION_LOGGING_DISABLED:
				return "logging disabled";
			case ACTION_LOGGING_PAUSED:
				return "logging paused";
			case ACTION_LOGGING_RESUMED:
				return "logging resumed";
			case ACTION_STANDSTILL:
				return "standstill";
			case ACTION_MOVEMENT_STARTED:
				return "movement started";

			// inexact message
			case ACTION_DATA_RECEIVED_INEXACT:
				return "data received inexact";
			case ACTION_CHECK_INEXACT:
				return "check inexact";
		}

		// Any code outside 0 to 13 ends here, so the result is never null: for example, 42 gives
		// "unknown action (42)".
		return "unknown action (" + action + ")";
	}

}
