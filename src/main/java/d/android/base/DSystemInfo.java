package d.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class DSystemInfo {
	/**
	 * Holds the error of the most recent call of those methods that reset it; it is shared by all
	 * threads and callers, so read it right after the call it belongs to.
	 */
	public static String lastErrorMessage = "";
	/**
	 * Cached from the first Context passed in and reused for all later calls, whichever Context
	 * they pass.
	 */
	protected static ConnectivityManager connMgr = null;
	protected static TelephonyManager telMgr = null;
	
	/**
	 * Checks if there is a wlan connection
	 * 
	 * @param c
	 *            the Context
	 * @return true if a connection exisits, else false
	 */
	public static boolean hasWLan(Context c) {
		boolean result = false;
		DSystemInfo.lastErrorMessage = "";
		try {
			if (connMgr == null)
				connMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return networkInfo.isConnected();
		} catch (Exception e) {
			DSystemInfo.lastErrorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
		}
		return result;
	}
	
	/**
	 * Checks if there is an active network connection
	 * @param c
	 *          the Context
	 * @return true if a connection exisits, else false
	 */
	public static boolean hasInternet(Context c) {
		boolean result = false;
		DSystemInfo.lastErrorMessage = "";
		try {
			if (connMgr == null)
				connMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// getActiveNetworkInfo() returns null when no network is active; the resulting
			// NullPointerException is caught and the method returns false.
			return networkInfo.isConnected();
		}
		catch (Exception e) {
			DSystemInfo.lastErrorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
		}
		return result;
	}
	
	/**
	 * Checks if GPS is enabled
	 * 
	 * @param c
	 *            the Context
	 * @return true if GPS is enaled, else false
	 */
	public static boolean hasGPS(Context c) {
		boolean result = false;
		DSystemInfo.lastErrorMessage = "";
		try {
			LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			DSystemInfo.lastErrorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
		}
		return result;
	}
	
	/**
	 * Gets the names of the available sensors, joined by the given separator
	 * 
	 * @param c
	 *            the Context
	 * @param separator
	 *            The Separator used
	 * @return the list of sensors, "-" if there are none
	 */
	public static String getAvailableSensors(Context c, String separator) {
		String result = "";
		DSystemInfo.lastErrorMessage = "";
		try {
			SensorManager sensorMgr = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> list = sensorMgr.getSensorList(Sensor.TYPE_ALL);
			StringBuilder sb = new StringBuilder();
			if (list.size() > 0) {
				sb.append(list.get(0).getName());
				for (int ix = 1; ix < list.size(); ix++) {
					sb.append(separator + list.get(ix).getName());
				}
				result = sb.toString();
			} else {
				result = "-";
			}
		} catch (Exception e) {
			DSystemInfo.lastErrorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
			// The error text is returned in place of the sensor names, so callers cannot tell a
			// failure from a name list by the return value alone; an empty device list yields "-"
			// instead.
			result = DSystemInfo.lastErrorMessage;
		}
		return result;
	}
	
	/**
	 * Gets the List of available sensors
	 * 
	 * @param c
	 *            the Context
	 * @return the list of sensors
	 */
	public static List<Sensor> getAvailableSensorList(Context c) {
		List<Sensor> list = new LinkedList<Sensor>();
		DSystemInfo.lastErrorMessage = "";
		try {
			SensorManager sensorMgr = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
			list = sensorMgr.getSensorList(Sensor.TYPE_ALL);
		} catch (Exception e) {
			DSystemInfo.lastErrorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
		}
		// On failure the empty list created above is returned, never null.
		return list;
	}
	
	/**
	 * Checks if the sensor is available
	 * 
	 * @param c
	 *            the Context
	 * @param sensorId
	 *            The SensorId to check
	 * @return true if the sensor exists, else false
	 */
	public static boolean isSensorAvailable(Context c, int sensorId) {
		boolean result = false;
		// This method does not reset lastErrorMessage, so after a success it may still hold the
		// error of an earlier call.
		try {
			SensorManager sensorMgr = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> list = sensorMgr.getSensorList(Sensor.TYPE_ALL);
			for (Sensor s : list) {
				if (s.getType() == sensorId) {
					result = true;
					break;
				}
			}
		} catch (Exception e) {
			DSystemInfo.lastErrorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
		}
		return result;
	}
	
	/**
	 * gets a string describing the current Network status
	 * 
	 * @param c
	 *            the Context
	 * @return the informational string
	 */
	public static String getNetworkInfo(Context c) {
		String result = "";
		DSystemInfo.lastErrorMessage = "";
		try {
			if (connMgr == null)
				connMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (!networkInfo.isAvailable()) {
				result = "Offline - not available";
			} else {
				String reason = "";
				String networkName = networkInfo.getTypeName();
				String subName = networkInfo.getSubtypeName();
				String others = networkInfo.getReason();
				String others2 = networkInfo.getExtraInfo();
				// Gives strings such as "Online - MOBILE UMTS" or "Offline - WIFI - reason/extra";
				// the subtype is only added for the "MOBILE" type name.
				if (!networkName.equals("")) {
					reason += " - " + networkName;
				}
				if (networkName.equals("MOBILE") && !subName.equals("")) {
					reason += " " + subName;
				}
				if (networkInfo.isConnected()) {
					// connected
					result = "Online" + reason;
				} else {
					result = "Offline" + reason;
					// getReason() and getExtraInfo() may return null; that throws here and lands
					// in the NullPointerException branch, dropping the rest of the text.
					if (!others.equals("")) {
						result += " - " + others;
					}
					if (!others2.equals("")) {
						result += "/" + others2;
					}
				}
			}
		} catch (Exception e) {
			DSystemInfo.lastErrorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
			// A NullPointerException is the normal outcome when there is no active network or one
			// of the info strings is null, so it is reported as plain "Offline" without the
			// exception text.
			if (e instanceof NullPointerException) {
				result = "Offline";
			} else {
				result = "Offline - " + DSystemInfo.lastErrorMessage;
			}
		}
		return result;
	}
	

	/**
	 * Gets Telephone DeviceId
	 * 
	 * @param c
	 *            the Context
	 * @return The string if dwefined
	 */
	public static String getDeviceId(Context c) {
		String result = "";
		DSystemInfo.lastErrorMessage = "";
		try {
			if (telMgr == null)
				telMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			// A null device id becomes the string "null" here, while getSimSerialNumber below can
			// return null itself.
			result = "" + telMgr.getDeviceId();
		} catch (Exception e) {
			DSystemInfo.lastErrorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
		}
		return result;
	}

	/**
	 * gets Telephone SimSerialNumber
	 * 
	 * @param c
	 *            the Context
	 * @return The string if defined
	 */
	public static String getSimSerialNumber(Context c) {
		String result = "";
		DSystemInfo.lastErrorMessage = "";
		try {
			if (telMgr == null)
				telMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			result = telMgr.getSimSerialNumber();
		} catch (Exception e) {
			DSystemInfo.lastErrorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
		}
		return result;
	}

	/**
	 * gets the AndroidId
	 * 
	 * @param c
	 *            the Context
	 * @return The string if defined
	 */
	public static String getAndroidId(Context c) {
		String result = "";
		DSystemInfo.lastErrorMessage = "";
		try {
			result = "" + Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			DSystemInfo.lastErrorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
		}
		return result;
	}
	
	/**
	 * gets a unique Id describing the current device
	 * 
	 * @param c
	 *            the Context
	 * @return A unique UUID as string
	 */
	public static String getUniqueId(Context c) {
		String result = "";
		DSystemInfo.lastErrorMessage = "";
		try {
			if (telMgr == null)
				telMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			// Prefixing "" turns a null from the manager into the text "null", so hashCode() below
			// never throws and an absent id still gives a fixed value.
			String tmDevice = "" + telMgr.getDeviceId();
			String tmSerial = "" + telMgr.getSimSerialNumber();
		    String androidId = "" + Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);

		    // The least-significant half is the tmDevice hash in the upper and the unsigned
		    // tmSerial hash in the lower 32 bits.
		    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xFFFFFFFFL));
		    result = deviceUuid.toString();
		} catch (Exception e) {
			DSystemInfo.lastErrorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
		}
		return result;
	}
	
	/**
	 * gets the Android version string
	 * 
	 * @return the version string
	 */
	public static String getAndroidVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Returns AndroidDevice Language
	 * 
	 * @return the language
	 */
	public static String getLanguage() {
		String result = "";
		DSystemInfo.lastErrorMessage = "";
		try {
			result = System.getProperty("user.language");
			if (result == null)
				result = "";
		} catch (Exception e) {
			DSystemInfo.lastErrorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
			// "-" marks a failed lookup, whereas an unset property yields the empty string.
			result = "-";
		}
		return result;
	}

	/**
	 * Gets the horizontal screen resolution
	 * 
	 * @param a
	 *            the Activity
	 * @return The width in pixels
	 */
	public static int getScreenWidth(Activity a) {
		// Reports the metrics of the default display, which follow the current orientation, so
		// width and height swap on rotation.
		Display display = a.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		return outMetrics.widthPixels;
	}

	/**
	 * Gets the vertical screen resolution
	 * 
	 * @param a
	 *            the Activity
	 * @return The height in pixels
	 */
	public static int getScreenHeight(Activity a) {
		Display display = a.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		return outMetrics.heightPixels;
	}

	/**
	 * Gets the orientation of the view
	 * 
	 * @param a
	 *            the Activity
	 * @return The orientation
	 */
	public static int getOrientation(Activity a) {
		return a.getResources().getConfiguration().orientation;
	}

	/**
	 * Gets the orientation of the view as String
	 * 
	 * @param a
	 *            the Activity
	 * @return The orientation as string
	 */
	public static String getOrientationName(Activity a) {
		String result = "";
		switch (DSystemInfo.getOrientation(a)) {
		case Configuration.ORIENTATION_PORTRAIT:
			result = "Portrait";
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			result = "Landscape";
			break;
		case Configuration.ORIENTATION_SQUARE:
			result = "Square";
			break;
		case Configuration.ORIENTATION_UNDEFINED:
		// Any value not matched above, including unknown future constants, is reported as
		// "Undefined".
		default:
			result = "Undefined";
			break;

		}
		return result;
	}

	/**
	 * Gets Device and ManufacturerName
	 * 
	 * @return The DeviceName
	 */
	public static String getDeviceName() {
		return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
	}
}
