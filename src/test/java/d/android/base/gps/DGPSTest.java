package d.android.base.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

import d.android.base.activity.DApp;
import d.android.base.activity.DApplication;
import d.android.base.gps.DGPS.DGPSInstance;
import d.android.base.gps.DGPS.DRawGPSAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The multi-provider tracker, fed through Robolectric's location manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DGPSTest {

	private final List<String> events = new ArrayList<>();
	private LocationManager lm;

	@Before
	public void setUp() {
		// the manager is kept in a static field since the class loaded: use this test's one
		lm = (LocationManager) DApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		DGPS.locationManager = lm;
		// Both providers start enabled, so each start reports search.
		shadowOf(lm).setProviderEnabled(DGPS.PROVIDER_GPS, true);
		shadowOf(lm).setProviderEnabled(DGPS.PROVIDER_NETWORK, true);
	}

	/**
	 * Events read "provider:action/status"; only those three values are recorded.
	 */
	private final DGPS.DGPSListener listener = (inst, loc, t, provider, status, action, lastLoc, lastDate, lastAction) ->
			events.add(provider + ":" + DGPS.getActionText(action) + "/" + DGPS.getStatusText(status));

	private List<String> take() {
		// Location callbacks are posted to the main looper; idling runs them before the events are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> r = new ArrayList<>(events);
		events.clear();
		return r;
	}

	private static Location loc(String provider, long time) {
		Location l = new Location(provider);
		l.setLatitude(52.5);
		l.setLongitude(13.4);
		l.setTime(time);
		return l;
	}

	@Test
	public void tracksProvidersWithStatusChecksAndExpiry() throws Exception {
		DGPSInstance gps = DGPS.startGPS(0, 0, false, listener);
		DGPSInstance net = DGPS.startNetwork(0, 0, listener);
		assertEquals(Arrays.asList("gps:logging enabled/search", "network:logging enabled/search"), take());
		long now = System.currentTimeMillis();
		// The GPS location is one second older than the network one.
		shadowOf(lm).simulateLocation(loc(DGPS.PROVIDER_GPS, now - 1000));
		shadowOf(lm).simulateLocation(loc(DGPS.PROVIDER_NETWORK, now));
		assertEquals(Arrays.asList("gps:data received/connected", "network:data received/connected"), take());
		gps.sendStatusCheckEvent();
		assertEquals(Arrays.asList("gps:status check/connected"), take());
		// A 1 ms expiry and a 5 ms sleep make the GPS data expired; repeated checks keep reporting
		// expired while the network stays connected.
		gps.setExpireTime(1);
		Thread.sleep(5);
		gps.sendStatusCheckEvent();
		gps.sendStatusCheckEvent();
		net.sendStatusCheckEvent();
		assertEquals(Arrays.asList("gps:status check/expired", "gps:status check/expired", "network:status check/connected"), take());
		// a newer fix connects again
		shadowOf(lm).simulateLocation(loc(DGPS.PROVIDER_GPS, now + 1000));
		assertEquals(Arrays.asList("gps:data received/connected"), take());
		gps.setExpireTime(60000);
		gps.sendStatusCheckEvent();
		assertEquals(Arrays.asList("gps:status check/connected"), take());
		// one instance holds both providers: the newer fix wins
		gps.sendLastKnownLocation(loc(DGPS.PROVIDER_NETWORK, now + 2000));
		// The newer network location becomes the last location, while the last GPS location stays
		// the GPS one. Its "data received" event is posted and shows up in the next take, named by
		// the location's provider.
		assertEquals(now + 2000, gps.getLastLocation().getTime());
		assertEquals(now + 1000, gps.getLastGPSLocation().getTime());
		DGPS.stop(gps);
		DGPS.stop(net);
		assertEquals(Arrays.asList("network:data received/connected", "gps:logging disabled/logging disabled",
				"network:logging disabled/logging disabled"), take());
	}

	/** Unsure stop events, swallowed repeats, a disabled provider and the newest last location. */
	@Test
	public void rawEventRules() {
		DGPSInstance gps = DGPS.startGPS(0, 0, false, listener);
		take();
		// Temporarily unavailable reports nothing; out of service reports a lost connection with
		// status search.
		gps.sendRawEvent(null, DGPS.PROVIDER_GPS, DRawGPSAction.STATUS_CHANGED_TEMPORARILY_UNAVAILABLE, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		gps.sendRawEvent(null, DGPS.PROVIDER_GPS, DRawGPSAction.STATUS_CHANGED_OUT_OF_SERVICE, LocationProvider.OUT_OF_SERVICE, null);
		assertEquals(Arrays.asList("gps:connection lost/search"), take());
		// With the flag set, a stopped event after the first fix is dropped.
		gps.setIgnoreUnsecureStopEvents(true);
		gps.sendRawEvent(null, DGPS.PROVIDER_GPS, DRawGPSAction.GPS_STATUS_CHANGED_FIRST_FIX, GpsStatus.GPS_EVENT_FIRST_FIX, null);
		gps.sendRawEvent(null, DGPS.PROVIDER_GPS, DRawGPSAction.GPS_STATUS_CHANGED_STOPPED, GpsStatus.GPS_EVENT_STOPPED, null);
		assertEquals(Arrays.asList("gps:connected/connected"), take());
		// Disabling the provider in the manager reports a disabled device once the looper runs.
		shadowOf(lm).setProviderEnabled(DGPS.PROVIDER_GPS, false);
		assertEquals(Arrays.asList("gps:device disabled/device disabled"), take());
		gps.setIgnoreUnsecureStopEvents(false);
		// The stop event adds nothing here; the check still shows the device disabled.
		gps.sendRawEvent(null, DGPS.PROVIDER_GPS, DRawGPSAction.GPS_STATUS_CHANGED_STOPPED, GpsStatus.GPS_EVENT_STOPPED, null);
		gps.sendStatusCheckEvent();
		assertEquals(Arrays.asList("gps:status check/device disabled"), take());

		long now = System.currentTimeMillis();
		shadowOf(lm).setLastKnownLocation(DGPS.PROVIDER_GPS, loc(DGPS.PROVIDER_GPS, now - 6 * 60000));
		shadowOf(lm).setLastKnownLocation(DGPS.PROVIDER_NETWORK, loc(DGPS.PROVIDER_NETWORK, now - 60000));
		// The limit is in minutes. A GPS location within it wins over a newer network one, but at
		// 5 the 6-minute-old GPS location is too old.
		assertEquals(DGPS.PROVIDER_NETWORK, DGPS.getLastLocation(5).getProvider());
		assertEquals(DGPS.PROVIDER_GPS, DGPS.getLastLocation(10).getProvider());
	}
}
