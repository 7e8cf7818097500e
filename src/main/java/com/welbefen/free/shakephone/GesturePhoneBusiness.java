/*
 * Shakes reach the same listener as SHAKE through ShakePhoneBusiness, whose sensibility comes from
 * init. The accelerometer is registered only when one of the hold gestures is wanted, and each
 * reading then reports at most one of them; end stops both sources.
 */
package com.welbefen.free.shakephone;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects a shake through ShakePhoneBusiness, and, when enabled, the phone held upright (gravity
 * along its long axis) or sideways (gravity along its short axis).
 */
public class GesturePhoneBusiness implements SensorEventListener {

    public static final String SHAKE = "SHAKE";
    public static final String UP_VERTICAL = "UP_VERTICAL";
    public static final String UP_HORIZONTAL = "UP_HORIZONTAL";

    /** Gravity along one axis above this (m/s², about 30 degrees from it) holds the phone along it. */
    private static final float HOLD_MIN_GRAVITY = 8.5f;

    private final ShakePhoneBusiness shakePhoneBusiness = new ShakePhoneBusiness();
    private GestureListener listener;
    private SensorManager sensorManager;
    private boolean detectStandUpVertical;
    private boolean detectStandUpHorizontal;

    public void init(Context context, GestureListener listener, int shakeSensibility,
                     boolean detectStandUpVertical, boolean detectStandUpHorizontal) {
        this.listener = listener;
        this.detectStandUpVertical = detectStandUpVertical;
        this.detectStandUpHorizontal = detectStandUpHorizontal;

        shakePhoneBusiness.init(context, () -> listener.onGestureDetected(SHAKE), shakeSensibility);

        if (detectStandUpVertical || detectStandUpHorizontal) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // With no sensor service or no accelerometer, hold detection stays off and end has
            // nothing to unregister.
            Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            } else {
                sensorManager = null;
            }
        }
    }

    public void end() {
        shakePhoneBusiness.end();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the device's short axis and values[1] its long axis, in m/s² with gravity
        // included.
        float x = event.values[0];
        float y = event.values[1];
        // Vertical is checked first and wins if both pass. Example: an upright phone reads y near
        // 9.8, above 8.5, giving UP_VERTICAL; one on its side reads x near 9.8, giving
        // UP_HORIZONTAL; flat on a table both are near 0 and nothing fires. Each reading fires
        // while the phone is held, so the listener gets repeats.
        if (detectStandUpVertical && Math.abs(y) > HOLD_MIN_GRAVITY) {
            listener.onGestureDetected(UP_VERTICAL);
        } else if (detectStandUpHorizontal && Math.abs(x) > HOLD_MIN_GRAVITY) {
            listener.onGestureDetected(UP_HORIZONTAL);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
