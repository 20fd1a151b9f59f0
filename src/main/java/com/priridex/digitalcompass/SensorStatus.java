package com.priridex.digitalcompass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen that binds value and status labels for the magnetic, azimuth, gyroscope, rotation and
 * gravity sensors.
 */
public class SensorStatus extends AppCompatActivity implements SensorEventListener {

    ImageView backButton;
    TextView magneticValue,gyroValue,rotationValue,gravityValue,azimuthValue, azimuthStatus,magneticStatus,gyroStatus,rotationStatus,gravityStatus;


    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Must run after setContentView; before that, findViewById returns null for every id here.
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
        // The on-screen back button takes the same path as the system back key.
        backButton.setOnClickListener(v ->onBackClicked(v) );

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
