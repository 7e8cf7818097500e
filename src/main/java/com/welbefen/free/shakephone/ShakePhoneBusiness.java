/*
 * Detects phone shakes from accelerometer readings and reports them through a ShakeListener. init
 * stores the listener and threshold, looks up the default accelerometer, seeds the magnitude
 * fields with Earth gravity, and registers for events; end unregisters. Each event turns the
 * magnitude change into a decaying sum and calls onShake when that sum exceeds the threshold.
 */
package com.welbefen.free.shakephone;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakePhoneBusiness implements SensorEventListener {

    private ShakeListener shakeListener;
    private SensorManager sensorManager = null;
    private Sensor accelerometerSensor;
    /**
     * Threshold compared against the decaying sum; zero or below skips registration, so no events
     * arrive.
     */
    private float sensibility;

    private float accelerationApartFromGravity;
    private float currentAccelerationIncludingGravity;
    private float lastAccelerationIncludingGravity;

    public void init(Context ctx, ShakeListener shakeListener, int sensibility) {
        try {
            this.shakeListener = shakeListener;
            this.sensibility = sensibility;

            sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);

            if (sensorManager != null) {
                accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }

            accelerationApartFromGravity = 0.0f;
            // Seeding both with gravity makes the first delta for a resting phone near zero rather
            // than about 9.8.
            currentAccelerationIncludingGravity = SensorManager.GRAVITY_EARTH;
            lastAccelerationIncludingGravity = SensorManager.GRAVITY_EARTH;

            // Any exception here is swallowed, leaving the detector without events.
            registerListener();
        } catch (Exception ignored) {
        }
    }

    public void end() {
        try {
            unregisterListener();
        } catch (Exception ignored) {
        }
    }

    public boolean hasAccelerometer() {
        return sensorManager != null && accelerometerSensor != null;
    }

    private void registerListener() {
        if (sensibility > 0 && hasAccelerometer()) {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    private void unregisterListener() {
        // Uses the same guard as registerListener, so unregistering happens only when registration
        // could have happened.
        if (sensibility > 0 && hasAccelerometer()) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent e) {
        try {
            float x = e.values[0];
            float y = e.values[1];
            float z = e.values[2];

            // Keeps the previous magnitude so the change between consecutive events can be
            // computed.
            lastAccelerationIncludingGravity = currentAccelerationIncludingGravity;
            currentAccelerationIncludingGravity = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = currentAccelerationIncludingGravity - lastAccelerationIncludingGravity;
            // Decaying sum of magnitude changes filters out the constant gravity component
            accelerationApartFromGravity = accelerationApartFromGravity * 0.9f + delta;

            // Example with sensibility 10: sum 2, then a jump of 9.5 gives 2*0.9+9.5=11.3, which
            // fires; a drop of that size also fires through the absolute value. This check runs on
            // every event, so one shake can call onShake several times.
            if (Math.abs(accelerationApartFromGravity) > sensibility && shakeListener != null) {
                shakeListener.onShake();
            }

        } catch (Exception ex) {
        }
    }
}
