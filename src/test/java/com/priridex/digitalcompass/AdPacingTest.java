package com.priridex.digitalcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.MobileAds;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The back-press interstitial of the compass screens: slot off, no-fill fallback, alternation, pacing. */
@RunWith(RobolectricTestRunner.class)
public class AdPacingTest {
    private static final String SLOT = "ca-app-pub-test";
    private final String[] savedSlots = {SplashActivity.fullscreenDigitalCompass, SplashActivity.fullscreenMap,
            SplashActivity.fullscreenPreload, SplashActivity.adsLoadingFlgAll,
            DigitalCompass.adAlternateFlag, MapsActivity.adMode, SplashActivity.fullscreenCompass2,
            SplashActivity.fullscreenQibla};
    private final long[] savedPacing = {ScreenUtils.lastShowTime, ScreenUtils.adsInWindow,
            ScreenUtils.adShowCount, ScreenUtils.adIntervalMillis};

    @Before
    public void setUp() {
        SplashActivity.fullscreenDigitalCompass = SLOT;
        SplashActivity.fullscreenMap = SLOT;
        SplashActivity.fullscreenPreload = SLOT;
        SplashActivity.adsLoadingFlgAll = "1";
        DigitalCompass.adAlternateFlag = "1";
        MapsActivity.adMode = "1";
        SplashActivity.fullscreenCompass2 = SLOT;
        SplashActivity.fullscreenQibla = SLOT;
        DigitalCompass.backPressCount = 0;
        MapsActivity.backPressCount = 0;
        ScreenUtils.interstitialAd = null;
        ScreenUtils.adShowCount = 2;
        ScreenUtils.adIntervalMillis = 60000;
        MyApplication.isShowingAd = false;
        MobileAds.setFillForTesting(false);
    }

    @After
    public void tearDown() {
        MobileAds.setFillForTesting(false);
        SplashActivity.fullscreenDigitalCompass = savedSlots[0];
        SplashActivity.fullscreenMap = savedSlots[1];
        SplashActivity.fullscreenPreload = savedSlots[2];
        SplashActivity.adsLoadingFlgAll = savedSlots[3];
        DigitalCompass.adAlternateFlag = savedSlots[4];
        MapsActivity.adMode = savedSlots[5];
        SplashActivity.fullscreenCompass2 = savedSlots[6];
        SplashActivity.fullscreenQibla = savedSlots[7];
        DigitalCompass.backPressCount = 0;
        MapsActivity.backPressCount = 0;
        ScreenUtils.interstitialAd = null;
        ScreenUtils.lastShowTime = savedPacing[0];
        ScreenUtils.adsInWindow = savedPacing[1];
        ScreenUtils.adShowCount = savedPacing[2];
        ScreenUtils.adIntervalMillis = savedPacing[3];
        MyApplication.isShowingAd = false;
    }

    /** Opens the screen and lets the clock pass the 1500 ms back-press debounce. */
    private static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle(1600);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Makes loads fill and puts a loaded ad in ScreenUtils' shared slot. */
    private static void preloadAd() {
        MobileAds.setFillForTesting(true);
        ScreenUtils.loadInterstitialAd(RuntimeEnvironment.getApplication());
        idle(0);
        assertNotNull(ScreenUtils.interstitialAd);
    }

    /** Starts a fresh pacing window: the next show is allowed and adsInWindow counts from 0. */
    private static void freshWindow() {
        ScreenUtils.lastShowTime = SystemClock.elapsedRealtime() - ScreenUtils.adIntervalMillis;
        ScreenUtils.adsInWindow = 5;
    }

    @Test
    public void slotOffOrUnfilledLoadStillFinishesAndDoublePressIsDropped() {
        // Slot "11": no ad path, the screen closes at once.
        SplashActivity.fullscreenDigitalCompass = "11";
        SplashActivity.fullscreenMap = "11";
        Activity digital = open(DigitalCompass.class);
        Activity maps = open(MapsActivity.class);
        digital.onBackPressed();
        maps.onBackPressed();
        assertTrue(digital.isFinishing());
        assertTrue(maps.isFinishing());
        // Presses under 1500 ms after an accepted one are dropped; at 1500 ms one counts again.
        idle(1499);
        digital.onBackPressed();
        assertEquals(1, DigitalCompass.backPressCount);
        idle(1);
        digital.onBackPressed();
        assertEquals(2, DigitalCompass.backPressCount);

        // A set slot with no fill: the on-demand load fails and the fallback closes the screen.
        SplashActivity.fullscreenDigitalCompass = SLOT;
        SplashActivity.fullscreenMap = SLOT;
        DigitalCompass.backPressCount = 0;
        MapsActivity.backPressCount = 0;
        digital = open(DigitalCompass.class);
        maps = open(MapsActivity.class);
        digital.onBackPressed();
        maps.onBackPressed();
        assertFalse(digital.isFinishing());
        assertFalse(maps.isFinishing());
        idle(0);
        assertTrue(digital.isFinishing());
        assertTrue(maps.isFinishing());
        assertNull(ScreenUtils.interstitialAd);
    }

    @Test
    public void adShowsOnEveryOtherPressUnlessModeIsZero() {
        DigitalCompass[] screens = {open(DigitalCompass.class), open(DigitalCompass.class),
                open(DigitalCompass.class), open(DigitalCompass.class)};
        ScreenUtils.adShowCount = 4;
        preloadAd();
        freshWindow();
        screens[0].onBackPressed();
        assertFalse(screens[0].isFinishing()); // waits for the ad
        idle(0);
        assertTrue(screens[0].isFinishing());
        assertEquals(1, ScreenUtils.adsInWindow);
        assertNotNull(ScreenUtils.interstitialAd); // reloaded after the dismissal

        // Odd count: closes at once, with no ad.
        screens[1].onBackPressed();
        assertTrue(screens[1].isFinishing());
        idle(0);
        assertEquals(1, ScreenUtils.adsInWindow);
        assertEquals(2, DigitalCompass.backPressCount);

        // Mode "0": every press takes the ad path, odd count or not.
        DigitalCompass.adAlternateFlag = "0";
        DigitalCompass.backPressCount = 1;
        screens[2].onBackPressed();
        idle(0);
        screens[3].onBackPressed();
        idle(0);
        assertEquals(3, ScreenUtils.adsInWindow);
        assertTrue(screens[3].isFinishing());
    }

    @Test
    public void pacingWindowCapsShowsUntilTheIntervalPasses() {
        MapsActivity[] screens = {open(MapsActivity.class), open(MapsActivity.class), open(MapsActivity.class)};
        preloadAd();
        // Inside the window and under adShowCount (2): the ad shows and is counted.
        long windowStart = SystemClock.elapsedRealtime() - 1000;
        ScreenUtils.lastShowTime = windowStart;
        ScreenUtils.adsInWindow = 1;
        screens[0].onBackPressed();
        assertFalse(screens[0].isFinishing());
        idle(0);
        assertTrue(screens[0].isFinishing());
        assertEquals(2, ScreenUtils.adsInWindow);
        assertEquals(windowStart, ScreenUtils.lastShowTime);

        // At the cap inside the window: the screen closes at once and the ad is kept.
        MapsActivity.backPressCount = 0;
        Object kept = ScreenUtils.interstitialAd;
        screens[1].onBackPressed();
        assertTrue(screens[1].isFinishing());
        idle(0);
        assertSame(kept, ScreenUtils.interstitialAd);
        assertEquals(2, ScreenUtils.adsInWindow);

        // Once the interval has passed a new window starts at this press and the count restarts.
        idle(ScreenUtils.adIntervalMillis);
        MapsActivity.backPressCount = 0;
        long pressTime = SystemClock.elapsedRealtime();
        screens[2].onBackPressed();
        idle(0);
        assertTrue(screens[2].isFinishing());
        assertEquals(pressTime, ScreenUtils.lastShowTime);
        assertEquals(1, ScreenUtils.adsInWindow);
    }

    @Test
    public void adSkippedAtTheCapLeavesNoAdMarkedAsShowing() {
        Intent compass = new Intent(RuntimeEnvironment.getApplication(), Compass2.class).putExtra("from", "Value");
        ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
        ScreenUtils.adsInWindow = 2;
        // Once with the preloaded ad, once with one loaded on demand.
        for (boolean preloaded : new boolean[] {true, false}) {
            Activity[] screens = {Robolectric.buildActivity(Compass2.class, compass).setup().get(),
                    Robolectric.buildActivity(QiblaActivity.class).setup().get()};
            idle(1600);
            for (Activity screen : screens) {
                Compass2.backPressCount = 0;
                QiblaActivity.backPressCount = 0;
                if (preloaded) {
                    preloadAd();
                } else {
                    MobileAds.setFillForTesting(true);
                    ScreenUtils.interstitialAd = null;
                }
                screen.onBackPressed();
                idle(0);
                assertTrue(screen.isFinishing());
                assertFalse(screen.getClass().getSimpleName(), MyApplication.isShowingAd);
                assertEquals(2, ScreenUtils.adsInWindow);
            }
        }
    }
}
