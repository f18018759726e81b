/*
 * Drives DEasyGPS and DEasyNetwork through the interface_test helpers. DHelper holds the
 * registered listeners and DTestHelper the fake clock and the location feed. Each callback is
 * recorded as "action/status" text and drained by take after each step, so every assertion sees
 * only the events of that step. Static helper state is reset before every test.
 */
package d.android.base.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import d.android.base.activity.DApp;
import d.android.base.activity.DApplication;
import d.android.base.gps.interface_test.DHelper;
import d.android.base.gps.interface_test.DTestHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A single provider fed through the shipped interface_test helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DEasyLocationListenerTest {

	/** A clock of today where a float keep time rounds by 131072 ms: 2^17 * 12970000 + 65535. */
	static final long NOW = 12970000L * 131072 + 65535;

	/**
	 * Filled by the onChanged overrides through record.
	 */
	private final List<String> events = new ArrayList<>();

	/** Clears what the interface_test helper keeps between tests. */
	static void resetHelper() {
		// These listener fields are static, so without this reset a listener from the previous
		// test would remain.
		DHelper.gpsListener = null;
		DHelper.networkListener = null;
		DTestHelper.setTime(NOW);
		DTestHelper.init(null, null, true, true);
	}

	@Before
	public void setUp() {
		resetHelper();
	}

	/**
	 * Returns and clears the events recorded since the last call.
	 */
	private List<String> take() {
		List<String> r = new ArrayList<>(events);
		events.clear();
		return r;
	}

	private void record(int action, int status) {
		events.add(DEasyAction.getActionText(action) + "/" + DEasyStatus.getStatusText(status));
	}

	private DEasyGPS gps() {
		return new DEasyGPS(DApplication.getAppContext()) {
			public void onChanged(DEasyLocationListener l, int provider, Location location, int action, int status, long time) {
				record(action, status);
			}
		};
	}

	@Test
	public void accuracyMovementAndExpiry() {
		DEasyGPS gps = gps();
		// The clock starts 1 s before NOW; the later addTime(1000) brings it back to NOW.
		DTestHelper.addTime(-1000);
		gps.start(0, 0, 120000, 120000, 600000, 100, 20, 60000, 50, true, false);
		assertEquals(Arrays.asList("logging enabled/search"), take());
		assertNotNull(DHelper.gpsListener);
		// The first fix makes the listener connect and then report data; the fix with accuracy 500
		// is reported as inexact, while the one with 10 is not.
		DTestHelper.sendGPS(DTestHelper.newGPSLocation(10, 52.5, 13.4, 0, 0, 0));
		assertEquals(Arrays.asList("connected/connected", "data received/connected"), take());
		DTestHelper.sendGPS(DTestHelper.newGPSLocation(500, 52.5, 13.4, 0, 0, 0));
		assertEquals(Arrays.asList("data received inexact/connected"), take());
		DTestHelper.addTime(1000);
		DTestHelper.moveGPS(100, 0, 1, 10);
		assertEquals(Arrays.asList("data received/connected", "movement started/connected"), take());
		assertTrue(gps.isMoving());
		// within the keep distance: still moving after 30 s, standstill after 65 s (keep time 60 s)
		DTestHelper.addTime(30000);
		DTestHelper.moveGPS(5, 0, 30, 10);
		assertEquals(Arrays.asList("data received/connected"), take());
		DTestHelper.addTime(35000);
		DTestHelper.moveGPS(5, 0, 35, 10);
		assertEquals(Arrays.asList("data received/connected", "standstill/connected"), take());
		assertFalse(gps.isMoving());
		// After 120001 ms with no fix, just over the 120000 passed to start, check reports the
		// connection lost and the status becomes expired.
		DTestHelper.addTime(120001);
		gps.check();
		assertEquals(Arrays.asList("check/connected", "connection lost/expired"), take());
		assertEquals(DEasyStatus.STATUS_EXPIRED, gps.getStatus());
	}

	/** Pause after the try time, resume after the try interval, device switched off and on, stop. */
	@Test
	public void pauseResumeDisableStop() {
		DEasyGPS gps = gps();
		gps.start(0, 0, 120000, 1000, 5000, 100, 20, 60000, 50, true, false);
		take();
		// 1001 ms is past the 1000 passed to start, so check pauses logging and removes the
		// listener.
		DTestHelper.addTime(1001);
		gps.check();
		assertEquals(Arrays.asList("check/search", "logging paused/logging paused"), take());
		assertNull(DHelper.gpsListener);
		// 5001 ms is past the 5000 passed to start, so logging resumes and the listener is
		// registered again.
		DTestHelper.addTime(5001);
		gps.check();
		assertEquals(Arrays.asList("check/logging paused", "logging resumed/search"), take());
		assertNotNull(DHelper.gpsListener);
		DTestHelper.sendGPS(DTestHelper.newGPSLocation(10, 52.5, 13.4, 0, 0, 0));
		take();
		// A fix was received, so switching the device off also reports the connection lost.
		DTestHelper.disableGPS();
		assertEquals(Arrays.asList("device disabled/device disabled", "connection lost/device disabled"), take());
		DTestHelper.enableGPS();
		assertEquals(Arrays.asList("device enabled/search"), take());
		// stop removes the listener and ends listening.
		gps.stop();
		assertEquals(Arrays.asList("logging disabled/logging disabled"), take());
		assertNull(DHelper.gpsListener);
		assertFalse(gps.isListening());

		// not allowed to listen: no updates are requested and checks do nothing
		DEasyNetwork net = new DEasyNetwork(DApplication.getAppContext()) {
			public void onChanged(DEasyLocationListener l, int provider, Location location, int action, int status, long time) {
				record(action, status);
			}
		};
		// With the last-but-one argument false, isListening is still true, yet no listener is
		// registered and no event is reported.
		net.start(0, 0, 120000, 1000, 5000, 100, 20, 60000, 50, false, false);
		net.check();
		assertTrue(net.isListening());
		assertNull(DHelper.networkListener);
		assertEquals(Arrays.asList(), take());
	}
}
