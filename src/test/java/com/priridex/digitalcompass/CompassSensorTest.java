/*
 * Checks CompassSensor's heading against readings from a flat device. setUp registers both sensors
 * through Sensors, starts a compass and collects every heading its listener reports into headings,
 * in arrival order. headingFor feeds one reading pair 200 times so the filtered heading settles,
 * then reads the newest value.
 */
package com.priridex.digitalcompass;

import static org.junit.Assert.*;

import android.hardware.Sensor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CompassSensor: the heading from filtered accelerometer and magnetometer readings. */
@RunWith(RobolectricTestRunner.class)
public class CompassSensorTest {
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Filled by the listener in arrival order. JUnit builds a new test instance for each test, so
     * each test starts with an empty list.
     */
    private final List<Float> headings = new ArrayList<>();

    @Before
    public void setUp() {
        accelerometer = Sensors.add(Sensor.TYPE_ACCELEROMETER);
        magnetometer = Sensors.add(Sensor.TYPE_MAGNETIC_FIELD);
        CompassSensor compass = new CompassSensor(RuntimeEnvironment.getApplication());
        compass.setAzimuthListener(headings::add);
        compass.start();
    }

    private void send(Sensor sensor, float x, float y, float z, int times) {
        for (int i = 0; i < times; i++) {
            Sensors.send(sensor, x, y, z);
        }
    }

    /**
     * The expected headings match atan2(-magX, magY) in degrees. For (-40, 30) that is atan2(40,
     * 30) = 53.13°. Gravity lies along z and z stays at -40, so only x and y turn the heading.
     */
    private float headingFor(float magX, float magY) {
        for (int i = 0; i < 200; i++) {
            send(accelerometer, 0, 0, 9.81f, 1);
            send(magnetometer, magX, magY, -40, 1);
        }
        return headings.get(headings.size() - 1);
    }

    @Test
    public void headingFollowsTheHorizontalField() {
        assertEquals(0, headingFor(0, 30), 1);
        assertEquals(90, headingFor(-30, 0), 1);
        assertEquals(180, headingFor(0, -30), 1);
        assertEquals(270, headingFor(30, 0), 1);
        assertEquals(53.13, headingFor(-40, 30), 1);
    }

    @Test
    public void noHeadingUntilBothSensorsHaveData() {
        // A hundred accelerometer readings alone give no heading. The first magnetometer reading
        // then gives one at once, already within 1° of 0.
        send(accelerometer, 0, 0, 9.81f, 100);
        assertTrue(headings.isEmpty());
        send(magnetometer, 0, 30, -40, 1);
        assertEquals(1, headings.size());
        assertEquals(0, headings.get(0), 1);
    }
}
