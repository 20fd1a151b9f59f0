/*
 * Shows a compass dial and the magnetic-field strength over a satellite map centred on the
 * device's last known location, with an adaptive banner and a capped interstitial on leaving.
 * onCreate builds the views, shows a blocking progress dialog, and asks for permissions and the
 * last location; once a location arrives the map fragment is attached, onMapReady centres it, and
 * onMapLoaded dismisses the dialog. CompassSensor heading callbacks are posted to the UI thread to
 * turn the dial and update the label, while this activity listens to the magnetometer itself for
 * the μT reading. onBackPressed uses static counters and timestamps in ScreenUtils, MyApplication
 * and this class to decide whether an interstitial plays before finish().
 */
package com.priridex.digitalcompass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

/**
 * Listens to the raw magnetometer for field strength, receives the map once it is ready so
 * satellite imagery can be set, and receives the map-loaded event that ends the loading dialog.
 */
public class SatelliteActivity extends AppCompatActivity implements SensorEventListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    private TextView sotwLabel;
    private TextView magStrengthLabel;
    private ImageView dialImage;
    private CompassSensor compassHelper;
    /**
     * Last heading handed to rotateDial, in degrees; the next animation starts from its negation,
     * so the dial turns on from where it stopped.
     */
    private float currentDegree = 0.0f;

    private SensorManager sensorManager;
    private Sensor magnetometer;
    private ImageView backButton;
    private CompassDirections headingFormatter;
    private TextView tsotwLabel;
    FusedLocationProviderClient locationClient;
    Location lastLocation;
    ProgressDialog progressDialog;
    AdView adView;
    FrameLayout adContainer;
    private ImageView symbolImage;
    /**
     * Static and shared by every instance; a value of "0" makes onBackPressed reset
     * backPressCount, so every accepted press takes the interstitial branch.
     */
    public static String backAdMode = "1";
    /**
     * Static, so it carries over to the next instance of this screen: even values try an
     * interstitial and odd values just finish, so by default ads are tried on presses 0, 2, 4 and
     * so on.
     */
    public static int backPressCount = 0;
    /**
     * elapsedRealtime of the last back press that was not ignored, used for the 1500 ms debounce
     * in onBackPressed.
     */
    private long lastBackPressTime = 0;
    /**
     * The dial turns opposite to the heading so that its north mark keeps pointing north; for
     * example, going from 30 to 45 animates the image from -30° to -45° about its centre over 600
     * ms. setFillAfter keeps the final angle after the animation ends, and currentDegree is
     * updated so the next call starts from there.
     */
    private void rotateDial(float degree) {
        Animation animation = new RotateAnimation(-currentDegree, -degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        currentDegree = degree;

        animation.setDuration(600);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);

        dialImage.startAnimation(animation);
    }

    private void showDegree(float degree) {
        sotwLabel.setText(headingFormatter.formatDegreesAndName(degree));
    }

    /**
     * Requested together in onCreate under request code 80, the only code
     * onRequestPermissionsResult acts on.
     */
    String []permissions={Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};


    /**
     * Treats missing network info or a network that is not connected as offline by setting ni to
     * null, then logs the state and returns it.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected())
            ni = null;
        if (ni != null) {
            Log.d("Network", "Connected");
            return true;
        } else {
            Log.d("Network", "Not Connected");
            return false;
        }


    }


    /**
     * Converts the screen width from pixels to dp and asks for an anchored adaptive banner of that
     * width in the current orientation; for example, 1080 px at density 2.75 gives 392 dp after
     * the int cast.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        @SuppressWarnings("deprecation")
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The AdView is built in code and added to the container, and its unit ID and size are set
     * before loadAd, since the ads SDK needs both before a request; the unit ID is read from a
     * static field on SplashActivity.
     */
    private void setupAdBanner() {
        adContainer = findViewById(R.id.ad_view_container);
        adView=new AdView(this);
        adView.setAdUnitId(SplashActivity.bannerSatelliteId);
        adContainer.addView(adView);
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(AdRequestFactory.create(this));
    }

    /**
     * Each heading is passed through runOnUiThread before it touches views, because view updates
     * must run on the main thread; if the callback already runs there, the Runnable executes at
     * once.
     */
    private CompassSensor.AzimuthListener createCompassListener() {
        return new CompassSensor.AzimuthListener() {
            @Override
            public void onAzimuthChanged(final float degree) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rotateDial(degree);
                        showDegree(degree);


                    }
                });
            }
        };
    }


    /**
     * Only attaches the listener; heading updates begin when onStart or onResume calls
     * compassHelper.start(), so onCreate must call this first.
     */
    private void setupCompass() {
        compassHelper = new CompassSensor(this);
        CompassSensor.AzimuthListener listener = createCompassListener();
        compassHelper.setAzimuthListener(listener);
    }

    /**
     * If neither fine nor coarse location is granted, it asks for fine location under request code
     * 101 and returns without reading a location; otherwise it reads the fused provider's last
     * known location asynchronously.
     */
    private void requestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            return;
        }

        locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // A null location leaves the map unattached and ends the wait for it.
                // lastLocation is stored before attaching because the map callback reads it.
                if (location != null) {
                    lastLocation = location;
                    // Expects the layout to hold a SupportMapFragment with id map; getMapAsync
                    // later calls onMapReady on this activity.
                    SupportMapFragment mapFragment =
                            (SupportMapFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.map);
                    mapFragment.getMapAsync(SatelliteActivity.this);
                } else {
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Only the magnetometer is registered here, so values are field components in μT; each is
     * rounded first, e.g. 20.4, -30.6, 40.5 become 20, -31, 41, and √(400+961+1681) ≈ 55.15 shows
     * as "55 μT".
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onSensorChanged(SensorEvent event) {
        float x = Math.round(event.values[0]);
        float y = Math.round(event.values[1]);
        float z = Math.round(event.values[2]);
        double mag = Math.sqrt(x * x + y * y + z * z);
        String result = String.format("%.0f", mag);
        magStrengthLabel.setText(result + " μT");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * A press within 1500 ms of the last accepted one returns at once, so a quick double tap
     * neither starts a second ad load nor finishes twice.
     */
    @Override
    public void onBackPressed() {
        if (SystemClock.elapsedRealtime() - lastBackPressTime < 1500) {
            return; // Ignore rapid double press
        }
        lastBackPressTime = SystemClock.elapsedRealtime();

        if(backAdMode.equalsIgnoreCase("0")) {
            backPressCount = 0;
        }

        // Even counts go through the interstitial logic; odd counts finish immediately.
        if (backPressCount %2 == 0) {
            try {
                // An interstitial already cached in ScreenUtils is used unless fullscreenSatellite
                // equals "11" ignoring case; isShowingAd is raised before the show attempt.
                if (ScreenUtils.interstitialAd != null && !(SplashActivity.fullscreenSatellite.equalsIgnoreCase("11"))) {
                    // Use existing interstitial
                    MyApplication.isShowingAd = true;
                    // Every way the ad can end finishes the activity and starts loading the next
                    // interstitial; only a normal dismissal counts toward adsInWindow.
                    ScreenUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MyApplication.isShowingAd = false;
                            ScreenUtils.adsInWindow++;
                            ScreenUtils.loadInterstitialAd(getApplicationContext());
                            finish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            MyApplication.isShowingAd = false;
                            ScreenUtils.loadInterstitialAd(SatelliteActivity.this);
                            finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The cached ad is cleared as soon as it is on screen, because an
                            // interstitial object is shown once; a fresh one comes from
                            // loadInterstitialAd when the ad ends.
                            ScreenUtils.interstitialAd = null;
                        }
                    });
                    // Frequency cap: within adIntervalMillis of lastShowTime, an ad shows only
                    // while adsInWindow is below adShowCount; once the window has passed, the
                    // counter resets and the window restarts now. For example, with a cap of 2,
                    // after two dismissed ads in one window a third press finishes without an ad.
                    if (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime < ScreenUtils.adIntervalMillis) {
                        if (ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                            ScreenUtils.interstitialAd.show(this);
                        } else {
                            // Cap reached: the flag raised above is cleared and the activity
                            // finishes without showing the cached ad.
                            MyApplication.isShowingAd = false;
                            ScreenUtils.loadInterstitialAd(this);
                            finish();
                            MyApplication.isShowingAd = false;
                        }
                    } else {
                        ScreenUtils.adsInWindow = 0;
                        ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                        ScreenUtils.interstitialAd.show(this);
                    }

                } else {
                    // With no cached ad, one is loaded on the spot using fullscreenSatellite as
                    // the unit ID, but only when adsLoadingFlgAll is "1" and fullscreenSatellite
                    // is not "11"; otherwise the activity just finishes.
                    if (!(SplashActivity.fullscreenSatellite.equalsIgnoreCase("11")) && SplashActivity.adsLoadingFlgAll.equalsIgnoreCase("1")) {
                        // The non-cancelable dialog blocks input while the ad loads and is
                        // dismissed on load failure or after show is attempted.
                        ProgressDialog loadingDialog = new ProgressDialog(this);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setMessage("Please Wait...");

                        // Only show loading dialog in controlled scenarios
                        if ((SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis) ||
                                (ScreenUtils.adsInWindow < ScreenUtils.adShowCount)) {
                            // This condition is the same one onAdLoaded uses to decide whether to
                            // show, so the dialog appears only when an ad is expected to play.
                            loadingDialog.show();
                        }

                        // A load failure dismisses the dialog, starts a background reload through
                        // ScreenUtils, and finishes.
                        InterstitialAd.load(this, SplashActivity.fullscreenSatellite, AdRequestFactory.create(this), new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                                ScreenUtils.loadInterstitialAd(SatelliteActivity.this);
                                finish();
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        MyApplication.isShowingAd = false;
                                        ScreenUtils.adsInWindow++;
                                        ScreenUtils.loadInterstitialAd(SatelliteActivity.this);

                                        finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        MyApplication.isShowingAd = false;
                                        ScreenUtils.loadInterstitialAd(SatelliteActivity.this);
                                        finish();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {

                                    }
                                });
                                // The same window-and-cap check as the cached path follows; this
                                // freshly loaded ad is not stored in ScreenUtils.interstitialAd.
                                MyApplication.isShowingAd = true;

                                if (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime < ScreenUtils.adIntervalMillis) {
                                    if (ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                                        interstitialAd.show(SatelliteActivity.this);
                                    } else {
                                        MyApplication.isShowingAd = false;
                                        ScreenUtils.loadInterstitialAd(SatelliteActivity.this);
                                        finish();
                                        MyApplication.isShowingAd = false;
                                    }
                                } else {
                                    ScreenUtils.adsInWindow = 0;
                                    ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                                    interstitialAd.show(SatelliteActivity.this);
                                }

                                // Dismissed after show() returns, whether or not the cap let an ad
                                // show.
                                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                            }
                        });
                    } else {
                        ScreenUtils.loadInterstitialAd(this);
                        finish();
                    }


                }
            }catch ( Exception e){
                // Any exception in the ad path falls back to reloading and finishing, so the back
                // press still leaves the screen.
                ScreenUtils.loadInterstitialAd(this);
                finish();
            }
        } else {
            finish();
        }
        // Incremented even when finish() is still pending behind an ad, so the next instance takes
        // the other branch.
        backPressCount++;
    }

    /**
     * Order matters: locationClient must exist before requestLocation, and sensorManager,
     * magnetometer and compassHelper must exist before onStart and onResume use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_satellite);

        locationClient = LocationServices.getFusedLocationProviderClient(this);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(v -> onBackClicked(v));
        // Requests several permissions at once. requestLocation may then ask again for fine
        // location under its own request code; the code-80 result loads the map once location is
        // granted.
        ActivityCompat.requestPermissions(this, permissions, 80);

        symbolImage=findViewById(R.id.symbol);
        setupAdBanner();
        magStrengthLabel = findViewById(R.id.magstrength);
        dialImage = findViewById(R.id.main_image_dial);
        sotwLabel = findViewById(R.id.sotw_label);
        tsotwLabel = findViewById(R.id.tsotw_label);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Map Getting Ready... ");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Stays up until the map's onMapLoaded() callback dismisses it, or until there is no
        // location to show.
        progressDialog.show();

        // The offline alert appears over the loading dialog and its OK button finishes the
        // activity; hasInternet has already shown a toast by this point.
        if(!hasInternet()) {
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
            }
            catch( Exception e ) { }
        }

        // Covers the case where permission was granted earlier; otherwise the code-80 permission
        // result calls it again.
        requestLocation();

        headingFormatter = new CompassDirections(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        setupCompass();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the magnetometer registration is removed; the compass is stopped here and again in
        // onStop.
        sensorManager.unregisterListener(this, magnetometer);
        compassHelper.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        sensorManager.registerListener(this, magnetometer,
                SensorManager.SENSOR_DELAY_NORMAL);
        // start() is also called in onStart, so a normal launch calls it twice in a row.
        compassHelper.start();
    }


    /**
     * Reached only through requestLocation after lastLocation has been set to a non-null location.
     * The map's own compass is hidden, the camera jumps to the location, then animates to zoom 13
     * there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Registering this first ensures onMapLoaded dismisses the progress dialog once the map
        // has rendered.
        googleMap.setOnMapLoadedCallback(this);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);


        LatLng currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 13f));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on the code-80 batch and only while no location has been read: if either
        // location permission is now granted it retries, otherwise it dismisses the loading dialog
        // because no map will be attached.
        if (requestCode == 80 && lastLocation == null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onMapLoaded() {
        // The map has finished rendering, so the loading dialog ends here; the connectivity check
        // only logs.
        progressDialog.dismiss();
        isNetworkConnected();
    }

    @Override
    protected void onStart() {
        super.onStart();

        compassHelper.start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        compassHelper.stop();
    }
    /**
     * Unlike isNetworkConnected, this also requires isAvailable and shows a toast when offline, so
     * calling it has a visible side effect.
     */
    public boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null &&
                activeNetwork.isConnected() &&
                activeNetwork.isAvailable()) {
            return true;
        }
        else {
            Toast.makeText(this, "No Internet connection!", Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
