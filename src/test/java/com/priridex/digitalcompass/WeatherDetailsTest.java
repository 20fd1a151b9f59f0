/*
 * Runs WeatherDetails against a MockWebServer on port 8765 that answers its weather request, with
 * LocationDetailsTest's geocoder shadow giving a fixed place at (51.5, -0.25). The default time
 * zone is set to UTC so that the reply's sunrise and sunset seconds format to fixed clock times.
 * The zone, the server and Glide are put back after each test. Replies and image loads finish off
 * the main thread, so checks go through await, which idles the main looper until the expected
 * state appears.
 */
package com.priridex.digitalcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** WeatherDetails: the reply's fields in their labels, the weather GIF, and both error toasts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationDetailsTest.Geo.class)
public class WeatherDetailsTest {
    /**
     * Sunrise 1765868400 is 25,200 s (7 h) past a UTC midnight, and sunset comes 32,400 s (9 h)
     * later, so in UTC they show as 07:00 am and 04:00 pm.
     */
    private static final String REPLY = "{\"weather\":[{\"main\":\"Rain\"}],\"main\":{\"temp\":21.7,"
            + "\"feels_like\":21.2,\"humidity\":64,\"pressure\":1012},\"visibility\":10000,"
            + "\"wind\":{\"speed\":3.6,\"deg\":210},\"clouds\":{\"all\":75},"
            + "\"sys\":{\"sunrise\":1765868400,\"sunset\":1765900800}}";
    /**
     * Captured before setUp changes it, so tearDown can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Each test instance gets its own server; setUp starts it on the fixed port, and tearDown
     * shuts it down.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server.start(8765);
        // Sets the place the geocoder shadow answers with, and gives its first address a country,
        // so the city label reads London, United Kingdom.
        LocationDetailsTest.Geo.place(51.5, -0.25).setLocality("London");
        LocationDetailsTest.Geo.answer.get(0).setCountryName("United Kingdom");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        Glide.tearDown();
        TimeZone.setDefault(zone);
    }

    @Test
    public void replyFillsTheLabelsAndRainLoadsItsGif() throws Exception {
        server.enqueue(new MockResponse().setBody(REPLY));
        // First launch: location is asked for, and the grant fetches the weather.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WeatherDetails screen = Robolectric.buildActivity(WeatherDetails.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No request yet: with permission denied, the fetch waits for the permission result.
        assertEquals(0, server.getRequestCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The shadow app is granted the permission first, so the screen's own permission check
        // also passes when it handles this result; 80 is the request code used.
        screen.onRequestPermissionsResult(80, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        await(() -> text(screen, R.id.DCity).equals("London, United Kingdom"));
        // lat and lon carry the shadow's place; units=metric matches the °C and m/s labels.
        assertEquals("/data/2.5/weather?lat=51.5&lon=-0.25&appid=YOUR_OPENWEATHERMAP_API_KEY&units=metric",
                server.takeRequest().getPath());

        // Waits for a label filled from the reply before the others are read in one go.
        await(() -> text(screen, R.id.Dpressure).equals("1012 mp"));
        // A temp of 21.7 shows as 21 with the fraction dropped, while feels_like keeps 21.2.
        assertEquals("21°C", text(screen, R.id.Dtemptxt));
        assertEquals("21.2°C", text(screen, R.id.DfeelLike));
        assertEquals("07:00 am", text(screen, R.id.Dsunrise));
        assertEquals("04:00 pm", text(screen, R.id.Dsunset));
        assertEquals("10000 m", text(screen, R.id.Dvisiblity));
        assertEquals("Rain", text(screen, R.id.Dcloudstxt));
        assertEquals("75 %", text(screen, R.id.DcloudAll));
        assertEquals("3.6 m/s", text(screen, R.id.Dwind));
        // The wind's 210 degrees show with an S.
        assertEquals("210 °S", text(screen, R.id.DwindDirection));
        assertEquals("64 %", text(screen, R.id.Dhumidity));

        ImageView icon = screen.findViewById(R.id.weathergif);
        // Glide loads the GIF for Rain off the main thread, so await idles until the drawable
        // arrives.
        await(() -> icon.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void badReplyAndServerErrorAreToasted() throws Exception {
        // The reply has no main object, so reading it fails with the org.json message "No value
        // for main", which is toasted while the labels keep '-'.
        server.enqueue(new MockResponse().setBody("{\"weather\":[]}"));
        WeatherDetails screen = Robolectric.buildActivity(WeatherDetails.class).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No value for main", ShadowToast.getTextOfLatestToast());
        assertEquals("-", text(screen, R.id.Dtemptxt));

        ShadowToast.reset();
        // A 500 makes Volley report a ServerError; with no message, its toString is just the class
        // name, which is what gets toasted.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        Robolectric.buildActivity(WeatherDetails.class).setup();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("com.android.volley.ServerError", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyAfterTheScreenIsGoneIsDropped() throws Exception {
        // Headers are delayed 300 ms, so the screen can be destroyed after the request arrives but
        // before the reply does.
        server.enqueue(new MockResponse().setBody(REPLY).setHeadersDelay(300, TimeUnit.MILLISECONDS));
        ActivityController<WeatherDetails> controller = Robolectric.buildActivity(WeatherDetails.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Blocks until the request has reached the server, so destroy happens while the reply is
        // still pending.
        server.takeRequest();
        WeatherDetails screen = controller.pause().stop().destroy().get();
        // One second of real time lets the delayed reply arrive; idling then runs anything posted
        // to the main looper, and the '-' shows the reply was dropped.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-", text(screen, R.id.Dtemptxt));
    }

    /** Idles the main looper until the condition holds, for answers from background threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s of real time, after which assertTrue fails if the
        // condition still does not hold.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Every id passed here must belong to a TextView, or the cast fails.
     */
    private static String text(WeatherDetails screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
