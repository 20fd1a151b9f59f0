/*
 * Shows the device's last known position on a satellite map with a marker, fills address and
 * coordinate fields by reverse geocoding that position, and turns a compass pointer as azimuth
 * updates arrive. After the permission check, updateAddressFields and loadMapAtLocation each ask
 * the fused provider for the last location on their own. loadMapAtLocation stores the fix in the
 * location field before requesting the map, and onMapReady reads that field. A non-cancelable
 * progress dialog opened in onCreate is closed by onMapLoaded, by a null fix or by a denied
 * permission. The compass sensor starts in onStart and onResume and stops in onPause and onStop,
 * and a magnetometer listener is registered only while the activity is resumed.
 */
package com.priridex.digitalcompass;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.binding.LocationBinding;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapsActivity2 extends FragmentActivity implements SensorEventListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    private CompassSensor compassSensor; // Provides azimuth updates

    /**
     * Registered for magnetometer events in onResume and unregistered in onPause.
     */
    private android.hardware.SensorManager sensorManager;
    private android.hardware.Sensor sensor;
    private CompassDirections directions;

    private android.widget.ImageView compassPanel;
    private GoogleMap mMap;
    /**
     * Azimuth the pointer was last turned to, starting at 0; the next animation begins from it.
     */
    private float currentDegree;

    TextView address, country, locality, latitude, longitude;
    FusedLocationProviderClient fusedLocationClient;
    ImageView copyaddress, copylattilongi;

    LocationBinding binding;

    ProgressDialog pd;

    /**
     * Set by loadMapAtLocation just before getMapAsync, so it is non-null by the time onMapReady
     * reads it.
     */
    Location location;

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    /**
     * Order matters: onRequestPermissionsResult treats result index 0 as fine and the last index
     * as coarse.
     */
    String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Turns the pointer from the previous azimuth to the new one over 50 ms.
     */
    private void rotatePointerView(float azimuth) {

        // Both angles are negated so the image turns against the heading. For example, going from
        // 10 to 40 degrees animates from -10 to -40 about the view's centre.
        Animation animation = new RotateAnimation(-currentDegree, -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Stored only after the animation is built, because the start angle must still be the old
        // value.
        currentDegree = azimuth;

        animation.setDuration(50);
        animation.setRepeatCount(0);
        // Keeps the final rotation after the animation ends; without it the pointer would snap
        // back to 0 between updates.
        animation.setFillAfter(true);

        compassPanel.startAnimation(animation);
    }

    /**
     * Each azimuth is posted with runOnUiThread so the pointer view is only touched on the main
     * thread.
     */
    private CompassSensor.AzimuthListener createCompassListener() {
        return new CompassSensor.AzimuthListener() {
            @Override
            public void onAzimuthChanged(final float azimuth) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rotatePointerView(azimuth);
                    }
                });
            }
        };
    }

    /**
     * Adds a "Current Location" marker at the stored fix, jumps the camera there, then animates to
     * zoom 16.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Registering here makes onMapLoaded run once tiles are drawn, which is what closes the
        // progress dialog.
        mMap.setOnMapLoadedCallback(this);
        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);



        LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(currentLocation).title("Current Location"));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 16.0f));
    }

    /**
     * Needs fine or coarse location. With neither granted it requests fine location under code 101
     * and returns without asking for a map.
     */
    private void loadMapAtLocation() {

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(MapsActivity2.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    101);
            return;
        }

        // Uses the cached last fix, not a fresh location request, so it can be null right after
        // boot or with location off.
        fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // getLastLocation yields null when no fix is cached. In that case the map is never
                // requested, no marker is drawn and the wait for the map ends.
                if (location != null) {
                    MapsActivity2.this.location = location;
                    SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map2);
                    {
                        // onMapReady on this activity is called once the map2 fragment's map is
                        // ready.
                        supportMapFragment.getMapAsync(MapsActivity2.this);
                    }
                } else {
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * Returns silently without location permission, leaving the fields as laid out.
     */
    private void updateAddressFields() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(MapsActivity2.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        fusedLocationClient.getLastLocation()
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // A failed task is handled the same way as a null fix: nothing is looked
                        // up.
                        Location location = task.isSuccessful() ? task.getResult() : null;
                        if (location != null) {

                            // Initializing the Geocoder
                            Geocoder geocoder = new Geocoder(MapsActivity2.this,
                                    Locale.getDefault());
                            // The lookup may wait on the network, so it runs on its own thread
                            // and the fields are filled back on the main thread.
                            new Thread(() -> {
                            try {
                                // Asks for at most one address for the fix's coordinates.
                                List<Address> addresses = geocoder.getFromLocation(
                                        location.getLatitude(),
                                        location.getLongitude(),
                                        1);

                                // With a null or empty result the fields keep their previous text.
                                if (addresses != null && !addresses.isEmpty()) runOnUiThread(() -> {
                                    // Latitude and longitude come from the geocoded address rather
                                    // than directly from the fix.
                                    latitude.setText(Html.fromHtml("" +

                                            addresses.get(0).getLatitude()));
                                    longitude.setText(Html.fromHtml("" +

                                            addresses.get(0).getLongitude()));
                                    country.setText(addresses.get(0).getCountryName());
                                    locality.setText(addresses.get(0).getLocality());
                                    address.setText(addresses.get(0).getAddressLine(0));
                                });

                            } catch (IOException e) {
                                // On a geocoder I/O failure the trace is printed and the fields
                                // stay unchanged.
                                e.printStackTrace();
                            }
                            }).start();
                        }
                    }
                });
    }

    /**
     * View lookups, the fused client and the permission branch come before the dialog and the
     * compass setup. setupCompass must stay in onCreate because onStart, onResume, onPause and
     * onStop all call compassSensor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = LocationBinding.inflate(getLayoutInflater());
        // The binding's root becomes the content view, so the findViewById calls below search that
        // layout.
        setContentView(binding.getRoot());

        sensorManager = (android.hardware.SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);

        directions = new CompassDirections(this);

        compassPanel = findViewById(R.id.cmps_pointer);

        country = findViewById(R.id.country);
        locality = findViewById(R.id.locatity);
        address = findViewById(R.id.address);
        latitude = findViewById(R.id.latitude);
        longitude = findViewById(R.id.longitude);


        binding.backButton.setOnClickListener(
                view -> {
                    onBackClicked(view);
                });

        // Must be created before updateAddressFields and loadMapAtLocation, which both use it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // With fine location granted, the fields and map load at once. Otherwise fine and coarse
        // are asked for, and the code-80 result handler loads them once either is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            updateAddressFields();
            loadMapAtLocation();
        } else {
            ActivityCompat.requestPermissions(this, permission, 80);
        }


        copyaddress = findViewById(R.id.copyAddress);
        copyaddress.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies whatever the address field shows at that moment, prefixed with "Address :
                // ".
                ClipData clip = ClipData.newPlainText("copy", "Address : " + address.getText().toString());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(MapsActivity2.this, "Copied", Toast.LENGTH_SHORT).show();
            }
        });

        copylattilongi = findViewById(R.id.copyLattiLong);
        copylattilongi.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Built from the two text views, giving "Latitude : <lat> , Longitude : <lng>", so
                // it copies the geocoded values only once they are filled.
                ClipData clip = ClipData.newPlainText("copy", "Latitude : " + latitude.getText().toString() + " , Longitude : " + longitude.getText().toString());

                clipboard.setPrimaryClip(clip);

                Toast.makeText(MapsActivity2.this, "Copied", Toast.LENGTH_SHORT).show();
            }
        });

        // Not cancelable by back or by touching outside. It is dismissed in onMapLoaded, which
        // follows a map request made with a non-null location, or when no map can be shown.
        pd = new ProgressDialog(this);
        pd.setMessage("Map getting Ready....");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        // isInternetAvailable also shows its own toast when it returns false, so the user sees
        // both the toast and this dialog.
        if (!isInternetAvailable()) {
            try {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                // Pressing OK ends the activity.
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.show();
            } catch (Exception e) {
                // The dialog could not be shown; ignore
            }
        }

        setupCompass();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }


    private void setupCompass() {
        compassSensor = new CompassSensor(this);
        CompassSensor.AzimuthListener listener = createCompassListener();
        compassSensor.setAzimuthListener(listener);
    }

    /**
     * Returns true only for an active network that reports connected, and logs the result under
     * the "Network" tag.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false; // Initial Value
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
            isConnected = true;
        if (isConnected) {
            Log.d("Network", "Connected");
        } else {
            Log.d("Network", "Not Connected");
        }
        return isConnected;
    }

    /**
     * Stricter than isNetworkConnected: the active network must be both connected and available.
     * On false it shows a long toast.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            return true;
        } else {
            Toast.makeText(this, "No Internet connection!", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Ends the wait started in onCreate. The network check here only logs its result.
     */
    @Override
    public void onMapLoaded() {

        pd.dismiss();
        isNetworkConnected();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerListener in onResume so magnetometer events stop while the activity
        // is paused.
        sensorManager.unregisterListener(this, sensor);
        compassSensor.stop();
    }

    /**
     * Handles only request code 80, the two-permission request made in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String st;
        if (requestCode == 80) {
            // In the two-permission request, index 0 is fine location and the last is coarse;
            // either is enough.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED)) {
                updateAddressFields();
                loadMapAtLocation();
                st = "Permission Granted";
            } else {
                // No map will be requested after a denial, so the dialog is closed here to free
                // the screen.
                pd.dismiss();
                st = "Permission Denied";
            }
            Toast.makeText(this, st, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * compassSensor.start is also called from onStart, so on a normal launch it is called twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensor, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);
        compassSensor.start();
    }

    /**
     * Rounds each axis to a whole number before taking the vector length; the resulting string is
     * not shown by this activity.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float currentX = Math.round(event.values[0]);
        float currentY = Math.round(event.values[1]);
        float currentZ = Math.round(event.values[2]);
        double fieldStrength = Math.sqrt(currentX * currentX + currentY * currentY + currentZ * currentZ);
        String format = String.format("%.0f", fieldStrength);
    }

    @Override
    protected void onStart() {
        super.onStart();
        compassSensor.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        compassSensor.stop();
    }
}
