/*
 * Runs a compass screen. A CompassSensor reports azimuth readings to a listener that moves onto
 * the UI thread, turns the dial image and refreshes three heading labels, while the activity also
 * listens to the magnetometer to show field strength in μT, coloured by range. At creation it asks
 * for fine location and, once that is granted, turns the last known fix into a place name for a
 * label. Taps on the info button, the location label and the map image open one of two map
 * screens; on even click counts an interstitial may come first, paced by shared ScreenUtils state.
 * Compass sensing starts in onStart and onResume and stops in onPause and onStop, and the adaptive
 * banner loads once in onCreate.
 */
package com.priridex.digitalcompass;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import ads.AdRequestFactory;

public class MainActivity extends AppCompatActivity implements SensorEventListener {
    /**
     * Together with magnetometer, this feeds only the field-strength readout in onSensorChanged.
     * The heading itself comes from compassSensor.
     */
    private SensorManager sensorManager;
    private Sensor magnetometer;
    private ImageView compassImage;
    private TextView locationText;
    ImageView infoButton;
    private ImageView mapImage;
    FusedLocationProviderClient locationClient;
    private TextView valueText;
    private TextView value2Text;
    private TextView value3Text;
    private TextView strengthText;
    private TextView titleText;
    private ImageView settingImage;
    private ImageView backButton;
    private ImageView favButton;
    /**
     * Formats every azimuth into the text of the three heading labels. It is created in onCreate
     * before setupCompassSensor, so it exists before any reading arrives.
     */
    private CompassDirections headingFormatter;
    private float currentAzimuth;
    /**
     * Created at the end of onCreate. onStart, onResume, onPause and onStop all call into it, so
     * it must be set before the first onStart.
     */
    private CompassSensor compassSensor;

    /**
     * When this equals "0" (ignoring case), each click handler sets clickCount back to 0 before
     * testing its parity, so every non-debounced click takes the ad branch.
     */
    public static String clickResetFlag = "1";
    /**
     * Static, so it is shared by all three map-opening handlers and keeps its value across
     * activity instances in the same process. Even values take the ad branch and odd values open
     * the map directly. For example, 0 leads to the ad path and then becomes 1, the next click
     * opens the map straight away and makes it 2, and so on.
     */
    public static int clickCount = 0;



    /**
     * The banner view is built in code by setupAds and placed into adContainer, the layout's
     * ad_view_container.
     */
    AdView adView;
    FrameLayout adContainer;
    Context context = MainActivity.this;
    /**
     * The image rotates about its centre, since the pivot is 0.5 of its own width and height. It
     * starts from the negated last azimuth and ends at the negated azimuth. Fill-after keeps the
     * final rotation once the 50 ms animation ends; without it the image snaps back to 0.
     */
    private void rotateCompass(float azimuth) {
        float normalizedAzimuth = -azimuth;
        Animation rotateAnim = new RotateAnimation(
                -currentAzimuth,
                normalizedAzimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        // The stored value is the raw azimuth; the next animation starts from its negation, where
        // this one ends.
        currentAzimuth = azimuth;

        rotateAnim.setDuration(50);
        rotateAnim.setRepeatCount(0);
        rotateAnim.setFillAfter(true);

        compassImage.startAnimation(rotateAnim);
    }

    /**
     * Runs on the UI thread right after rotateCompass for the same reading, so the dial and the
     * three labels always show the same azimuth.
     */
    private void updateLabels(float azimuth) {
        valueText.setText(headingFormatter.formatDegrees(azimuth));
        value2Text.setText(headingFormatter.formatDegreesAndName(azimuth));
        value3Text.setText(headingFormatter.getDirectionName(azimuth));
    }

    /**
     * The anchored adaptive banner needs the screen width in density-independent units, so the
     * pixel width is divided by density and truncated by the int cast. For example, 1080 px at
     * density 2.75 gives 392.7, which is passed as 392.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = metrics.density;
        float adWidthPixels = metrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MainActivity.this, adWidth);
    }

    /**
     * The listener may be called from a thread other than the main one, while views may only be
     * changed on the main thread. Each reading is therefore posted with runOnUiThread, which runs
     * the code at once if it is already on the UI thread.
     */
    private CompassSensor.AzimuthListener createHeadingListener() {
        return new CompassSensor.AzimuthListener() {
            @Override
            public void onAzimuthChanged(final float azimuth) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rotateCompass(azimuth);
                        updateLabels(azimuth);
                    }
                });
            }
        };
    }

    /**
     * Either fine or coarse permission lets the lookup go ahead; with neither, it returns before
     * touching locationClient. It is called from onCreate when fine location is already held, and
     * from onRequestPermissionsResult once it is granted.
     */
    private void fetchLocation() {
        boolean locationPermissionGranted =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED;

        if (!locationPermissionGranted) return;

        // getLastLocation returns a cached fix without starting new location updates, so the label
        // reflects wherever the device was last located.
        locationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                Location location = task.isSuccessful() ? task.getResult() : null;
                // getLastLocation can fail or yield no fix, for example when no location has been
                // recorded yet. The label is then left unchanged.
                if (location == null) return;

                // The default locale makes the returned place names follow the device language.
                Geocoder geocoder = new Geocoder(MainActivity.this, Locale.getDefault());
                // The lookup may wait on the network, so it runs on its own thread and the label is
                // set back on the main thread.
                new Thread(() -> {
                try {
                    // Only one address is requested, and its sub-locality is the sole value shown.
                    List<Address> addresses = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    if (addresses == null || addresses.isEmpty()) return;
                    // The text is set on the UI thread because this code runs on the worker
                    // thread. If the address has no sub-locality, getSubLocality returns null and
                    // the label becomes empty.
                    runOnUiThread(() -> locationText.setText(addresses.get(0).getSubLocality()));

                    Log.i("TAG124", "onComplete: " + addresses.get(0).getSubLocality());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                }).start();
            }
        });
    }

    /**
     * Before sharing, MyApplication.isShowingAd is set to true unless
     * SplashActivity.showWallpaperVidColle equals "1". onResume sets it back to false when the
     * user returns.
     */
    private void shareApp(View view) {
        MyApplication.isShowingAd=!SplashActivity.showWallpaperVidColle.equalsIgnoreCase("1");
        String packageName = getPackageName();
        Intent shareIntent = new Intent();
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setAction(Intent.ACTION_SEND);
        // The shared text is a store listing link built from this app's own package name, so it
        // stays correct if the package changes.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out the App at: " + "https://play.google.com/store/apps/details?id=" + packageName);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    /**
     * Shows a fixed short toast and changes no state.
     */
    private void showFavToast(View view) {
        Toast.makeText(this, "You Like this Compass...❤😍", Toast.LENGTH_SHORT).show();
    }

    /**
     * This one timestamp is shared by openMaps and the click handlers on the location label and
     * the map image. A tap on any of them therefore blocks taps on the others for the next 1500
     * ms.
     */
    long lastClickTime = 0;

    /**
     * Debounce: a tap at 10,000 ms elapsed time is accepted and stored; a tap at 11,200 ms (1,200
     * < 1,500) is dropped without updating the stamp; a tap at 11,600 ms is accepted.
     * elapsedRealtime counts from boot, so wall-clock changes do not affect it.
     */
    private void openMaps(View view) { if(SystemClock.elapsedRealtime() - lastClickTime < 1500)
    {
        return;
    }
        lastClickTime = SystemClock.elapsedRealtime();
        if(clickResetFlag.equalsIgnoreCase("0"))
        {
            clickCount = 0;
        }
        // The ad branch is only entered on even counts. Every route out of it (shown, skipped,
        // failed to load or show, exception) still ends by opening MapsActivity2.
        if(clickCount%2==0){

            try
            {
                // There are two routes. If a preloaded interstitial sits in
                // ScreenUtils.interstitialAd and fullscreenMain is not "11", that cached ad is
                // used; otherwise the else branch decides whether to load one now or skip ads.
                if (ScreenUtils.interstitialAd != null && (!SplashActivity.fullscreenMain.equalsIgnoreCase("11"))) {
                    // The flag is raised before the pacing decision. If the skip branch is taken,
                    // it is cleared there.
                    MyApplication.isShowingAd=true;
                    // On the show paths, the map screen is only opened from these callbacks, so
                    // the callback has to be attached before show is called.
                    ScreenUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Only a dismissed ad counts toward adsInWindow; a failed show opens
                            // the map without raising it. loadInterstitialAd is then asked to
                            // refill the cache for the next click.
                            MyApplication.isShowingAd= false;
                            ScreenUtils.adsInWindow += 1;
                            ScreenUtils.loadInterstitialAd(getApplicationContext());
                            Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            MyApplication.isShowingAd= false;
                            ScreenUtils.loadInterstitialAd(MainActivity.this);
                            Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                            startActivity(intent);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The cached ad is cleared as soon as it appears, so a later click
                            // cannot try to show the same ad object again; the next one comes from
                            // loadInterstitialAd.
                            ScreenUtils.interstitialAd = null;
                        }

                    });
                    long currentTime = SystemClock.elapsedRealtime();

                    // This is the pacing rule. Once adIntervalMillis has passed since the last
                    // timed show, the ad is shown and both the counter and the timestamp restart.
                    // Inside the interval, shows continue while adsInWindow, bumped on each
                    // dismissal, stays below adShowCount. For example, with adShowCount 2, the
                    // timed show resets the counter to 0 and its dismissal makes it 1. The next
                    // show makes it 2, and later clicks skip the ad until the interval passes
                    // again.
                    if ((currentTime - ScreenUtils.lastShowTime) >= ScreenUtils.adIntervalMillis) {
                        // Show ad and reset lastShowTime
                        ScreenUtils.adsInWindow = 0;
                        ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                        // The map is not opened here; it opens when the dismiss or failed-to-show
                        // callback fires.
                        ScreenUtils.interstitialAd.show(this);
                    } else if (ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                        // Show ad but don't reset lastShowTime
                        ScreenUtils.interstitialAd.show(this);
                    } else {
                        // Don't show ad
                        MyApplication.isShowingAd= false;
                        // On the skip path no ad is shown, so the cache is refilled and the map
                        // opens at once.
                        ScreenUtils.loadInterstitialAd(MainActivity.this);
                        Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                        startActivity(intent);
                    }
                        MyApplication.isShowingAd= false;
                } else {
                    // With no cached ad, an ad is fetched on demand only when fullscreenMain is
                    // not "11" and adsLoadingFlgAll is "1"; every other case refills the cache and
                    // navigates directly.
                    if((!SplashActivity.fullscreenMain.equalsIgnoreCase("11"))){
                        if (SplashActivity.adsLoadingFlgAll.equalsIgnoreCase("1")) {
                            // The dialog cannot be cancelled, so it stays up until onAdLoaded or
                            // onAdFailedToLoad dismisses it.
                            ProgressDialog dialog = new ProgressDialog(MainActivity.this);
                            dialog.setCancelable(false);
                            dialog.setMessage("Please Wait...");
                            long currentTime = SystemClock.elapsedRealtime();
                            // The wait dialog appears only when the pacing rule would allow an ad
                            // to be shown. On the skip path the load still runs, but without a
                            // visible wait.
                            if ((currentTime - ScreenUtils.lastShowTime) >= ScreenUtils.adIntervalMillis || ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                                dialog.show();
                            }
                            // fullscreenMain serves as the ad unit id for this one-off load. The
                            // loaded ad is passed only to the callback and is not stored in
                            // ScreenUtils.interstitialAd.
                            InterstitialAd.load(
                                    MainActivity.this,
                                    SplashActivity.fullscreenMain,
                                    AdRequestFactory.create( MainActivity.this),
                                    new InterstitialAdLoadCallback() {
                                        @Override
                                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                                            // This ad is never cached, so its shown callback has
                                            // nothing to clear; dismissal and failure mirror the
                                            // cached-ad callbacks.
                                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                @Override
                                                public void onAdDismissedFullScreenContent() {
                                                    MyApplication.isShowingAd= false;
                                                    ScreenUtils.adsInWindow += 1;
                                                    ScreenUtils.loadInterstitialAd(MainActivity.this);
                                                    Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                    MyApplication.isShowingAd= false;
                                                    ScreenUtils.loadInterstitialAd(MainActivity.this);
                                                    Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void onAdShowedFullScreenContent() {

                                                }

                                            });
                                            MyApplication.isShowingAd=true;
                                            long currentTime = SystemClock.elapsedRealtime();
                                            // The pacing check runs again after loading because
                                            // time has passed during the load. The values read
                                            // earlier for the dialog may no longer hold.
                                            if ((currentTime - ScreenUtils.lastShowTime) >= ScreenUtils.adIntervalMillis) {
                                                ScreenUtils.adsInWindow = 0;
                                                ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                                                ad.show(MainActivity.this);
                                            } else {
                                                if (ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                                                    ad.show(MainActivity.this);
                                                } else {
                                                    MyApplication.isShowingAd= false;
                                                    ScreenUtils.loadInterstitialAd(MainActivity.this);
                                                    Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                                                    startActivity(intent);
                                                }
                                                    MyApplication.isShowingAd= false;
                                            }
                                            // The dialog is closed whichever pacing branch was
                                            // taken; isShowing covers the case where it was never
                                            // shown.
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            ScreenUtils.loadInterstitialAd(MainActivity.this);
                                            Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                                            startActivity(intent);
                                        }
                                    }
                            );
                        } else {
                            ScreenUtils.loadInterstitialAd(MainActivity.this);
                            Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                            startActivity(intent);
                        }
                    }else{
                        ScreenUtils.loadInterstitialAd(MainActivity.this);
                        Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                        startActivity(intent);
                    }
                }
            }catch (Exception e){
                ScreenUtils.loadInterstitialAd(MainActivity.this);
                Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                startActivity(intent);
            }
        }else{
            // The odd-count path opens the map without touching ads and without asking for a
            // preload.
            Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
            startActivity(intent);
        }
        // The count rises after every accepted click, whichever path it took; only clicks dropped
        // by the debounce leave it unchanged.
        clickCount++;
    }

    /**
     * Delegates to onBackPressed, so the back icon behaves like the system back action.
     */
    private void goBack(View view) {
        onBackPressed();
    }

    /**
     * The ad unit id comes from SplashActivity.bannerMainId. The unit id and the size are both set
     * before loadAd, as the Mobile Ads SDK requires for a banner.
     */
    private void setupAds() {
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.bannerMainId);
        adContainer.addView(adView);
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = AdRequestFactory.create(MainActivity.this);
        adView.loadAd(adRequest);
    }

    /**
     * Only builds the sensor wrapper and attaches the listener; readings start when onStart or
     * onResume calls start.
     */
    private void setupCompassSensor() {
        compassSensor = new CompassSensor(this);
        CompassSensor.AzimuthListener listener = createHeadingListener();
        compassSensor.setAzimuthListener(listener);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Not used but required by interface
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        backButton = findViewById(R.id.back);
        favButton = findViewById(R.id.Favbtn);
        // The banner starts loading first, before the rest of the views are looked up.
        setupAds();
        MyApplication.isShowingAd=false;
        (findViewById(R.id.shareapp)).setOnClickListener(view -> shareApp(view));
        favButton.setOnClickListener(view -> showFavToast(view));
        infoButton = findViewById(R.id.info_btn);
        strengthText = findViewById(R.id.strengthval);
        titleText = findViewById(R.id.title);
        // A tap replaces the title text with a fixed string; nothing restores it later.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleText.setText("TRUE HEADING");
            }
        });
        locationText = findViewById(R.id.location);
        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This handler repeats openMaps step for step, with the same debounce stamp, click
                // counter, pacing and MapsActivity2 as the target, so a change to one copy needs
                // the same change in the other two.
                if(SystemClock.elapsedRealtime() - lastClickTime < 1500)
                {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if(clickResetFlag.equalsIgnoreCase("0"))
                {
                    clickCount = 0;
                }
                if(clickCount%2==0){

                    try
                    {
                        // The cached-ad route again; its shown callback clears
                        // ScreenUtils.interstitialAd the same way.
                        if (ScreenUtils.interstitialAd != null && (!SplashActivity.fullscreenMain.equalsIgnoreCase("11"))) {
                            MyApplication.isShowingAd=true;
                            ScreenUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    MyApplication.isShowingAd= false;
                                    ScreenUtils.adsInWindow += 1;
                                    ScreenUtils.loadInterstitialAd(getApplicationContext());
                                    Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    MyApplication.isShowingAd= false;
                                    ScreenUtils.loadInterstitialAd(MainActivity.this);
                                    Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    ScreenUtils.interstitialAd = null;
                                }

                            });
                            long currentTime = SystemClock.elapsedRealtime();

                            if ((currentTime - ScreenUtils.lastShowTime) >= ScreenUtils.adIntervalMillis) {
                                // Show ad and reset lastShowTime
                                ScreenUtils.adsInWindow = 0;
                                ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                                ScreenUtils.interstitialAd.show(MainActivity.this);
                            } else if (ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                                // Show ad but don't reset lastShowTime
                                ScreenUtils.interstitialAd.show(MainActivity.this);
                            } else {
                                // Don't show ad
                                MyApplication.isShowingAd= false;
                                ScreenUtils.loadInterstitialAd(MainActivity.this);
                                Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                                startActivity(intent);
                            }
                                MyApplication.isShowingAd= false;
                        } else {
                            if((!SplashActivity.fullscreenMain.equalsIgnoreCase("11"))){
                                if (SplashActivity.adsLoadingFlgAll.equalsIgnoreCase("1")) {
                                    // The on-demand route with its non-cancellable wait dialog,
                                    // shown under the same pacing condition as in openMaps.
                                    ProgressDialog dialog = new ProgressDialog(MainActivity.this);
                                    dialog.setCancelable(false);
                                    dialog.setMessage("Please Wait...");
                                    long currentTime = SystemClock.elapsedRealtime();
                                    if ((currentTime - ScreenUtils.lastShowTime) >= ScreenUtils.adIntervalMillis || ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                                        dialog.show();
                                    }
                                    InterstitialAd.load(
                                            MainActivity.this,
                                            SplashActivity.fullscreenMain,
                                            AdRequestFactory.create( MainActivity.this),
                                            new InterstitialAdLoadCallback() {
                                                @Override
                                                public void onAdLoaded(@NonNull InterstitialAd ad) {
                                                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                        @Override
                                                        public void onAdDismissedFullScreenContent() {
                                                            MyApplication.isShowingAd= false;
                                                            ScreenUtils.adsInWindow += 1;
                                                            ScreenUtils.loadInterstitialAd(MainActivity.this);
                                                            Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                                                            startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                            MyApplication.isShowingAd= false;
                                                            ScreenUtils.loadInterstitialAd(MainActivity.this);
                                                            Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                                                            startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onAdShowedFullScreenContent() {

                                                        }

                                                    });
                                                    MyApplication.isShowingAd=true;
                                                    long currentTime = SystemClock.elapsedRealtime();
                                                    if ((currentTime - ScreenUtils.lastShowTime) >= ScreenUtils.adIntervalMillis) {
                                                        ScreenUtils.adsInWindow = 0;
                                                        ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                                                        ad.show(MainActivity.this);
                                                    } else {
                                                        if (ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                                                            ad.show(MainActivity.this);
                                                        } else {
                                                            MyApplication.isShowingAd= false;
                                                            ScreenUtils.loadInterstitialAd(MainActivity.this);
                                                            Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                                                            startActivity(intent);
                                                        }
                                                            MyApplication.isShowingAd= false;
                                                    }
                                                    if (dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                }

                                                @Override
                                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                                    if (dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                    ScreenUtils.loadInterstitialAd(MainActivity.this);
                                                    Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                                                    startActivity(intent);
                                                }
                                            }
                                    );
                                } else {
                                    ScreenUtils.loadInterstitialAd(MainActivity.this);
                                    Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                                    startActivity(intent);
                                }
                            }else{
                                ScreenUtils.loadInterstitialAd(MainActivity.this);
                                Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                                startActivity(intent);
                            }
                        }
                    }catch (Exception e){
                        ScreenUtils.loadInterstitialAd(MainActivity.this);
                        Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                        startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent(MainActivity.this, MapsActivity2.class);
                    startActivity(intent);
                }
                // Shares the static click counter with the other two handlers, so taps on
                // different buttons alternate between the ad and no-ad paths together.
                clickCount++;
            }
        });


        // The info button uses the method form of the flow; the location label and the map image
        // carry their own inline copies.
        infoButton.setOnClickListener((view) -> openMaps(view));
        mapImage = findViewById(R.id.mapImage);
        mapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same debounce, counter and pacing as openMaps, except that every exit opens
                // MapsActivity rather than MapsActivity2.
                if(SystemClock.elapsedRealtime() - lastClickTime < 1500)
                {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if(clickResetFlag.equalsIgnoreCase("0"))
                {
                    clickCount = 0;
                }
                if(clickCount%2==0){

                    try
                    {
                        if (ScreenUtils.interstitialAd != null && (!SplashActivity.fullscreenMain.equalsIgnoreCase("11"))) {
                            MyApplication.isShowingAd=true;
                            ScreenUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    MyApplication.isShowingAd= false;
                                    ScreenUtils.adsInWindow += 1;
                                    ScreenUtils.loadInterstitialAd(getApplicationContext());
                                    Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    MyApplication.isShowingAd= false;
                                    ScreenUtils.loadInterstitialAd(MainActivity.this);
                                    Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Clearing the cached ad here matches the other two handlers,
                                    // so the next click either loads an ad on demand or uses a
                                    // refilled cache.
                                    ScreenUtils.interstitialAd = null;                                }

                            });
                            long currentTime = SystemClock.elapsedRealtime();

                            if ((currentTime - ScreenUtils.lastShowTime) >= ScreenUtils.adIntervalMillis) {
                                // Show ad and reset lastShowTime
                                ScreenUtils.adsInWindow = 0;
                                ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                                ScreenUtils.interstitialAd.show(MainActivity.this);
                            } else if (ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                                // Show ad but don't reset lastShowTime
                                ScreenUtils.interstitialAd.show(MainActivity.this);
                            } else {
                                // Don't show ad
                                MyApplication.isShowingAd= false;
                                ScreenUtils.loadInterstitialAd(MainActivity.this);
                                Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                                startActivity(intent);
                            }
                                MyApplication.isShowingAd= false;
                        } else {
                            if((!SplashActivity.fullscreenMain.equalsIgnoreCase("11"))){
                                if (SplashActivity.adsLoadingFlgAll.equalsIgnoreCase("1")) {
                                    // The on-demand load path, identical to the others apart from
                                    // its MapsActivity target.
                                    ProgressDialog dialog = new ProgressDialog(MainActivity.this);
                                    dialog.setCancelable(false);
                                    dialog.setMessage("Please Wait...");
                                    long currentTime = SystemClock.elapsedRealtime();
                                    if ((currentTime - ScreenUtils.lastShowTime) >= ScreenUtils.adIntervalMillis || ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                                        dialog.show();
                                    }
                                    InterstitialAd.load(
                                            MainActivity.this,
                                            SplashActivity.fullscreenMain,
                                            AdRequestFactory.create( MainActivity.this),
                                            new InterstitialAdLoadCallback() {
                                                @Override
                                                public void onAdLoaded(@NonNull InterstitialAd ad) {
                                                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                                        @Override
                                                        public void onAdDismissedFullScreenContent() {
                                                            MyApplication.isShowingAd= false;
                                                            ScreenUtils.adsInWindow += 1;
                                                            ScreenUtils.loadInterstitialAd(MainActivity.this);
                                                            Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                                                            startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                            MyApplication.isShowingAd= false;
                                                            ScreenUtils.loadInterstitialAd(MainActivity.this);
                                                            Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                                                            startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onAdShowedFullScreenContent() {

                                                        }

                                                    });
                                                    MyApplication.isShowingAd=true;
                                                    long currentTime = SystemClock.elapsedRealtime();
                                                    if ((currentTime - ScreenUtils.lastShowTime) >= ScreenUtils.adIntervalMillis) {
                                                        ScreenUtils.adsInWindow = 0;
                                                        ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                                                        ad.show(MainActivity.this);
                                                    } else {
                                                        if (ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                                                            ad.show(MainActivity.this);
                                                        } else {
                                                            MyApplication.isShowingAd= false;
                                                            ScreenUtils.loadInterstitialAd(MainActivity.this);
                                                            Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                                                            startActivity(intent);
                                                        }
                                                            MyApplication.isShowingAd= false;
                                                    }
                                                    if (dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                }

                                                @Override
                                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                                    if (dialog.isShowing()) {
                                                        dialog.dismiss();
                                                    }
                                                    ScreenUtils.loadInterstitialAd(MainActivity.this);
                                                    // A failed load still reaches MapsActivity, after
                                                    // the dialog is closed and a refill is requested.
                                                    Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                                                    startActivity(intent);
                                                }
                                            }
                                    );
                                } else {
                                    ScreenUtils.loadInterstitialAd(MainActivity.this);
                                    Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                                    startActivity(intent);
                                }
                            }else{
                                ScreenUtils.loadInterstitialAd(MainActivity.this);
                                Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                                startActivity(intent);
                            }
                        }
                    }catch (Exception e){
                        ScreenUtils.loadInterstitialAd(MainActivity.this);
                        Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                    startActivity(intent);
                }
                // The counter advance here keeps the shared even and odd pattern across all three
                // map entry points.
                clickCount++;
            }
        });

        settingImage = findViewById(R.id.settingImage);
        // The settings icon opens SensorStatus directly, with no debounce and no ad logic.
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SensorStatus.class);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener((view) -> goBack(view));

        // getDefaultSensor returns the magnetic field sensor that onResume registers this activity
        // for; its readings drive onSensorChanged.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // Only fine location is requested, with request code 80. While it is ungranted, no lookup
        // runs here even if coarse is held; onRequestPermissionsResult runs it once granted.
        // fetchLocation itself would accept coarse.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 80);
        } else {
            fetchLocation();
        }
        // Views and the formatter are assigned before setupCompassSensor, so the azimuth listener
        // finds them ready when readings begin in onStart.
        headingFormatter = new CompassDirections(this);
        compassImage = findViewById(R.id.compassImage);
        valueText = findViewById(R.id.value);
        value2Text = findViewById(R.id.value2);
        value3Text = findViewById(R.id.value3);
        // ScreenUtils.setScaledMargins receives top margins of 350 and 55 for the second and third
        // heading labels.
        ScreenUtils.setScaledMargins(value2Text, 0, 350, 0, 0);
        ScreenUtils.setScaledMargins(value3Text, 0, 55, 0, 0);

        setupCompassSensor();
    }

    /**
     * Matches the single-permission request made in onCreate, so only grantResults[0] is checked
     * under request code 80. A denial leaves the location label unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 80 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fetchLocation();
        }
    }

    /**
     * Both reading sources stop while the screen is not in the foreground, so neither the dial nor
     * the strength text updates in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this, magnetometer);

        compassSensor.stop();
    }

    /**
     * isShowingAd is cleared each time the activity returns to the foreground, including after an
     * ad, the map screen or the share sheet. The magnetometer is registered at the normal delay
     * rate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.isShowingAd=false;
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);

        compassSensor.start();
    }

    /**
     * For a magnetic field sensor the three values are the field along x, y and z in μT. Each
     * component is rounded before the magnitude is computed, so the result is the length of the
     * rounded vector.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x1 = event.values[0];
        float y1 = event.values[1];
        float z1 = event.values[2];

        // Round the values to remove decimals
        x1 = Math.round(x1);
        y1 = Math.round(y1);
        z1 = Math.round(z1);

        // Example: raw readings (20.3, -29.8, 40.1) round to (20, -30, 40), giving sqrt(400 + 900
        // + 1600) = sqrt(2900) ≈ 53.85, which is formatted as "54".
        double magnitude = Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1);
        String formattedMagnitude = String.format("%.0f", magnitude); // round to whole number
        strengthText.setText(formattedMagnitude + " μT");
        // Set the text color based on the magnitude value
        Integer fieldStrength = Integer.parseInt(formattedMagnitude);

        // Branches are tested in order, so a boundary value takes the earlier range. Below 50 and
        // above 350 fall to the final else.
        if (fieldStrength >= 50 && fieldStrength < 120) {
            strengthText.setTextColor(Color.parseColor("#ffffbb33"));
        } else if (fieldStrength >= 120 && fieldStrength <= 150) {
            strengthText.setTextColor(Color.parseColor("#0000FF"));
        } else if (fieldStrength >= 150 && fieldStrength <= 250) {
            strengthText.setTextColor(Color.parseColor("#FF0000"));
        } else if (fieldStrength >= 250 && fieldStrength <= 350) {
            strengthText.setTextColor(Color.parseColor("#CA2C92"));
        } else {
            strengthText.setTextColor(Color.parseColor("#f54242"));
        }
    }

    /**
     * Starts compass readings when the activity becomes visible; onResume calls start as well.
     */
    @Override
    protected void onStart() {
        super.onStart();

        compassSensor.start();
    }

    /**
     * Stops compass readings when the activity is no longer visible, alongside the stop in
     * onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();

        compassSensor.stop();
    }

}
