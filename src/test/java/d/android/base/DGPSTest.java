package d.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's GPS holder, fed through Robolectric's location manager. */
@RunWith(RobolectricTestRunner.class)
public class DGPSTest {

	/** Shared by gps_old.DGPSTest: a fix at (52.5, 13.4), 10 m/s, accuracy 5. */
	public static Location fix(long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(52.5);
		l.setLongitude(13.4);
		l.setAccuracy(5);
		l.setSpeed(10);
		l.setTime(time);
		return l;
	}

	@Test
	public void locationUpdatesReachListeners() {
		// the context is kept in a static field since the class loaded: use this test's application
		DGPS.context = DApplication.getContext();
		LocationManager lm = (LocationManager) DGPS.context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		List<DGPSInfo> got = new ArrayList<>();
		// Each call's info is cloned, so an entry keeps the values of its own call even if the
		// same object is changed later.
		DGPSChangeListener listener = info -> got.add(info.clone());
		DGPS.addGPSListener(listener);
		DGPS.Start(0, 0);
		assertEquals("", DGPS.lastErrorMessage);
		// Location callbacks are posted to the main looper, so it is idled before the last entry
		// is read.
		shadowOf(lm).simulateLocation(fix(1700000000000L));
		shadowOf(Looper.getMainLooper()).idle();
		DGPSInfo info = got.get(got.size() - 1);
		assertEquals(52.5, info.Lat, 1e-9);
		assertEquals(13.4, info.Long, 1e-9);
		// The speed of 10 m/s from fix() gives 10 * 3.6 = 36 km/h.
		assertEquals(36, info.SpeedKMH, 1e-4);
		assertEquals(5, info.Accuracy, 1e-4);
		assertEquals(1700000000000L, info.GPSTime.getTime());
		assertTrue(info.IsActive && info.IsEnabled && info.HasChanged);

		// switched off: the fix is cleared and the listener told
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		info = got.get(got.size() - 1);
		assertFalse(info.IsActive || info.IsEnabled);
		assertEquals(-1, info.Accuracy, 1e-9);
		assertEquals(0, info.Lat, 1e-9);
		// The count is taken after the switch-off; Stop with nothing changed must not call the
		// listener again.
		int n = got.size();
		DGPS.Stop();
		assertEquals("no change, no call", n, got.size());
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		DGPS.removeGPSListener(listener);

		// a failing start is reported in lastErrorMessage
		DGPS.context = null;
		DGPS.Start();
		assertTrue(DGPS.lastErrorMessage, DGPS.lastErrorMessage.startsWith("NullPointerException"));
	}

	/** A second start replaces the first registration; a listener may leave while it is told of a fix. */
	@Test
	public void restartAndListenerLeaving() {
		DGPS.context = DApplication.getContext();
		LocationManager lm = (LocationManager) DGPS.context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		DGPS.Start(0, 0);
		// The second Start must replace the first registration, so the location manager still has
		// exactly one listener.
		DGPS.Start(0, 0);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		List<DGPSInfo> got = new ArrayList<>();
		DGPS.addGPSListener(new DGPSChangeListener() {
			public void onGPSChanged(DGPSInfo info) {
				got.add(info.clone());
				DGPS.removeGPSListener(this);
			}
		});
		// Two fixes arrive, but the listener removes itself during the first call, so only one
		// entry is recorded and removal during notification must not fail.
		shadowOf(lm).simulateLocation(fix(1700000000000L));
		shadowOf(lm).simulateLocation(fix(1700000001000L));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		DGPS.Stop();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void distanceOfOnePointIsZero() {
		// The tolerance is 0.1 m.
		assertEquals(0, DGPS.getDistanceMeter(41.89, 12.49, 41.89, 12.49), 0.1);
	}
}
