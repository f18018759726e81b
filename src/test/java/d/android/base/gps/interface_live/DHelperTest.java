package d.android.base.gps.interface_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import d.android.base.activity.DApp;
import d.android.base.activity.DApplication;
import d.android.base.gps.DEasyProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The live helper maps provider ids onto Robolectric's location manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DHelperTest {

	@Test
	public void mapsProviderIdsToTheLocationManager() {
		// The live helper returns the real manager, here Robolectric's.
		LocationManager lm = DHelper.getSystemService(DApplication.getAppContext());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		assertTrue(DHelper.isProviderEnabled(lm, DEasyProvider.PROVIDER_GPS));
		assertFalse(DHelper.isProviderEnabled(lm, DEasyProvider.PROVIDER_NETWORK));
		// PROVIDER_UNKNOWN is never enabled, and the passive provider maps to it.
		assertFalse(DEasyProvider.isProviderEnabled(lm, DEasyProvider.PROVIDER_UNKNOWN));
		assertEquals(DEasyProvider.PROVIDER_UNKNOWN, DEasyProvider.getProviderId(LocationManager.PASSIVE_PROVIDER));

		List<Location> got = new ArrayList<>();
		LocationListener listener = got::add;
		// 0 ms and 0 m, so every location is delivered.
		DHelper.requestLocationUpdates(lm, DEasyProvider.PROVIDER_GPS, 0, 0, listener);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(52.5);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		// Delivery is posted to the main looper and needs idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals(52.5, DHelper.getLastKnownLocation(lm, DEasyProvider.PROVIDER_GPS).getLatitude(), 1e-9);
		// the provider id is ignored: the listener leaves every provider
		DHelper.removeUpdates(lm, listener, DEasyProvider.PROVIDER_NETWORK);
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		// The live clock is the system clock, not a test clock.
		assertTrue(DHelper.currentTimeMillis() >= l.getTime());
	}
}
