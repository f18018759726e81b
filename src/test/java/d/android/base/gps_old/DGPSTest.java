package d.android.base.gps_old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import d.android.base.activity.DApp;
import d.android.base.activity.DApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DGPSTest {

	@Test
	public void locationUpdatesReachListeners() {
		// the context is kept in a static field since the class loaded: use this test's application
		DGPS.context = DApplication.getAppContext();
		LocationManager lm = (LocationManager) DGPS.context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		List<DGPSInfo> got = new ArrayList<>();
		// The info is cloned so each entry keeps the values it had at that call.
		DGPSChangeListener listener = info -> got.add(info.clone());
		DGPS.addGPSListener(listener);
		DGPS.Start(0, 0);
		// An empty lastErrorMessage means the start succeeded.
		assertEquals("", DGPS.lastErrorMessage);
		shadowOf(lm).simulateLocation(d.android.base.DGPSTest.fix(1700000000000L));
		shadowOf(Looper.getMainLooper()).idle();
		DGPSInfo info = got.get(got.size() - 1);
		assertEquals(52.5, info.Lat, 1e-9);
		// 36 km/h is 10 m/s times 3.6.
		assertEquals(36, info.SpeedKMH, 1e-4);
		assertEquals(1700000000000L, info.GPSTime.getTime());
		assertTrue(info.IsActive && info.IsEnabled && info.HasChanged);

		// any status but available clears the fix
		shadowOf(lm).getLocationUpdateListeners().get(0).onStatusChanged(LocationManager.GPS_PROVIDER, DGPS.STATUS_TEMPORARILY_UNAVAILABLE, new Bundle());
		info = got.get(got.size() - 1);
		assertFalse(info.IsActive || info.IsEnabled);
		assertEquals(0, info.Lat, 1e-9);
		DGPS.Stop();
		// Stop removes the registration from the manager.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// Listener lists are static; removing it keeps later tests from recording into got.
		DGPS.removeGPSListener(listener);
	}

	/** A second start replaces the first registration; a listener may leave while it is told of a fix. */
	@Test
	public void restartAndListenerLeaving() {
		DGPS.context = DApplication.getAppContext();
		LocationManager lm = (LocationManager) DGPS.context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		DGPS.Start(0, 0);
		// The second start replaces the first registration, leaving one.
		DGPS.Start(0, 0);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		List<DGPSInfo> got = new ArrayList<>();
		DGPS.addGPSListener(new DGPSChangeListener() {
			public void onGPSChanged(DGPSInfo info) {
				got.add(info.clone());
				// A listener may remove itself while it is being notified; it then misses the
				// second location.
				DGPS.removeGPSListener(this);
			}
		});
		shadowOf(lm).simulateLocation(d.android.base.DGPSTest.fix(1700000000000L));
		shadowOf(lm).simulateLocation(d.android.base.DGPSTest.fix(1700000001000L));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		DGPS.Stop();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void distanceOfOnePointIsZero() {
		// Identical points are 0 m apart.
		assertEquals(0, DGPS.getDistanceMeter(41.89, 12.49, 41.89, 12.49), 0.1);
	}
}
