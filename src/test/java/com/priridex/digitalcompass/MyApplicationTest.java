package com.priridex.digitalcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app-open ad shown when the app returns to the foreground, and its pacing. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    private final long[] saved = {ScreenUtils.lastShowTime, ScreenUtils.adsInWindow,
            ScreenUtils.adShowCount, ScreenUtils.adIntervalMillis};
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        // ProcessLifecycleOwner is one per JVM, and activities other tests left started keep its
        // counters up: put it back in the background state a new process starts in.
        Object owner = ProcessLifecycleOwner.get();
        for (String name : new String[] {"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, name.endsWith("Counter") ? (Object) 0 : (Object) true);
        }
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        MobileAds.setFillForTesting(false);
        ScreenUtils.lastShowTime = saved[0];
        ScreenUtils.adsInWindow = saved[1];
        ScreenUtils.adShowCount = saved[2];
        ScreenUtils.adIntervalMillis = saved[3];
    }

    /** Starts a screen (the app's first foreground, which loads an ad) with ads filling, then stops filling. */
    private ActivityController<StartActivity> launchWithLoadedAd() {
        MobileAds.setFillForTesting(true);
        ActivityController<StartActivity> screen = Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.appOpenAdManager.isAdAvailable());
        // No refill, so an ad that was shown is gone afterwards and one skipped is still there.
        MobileAds.setFillForTesting(false);
        return screen;
    }

    /** Leaves the app (ON_STOP comes 700 ms after the last pause) and comes back to it. */
    private static void backgroundAndForeground(ActivityController<StartActivity> screen) {
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appOpenAdShowsWhenAppReturnsToForeground() {
        ActivityController<StartActivity> screen = launchWithLoadedAd();
        ScreenUtils.adIntervalMillis = 60_000;
        ScreenUtils.adShowCount = 100;
        ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
        ScreenUtils.adsInWindow = 0;

        backgroundAndForeground(screen);
        assertFalse(app.appOpenAdManager.isAdAvailable());
        assertTrue(ScreenUtils.adsInWindow >= 1);
    }

    @Test
    public void adIsSkippedOnceCountIsReachedWithinIntervalAndShownAfterIt() {
        ActivityController<StartActivity> screen = launchWithLoadedAd();
        ScreenUtils.adIntervalMillis = 60_000;
        ScreenUtils.adShowCount = 2;
        ScreenUtils.adsInWindow = 2;
        long windowStart = SystemClock.elapsedRealtime();
        ScreenUtils.lastShowTime = windowStart;

        // Within the interval with the count reached: skipped, the ad kept for later.
        backgroundAndForeground(screen);
        assertTrue(app.appOpenAdManager.isAdAvailable());
        assertEquals(windowStart, ScreenUtils.lastShowTime);
        // A caller waiting on the skipped ad is told at once.
        boolean[] toldDismissed = {false};
        app.showAdIfAvailable(screen.get(), () -> toldDismissed[0] = true);
        assertTrue(toldDismissed[0]);
        assertTrue(app.appOpenAdManager.isAdAvailable());

        // Once the interval has passed a new window starts and the ad shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60_000));
        backgroundAndForeground(screen);
        assertFalse(app.appOpenAdManager.isAdAvailable());
        assertTrue(ScreenUtils.lastShowTime >= windowStart + 60_000);
    }
}
