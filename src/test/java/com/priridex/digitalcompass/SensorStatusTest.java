/*
 * Drives the SensorStatus screen through Robolectric's shadow SensorManager. Sensors are
 * registered with the Sensors helper before the activity is set up; readings are then pushed to
 * its listeners, and the labels are read back by view id. A reading's magnitude is its vector
 * length, so a gyroscope reading of (0.4, 0.4, 0.4) gives sqrt(0.48) ≈ 0.69. The heading row needs
 * both an accelerometer and a magnetometer; with only a magnetometer it reads Not available.
 */
package com.priridex.digitalcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensorManager;

/** SensorStatus: each sensor's availability, its reading's magnitude, and the heading row. */
@RunWith(RobolectricTestRunner.class)
public class SensorStatusTest {
    /**
     * The shadow of the same application SensorManager that Sensors.add and Sensors.send use; here
     * it only checks listener registration.
     */
    private final ShadowSensorManager sensors =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));

    @Test
    public void readingsAndHeadingShowWithTheirStatus() {
        Sensor magnetometer = Sensors.add(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gyroscope = Sensors.add(Sensor.TYPE_GYROSCOPE);
        Sensor accelerometer = Sensors.add(Sensor.TYPE_ACCELEROMETER);
        // The sensors are added before setup, so they already exist when the activity starts.
        SensorStatus screen = Robolectric.buildActivity(SensorStatus.class).setup().get();

        // The field is rounded per axis to whole μT, (3, 4, 0); the gyroscope keeps its fractions.
        Sensors.send(magnetometer, 3.4f, 4.4f, 0f);
        Sensors.send(gyroscope, 0.4f, 0.4f, 0.4f);
        assertEquals("5 μT", text(screen, R.id.Mval));
        assertEquals("0.69 rad/s", text(screen, R.id.GYval));
        assertEquals("Available", text(screen, R.id.Mstatus));
        assertEquals("Available", text(screen, R.id.GYstatus));
        assertEquals("Not available", text(screen, R.id.GEstatus));
        assertEquals("Not available", text(screen, R.id.Rstatus));
        assertEquals("-", text(screen, R.id.GEval));

        // Flat device, north 63.4° to the right of its top: heading 116.6°.
        for (int i = 0; i < 200; i++) {
            // Alternating pairs are repeated many times, so the screen gets the same flat-device
            // and field readings over and over before the heading is checked.
            Sensors.send(accelerometer, 0f, 0f, 9.81f);
            Sensors.send(magnetometer, -20f, -10f, -40f);
        }
        // Runs whatever the screen posted to the main looper, so the heading label is updated
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Available", text(screen, R.id.Astatus));
        // A heading of 116.6° is shown cut to 116, which lies between east and south and so reads
        // SE.
        assertEquals("116° SE", text(screen, R.id.Aval));
    }

    @Test
    public void headingNeedsAnAccelerometerAndPauseStopsReadings() {
        Sensor magnetometer = Sensors.add(Sensor.TYPE_MAGNETIC_FIELD);
        ActivityController<SensorStatus> controller = Robolectric.buildActivity(SensorStatus.class).setup();
        SensorStatus screen = controller.get();
        assertEquals("Not available", text(screen, R.id.Astatus));

        Sensors.send(magnetometer, 3f, 4f, 0f);
        controller.pause();
        // This reading's magnitude would be 10 μT, so the unchanged 5 μT below shows that the
        // paused screen no longer receives readings.
        Sensors.send(magnetometer, 6f, 8f, 0f);
        assertEquals("5 μT", text(screen, R.id.Mval));
        // The activity itself is the listener searched for, so this checks that the screen
        // unregistered itself on pause.
        assertFalse(sensors.hasListener(screen));
    }

    /**
     * Every id passed here must belong to a TextView, or the cast fails.
     */
    private static String text(SensorStatus screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
