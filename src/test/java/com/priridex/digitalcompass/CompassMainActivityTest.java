/*
 * Tests the compass menu by pairing BUTTONS and SCREENS by index. Without permissions, the first
 * six buttons open their screens directly; the last three start a permission request with codes
 * 12, 13 and 14, and open their screens only after the test grants the permissions. The second
 * test calls onRequestPermissionsResult directly with grants and denials and checks the intent or
 * the toast. Each click is expected to reset Home.clickCount from 1 to 0, and tearDown clears it
 * so the value does not leak into other tests.
 */
package com.priridex.digitalcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The compass menu: its nine buttons, the permission requests and their results. */
@RunWith(RobolectricTestRunner.class)
public class CompassMainActivityTest {
    /**
     * The order matters: index i here matches index i in SCREENS, and indexes 6 to 8 are the
     * permission-guarded buttons.
     */
    private static final int[] BUTTONS = {R.id.StandardCompass, R.id.DigitalCompass, R.id.QiblaCompass,
            R.id.VintageCompass, R.id.MainCompass, R.id.AviationCompass,
            R.id.CameraCompass, R.id.SatelliteCompass, R.id.MapCompass};
    private static final Class<?>[] SCREENS = {Compass2.class, DigitalCompass.class, QiblaActivity.class,
            VintageActivity.class, MainActivity.class, AviationActivity.class,
            CameraActivity.class, SatelliteActivity.class, MapsActivity.class};

    @After
    public void tearDown() {
        Home.clickCount = 0;
    }

    @Test
    public void buttonsOpenScreensOrAskForPermission() {
        // Without permissions the last three ask for them, each under its own code.
        int[] codes = {12, 13, 14};
        for (int i = 0; i < BUTTONS.length; i++) {
            // A fresh menu each time: an activity drops a request while another is pending.
            CompassMainActivity menu = Robolectric.buildActivity(CompassMainActivity.class).setup().get();
            Home.clickCount = 1;
            menu.findViewById(BUTTONS[i]).performClick();
            assertEquals(0, Home.clickCount);
            // Robolectric records a permission request as a started activity with
            // ACTION_REQUEST_PERMISSIONS, so the next started intent is the request itself in
            // those cases.
            Intent next = shadowOf(menu).getNextStartedActivity();
            if (i < 6) {
                assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
            } else {
                assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next.getAction());
                ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
                assertEquals(codes[i - 6], request.requestCode);
                // Index 6 (CameraCompass) asks for CAMERA first; indexes 7 and 8 ask for fine
                // location first.
                assertEquals(i == 6 ? Manifest.permission.CAMERA : Manifest.permission.ACCESS_FINE_LOCATION,
                        request.requestedPermissions[0]);
            }
        }
        CompassMainActivity menu = Robolectric.buildActivity(CompassMainActivity.class).setup().get();
        // The grant is made on the application, so later permission checks on this menu pass and
        // the three guarded buttons open their screens at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        for (int i = 6; i < BUTTONS.length; i++) {
            menu.findViewById(BUTTONS[i]).performClick();
            assertEquals(SCREENS[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        menu.findViewById(R.id.StandardCompass).performClick();
        // The standard compass intent carries "from", "Title" and two drawable extras; the
        // drawable extras are compared with a default of 0, so a missing extra fails.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals("Value", intent.getStringExtra("from"));
        assertEquals("Standard Compass", intent.getStringExtra("Title"));
        assertEquals(R.drawable.standard_compass_pointer, intent.getIntExtra("standard", 0));
        assertEquals(R.drawable.stadard_compass, intent.getIntExtra("arrow", 0));
    }

    @Test
    public void permissionResultsOpenCompass2OrSayDenied() {
        CompassMainActivity menu = Robolectric.buildActivity(CompassMainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(menu);
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};

        // The same perms array is passed for every code, so the outcome here is decided only by
        // the request code and the grant result (0 is PERMISSION_GRANTED).
        menu.onRequestPermissionsResult(12, perms, new int[] {0});
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(Compass2.class.getName(), camera.getComponent().getClassName());
        assertEquals("Camera", camera.getStringExtra("from"));
        assertEquals(R.drawable.cameracompass, camera.getIntExtra("standard", 0));
        for (int code = 13; code <= 14; code++) {
            menu.onRequestPermissionsResult(code, perms, new int[] {0});
            Intent map = shadow.getNextStartedActivity();
            assertEquals(Compass2.class.getName(), map.getComponent().getClassName());
            assertEquals("Map", map.getStringExtra("from"));
            assertEquals(R.drawable.compassgif, map.getIntExtra("standard", 0));
            // Code 13 gives type 2 and code 14 gives type 1; apart from that, both open the same
            // "Map" Compass2 intent.
            assertEquals(code == 13 ? 2 : 1, map.getIntExtra("type", 0));
        }

        // Denied, or an empty (interrupted) result, opens nothing and says so.
        int[][] denials = {{-1}, {}, {-1}};
        for (int code = 12; code <= 14; code++) {
            // The toast record is cleared so the toast checked below belongs to this result alone.
            ShadowToast.reset();
            // -1 is PERMISSION_DENIED; code 13 gets an empty results array instead, and both cases
            // must end the same way.
            menu.onRequestPermissionsResult(code, perms, denials[code - 12]);
            assertNull(shadow.getNextStartedActivity());
            assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        }
    }
}
