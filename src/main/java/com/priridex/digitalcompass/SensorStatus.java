/*
 * Shows, for the magnetometer, gyroscope, rotation vector and gravity sensors, whether each exists
 * and the magnitude of its latest reading, plus the compass heading from CompassSensor. Sensors
 * are looked up and registered in onResume, and every registration and the compass are released in
 * onPause. A single onSensorChanged routes each reading by sensor type to its value label, while
 * heading updates reach the azimuth label through runOnUiThread.
 */
package com.priridex.digitalcompass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SensorStatus extends AppCompatActivity implements SensorEventListener {

    ImageView backButton;
    TextView magneticValue,gyroValue,rotationValue,gravityValue,azimuthValue, azimuthStatus,magneticStatus,gyroStatus,rotationStatus,gravityStatus;
    private SensorManager sensorManager;
    private CompassSensor compassSensor;
    private CompassDirections formatter;


    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Must run after setContentView and before listeners are attached, as onCreate does, because
     * every other method uses these fields.
     */
    public void bindViews()

    {

        magneticValue=findViewById(R.id.Mval);
        azimuthValue=findViewById(R.id.Aval);
        gyroValue=findViewById(R.id.GYval);
        rotationValue=findViewById(R.id.Rval);
        gravityValue=findViewById(R.id.GEval);


        magneticStatus=findViewById(R.id.Mstatus);
        azimuthStatus=findViewById(R.id.Astatus);
        gyroStatus=findViewById(R.id.GYstatus);
        rotationStatus=findViewById(R.id.Rstatus);
        gravityStatus=findViewById(R.id.GEstatus);

        backButton=findViewById(R.id.back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_status);
        bindViews();
        backButton.setOnClickListener(v ->onBackClicked(v) );
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        formatter = new CompassDirections(this);
        compassSensor = new CompassSensor(this);
        // The heading listener is set once here; the sensor itself is started and stopped in
        // onResume and onPause.
        compassSensor.setAzimuthListener(azimuth -> runOnUiThread(() -> azimuthValue.setText(formatter.formatDegreesAndName(azimuth))));
    }

    @Override
    protected void onResume() {
        super.onResume();
        register(Sensor.TYPE_MAGNETIC_FIELD, magneticStatus);
        register(Sensor.TYPE_GYROSCOPE, gyroStatus);
        register(Sensor.TYPE_ROTATION_VECTOR, rotationStatus);
        register(Sensor.TYPE_GRAVITY, gravityStatus);
        // The heading needs both the accelerometer and the magnetometer.
        azimuthStatus.setText(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
                && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null ? "Available" : "Not available");
        compassSensor.start();
    }

    /**
     * The status label reflects whether a default sensor of that type exists, and only an existing
     * one is registered, so a missing sensor leaves its value label unchanged.
     */
    private void register(int type, TextView statusLabel) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        statusLabel.setText(sensor != null ? "Available" : "Not available");
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called with no sensor argument, it removes every registration made through register in
        // one call.
        sensorManager.unregisterListener(this);
        compassSensor.stop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The magnetic field shows in whole μT, each axis rounded first as the compass screens do;
        // the other sensors show the magnitude of their readings with two decimals.
        boolean magnetic = event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD;
        float x = magnetic ? Math.round(event.values[0]) : event.values[0];
        float y = magnetic ? Math.round(event.values[1]) : event.values[1];
        float z = magnetic ? Math.round(event.values[2]) : event.values[2];
        // For a non-magnetic sensor, for example a gyroscope reading 0.1, 0.2, 0.2, the result is
        // √0.09 = "0.30", shown as "0.30 rad/s".
        String magnitude = String.format(magnetic ? "%.0f" : "%.2f", Math.sqrt(x * x + y * y + z * z));
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValue.setText(magnitude + " \u03bcT");
                break;
            case Sensor.TYPE_GYROSCOPE:
                gyroValue.setText(magnitude + " rad/s");
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                // Only the first three rotation-vector components go into the magnitude; they have
                // no unit, so none is appended.
                rotationValue.setText(magnitude);
                break;
            case Sensor.TYPE_GRAVITY:
                gravityValue.setText(magnitude + " m/s\u00b2");
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onBackPressed() {
        // Default behaviour only: this screen has no interstitial logic of its own.
        super.onBackPressed();
    }
}
