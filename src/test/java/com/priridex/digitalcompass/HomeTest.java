/*
 * Drives Home through Robolectric. setUp pins the static settings the screen reads and clears its
 * click counter and interstitial ad. tearDown puts the saved settings back and zeroes the counters
 * other screens share, because statics outlive a test in the same JVM. Each button tap is checked
 * for the screen it starts and for resetting the back-press counters of DigitalCompass and
 * MapsActivity.
 */
package com.priridex.digitalcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home: its three buttons open their screens, back returns to Start, a tap resets counters. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Read when the test instance is built, before setUp overwrites them, so tearDown can restore
     * them.
     */
    private final String savedSlot = SplashActivity.fullscreenHome;
    private final String savedTapMode = Home.tapMode;

    @Before
    public void setUp() {
        SplashActivity.fullscreenHome = "11";
        Home.tapMode = "1";
        Home.clickCount = 0;
        ScreenUtils.interstitialAd = null;
    }

    @After
    public void tearDown() {
        SplashActivity.fullscreenHome = savedSlot;
        Home.tapMode = savedTapMode;
        Home.clickCount = 0;
        DigitalCompass.backPressCount = 0;
        MapsActivity.backPressCount = 0;
        ScreenUtils.interstitialAd = null;
    }

    @Test
    public void buttonsOpenTheirScreensAndResetOtherScreensCounters() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        int[] buttons = {R.id.btnCompass, R.id.btnWeather, R.id.btnLocation};
        Class<?>[] screens = {CompassMainActivity.class, WeatherDetails.class, MapsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Set to 3 before each tap so that a reset to 0 shows up in the asserts below.
            DigitalCompass.backPressCount = 3;
            MapsActivity.backPressCount = 3;
            // Taps within 1.5 s of the last accepted one are dropped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass through the loop
            // sees only the intent from its own tap.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(0, DigitalCompass.backPressCount);
            assertEquals(0, MapsActivity.backPressCount);
        }
        // A second tap at once is dropped, yet still clears the counters.
        MapsActivity.backPressCount = 3;
        home.findViewById(R.id.btnLocation).performClick();
        // Null means no activity was started, because this tap came within 1.5 s of the last
        // accepted one.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(0, MapsActivity.backPressCount);
    }

    @Test
    public void backReturnsToStart() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.back).performClick();
        // Back both finishes Home and starts StartActivity, checked by the next assert.
        assertTrue(home.isFinishing());
        assertEquals(StartActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
