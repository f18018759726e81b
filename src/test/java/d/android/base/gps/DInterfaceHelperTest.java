package d.android.base.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationListener;

import d.android.base.activity.DApp;
import d.android.base.activity.DApplication;
import d.android.base.gps.interface_test.DTestHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The shipped switch routes every call to interface_test, which DTestHelper drives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DInterfaceHelperTest {

	@Test
	public void testHelperDrivesLocationsAndTime() {
		DEasyLocationListenerTest.resetHelper();
		long t0 = DTestHelper.getTime();
		// The last GPS location is 2000 ms old, there is no network location, GPS is enabled and
		// network disabled.
		DTestHelper.init(DTestHelper.newGPSLocation(10, 52.5, 13.4, 0, 0, 2000), null, true, false);
		// The test interface has no system service; every call below accepts null for it.
		assertNull(DInterfaceHelper.getSystemService(DApplication.getAppContext()));
		assertEquals(t0 + 500, DTestHelper.addTime(500));
		assertEquals(t0 + 500, DInterfaceHelper.currentTimeMillis());
		// The location time stays fixed at init; moving the clock does not age it.
		assertEquals(t0 - 2000, DInterfaceHelper.getLastKnownLocation(null, DEasyProvider.PROVIDER_GPS).getTime());
		assertNull(DInterfaceHelper.getLastKnownLocation(null, DEasyProvider.PROVIDER_NETWORK));
		assertTrue(DInterfaceHelper.isProviderEnabled(null, DEasyProvider.PROVIDER_GPS));
		assertFalse(DInterfaceHelper.isProviderEnabled(null, DEasyProvider.PROVIDER_NETWORK));

		List<Location> got = new ArrayList<>();
		LocationListener listener = got::add;
		// Updates need at least 10000 ms and 50 m between them.
		DInterfaceHelper.requestLocationUpdates(null, DEasyProvider.PROVIDER_GPS, 10000, 50, listener);
		// The first move after subscribing is delivered, keeping the last known location's time.
		DTestHelper.moveGPS(100, 0, 10);
		// 10 m within 0 s: below the min distance and time, only the last known location moves
		DTestHelper.moveGPS(10, 0, 0);
		assertEquals(1, got.size());
		assertEquals(10f, got.get(0).getSpeed(), 1e-4);
		assertEquals(t0 + 500 - 2000, got.get(0).getTime());
		Location passive = DInterfaceHelper.getLastKnownLocation(null, DEasyProvider.PROVIDER_GPS);
		assertEquals(100, passive.getSpeed(), 1e-4);
		// The undelivered 10 m step moved only the last known location.
		assertEquals(10, passive.distanceTo(got.get(0)), 0.5);
		DTestHelper.addTime(10000);
		// After 10 s and 60 m both limits are met; the delivered location is 10 + 60 = 70 m from
		// the first.
		DTestHelper.moveGPS(60, 0, 10);
		assertEquals(2, got.size());
		assertSame(got.get(1), DInterfaceHelper.getLastKnownLocation(null, DEasyProvider.PROVIDER_GPS));
		assertEquals(70, got.get(1).distanceTo(got.get(0)), 1);

		// a disabled or unsubscribed provider delivers nothing
		DTestHelper.disableGPS();
		DTestHelper.sendGPS(passive);
		DTestHelper.enableGPS();
		DInterfaceHelper.removeUpdates(null, listener, DEasyProvider.PROVIDER_GPS);
		DTestHelper.sendGPS(passive);
		assertEquals(2, got.size());
		// Nothing is delivered, yet sendGPS still sets the last known location.
		assertSame(passive, DInterfaceHelper.getLastKnownLocation(null, DEasyProvider.PROVIDER_GPS));
	}
}
