/*
 * Static helpers that read connectivity, GPS, sensor, telephony, display and build data from
 * Android system services. Most methods catch every exception, return a neutral fallback such as
 * false, an empty string, an empty list or an "Offline" text, and store the failure as
 * "SimpleName: message" in lastErrorMessage. The connectivity and telephony managers are fetched
 * once and cached in static fields, so the first caller's context supplies them.
 */
package d.android.base.system;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import d.android.base.activity.DApplication;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class DSystemInfo {
	/**
	 * Holds the text of the last caught failure; most methods reset it to an empty string on
	 * entry, and being static it is shared by all callers.
	 */
	public static volatile String lastErrorMessage = "";
	
	/**
	 * Shared by hasWLan, hasInternet and getNetworkInfo and filled by whichever runs first.
	 */
	protected static volatile ConnectivityManager connMgr = null;	
	public static boolean hasWLan(Context context) {
		lastErrorMessage = ""; 
		try {
			if (connMgr == null) connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null result from the manager makes isConnected throw, and the catch turns that
			// into false with the error text stored.
			NetworkInfo netInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);		
			return (netInfo.isConnected());
		} catch (Exception ex) {
			lastErrorMessage = ex.getClass().getSimpleName() + ": " + ex.getMessage();
		}
		return false;
	}
	
	public static boolean hasInternet(Context context) {
		lastErrorMessage = ""; 
		try {
			if (connMgr == null) connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// With no active network the manager returns null, so the dereference throws and the
			// method reports false.
			NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
			return (netInfo.isConnected());
		} catch (Exception ex) {
			lastErrorMessage = ex.getClass().getSimpleName() + ": " + ex.getMessage();
		}						
		return false;
	}			

	public static boolean hasGPS(Context context) {
		lastErrorMessage = ""; 
		try {
			final LocationManager gpsMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

			// Reports whether the GPS provider is enabled, not whether a position fix exists.
			return gpsMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			lastErrorMessage = ex.getClass().getSimpleName() + ": " + ex.getMessage();
		}
		return false;
	}
	
	public static String getAvailableSensors(Context context, String delimiter) {
		lastErrorMessage = "";
		try {
			final SensorManager sensorMgr = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> sensors = sensorMgr.getSensorList(Sensor.TYPE_ALL);
			StringBuilder res = new StringBuilder();
			// Puts the delimiter only between names: sensors A, B, C with ", " give "A, B, C"; an
			// empty list gives "-".
			if (sensors.size() > 0) {
				res.append(sensors.get(0).getName());
	            for(int i=1; i < sensors.size(); i++) {	            	
		            res.append(delimiter + sensors.get(i).getName());
		        }
			} else
				res.append("-");
			return res.toString();
		} catch (Exception ex) {
			lastErrorMessage = ex.getClass().getSimpleName() + ": " + ex.getMessage();
			// On failure the error text is returned in place of sensor names.
			return lastErrorMessage;
		}
	}

	public static List<Sensor> getAvailableSensorList(Context context) {
		lastErrorMessage = "";
		try {
			final SensorManager sensorMgr = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			return sensorMgr.getSensorList(Sensor.TYPE_ALL);
		} catch (Exception ex) {
			lastErrorMessage = ex.getClass().getSimpleName() + ": " + ex.getMessage();
			// An empty list stands for failure; lastErrorMessage tells it apart from a device with
			// no sensors.
			return new LinkedList<Sensor>();
		}		
	}

	public static boolean isSensorAvailable(Context context, int sensorType) {
		// lastErrorMessage is not cleared here, only overwritten on failure.
		try {
			final SensorManager sensorMgr = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> sensors = sensorMgr.getSensorList(Sensor.TYPE_ALL);
			for (Sensor s: sensors) {
				// Compares against Sensor type constants; the first match ends the scan.
				if (s.getType() == sensorType) return true;
			}
		} catch (Exception ex) {
			lastErrorMessage = ex.getClass().getSimpleName() + ": " + ex.getMessage();
		}
		return false;
	}
	
	public static String getNetworkInfo(Context context) {
		lastErrorMessage = "";
		try {
			if (connMgr == null) connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
			if (!netInfo.isAvailable())
				return "Offline - not available";
			
			String type = netInfo.getTypeName();
			String netSubType = netInfo.getSubtypeName();
			String reason = netInfo.getReason();
			String extraInfo = netInfo.getExtraInfo();
			
			String res = "";
			
			// Builds e.g. " - MOBILE LTE"; the subtype is added only for type "MOBILE".
			if (!type.equals("")) res += " - " + type;
			if ((type.equalsIgnoreCase("mobile")) && (!netSubType.equals(""))) res += " " + netSubType;
			
			// Example: a connected mobile network with subtype LTE gives "Online - MOBILE LTE"; a
			// disconnected one with reason R and extra info E gives "Offline - MOBILE LTE - R/E".
			// A null reason or extra info throws, which the catch reports as "Offline".
			if (netInfo.isConnected()) {
				return "Online" + res;
			} else {
				String res2 = "Offline" + res;
				if (!reason.equals("")) res2 += " - " + reason; 
				if (!extraInfo.equals("")) res2 += "/" + extraInfo;
				return res2;				
			}
		} catch (Exception ex) {			
			lastErrorMessage = ex.getClass().getSimpleName() + ": " + ex.getMessage();
			// A NullPointerException, such as from a null active network, gives plain "Offline";
			// any other exception appends its type and message.
			if (ex instanceof NullPointerException)		
				return "Offline";
			else 
				return "Offline - " + lastErrorMessage;
		}
	}
	
	/**
	 * Shared by getDeviceId, getSimSerialNumber and getUniqueId and filled by whichever runs
	 * first.
	 */
	protected static volatile TelephonyManager telMgr = null;

	public static String getDeviceId(Context context) {
		lastErrorMessage = "";
		try {
			if (telMgr == null) telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);			
			return "" + telMgr.getDeviceId();
		} catch (Exception ex) {
			lastErrorMessage = ex.getClass().getSimpleName() + ": " + ex.getMessage();					
			return "";
		}		
	}

	public static String getSimSerialNumber(Context context) {
		lastErrorMessage = "";
		try {			
			if (telMgr == null)	telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);			
			// Returned without the "" prefix used by getDeviceId, so a null value reaches the
			// caller.
			return telMgr.getSimSerialNumber();			
		} catch (Exception ex) {
			lastErrorMessage = ex.getClass().getSimpleName() + ": " + ex.getMessage();					
			return "";
		}		
	}
	
	public static String getAndroidId(Context context) {
		lastErrorMessage = "";
		try {							
			return "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);			
		} catch (Exception ex) {
			lastErrorMessage = ex.getClass().getSimpleName() + ": " + ex.getMessage();					
			return "";
		}		
	}

	public static String getUniqueId(Context context) {
		lastErrorMessage = "";
		try {
			if (telMgr == null)	telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);			

			// Each part is prefixed with "", so a missing value hashes as the text "null".
			final String tmDevice = "" + telMgr.getDeviceId(); 
			final String tmSerial = "" + telMgr.getSimSerialNumber();
			final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 

			// Most bits come from the device ID hash (high 32) ORed with the unsigned SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xFFFFFFFFL));
			// The high 64 bits are the androidId hash, sign-extended; the low 64 bits hold the
			// device ID hash shifted up 32 bits and the SIM serial hash masked to its unsigned
			// lower 32 bits, so a negative hash cannot overwrite the upper half.
			return deviceUuid.toString();
		} catch (Exception ex) {
			lastErrorMessage = ex.getClass().getSimpleName() + ": " + ex.getMessage();					
			return "";
		}		
	}
	
	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getLanguage() {
		lastErrorMessage = "";
		try {
			String res = System.getProperty("user.language");
			// A missing property gives an empty string; a failure reading it gives "-".
			return (res != null) ? res : "";
		} catch (Exception ex) {
			lastErrorMessage = ex.getClass().getSimpleName() + ": " + ex.getMessage();
			return "-";
		}
	}
	
	public static int getScreenWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Pixel width of the default display; getScreenHeight repeats these steps for the height.
		return outMetrics.widthPixels;	
	}

	public static int getScreenHeight(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}
	
	public static int getOrientation(Activity activity) {		
		return activity.getResources().getConfiguration().orientation;						
	}	
		
	/**
	 * Any value other than the three named constants stays "Undefined".
	 */
	public static String getOrientationName(Activity activity) {
		int orientation = getOrientation(activity);
		String res = "Undefined";
		switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE : res = "Landscape"; break;
			case Configuration.ORIENTATION_PORTRAIT : res = "Portrait"; break;
			case Configuration.ORIENTATION_SQUARE : res = "Square"; break;
		}
		return res;
	}
	
	public static String getDeviceName() {
		return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
	}
	
	public static String getPackageName() {
		return DApplication.getAppContext().getPackageName();
	}
	
	public static int getProcessId() {		
		return android.os.Process.myPid();
	}
	
	public static int getThreadId() {
		return android.os.Process.myTid();		
	}
}
