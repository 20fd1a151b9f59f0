/*
 * Starts Compass2, SatelliteActivity and MapsActivity under Robolectric with location granted and
 * a last-known GPS location at 21.4225, 39.8262. centredMap gets each screen's GoogleMap from its
 * map fragment and checks that the camera sits on that location. assertReadyDialogDismissed checks
 * that the latest dialog is a ProgressDialog that has closed. One test denies permission first,
 * grants it through onRequestPermissionsResult, and then clears the location.
 */
package com.priridex.digitalcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The map screens centre on the last known location and keep the map type they are asked for. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    /**
     * Saved in setUp and restored after each test, because the map-compass test changes it.
     */
    private String fullscreenMap;

    @Before
    public void setLocation() {
        fullscreenMap = SplashActivity.fullscreenMap;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(21.4225);
        location.setLongitude(39.8262);
        // Stamped with the current time, like the location in LocationDetailsTest.
        location.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @After
    public void restore() {
        SplashActivity.fullscreenMap = fullscreenMap;
    }

    /**
     * Builds the screen through setup (create, start and resume), then drains the main looper so
     * work posted during setup has run.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The screen's own map, centred on the location set above. */
    private static GoogleMap centredMap(FragmentActivity screen) {
        // A one-element array, so the lambda can store the map it is handed.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        // Runs the map callback; map[0] stays null until this happens.
        shadowOf(Looper.getMainLooper()).idle();
        LatLng target = map[0].getCameraPosition().target;
        // The camera target must match the last-known location to within 1e-6 degrees.
        assertEquals(21.4225, target.latitude, 1e-6);
        assertEquals(39.8262, target.longitude, 1e-6);
        return map[0];
    }

    private static void assertReadyDialogDismissed() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be a ProgressDialog that is no longer showing.
        assertTrue(dialog instanceof ProgressDialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void compass2MapModeCentresAndDismissesDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Compass2.class)
                .putExtra("standard", R.drawable.compassgif).putExtra("type", 1).putExtra("from", "Map");
        Compass2 screen = start(Compass2.class, intent);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, centredMap(screen).getMapType());
        assertReadyDialogDismissed();
    }

    @Test
    public void grantInTheDialogLoadsTheMapAndNoFixEndsTheWait() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Compass2.class).putExtra("from", "Map");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Compass2 compass = start(Compass2.class, intent);
        SatelliteActivity satellite = start(SatelliteActivity.class, null);
        MapsActivity maps = start(MapsActivity.class, null);
        // Without permission, the wait dialogs of Compass2 and SatelliteActivity stay up.
        assertTrue(compass.mapProgressDialog.isShowing());
        assertTrue(satellite.progressDialog.isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // new int[5] holds zeros, and PERMISSION_GRANTED is 0, so every result reads as granted.
        // MapsActivity uses request code 101, while the other two use 80.
        compass.onRequestPermissionsResult(80, compass.requiredPermissions, new int[5]);
        satellite.onRequestPermissionsResult(80, satellite.permissions, new int[5]);
        maps.onRequestPermissionsResult(101, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[1]);
        shadowOf(Looper.getMainLooper()).idle();
        centredMap(compass);
        centredMap(satellite);
        centredMap(maps);
        assertFalse(compass.mapProgressDialog.isShowing());
        assertFalse(satellite.progressDialog.isShowing());

        // With no last known fix there is no map to wait for.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Screens built after the location was cleared show no waiting dialog.
        assertFalse(start(Compass2.class, intent).mapProgressDialog.isShowing());
        assertFalse(start(SatelliteActivity.class, null).progressDialog.isShowing());
    }

    @Test
    public void satelliteShowsSatelliteMapAtLastLocation() {
        SatelliteActivity screen = start(SatelliteActivity.class, null);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, centredMap(screen).getMapType());
        assertReadyDialogDismissed();
    }

    @Test
    public void mapCompassPicksTypesFromPanelAndBackLeaves() {
        SplashActivity.fullscreenMap = "11";
        MapsActivity screen = start(MapsActivity.class, null);
        GoogleMap map = centredMap(screen);
        // The ad container holds an AdView as its first child.
        assertTrue(((ViewGroup) screen.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        View panel = screen.findViewById(R.id.showDialog);
        // The categary button opens the map-type panel. Each type button then sets its type on the
        // same map, and the satellite choice is shown to hide the panel.
        screen.findViewById(R.id.categary).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        screen.findViewById(R.id.satellite_map).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(View.GONE, panel.getVisibility());
        screen.findViewById(R.id.normal_map).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        screen.findViewById(R.id.hybrid_map).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        screen.findViewById(R.id.terrain_map).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        // Back presses within 1.5 s of the clock's start are dropped as repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.back).performClick();
        // Back, tapped after the 1.5 s window, finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
