package d.android.base.gps.synchrofox;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import d.android.base.activity.DApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A caller runs the switching scenario by giving the simulator commands a body. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DSynchrofoxTestsTest {

	@Test
	public void scenarioDrivesTheSimulatorCommands() {
		List<String> log = new ArrayList<>();
		long[] now = {0};
		DSynchrofoxTests scenario = new DSynchrofoxTests() {
			// Each run starts at 1000000 ms with an empty log, so 1010000 is 10 s after reset.
			public void reset() { now[0] = 1000000; log.clear(); }
			public long getCurrentTime() { return now[0]; }
			// Seconds become whole milliseconds, for example 1.5 gives 1500.
			public void addTime(double seconds) { now[0] += (long) (seconds * 1000); }
			public void setLogging(boolean on) { log.add("logging " + on); }
			public void setGPSProviderStatus(boolean on) { log.add("gps " + on); }
			public void sendGPSLocation(Location l) { log.add(sent(l)); }
			public void sendNetworkLocation(Location l) { log.add(sent(l)); }
			// Logs the clock and the GPS location time; "check 1075000 1020000" means that
			// location is 55 s old.
			public void callCheck(Location gps, Location net) { log.add("check " + now[0] + " " + gps.getTime()); }
			public void checkGpsTableTableContent(int[] actions) { log.add(Arrays.toString(actions)); }
			private String sent(Location l) {
				// Speed and accuracy are rounded to whole numbers for a stable log.
				return l.getProvider() + " " + l.getTime() + " " + Math.round(l.getSpeed()) + " " + Math.round(l.getAccuracy());
			}
		};
		// The scenario runs synchronously, so the log order is the order of the calls.
		scenario.testSwitching();
		// each step: the command sent (provider, time advanced before the move, speed, accuracy), then the actions expected
		assertEquals("[gps false, logging true, [6, 18, 19], gps true, [4], gps 1010000 0 45, [1, 2], "
				+ "check 1075000 1020000, [13], check 1135000 1020000, [13], network 1145000 0 1030, [12, 16, 3], "
				+ "network 1175000 18 1030, [12, 15, 18], gps 1185000 6 45, [1, 2, 17], check 1225000 1225000, [13], "
				+ "check 1255000 1255000, [13, 14, 19], logging false, [7, 16, 3, 17]]", log.toString());
	}
}
