package d.android.base.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import d.android.base.activity.DApp;
import d.android.base.activity.DApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(application = DApp.class)
public class DAccelerationTest {

	/**
	 * Each entry holds dx, da, time and prevTime of one callback.
	 */
	private final List<Number[]> events = new ArrayList<>();
	private Sensor sensor;

	private DAcceleration started(float minAcceleration, boolean adjust) {
		SensorManager sm = (SensorManager) DApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		// Robolectric has no accelerometer until one is added to the manager.
		sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(sensor);
		DAcceleration acc = new DAcceleration((s, dx, dy, dz, da, x, y, z, time, prevA, prevTime) ->
				events.add(new Number[] {dx, da, time, prevTime}), 0, minAcceleration, adjust);
		acc.start(0, minAcceleration, adjust);
		// The DAcceleration object itself is the registered listener.
		assertTrue(shadowOf(sm).hasListener(acc, sensor));
		return acc;
	}

	private void send(DAcceleration acc, float x, float y, float z) {
		SensorManager sm = (SensorManager) DApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		// Every event has timestamp 1, so times are checked against acc.time and not against the
		// event.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {x, y, z}).setTimestamp(1).build());
	}

	/** A device at rest reports no movement; a push reports its change with the time of the reading before. */
	@Test
	public void movementEvents() {
		DAcceleration acc = started(0.5f, false);
		// The first reading only sets the baseline, so gravity on z counts as no movement.
		send(acc, 0, 0, 9.81f);
		assertTrue("gravity of the first reading is no movement", events.isEmpty());
		long firstTime = acc.time;
		send(acc, 3, 0, 9.81f);
		assertEquals(1, events.size());
		// Only x changes: dx = 3 - 0 = 3, and the total change is 3.
		assertEquals(3f, events.get(0)[0].floatValue(), 1e-4);
		assertEquals(3.0, events.get(0)[1].doubleValue(), 1e-4);
		assertEquals(firstTime, events.get(0)[3].longValue());
		assertEquals(acc.time, events.get(0)[2].longValue());
		// A change of 3.2 - 3 = 0.2 stays under 0.5.
		send(acc, 3.2f, 0, 9.81f);
		assertEquals("below the minimum acceleration", 1, events.size());
		acc.stop();
		assertFalse(acc.isStarted());
		// After stop the listener is removed, so this large change reaches no callback.
		send(acc, 10, 0, 9.81f);
		assertEquals(1, events.size());
	}

	/** Adjusting raises the threshold to the last reported change plus the tolerance. */
	@Test
	public void adjustingRaisesThreshold() {
		DAcceleration acc = started(0.5f, true);
		send(acc, 0, 0, 9.81f);
		send(acc, 2, 0, 9.81f);
		assertEquals(1, events.size());
		// The new threshold is 2 + 0.5 = 2.5.
		assertEquals(2.5f, acc.getCurrentMinAcceleration(), 1e-4);
		send(acc, 0, 0, 9.81f);
		assertEquals("2 < 2.5 is not reported", 1, events.size());
		// Measured from the unreported reading at 0, the change is 3, which reaches 2.5.
		send(acc, 3, 0, 9.81f);
		assertEquals(2, events.size());
	}
}
