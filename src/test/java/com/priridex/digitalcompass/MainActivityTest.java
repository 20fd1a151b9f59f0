/*
 * Builds MainActivity with Robolectric and feeds it sensor readings, permission results and
 * clicks, then checks the labels, colours, toasts and started screens that follow. Statics the
 * screen reads or writes are saved when the test instance is built, pinned in setUp and restored
 * in tearDown. The Geo shadow from LocationDetailsTest answers the address lookup.
 */
package com.priridex.digitalcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** MainActivity: heading labels, field-strength colours, sub-locality, its buttons and its map and settings entries. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationDetailsTest.Geo.class)
public class MainActivityTest {
    /**
     * Captured on construction, before setUp changes them, so tearDown can put them back.
     */
    private final String fullscreenMain = SplashActivity.fullscreenMain;
    private final String showWallpaper = SplashActivity.showWallpaperVidColle;
    private final String resetFlag = MainActivity.clickResetFlag;
    private final int clickCount = MainActivity.clickCount;
    private final boolean showingAd = MyApplication.isShowingAd;
    private Sensor accelerometer;
    private Sensor magnetometer;

    @Before
    public void setUp() {
        SplashActivity.fullscreenMain = "11";
        MainActivity.clickResetFlag = "1";
        MainActivity.clickCount = 0;
        ScreenUtils.interstitialAd = null;
        // Both sensors are added before any screen is built and kept so readings can be sent to
        // them.
        accelerometer = Sensors.add(Sensor.TYPE_ACCELEROMETER);
        magnetometer = Sensors.add(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @After
    public void tearDown() {
        SplashActivity.fullscreenMain = fullscreenMain;
        SplashActivity.showWallpaperVidColle = showWallpaper;
        MainActivity.clickResetFlag = resetFlag;
        MainActivity.clickCount = clickCount;
        MyApplication.isShowingAd = showingAd;
        ScreenUtils.interstitialAd = null;
    }

    @Test
    public void headingShowsInTheThreeLabels() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Flat device, north 26.6° to the left of its top: heading -26.6°, i.e. 333.4°.
        for (int i = 0; i < 200; i++) {
            Sensors.send(accelerometer, 0f, 0f, 9.81f);
            Sensors.send(magnetometer, 10f, 20f, -40f);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // -26.57° wraps to 333.43° and is shown in whole degrees. value gets "333° " with a
        // trailing space, value2 appends the direction NW, and value3 holds the direction alone.
        assertEquals("333° ", text(screen, R.id.value));
        assertEquals("333° NW", text(screen, R.id.value2));
        assertEquals("NW", text(screen, R.id.value3));
    }

    @Test
    public void fieldStrengthColourFollowsTheMagnitude() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView strength = screen.findViewById(R.id.strengthval);
        // sqrt(30² + 40² + 0²) = 50, shown as "50 μT".
        Sensors.send(magnetometer, 29.6f, 39.6f, 0f); // axes rounded first: 30, 40, 0
        assertEquals("50 μT", strength.getText().toString());
        assertEquals(Color.parseColor("#ffffbb33"), strength.getCurrentTextColor());
        // A magnitude of 300 gives another colour, #CA2C92.
        Sensors.send(magnetometer, 0f, 0f, 300f);
        assertEquals("300 μT", strength.getText().toString());
        assertEquals(Color.parseColor("#CA2C92"), strength.getCurrentTextColor());
        // 49.4 rounds to 49. Since 49 and 50 get different colours, a colour boundary lies between
        // them.
        Sensors.send(magnetometer, 0f, 49.4f, 0f);
        assertEquals("49 μT", strength.getText().toString());
        assertEquals(Color.parseColor("#f54242"), strength.getCurrentTextColor());
    }

    @Test
    public void locationLabelShowsTheSubLocality() throws Exception {
        // place grants location, so the deny on the next line is what makes the screen ask for
        // permission.
        LocationDetailsTest.Geo.place(31.52, 74.35).setSubLocality("Gulberg");
        // First launch: the label fills once location is granted in the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Request code 80, with fine location granted both in the shadow and in the results.
        screen.onRequestPermissionsResult(80, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The label shows the sub-locality of the geocoded address.
        WeatherDetailsTest.await(() -> text(screen, R.id.location).equals("Gulberg"));
    }

    @Test
    public void shareFavouriteTitleAndSettings() {
        // Pinned to "0" for this test only; tearDown restores it.
        SplashActivity.showWallpaperVidColle = "0";
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();

        screen.findViewById(R.id.shareapp).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Check out the App at: https://play.google.com/store/apps/details?id=com.priridex.digitalcompass",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing sets MyApplication.isShowingAd, which tearDown restores.
        assertTrue(MyApplication.isShowingAd);

        screen.findViewById(R.id.Favbtn).performClick();
        assertEquals("You Like this Compass...❤😍", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.title).performClick();
        // Tapping the title changes its text to "TRUE HEADING".
        assertEquals("TRUE HEADING", text(screen, R.id.title));

        screen.findViewById(R.id.settingImage).performClick();
        assertEquals(SensorStatus.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapEntriesOpenTheirScreensOncePerWindow() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds pass first, so the first tap is not within 1500 ms of the clock's start.
        // Activities started during setup are then cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(screen).clearNextStartedActivities();

        screen.findViewById(R.id.mapImage).performClick();
        assertEquals(MapsActivity.class.getName(), next(screen));
        // A second tap within 1500 ms, on any entry, is dropped.
        screen.findViewById(R.id.info_btn).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        screen.findViewById(R.id.info_btn).performClick();
        assertEquals(MapsActivity2.class.getName(), next(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        screen.findViewById(R.id.location).performClick();
        assertEquals(MapsActivity2.class.getName(), next(screen));
        // Three taps were accepted. The dropped tap did not add to the count, which setUp set to
        // 0.
        assertEquals(3, MainActivity.clickCount);
    }

    /**
     * Returns the class name of the next started activity and removes it from the queue.
     */
    private static String next(MainActivity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(MainActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
