/*
 * Produces a compass heading from the accelerometer and the magnetometer. After start registers
 * for both sensors, each reading updates a smoothed gravity vector or field vector. The two
 * vectors are turned into a rotation matrix and then an azimuth in degrees, and any set listener
 * gets the new value. stop unregisters both sensors.
 */
package com.priridex.digitalcompass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class CompassSensor implements SensorEventListener {

    public interface AzimuthListener {
        void onAzimuthChanged(float azimuth);
    }

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];

    private float azimuth;
    private float declination;

    private AzimuthListener listener;

    public CompassSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setAzimuthListener(AzimuthListener listener) {
        this.listener = listener;
    }

    public void start() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Low-pass weight: each reading adds 3% and the old value keeps 97%, which steadies the
        // needle but makes it lag. Both vectors start at zero and need many readings to build up.
        final float alpha = 0.97f;

        // Serializes updates to the shared vectors, matrices and azimuth.
        synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
                gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
                gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic[0] = alpha * geomagnetic[0] + (1 - alpha) * event.values[0];
                geomagnetic[1] = alpha * geomagnetic[1] + (1 - alpha) * event.values[1];
                geomagnetic[2] = alpha * geomagnetic[2] + (1 - alpha) * event.values[2];
            }

            // Returns false when the vectors give no usable matrix, such as for the first readings
            // while the smoothed gravity is still near its zero start. In that case no heading is
            // sent.
            if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic)) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);

                azimuth = (float) Math.toDegrees(orientation[0]);
                // getOrientation gives radians in -π..π, so the degrees lie in -180..180. Adding
                // 360 and taking the remainder maps them to 0..360, e.g. -90 becomes 270.
                azimuth = (azimuth + declination + 360) % 360;

                if (listener != null) {
                    listener.onAzimuthChanged(azimuth);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
