/*
 * Registers an accelerometer and a magnetometer through Sensors before each test, then feeds one
 * steady flat-phone reading many times and checks each screen's heading label and that its dial
 * carries a RotateAnimation. Every expected label matches atan2(-magX, magY) in degrees, wrapped
 * into 0 to 360 and truncated; for example, (24, -18) gives -126.9 + 360 = 233.1, shown as "233°
 * SW". The last test reads RotateAnimation's private fields by reflection to check that
 * consecutive animations join up.
 */
package com.priridex.digitalcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The compass screens turn their dial and write "deg° NAME" for a heading fed through the sensors. */
@RunWith(RobolectricTestRunner.class)
public class CompassScreensTest {
    private Sensor accelerometer;
    private Sensor magnetometer;

    @Before
    public void addSensors() {
        // Sensors are added anew before each test, and the feeding helpers send readings through
        // these handles.
        accelerometer = Sensors.add(Sensor.TYPE_ACCELEROMETER);
        magnetometer = Sensors.add(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /** Feeds a steady reading of the given horizontal field (z -40 μT, flat phone) and checks the screen. */
    private void assertTurns(Activity screen, int dialId, float magX, float magY, String label) {
        feedSteady(magX, magY);
        shadowOf(Looper.getMainLooper()).idle();
        // The label is read only after the whole steady series, so the expected value is the
        // settled heading rather than an early one.
        assertEquals(label, ((TextView) screen.findViewById(R.id.sotw_label)).getText().toString());
        assertTrue(screen.findViewById(dialId).getAnimation() instanceof RotateAnimation);
    }

    private void feedSteady(float magX, float magY) {
        // 200 identical pairs are sent so the screens settle on this reading whatever they do with
        // successive samples.
        for (int i = 0; i < 200; i++) {
            // Gravity lies fully on z (0, 0, 9.81), which means the phone is lying flat, so only
            // the x and y field values decide the heading.
            Sensors.send(accelerometer, 0, 0, 9.81f);
            Sensors.send(magnetometer, magX, magY, -40);
        }
    }

    private static <T extends Activity> T start(Class<T> type) {
        T screen = Robolectric.buildActivity(type).setup().get();
        // Idling runs the work posted during setup, so the screen is ready before readings arrive.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void standardCompassFromMenuTurnsAndShowsFieldStrength() {
        CompassMainActivity menu = start(CompassMainActivity.class);
        menu.findViewById(R.id.StandardCompass).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // The menu's own intent is reused, so Compass2 gets the same extras it would get from a
        // real click.
        Compass2 screen = Robolectric.buildActivity(Compass2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Standard Compass", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // (-24, 18) points the phone 53° east of north; |(-24, 18, -40)| = 50 μT.
        assertTurns(screen, R.id.main_image_hands, -24, 18, "53° NE");
        assertEquals("50 μT", ((TextView) screen.findViewById(R.id.magstrength)).getText().toString());
    }

    @Test
    public void digitalCompassTurns() {
        DigitalCompass screen = start(DigitalCompass.class);
        assertTurns(screen, R.id.compass_digital_number, -30, 3, "84° E");
        // value2 shows only the truncated degrees (84.3 becomes 84), with the trailing space and
        // no name.
        assertEquals("84° ", ((TextView) screen.findViewById(R.id.value2)).getText().toString());
    }

    @Test
    public void qiblaCompassTurns() {
        // (24, -18) gives atan2(-24, -18) = -126.9 degrees, which wraps to 233.1 and is shown as
        // 233.
        assertTurns(start(QiblaActivity.class), R.id.compass_digital_number, 24, -18, "233° SW");
    }

    @Test
    public void cameraCompassTurns() {
        assertTurns(start(CameraActivity.class), R.id.compass_digital_number, 30, 3, "275° W");
    }

    @Test
    public void vintageCompassTurns() {
        // (3, -30) gives -174.3 degrees, which wraps to 185.7 and is shown as 185, inside the S
        // sector.
        assertTurns(start(VintageActivity.class), R.id.symbol, 3, -30, "185° S");
    }

    @Test
    public void aviationCompassTurns() {
        assertTurns(start(AviationActivity.class), R.id.symbol, 24, 18, "306° NW");
    }

    /** Each new reading turns the needle on from where the last one left it, not from its mirror. */
    @Test
    public void needlesTurnOnFromWhereTheyStopped() {
        Compass2 standard = Robolectric.buildActivity(Compass2.class,
                new Intent().putExtra("from", "Value")).setup().get();
        View[] needles = {standard.findViewById(R.id.main_image_hands),
                start(SatelliteActivity.class).findViewById(R.id.main_image_dial),
                start(MainActivity.class).findViewById(R.id.compassImage)};
        feedSteady(-24, 18);
        float[] ends = new float[needles.length];
        for (int i = 0; i < needles.length; i++) {
            // mToDegrees is RotateAnimation's private end angle, which is why it is read by
            // reflection.
            ends[i] = ReflectionHelpers.getField(needles[i].getAnimation(), "mToDegrees");
            // The needles turn opposite to the heading: a 53 degree heading ends at about -53
            // degrees, within 1 degree.
            assertEquals(-53, ends[i], 1);
        }
        // One more identical reading starts a new animation on each needle; its start must equal
        // the previous end within 0.01 degrees, so a start at +53 would fail.
        Sensors.send(magnetometer, -24, 18, -40);
        for (int i = 0; i < needles.length; i++) {
            float start = ReflectionHelpers.getField(needles[i].getAnimation(), "mFromDegrees");
            assertEquals(ends[i], start, 0.01);
        }
    }
}
