package com.priridex.digitalcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The start screen: its Start button's route to Home or to a settings screen, and back to exit. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks Start after the 1.5 s tap guard and returns what it started, or null. */
    private static Intent clickStart(StartActivity activity) {
        pass(1600);
        activity.findViewById(R.id.startbtn).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startButtonAsksPermissionThenRoutesByWifiAndLocation() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        LocationManager location = app.getSystemService(LocationManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(location).setLocationEnabled(true);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        // Without location permission: both are asked for with code 80; a denial stays here.
        clickStart(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(80, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(80, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An interrupted request, with no results, is a denial too.
        ShadowToast.reset();
        activity.onRequestPermissionsResult(80, new String[0], new int[0]);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A grant goes through the Wi-Fi and location checks: with location off, its settings.
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        shadowOf(location).setLocationEnabled(false);
        activity.onRequestPermissionsResult(80, request.requestedPermissions, granted);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(location).setLocationEnabled(true);
        activity.onRequestPermissionsResult(80, request.requestedPermissions, granted);
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Permission, Wi-Fi and location on: Home, and a second tap at once is ignored.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(StartActivity.isLocationServicesEnabled(activity));
        assertEquals(Home.class.getName(), clickStart(activity).getComponent().getClassName());
        activity.findViewById(R.id.startbtn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Location off: its settings screen; coming back with it on goes to Home.
        shadowOf(location).setLocationEnabled(false);
        assertFalse(StartActivity.isLocationServicesEnabled(activity));
        Intent settings = clickStart(activity);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(location).setLocationEnabled(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Wi-Fi off: the Wi-Fi panel.
        wifi.setWifiEnabled(false);
        assertEquals(Settings.Panel.ACTION_WIFI, clickStart(activity).getAction());
    }

    @Test
    public void backTwiceWithinTenSecondsExits() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals("Click again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A second press 10 s later only warns again; one within 10 s of it exits.
        pass(10_000);
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("Click again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pass(9_000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
