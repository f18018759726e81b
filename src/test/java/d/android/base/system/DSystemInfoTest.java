/*
 * Checks DSystemInfo's package name and network texts against a ConnectivityManager shadow, then
 * DTime's parse and format round trip. The static connMgr is set to null first, so the manager is
 * fetched again from this run's context.
 */
package d.android.base.system;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import d.android.base.activity.DApp;
import d.android.base.activity.DApplication;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DSystemInfoTest {

	/** Package, network state and time texts as the library's callers read them. */
	@Test
	public void infoAndTime() {
		Context context = DApplication.getAppContext();
		assertEquals("d.android.settlers1", DSystemInfo.getPackageName());
		DSystemInfo.connMgr = null;
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		// Android names the type of TYPE_MOBILE "MOBILE"; the shadow leaves the names unset.
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		mobile.setSubtype(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		// The expected text is the state, then the type name and the subtype name: "Online - " +
		// "MOBILE" + " " + "LTE".
		assertEquals("Online - MOBILE LTE", DSystemInfo.getNetworkInfo(context));
		assertTrue(DSystemInfo.hasInternet(context));
		// Without an active network the text is "Offline", and there is no internet.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("Offline", DSystemInfo.getNetworkInfo(context));
		assertFalse(DSystemInfo.hasInternet(context));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertFalse("no Wi-Fi info is no WLAN", DSystemInfo.hasWLan(context));

		// The text is read as day.month.year with 24-hour time, and formatting the Date gives the
		// same text back.
		Date date = DTime.strToDateTime("24.12.2020 18:30:05", null);
		assertEquals("24.12.2020 18:30:05", DTime.dateTimeToStr(date));
		assertEquals("2020-12-24", DTime.dateToStrFormat(date, "yyyy-MM-dd"));
		// "24-12" doesn't match the day.month.year form, so the result is null.
		assertNull(DTime.strToDate("24-12", null));
		// This only checks that the collector call returns without throwing.
		DGarbageCollector.collect();
	}
}
