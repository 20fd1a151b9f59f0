/*
 * Runs MapsActivity2 with the Geo shadow standing in for Geocoder. Geo.place grants location, sets
 * a last-known GPS location and sets the address every lookup returns; the tests then read the
 * screen's text fields once the lookup has filled them. The first test also checks the clipboard
 * text and toast of both copy buttons. The second starts without permission, checks the
 * placeholders and the single request, and replays denied and granted results through
 * onRequestPermissionsResult.
 */
package com.priridex.digitalcompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The location details screen (MapsActivity2): address fields from the last fix and its two copy buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationDetailsTest.Geo.class)
public class LocationDetailsTest {

    /**
     * Geocoder answering what a test sets. Robolectric's ShadowGeocoder keeps its answer per
     * instance, and the app makes a new Geocoder for each lookup.
     */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Static, so every Geocoder instance returns the same list. place replaces it, so an
         * address from an earlier test is never returned.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present on this device.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Ignores its arguments, including max, and returns the list itself. Fields set on the
            // address after place therefore still show up in the lookup.
            return answer;
        }

        /** Grants location, sets a last-known fix and the one address the geocoder answers. */
        static Address place(double lat, double lon) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            // Stamped with the current time.
            fix.setTime(System.currentTimeMillis());
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            Address address = new Address(Locale.US);
            address.setLatitude(lat);
            address.setLongitude(lon);
            // A new list on each call rather than clearing the old one.
            answer = new ArrayList<>();
            answer.add(address);
            return address;
        }
    }

    @Test
    public void fieldsShowTheAddressAndBothCopyButtonsCopy() throws Exception {
        Address address = Geo.place(31.52, 74.35);
        // Set after place. The address object is the one held in answer, so the lookup sees these
        // values.
        address.setCountryName("Pakistan");
        address.setLocality("Lahore");
        address.setAddressLine(0, "Mall Road, Lahore");
        MapsActivity2 screen = Robolectric.buildActivity(MapsActivity2.class).setup().get();
        // Runs the work queued on the main looper since setup before waiting for the text.
        shadowOf(Looper.getMainLooper()).idle();

        // Waits until the country shows, since the fields fill only after the lookup. The other
        // fields are then read at once.
        WeatherDetailsTest.await(() -> text(screen, R.id.country).equals("Pakistan"));
        assertEquals("Lahore", text(screen, R.id.locatity));
        assertEquals("Mall Road, Lahore", text(screen, R.id.address));
        // The latitude and longitude fields show the location's numbers, here 31.52 and 74.35.
        assertEquals("31.52", text(screen, R.id.latitude));
        assertEquals("74.35", text(screen, R.id.longitude));

        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        screen.findViewById(R.id.copyAddress).performClick();
        assertEquals("Address : Mall Road, Lahore", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        // Clears the recorded toast so the next assert checks the second button's own toast.
        ShadowToast.reset();
        screen.findViewById(R.id.copyLattiLong).performClick();
        assertEquals("Latitude : 31.52 , Longitude : 74.35",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionFieldsWaitForTheGrantAndADenialEndsTheWait() throws Exception {
        Geo.place(31.52, 74.35).setCountryName("Pakistan");
        // Denied after place, because place grants both permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapsActivity2 screen = Robolectric.buildActivity(MapsActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // "-" marks a field that has no data yet.
        assertEquals("-", text(screen, R.id.country));
        assertEquals("-", text(screen, R.id.latitude));
        // One request, for fine and coarse together.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(80, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);

        // The wait dialog opened alongside the permission request.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        screen.onRequestPermissionsResult(80, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(wait.isShowing());
        // Approximate location alone is enough, and fills the fields.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.onRequestPermissionsResult(80, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        WeatherDetailsTest.await(() -> text(screen, R.id.country).equals("Pakistan"));
    }

    /**
     * Reads a TextView's current text as a String.
     */
    private static String text(MapsActivity2 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
