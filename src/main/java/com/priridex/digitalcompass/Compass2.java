/*
 * Shows a compass screen whose look and mode come from the launching intent. A hands image turns
 * with CompassSensor azimuth callbacks, the magnetometer feeds a live field-strength label, and
 * degree and direction labels can be shown. In "Map" mode it also shows a map centred on the
 * device's last known location. In that mode onCreate opens a blocking progress dialog, then the
 * permission result, requestLocation, getMapAsync, onMapReady and onMapLoaded run in turn until
 * the dialog closes. Leaving the screen goes through onBackPressed, which shares static counters
 * and timers with ScreenUtils, SplashActivity and MyApplication to decide whether to show an
 * interstitial before finishing.
 */
package com.priridex.digitalcompass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import ads.AdRequestFactory;

public class Compass2 extends AppCompatActivity implements SensorEventListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    /**
     * Static, so shared by every instance of this screen; when it equals "0", onBackPressed resets
     * backPressCount on each press so the ad branch runs every time.
     */
    public static String adCycleFlag = "1";
    /**
     * Static count of back presses that passed the debounce, kept across instances; even values
     * take the ad branch and odd values finish at once.
     */
    public static int backPressCount = 0;
    /**
     * Created only in "Map" mode, so a non-null value also serves as the map-mode test in
     * onRequestPermissionsResult.
     */
    ProgressDialog mapProgressDialog;
    String launchSource;
    /**
     * Read from the "type" extra only in "Map" mode and unboxed in onMapReady.
     */
    Integer mapType;
    /**
     * Set by the success callback in requestLocation; once non-null, onRequestPermissionsResult no
     * longer retries the fetch.
     */
    Location lastLocation;
    FusedLocationProviderClient locationClient;
    private ImageView handsImage;
    private ImageView symbolImage;
    private ImageView backImage;
    private TextView sotwLabel;
    private TextView magStrengthLabel;
    private TextView titleLabel;
    private TextView tsotwLabel;
    AdView adView;
    FrameLayout adContainer;
    /**
     * Requested together with code 80 in onCreate; afterwards only the two location entries are
     * checked, in onRequestPermissionsResult.
     */
    String[] requiredPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Heading, in degrees, last passed to rotateHands; the next animation starts from it.
     */
    private float currentHeading;
    private CompassSensor compassSensor;
    private CompassDirections headingFormatter;
    private SensorManager sensorManager;
    private Sensor magneticSensor;
    /**
     * elapsedRealtime of the last accepted back press, per instance; starting at 0 lets the first
     * press through once the device has been up 1.5 seconds.
     */
    private long lastBackPressTime = 0;

    @SuppressLint("SetTextI18n")
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the magnetometer is registered with this listener, so the values are the field in
        // μT along x, y and z. Each axis is rounded to a whole unit before the magnitude is taken,
        // and the result is printed with no decimals: 20.4, -30.6 and 40.2 become 20, -31 and 40,
        // giving sqrt(2961) ≈ 54.4, shown as "54 μT".
        float x = Math.round(event.values[0]);
        float y = Math.round(event.values[1]);
        float z = Math.round(event.values[2]);
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        String formattedValue = String.format("%.0f", magnitude);
        magStrengthLabel.setText(formattedValue + " μT");
    }

    private void rotateHands(float newHeading) {
        // Angles are negated so the image turns opposite to the heading, pivoting on its own
        // centre. It moves straight between the two angles with no wrap at 360: going from 10 to
        // 350 animates from -10 to -350, a 340-degree turn.
        Animation animation = new RotateAnimation(-currentHeading, -newHeading, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Saved before the animation starts so the next call begins from this angle.
        currentHeading = newHeading;
        animation.setDuration(600);
        animation.setRepeatCount(0);
        // Keeps the final rotation after the 600 ms animation ends; without it the image would
        // return to its unrotated layout.
        animation.setFillAfter(true);
        handsImage.startAnimation(animation);
    }

    private void showHeading(float heading) {
        // The text comes entirely from CompassDirections; onCreate makes this label visible in
        // "Value" mode.
        sotwLabel.setText(headingFormatter.formatDegreesAndName(heading));
    }

    private AdSize buildAdSize() {
        android.view.Display display = getWindowManager().getDefaultDisplay();
        android.util.DisplayMetrics outMetrics = new android.util.DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the screen width from pixels to dp, truncating: 1080 px at density 2.75 gives
        // 392.7, so the adaptive banner is asked for at 392 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private CompassSensor.AzimuthListener createHeadingListener() {
        return new CompassSensor.AzimuthListener() {
            @Override
            public void onAzimuthChanged(final float newHeading) {
                // runOnUiThread posts the update to the main thread, or runs it at once if already
                // there, because views may only be changed on that thread; rotation and label
                // always get the same heading.
                Compass2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Compass2.this.rotateHands(newHeading);
                        Compass2.this.showHeading(newHeading);
                    }
                });
            }
        };
    }

    private void requestLocation() {
        // Fetches only when fine or coarse location is held; otherwise it asks for fine location
        // with code 101 and returns without a location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            return;
        }
        // getLastLocation answers asynchronously and may give null when the device has no cached
        // fix.
        locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // A null location leaves lastLocation unchanged, passes nothing to the map
                // fragment and ends the wait for it.
                if (location != null) {
                    lastLocation = location;
                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                    mapFragment.getMapAsync(Compass2.this);
                } else {
                    mapProgressDialog.dismiss();
                }
            }
        });
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    private void setupAds() {
        // The unit ID and size are both set before loadAd, as the AdView requires before loading.
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        String bannerId = SplashActivity.bannerCompass2Id;
        adView.setAdUnitId(bannerId);
        adContainer.addView(adView);
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(AdRequestFactory.create(this));
    }

    private void setupCompass() {
        // Only builds the sensor and attaches the listener; start and stop are called from
        // onStart, onResume, onPause and onStop.
        compassSensor = new CompassSensor(this);
        CompassSensor.AzimuthListener headingListener = createHeadingListener();
        compassSensor.setAzimuthListener(headingListener);
    }

    /**
     * Reached only through the getMapAsync call in requestLocation, which passes this activity after
     * lastLocation has been set, so lastLocation is non-null here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Registering here lets onMapLoaded close the progress dialog once the map has finished
        // drawing.
        googleMap.setOnMapLoadedCallback(this);
        // The map's own compass is turned off so it does not duplicate the activity's compass
        // images.
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.setMapType(mapType);
        LatLng currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        // The camera jumps to the location first, then animates to zoom level 13 at the same
        // point.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 13.0f));
    }

    /**
     * Logs and returns whether an active network exists and is connected; onMapLoaded calls it
     * only for the log line and ignores the result.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            Log.d("Network", "Connected");

            return true;
        } else {
            Log.d("Network", "Not Connected");
            return false;
        }
    }

    /**
     * Unlike isNetworkConnected, it also requires isAvailable and shows a long toast when the
     * check fails, so callers get feedback for the user as well as false.
     */
    public boolean hasInternetConnection() {

        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
            return true;
        } else {
            Toast.makeText(this, "No Internet connection!", Toast.LENGTH_LONG).show();
        }

        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onBackPressed() {
        // Back presses within 1.5 seconds of the previous one are ignored
        long now = android.os.SystemClock.elapsedRealtime();
        if (now - lastBackPressTime < 1500) {
            return;
        }
        lastBackPressTime = now;
        // With adCycleFlag "0" the count is reset before the parity test, so every accepted press
        // takes the ad branch.
        if (adCycleFlag.equalsIgnoreCase("0"))
            backPressCount = 0;
        // An interstitial is offered on every other back press, limited by interval and show count
        if (backPressCount % 2 == 0) {
            try {
                // A preloaded ScreenUtils ad is used when present; fullscreenCompass2 equal to
                // "11" turns off both ad paths, and the press just preloads and finishes.
                if (ScreenUtils.interstitialAd != null && !SplashActivity.fullscreenCompass2.equalsIgnoreCase("11")) {
                    // Set before showing; every dismissal, failure or skip path clears it again.
                    MyApplication.isShowingAd = true;
                    ScreenUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MyApplication.isShowingAd = false;
                            ScreenUtils.adsInWindow++;
                            // A dismissal counts toward adsInWindow and starts a new preload, and
                            // only then closes the screen, so the user leaves after the ad.
                            ScreenUtils.loadInterstitialAd(getApplicationContext());
                            finish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError error) {
                            MyApplication.isShowingAd = false;
                            ScreenUtils.loadInterstitialAd(Compass2.this);
                            finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // An interstitial can be shown once, so the shared reference is
                            // cleared as soon as it appears; dismissal or failure requests a new
                            // one.
                            ScreenUtils.interstitialAd = null;
                        }
                    });
                    // adsInWindow counts dismissed shows since lastShowTime. With adShowCount 2:
                    // the show that opens a new interval resets it to 0 and its dismissal makes it
                    // 1, the next press inside the interval shows and makes it 2, and the press
                    // after that only reloads and finishes.
                    boolean intervalPassed = android.os.SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis;
                    boolean countBelowCap = ScreenUtils.adsInWindow < ScreenUtils.adShowCount;
                    if (intervalPassed) {
                        ScreenUtils.adsInWindow = 0;
                        ScreenUtils.lastShowTime = android.os.SystemClock.elapsedRealtime();
                        ScreenUtils.interstitialAd.show(this);
                    } else if (countBelowCap) {
                        ScreenUtils.interstitialAd.show(this);
                    } else {
                        // The cap has been reached inside the interval: no ad, just a preload and
                        // finish.
                        MyApplication.isShowingAd = false;
                        ScreenUtils.loadInterstitialAd(this);
                        finish();
                        MyApplication.isShowingAd = false;
                    }
                } else if (!SplashActivity.fullscreenCompass2.equalsIgnoreCase("11")) {
                    // With no preloaded ad, adsLoadingFlgAll "1" allows loading one on the spot,
                    // using fullscreenCompass2 as its unit ID; any other value preloads and
                    // finishes.
                    if (SplashActivity.adsLoadingFlgAll.equalsIgnoreCase("1")) {

                        final ProgressDialog progressDialog = new ProgressDialog(this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Please Wait...");

                        long now2 = android.os.SystemClock.elapsedRealtime();
                        // Predicts whether onAdLoaded will show the ad, so the wait dialog appears
                        // only then. The load runs either way: inside the interval with
                        // adsInWindow at or above adShowCount, no dialog appears and onAdLoaded
                        // takes its finish branch.
                        boolean needsLoading = now2 - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis ||
                                ScreenUtils.adsInWindow < ScreenUtils.adShowCount;
                        if (needsLoading) {
                            progressDialog.show();
                        }

                        // The ad from this load is used directly and not stored in
                        // ScreenUtils.interstitialAd; its callbacks mirror the ones on the
                        // preloaded path.
                        InterstitialAd.load(this, SplashActivity.fullscreenCompass2, AdRequestFactory.create(this), new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd ad) {

                                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        MyApplication.isShowingAd = false;
                                        ScreenUtils.adsInWindow++;
                                        ScreenUtils.loadInterstitialAd(Compass2.this);
                                        finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError error) {
                                        MyApplication.isShowingAd = false;
                                        ScreenUtils.loadInterstitialAd(Compass2.this);
                                        finish();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }
                                });

                                MyApplication.isShowingAd = true;

                                // Same interval and cap rules as the preloaded path, checked again
                                // when the load completes because time has passed during it.
                                if (!(android.os.SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime < ScreenUtils.adIntervalMillis)) {
                                    ScreenUtils.adsInWindow = 0;
                                    ScreenUtils.lastShowTime = android.os.SystemClock.elapsedRealtime();
                                    ad.show(Compass2.this);
                                } else if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                                    MyApplication.isShowingAd = false;
                                    ScreenUtils.loadInterstitialAd(Compass2.this);
                                    finish();
                                    MyApplication.isShowingAd = false;
                                } else {
                                    ad.show(Compass2.this);
                                }

                                // The wait dialog closes after the ad is shown or the finish has
                                // begun.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                // A failed load still leaves the screen: the dialog closes, a
                                // preload starts, then finish.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                ScreenUtils.loadInterstitialAd(Compass2.this);
                                finish();
                            }
                        });
                    } else {
                        ScreenUtils.loadInterstitialAd(this);
                        finish();
                    }
                } else {
                    ScreenUtils.loadInterstitialAd(this);
                    finish();
                }
            } catch (Exception ex) {
                ScreenUtils.loadInterstitialAd(this);
                finish();
            }
        } else {
            // Odd counts skip ads entirely.
            finish();
        }
        // Counted for every press that passed the debounce, whichever branch ran. With the count
        // at 0, the first press takes the ad branch and the second only finishes, even in a new
        // instance, because the count is static.
        backPressCount++;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before every findViewById below.
        setContentView(R.layout.activity_compass2);
        titleLabel = findViewById(R.id.title);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        backImage = findViewById(R.id.back);
        setupAds();
        backImage.setOnClickListener(this::onBackButtonClicked);
        // Asked on every creation, whatever the mode; in "Map" mode the result loads the map once
        // location is granted.
        ActivityCompat.requestPermissions(this, requiredPermissions, 80);
        symbolImage = findViewById(R.id.symbol);
        RelativeLayout relative = findViewById(R.id.mapcontainer);

        magStrengthLabel = findViewById(R.id.magstrength);
        handsImage = findViewById(R.id.main_image_hands);
        ImageView dialImage = findViewById(R.id.main_image_dial);
        sotwLabel = findViewById(R.id.sotw_label);
        tsotwLabel = findViewById(R.id.tsotw_label);
        String title = getIntent().getStringExtra("Title");
        titleLabel.setText(title);
        // Each image extra defaults to -1, which keeps the layout's own image; "standard" sets the
        // hands, "arrow" the dial and "symbol" the symbol image.
        int standard = getIntent().getIntExtra("standard", -1);
        if (standard != -1)
            handsImage.setImageResource(standard);
        int arrow = getIntent().getIntExtra("arrow", -1);
        if (arrow != -1)
            dialImage.setImageResource(arrow);
        int symbol = getIntent().getIntExtra("symbol", -1);
        if (symbol != -1)
            symbolImage.setImageResource(symbol);
        // The "from" extra selects the mode: "Value" reveals the heading labels and "Map" shows
        // the map container and starts the location fetch; other values, such as "Camera", get
        // neither.
        launchSource = getIntent().getStringExtra("from");
        if (launchSource.equals("Value")) {
            sotwLabel.setVisibility(View.VISIBLE);
            tsotwLabel.setVisibility(View.VISIBLE);
        }
        if (launchSource.equals("Map")) {
            mapType = getIntent().getIntExtra("type", 12);
            mapProgressDialog = new ProgressDialog(this);
            mapProgressDialog.setMessage("Map Getting Ready... ");
            mapProgressDialog.setCancelable(false);
            mapProgressDialog.setCanceledOnTouchOutside(false);
            // Dismissed in onMapLoaded(), or when there is no location to show.
            mapProgressDialog.show();
            // A missing connection shows a dialog whose OK button closes the screen, but the map
            // setup below still runs meanwhile.
            if (!hasInternetConnection()) {
                try {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Info");
                    alertDialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    alertDialog.show();
                } catch (Exception ignored) {

                }
            }
            relative.setVisibility(View.VISIBLE);
            // Runs right after the permission request above; if location is not granted yet it
            // returns early, and the code-80 result in onRequestPermissionsResult calls it again.
            requestLocation();
        }

        // Set up after the mode handling; onResume registers the magnetometer and starts the
        // compass once onCreate returns.
        headingFormatter = new CompassDirections(this);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        setupCompass();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The magnetometer listener is held only between onResume and onPause.
        sensorManager.unregisterListener(this, magneticSensor);
        compassSensor.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        compassSensor.start();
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on the request made in onCreate, in map mode, while no location is known. Any
        // location grant retries the fetch; otherwise the wait dialog closes because there is no
        // location to centre the map on.
        if (requestCode == 80 && mapProgressDialog != null && lastLocation == null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            } else {
                mapProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onMapLoaded() {
        // Closes the dialog opened in onCreate once the map has drawn.
        mapProgressDialog.dismiss();
        isNetworkConnected();
    }
}
