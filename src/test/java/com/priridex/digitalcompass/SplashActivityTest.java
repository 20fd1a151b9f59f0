/*
 * Tests the splash screen end to end: a MockWebServer on port 8765 answers the config fetch,
 * consent shows through AdRequestFactory.Builder.dialog, and the next screen is read from the
 * started intents. The splash writes public static fields of several screens, so setUp records
 * every non-final public static of the WRITTEN classes by reflection and tearDown writes them
 * back, keeping tests from leaking settings into each other. The fetch answers off the main
 * thread, so tests alternate real sleeps with idling the main looper until the splash moves on.
 */
package com.priridex.digitalcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import ads.AdRequestFactory;

import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash: config file to fields and prefs, consent on the first online launch, and on to Start. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /** The splash writes these classes' public statics; each test gets them back as they were. */
    private static final Class<?>[] WRITTEN = {SplashActivity.class, ScreenUtils.class, MyApplication.class,
            DigitalCompass.class, CameraActivity.class, MapsActivity.class};
    /**
     * Maps each field to its value before the test; getFields returns only public fields, so
     * private statics are not saved.
     */
    private final Map<Field, Object> saved = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        for (Class<?> type : WRITTEN) {
            for (Field field : type.getFields()) {
                // Final statics are skipped because Field.set throws on them, and they cannot
                // change anyway.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    saved.put(field, field.get(null));
                }
            }
        }
        // Asks for no ad fill, so ad loads fail; the splash-ad test relies on that failure to move
        // on.
        MobileAds.setFillForTesting(false);
        // The consent tests read this static to see whether a dialog was shown, so a dialog left
        // by an earlier test must not count.
        AdRequestFactory.Builder.dialog = null;
    }

    @After
    public void tearDown() throws Exception {
        // Only serve sets server, so tests that never call it have nothing to shut down.
        if (server != null) {
            server.shutdown();
        }
        for (Map.Entry<Field, Object> entry : saved.entrySet()) {
            // Restores every saved static, including those this test never touched.
            entry.getKey().set(null, entry.getValue());
        }
        AdRequestFactory.Builder.dialog = null;
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Port 8765 is where the splash fetches its config from; only one reply is queued, for the
     * first request.
     */
    private void serve(String configFile) throws Exception {
        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(configFile));
        server.start(8765);
    }

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Runs the main looper in 100 ms steps, letting the fetch answer, until the splash opens a screen. */
    private static Intent nextScreenWithin(SplashActivity splash, long millis) throws InterruptedException {
        // Each round sleeps 50 ms of real time for the background fetch, then advances the paused
        // main looper by 100 ms of simulated time, so millis counts simulated time: 10_000 allows
        // 100 rounds.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity takes the intent off the queue, so a later call returns the
            // next one or null.
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void assertStart(Intent intent) {
        assertNotNull(intent);
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void configFileFillsFieldsPrefsAndScreenFlags() throws Exception {
        // Consent is already given, so no dialog holds the splash before it opens Start.
        prefs("consentpreff").edit().putBoolean("isDone", true).commit();
        // These three are set to 1 first, so the 0s asserted below can only have come from the
        // config file.
        DigitalCompass.adAlternateFlag = "1";
        CameraActivity.resetFlag = "1";
        MapsActivity.adMode = "1";
        // A repeated key keeps the last value, an unknown key or one with no value is passed over,
        // a bad splash time gives 15, a bad pacing number keeps the old one, a colour gets its '#'.
        long interval = ScreenUtils.adIntervalMillis;
        // Pairs are separated by '#' and keys from values by '$'. appopen appears twice (first,
        // then abc), and the body ends in a newline that the last value, 0, must not keep.
        // interval was saved above to show that the unparseable oneMinAds_TimeGap leaves the
        // pacing unchanged.
        serve("appopen$first#unknownKey$x#pubid$#oneMinAds_TimeGap$soon#appopen$abc#appopenSplashtime$soon#native_bg_color$112233"
                + "#DigitalCompassAdFlagOnline$0#CameraAdFlagOnline$0#MapAdFlagOnline$0\n");

        SplashActivity splash = launch();
        assertStart(nextScreenWithin(splash, 10_000));
        // takeRequest returns the first request the server got, the config fetch, which is named
        // after the app's package with .txt.
        assertEquals("/com.priridex.digitalcompass.txt", server.takeRequest().getPath());
        assertEquals("abc", SplashActivity.appOpen);
        assertEquals("abc", prefs("bdcPref").getString("appopen", null));
        assertEquals(15, SplashActivity.appOpenSplashTime);
        assertEquals(interval, ScreenUtils.adIntervalMillis);
        assertEquals("#112233", SplashActivity.nativeBgColor);
        assertEquals("#112233", prefs("bdcPref").getString("native_bg_color", null));
        assertFalse(prefs("bdcPref").contains("unknownKey"));
        assertEquals("0", DigitalCompass.adAlternateFlag);
        assertEquals("0", CameraActivity.resetFlag);
        assertEquals("0", MapsActivity.adMode);
    }

    @Test
    public void offlineUsesCachedSettingsAndGoesToStartAfterThreeSeconds() {
        prefs("bdcPref").edit().putString("appopen", "cached").commit();
        // A null active network makes the device look offline, so the splash uses the cached prefs
        // and does not fetch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        SplashActivity splash = launch();
        // At 2.9 s of looper time, the 3 s delay has not passed, so nothing has started yet; 200
        // ms more passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals("cached", SplashActivity.appOpen);
        // No consent dialog appears offline, even though this test never set isDone.
        assertNull(AdRequestFactory.Builder.dialog);
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertStart(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firstOnlineLaunchAsksConsentOnceEvenWithServerDown() throws Exception {
        // Nothing listens on the config port: the fetch fails and the cached settings stand.
        prefs("bdcPref").edit().putString("appopen", "cached").commit();
        SplashActivity first = launch();
        // Polls for up to about 5 s of real time, idling the looper each time, until the dialog
        // appears.
        for (int i = 0; i < 100 && AdRequestFactory.Builder.dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog consent = AdRequestFactory.Builder.dialog;
        assertTrue(consent.isShowing());
        // The OK button hands 'accepted' to the splash's listener; the assertions below show that
        // this stores isDone in consentpreff.
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consent.isShowing());
        assertTrue(prefs("consentpreff").getBoolean("isDone", false));
        assertEquals("cached", SplashActivity.appOpen);
        // A further 3 s of looper time brings the first launch to Start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertStart(shadowOf(first).getNextStartedActivity());

        // The next launch goes on without asking.
        AdRequestFactory.Builder.dialog = null;
        // isDone is now true, so this second launch must reach Start with dialog still null.
        assertStart(nextScreenWithin(launch(), 10_000));
        assertNull(AdRequestFactory.Builder.dialog);
    }

    @Test
    public void splashAdCountdownGoesOnWhenTheAdFailsToLoad() throws Exception {
        prefs("consentpreff").edit().putBoolean("isDone", true).commit();
        // Only a splash ad unit and a 30 s countdown are configured; with fill off from setUp, the
        // ad load fails.
        serve("appopenSplash$splash-unit#appopenSplashtime$30");

        // Well before the 30 s countdown ends, the failed load sends the splash on.
        assertStart(nextScreenWithin(launch(), 10_000));
        // The config's splash unit id reached the field even though its ad never loaded.
        assertEquals("splash-unit", SplashActivity.appOpenSplash);
    }
}
