/*
 * Exercises DSystemInfo's static helpers under Robolectric. Network text and connectivity checks
 * are driven by a shadowed ConnectivityManager. Screen and language queries run on a started
 * activity, and a device id is derived from telephony values. DSystemInfo holds connMgr and telMgr
 * in static fields that outlive a single test, so reset sets both to null before each test.
 */
package d.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DSystemInfoTest {

	private final Context c = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		DSystemInfo.connMgr = null;
		DSystemInfo.telMgr = null;
	}

	/**
	 * The connected flag picks the CONNECTED or DISCONNECTED state. The shadow factory takes no
	 * type name, reason or extra info, so those are set afterwards. Reason "down" and extra "x"
	 * come back in the offline text as "down/x".
	 */
	private static NetworkInfo network(int type, String typeName, int subtype, String subName, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, subtype, true, connected);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		info.setSubtype(subtype, subName);
		ReflectionHelpers.setField(info, "mReason", "down");
		info.setExtraInfo("x");
		return info;
	}

	@Test
	public void describesNetworkAndDevice() {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE",
				TelephonyManager.NETWORK_TYPE_UMTS, "UMTS", true));
		// The online text is the state word, then the type name, then the subtype name: "Online" +
		// " - " + "MOBILE" + " " + "UMTS".
		assertEquals("Online - MOBILE UMTS", DSystemInfo.getNetworkInfo(c));
		assertTrue(DSystemInfo.hasInternet(c));

		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", 0, "", false));
		// Offline with a known network: the type name is followed by reason and extra info joined
		// by a slash.
		assertEquals("Offline - WIFI - down/x", DSystemInfo.getNetworkInfo(c));
		assertFalse(DSystemInfo.hasInternet(c));
		// With no active network, the text is still "Offline" and hasInternet is false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("Offline", DSystemInfo.getNetworkInfo(c));
		assertFalse(DSystemInfo.hasInternet(c));
		// The null network surfaces as a NullPointerException whose text is kept in the static
		// lastErrorMessage.
		assertTrue(DSystemInfo.lastErrorMessage.startsWith("NullPointerException"));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertFalse("no Wi-Fi info is no WLAN", DSystemInfo.hasWLan(c));

		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("Portrait", DSystemInfo.getOrientationName(a));
		// Robolectric's default screen is portrait, so the height exceeds the width.
		assertTrue(DSystemInfo.getScreenHeight(a) > DSystemInfo.getScreenWidth(a));
		assertEquals(System.getProperty("user.language"), DSystemInfo.getLanguage());
		// The id has a fixed length of 36 and repeats on every call while the inputs stay the
		// same.
		assertEquals(36, DSystemInfo.getUniqueId(c).length());
		assertEquals(DSystemInfo.getUniqueId(c), DSystemInfo.getUniqueId(c));
		// a SIM serial whose hash is negative keeps the device id apart
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimSerialNumber("89014103211118510720");
		shadowOf(tm).setDeviceId("356938035643809");
		String id = DSystemInfo.getUniqueId(c);
		// Only the last digit of the device id changes, so a different result shows the device id
		// still takes part.
		shadowOf(tm).setDeviceId("356938035643810");
		assertNotEquals(id, DSystemInfo.getUniqueId(c));
		// The shadow SensorManager has no sensors registered, so the list is "-" and type 1
		// (Sensor.TYPE_ACCELEROMETER) is absent.
		assertEquals("-", DSystemInfo.getAvailableSensors(c, ","));
		assertFalse(DSystemInfo.isSensorAvailable(c, 1));
	}
}
