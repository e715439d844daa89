/*
 * Turns accelerometer readings into shake events: setOnShakeListener stores the listener and
 * registers this object with the SensorManager, and each onSensorChanged call then measures the
 * reading in g and calls the listener when it is strong enough and enough time has passed.
 */
package com.pelronor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the phone is shaken (more than 2.7 g), at most once a second.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_G = 2.7f;
    private static final long INTERVAL_MS = 1000;

    public interface OnShakeListener {
        void onShake();
    }

    private final SensorManager sensorManager;
    private OnShakeListener listener;
    private long lastShake;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Starts listening to the accelerometer.
     */
    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered, and the listener is never called.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The acceleration vector's length divided by standard gravity, so a phone at rest reads
        // about 1. For example, (20, 15, 10) m/s² gives sqrt(725) ≈ 26.9, and 26.9 / 9.81 ≈ 2.75
        // g, which is just over the threshold.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // lastShake starts at 0, so the first strong reading with a listener set always fires.
        if (g > SHAKE_G && now - lastShake > INTERVAL_MS && listener != null) {
            lastShake = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
