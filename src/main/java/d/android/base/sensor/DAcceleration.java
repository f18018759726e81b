/*
 * Watches the default accelerometer and reports sudden changes: each processed reading is compared
 * with the previous one, and the length dA of the change vector goes to the listener when it
 * reaches a threshold. Readings closer together than minIntervalMillis are dropped. With adjusting
 * on, each event raises a working threshold above the dA just reported. A stretch without events
 * lowers it toward the largest recent unreported change, while a tolerance margin grows or shrinks
 * with how often events fire. start registers with the SensorManager and stop unregisters.
 */
package d.android.base.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import d.android.base.activity.DApplication;

public class DAcceleration implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private int minIntervalMillis = 500;
    private float minAcceleration = 0.5f;
    /**
     * Working threshold used while adjusting; the first two constructors leave it at 0, but start
     * sets it to minAcceleration.
     */
    private float currentMinAcceleration = 0;
    private boolean isStarted = false;
    private DAccelerationListener listener = null;
    // ///////////////////////////////////////////////////////////
    // Adjusting
    private boolean adjust = true;
    private int adjustInterval = 3000;
    /**
     * Largest unreported dA seen in the current adjust window, plus the tolerance; it becomes the
     * new threshold when the window ends without an event.
     */
    private float adjustMaxCurrentNotUsedAcceleration = 0;
    /**
     * Both window start times begin at 0, so the first unreported reading above minAcceleration
     * finds both windows already expired.
     */
    private long adjustStartTime;
    private float minAdjustTolerance = 0.5f;
    private float currentAdjustTolerance = minAdjustTolerance;
    private float adjustToleranceDelta = 0.1f;
    private long adjustOptimalStartTime;
    private int adjustOptimalInterval = 60000;
    private int adjustOptimalCount = 6;
    private int adjustOptimalCounter = 0;
    // ///////////////////////////////////////////////////////////
    public long prevTime = System.currentTimeMillis();
    public float prevX = 0;
    public float prevY = 0;
    public float prevZ = 0;
    public double prevA = 0;
    private boolean isFirstReading = true;
    public long time = System.currentTimeMillis();

    public DAcceleration(DAccelerationListener listener) {
        this.listener = listener;
    }

    public DAcceleration(DAccelerationListener listener, int minIntervalMillis) {
        this.listener = listener;
        this.minIntervalMillis = minIntervalMillis;
    }

    public DAcceleration(DAccelerationListener listener, int minIntervalMillis, float minAcceleration) {
        this.listener = listener;
        this.minIntervalMillis = minIntervalMillis;
        this.minAcceleration = minAcceleration;
        this.currentMinAcceleration = minAcceleration;
    }

    public DAcceleration(DAccelerationListener listener, int minIntervalMillis, float minAcceleration, boolean autoAdjustTolerance) {
        this.listener = listener;
        this.minIntervalMillis = minIntervalMillis;
        this.minAcceleration = minAcceleration;
        this.currentMinAcceleration = minAcceleration;
        this.adjust = autoAdjustTolerance;
    }

    public void start() {
        this.start(this.minIntervalMillis, this.minAcceleration);
    }

    public void start(int minIntervalMillis) {
        this.start(minIntervalMillis, this.minAcceleration);
    }

    public void start(int minIntervalMillis, float minAcceleration) {
        this.start(minIntervalMillis, minAcceleration, this.adjust);
    }

    public void start(int minIntervalMillis, float minAcceleration, boolean autoAdjustTolerance) {
        if (this.isStarted) this.stop();
        this.minIntervalMillis = minIntervalMillis;
        this.minAcceleration = minAcceleration;
        this.currentMinAcceleration = minAcceleration;
        this.adjust = autoAdjustTolerance;
        mSensorManager = (SensorManager) DApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, mSensor, mSensorManager.SENSOR_DELAY_NORMAL);
        this.isStarted = true;
    }

    public void stop() {
        try {
            // Any exception is ignored, which covers stop being called before start, while
            // mSensorManager is still null.
            mSensorManager.unregisterListener(this);
        } catch (Exception e) {

        }
        this.isStarted = false;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setListener(DAccelerationListener listener) {
        if (isStarted) {
            this.stop();
            this.listener = listener;
            // Restarting reuses the stored interval, floor and adjust flag, and so also resets
            // currentMinAcceleration to minAcceleration.
            this.start();
        } else {
            this.listener = listener;
        }
    }

    public DAccelerationListener getListener() {
        return this.listener;
    }

    public void setMinIntervalMillis(int minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }

    public int getMinIntervalMillis() {
        return this.minIntervalMillis;
    }

    public void setMinAcceleration(float minAcceleration) {
        this.minAcceleration = minAcceleration;
        // Only raises the working threshold; a lower floor takes effect at the next adjust window
        // reset.
        if (currentMinAcceleration < minAcceleration) currentMinAcceleration = minAcceleration;
    }

    public float getMinAcceleration() {
        return this.minAcceleration;
    }

    public float getCurrentMinAcceleration() {
        return this.currentMinAcceleration;
    }

    public boolean getAdjusting() {
        return this.adjust;
    }

    public void setAdjusting(boolean value) {
        this.adjust = value;
    }
    public int getAdjustInterval() {
        return this.adjustInterval;
    }

    public void setAdjustInterval(int value) {
        this.adjustInterval = value;
    }

    public int getAdjustOptimalInterval() {
        return this.adjustOptimalInterval;
    }

    public void setAdjustOptimalInterval(int value) {
        this.adjustOptimalInterval = value;
    }

    public float getMinAdjustTolerance() {
        return minAdjustTolerance;
    }

    public void setMinAdjustTolerance(float value) {
        this.minAdjustTolerance = value;
        if (this.currentAdjustTolerance < value) this.currentAdjustTolerance = value;
    }

    public float getAdjustToleranceDelta() {
        return adjustToleranceDelta;
    }

    public void setAdjustToleranceDelta(float value) {
        this.adjustToleranceDelta = value;
    }

    public int getAdjustOptimalCount() {
        return adjustOptimalCount;
    }

    public void setAdjustOptimalCount(int value) {
        this.adjustOptimalCount = value;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        this.time = System.currentTimeMillis();
        // Returns before reading any values unless minIntervalMillis have passed since the last
        // processed reading; with 500 ms, a reading 300 ms after the last is skipped and the prev
        // values stay.
        if (this.prevTime > this.time - this.minIntervalMillis) return;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The previous values are set to the first reading itself, so dA starts at 0 rather than
        // at the length of that reading.
        if (isFirstReading) { isFirstReading = false; prevX = x; prevY = y; prevZ = z; }
        float dx = x - prevX;
        float dy = y - prevY;
        float dz = z - prevZ;
        double dA = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
        // minimum acceleration Event
        if (this.listener != null && dA >= this.minAcceleration) {
            if (adjust) {
                if (dA >= this.currentMinAcceleration) {
                    listener.onAccelerate(this, dx, dy, dz, dA, x, y, z, time, prevA, prevTime);
                    // With tolerance 0.5, a reported dA of 2.0 sets the threshold to 2.5, so the
                    // next event needs a change of at least 2.5.
                    this.currentMinAcceleration = ((float)dA) + this.currentAdjustTolerance;
                    this.adjustStartTime = this.time;
                    this.adjustMaxCurrentNotUsedAcceleration = 0;
                    adjustOptimalCounter++;
                } else {
                    // The raw dA is compared with a stored value that already includes the
                    // tolerance; a stored 1.5 from dA 1.0 is replaced only by a dA above 1.5.
                    if (dA > this.adjustMaxCurrentNotUsedAcceleration) {
                        this.adjustMaxCurrentNotUsedAcceleration = ((float) dA) + this.currentAdjustTolerance;
                    }
                    // After adjustInterval ms without an event, the threshold drops to that stored
                    // value, floored at minAcceleration; in the example, 2.5 falls to 1.5 after
                    // 3000 ms.
                    if (this.adjustStartTime + this.adjustInterval < this.time) {
                        this.currentMinAcceleration = this.adjustMaxCurrentNotUsedAcceleration;
                        if (currentMinAcceleration < this.minAcceleration) currentMinAcceleration = this.minAcceleration;
                        this.adjustStartTime = this.time;
                        this.adjustMaxCurrentNotUsedAcceleration = 0;
                    }
                    // Each adjustOptimalInterval the tolerance moves by adjustToleranceDelta: up
                    // when at least adjustOptimalCount events fired in the window, down otherwise,
                    // and never below minAdjustTolerance. With the defaults, 6 events in 60 s
                    // raise it from 0.5 to 0.6.
                    if (this.adjustOptimalStartTime + this.adjustOptimalInterval < this.time) {
                        if (adjustOptimalCounter >= this.adjustOptimalCount)
                            currentAdjustTolerance = currentAdjustTolerance + adjustToleranceDelta;
                        else
                            currentAdjustTolerance = currentAdjustTolerance - adjustToleranceDelta;
                        if (currentAdjustTolerance < this.minAdjustTolerance)
                            currentAdjustTolerance = this.minAdjustTolerance;
                        this.adjustOptimalStartTime = this.time;
                        this.adjustOptimalCounter = 0;
                    }
                }
            } else {
                listener.onAccelerate(this, dx, dy, dz, dA, x, y, z, time, prevA, prevTime);
            }
        }
        // Save current values for the next event
        this.prevX = x;
        this.prevY = y;
        this.prevZ = z;
        this.prevA = dA;
        this.prevTime = this.time;
    }

    /**
     * Receives dx, dy, dz and their length da, the current axis values, the reading time in ms
     * from System.currentTimeMillis, and the dA and time of the previous processed reading.
     */
    public interface DAccelerationListener {
        void onAccelerate(DAcceleration sensor, float dx, float dy, float dz, double da, float x, float y, float z, long time, double prevA, long prevTime);
    }
}
