package d.android.base.gps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import d.android.base.activity.DApp;
import d.android.base.activity.DApplication;
import d.android.base.gps.interface_test.DHelper;
import d.android.base.gps.interface_test.DTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DEasyLocationSwitcherTest {

	/**
	 * Each call starts from the same base, so the east offset is the distance from base.
	 */
	private static Location at(Location base, double metersEast) {
		return DTestHelper.moveLocation(base, 10, metersEast, 0, 1);
	}

	/** GPS moving stops the network, GPS standstill starts it, network standstill stops GPS, network movement starts it. */
	@Test
	public void switchesBetweenGpsAndNetwork() {
		DEasyLocationListenerTest.resetHelper();
		DEasyLocationSwitcher sw = new DEasyLocationSwitcher(DApplication.getAppContext()) {
			public void onChanged(DEasyLocationListener l, int provider, Location location, int action, int status, long time) {
			}
		};
		sw.start();
		// Both providers listen until one of them reports movement.
		assertTrue(sw.gps.isListening() && sw.network.isListening());
		Location gps = DTestHelper.newGPSLocation(10, 52.5, 13.4, 0, 0, 0);
		Location net = DTestHelper.newNetworkLocation(10, 52.5, 13.4, 0, 0, 0);
		DTestHelper.sendGPS(at(gps, 0));
		assertTrue(sw.isConnected());
		// 100 m east counts as movement; while GPS moves, the network listener is removed.
		DTestHelper.sendGPS(at(gps, 100));
		assertTrue(sw.isMoving());
		assertFalse(sw.network.isListening());
		assertNull(DHelper.networkListener);

		// 61 s later with only 5 m moved, GPS reports standstill and the network listens again.
		DTestHelper.addTime(61000);
		DTestHelper.sendGPS(at(gps, 105));
		assertFalse(sw.isMoving());
		assertTrue(sw.network.isListening());
		assertNotNull(DHelper.networkListener);

		// A network location at standstill switches GPS off.
		DTestHelper.sendNetwork(at(net, 105));
		assertFalse(sw.gps.isListening());
		assertNull(DHelper.gpsListener);

		// 695 m from the last network location counts as movement and starts GPS again.
		DTestHelper.sendNetwork(at(net, 800));
		assertTrue(sw.isMoving());
		assertTrue(sw.gps.isListening());
		assertNotNull(DHelper.gpsListener);

		sw.stop();
		assertFalse(sw.isListening());
	}
}
