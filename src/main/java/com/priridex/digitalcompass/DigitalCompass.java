/*
 * A compass screen that turns a dial and shows heading text from CompassSensor azimuth updates,
 * and shows the magnetic field strength worked out from the raw magnetometer. onCreate builds the
 * views, the banner ad and the tracker. onStart and onResume start sensing, and onPause and onStop
 * stop it. Back presses are debounced, and on alternate presses the exit goes through an
 * interstitial ad. That ad is limited by a time window and a per-window count kept in static
 * ScreenUtils fields, and the screen finishes once the ad is dismissed, fails or is skipped.
 */
package com.priridex.digitalcompass;

import android.app.ProgressDialog;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdRequestFactory;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The activity listens to the magnetometer itself only for the strength readout; the heading
 * arrives separately through the CompassSensor listener.
 */
public class DigitalCompass extends AppCompatActivity implements SensorEventListener {

    private ImageView compassDial;
    private TextView directionLabel;
    private TextView degreesLabel;
    /**
     * Last target passed to rotateCompass, used as the start angle of the next animation so each
     * turn continues from where the previous one ended; starts at 0.
     */
    private float currentAzimuth;
    private CompassSensor orientationTracker;
    private CompassDirections directionFormatter;
    private ImageView backButton;
    private TextView magStrengthLabel;
    AdView adView;

    FrameLayout adContainer;
    private SensorManager sensorManager;
    private Sensor magnetometer;

    // "0" shows the exit ad on every back press, otherwise only on every other one
    public static String adAlternateFlag = "1";
    /**
     * Static, so the count carries across instances of this screen; even values take the ad path
     * in onBackPressed.
     */
    public static int backPressCount = 0;

    /**
     * Starting at 0 lets the first press through, since elapsedRealtime counts from boot.
     */
    private long lastBackPressTime = 0;

    /**
     * Angles are negated so the dial turns against the heading, pivoting on its centre; for
     * example current 10 and target 30 animates from -10 to -30 degrees.
     */
    private void rotateCompass(float targetAzimuth) {
        Animation compassAnimation = new RotateAnimation(
                -currentAzimuth, -targetAzimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        currentAzimuth = targetAzimuth;

        compassAnimation.setDuration(50);
        compassAnimation.setRepeatCount(0);
        // fillAfter keeps the dial at the end angle after the 50 ms animation; without it the dial
        // would snap back between updates.
        compassAnimation.setFillAfter(true);

        compassDial.startAnimation(compassAnimation);
    }

    /**
     * Both labels are formatted by CompassDirections, one with degrees and direction name, the
     * other with degrees only.
     */
    private void updateReadouts(float azimuthDegrees) {
        directionLabel.setText(directionFormatter.formatDegreesAndName(azimuthDegrees));
        degreesLabel.setText(directionFormatter.formatDegrees(azimuthDegrees));
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner, e.g. 1080 px at density
     * 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        @SuppressWarnings("SuspiciousNameCombination") float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private CompassSensor.AzimuthListener createAzimuthListener() {
        return new CompassSensor.AzimuthListener() {
            @Override
            public void onAzimuthChanged(float azimuthChangedTo) {
                // The update is posted to the UI thread because it touches views; if the callback
                // is already on the UI thread it runs at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rotateCompass(azimuthChangedTo);
                        updateReadouts(azimuthChangedTo);
                    }
                });
            }
        };
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The size is set before loadAd, because an AdView needs its size before it can load; the unit
     * id comes from a static field on SplashActivity.
     */
    private void setupAds() {
        adContainer = findViewById(R.id.ad_view_container);

        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.bannerDigitalCompassId);
        adContainer.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        adView.loadAd(AdRequestFactory.create(this));
    }

    /**
     * Must run in onCreate, because onStart and onResume call start on orientationTracker;
     * tracking does not begin here.
     */
    private void setupOrientationTracking() {
        orientationTracker = new CompassSensor(this);

        CompassSensor.AzimuthListener azimuthListener = createAzimuthListener();

        orientationTracker.setAzimuthListener(azimuthListener);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not in use
    }

    @Override
    public void onBackPressed() {
        long now = SystemClock.elapsedRealtime();
        // Presses within 1500 ms of the last accepted one are ignored and not counted, e.g.
        // accepted at 10000, ignored at 11200, accepted again at 11600.
        if (now - lastBackPressTime < 1500) {
            return;
        }
        lastBackPressTime = now;

        // With flag "0" the count is reset on each press, so the even branch, and with it the ad
        // path, is always taken.
        if (adAlternateFlag.equalsIgnoreCase("0")) {
            backPressCount = 0;
        }

        if(backPressCount % 2 == 0) {

            try{

                // Uses the ad preloaded into ScreenUtils when there is one and the unit string is
                // not "11".
                if (ScreenUtils.interstitialAd != null && !SplashActivity.fullscreenDigitalCompass.equalsIgnoreCase("11")) {

                    // Set before showing; the dismissal and failure callbacks and the skip branch
                    // clear it again.
                    MyApplication.isShowingAd = true;


                    // The callbacks are attached before either branch below calls show, so
                    // dismissal and failure always clear isShowingAd and finish the screen.
                    ScreenUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MyApplication.isShowingAd = false;
                            // Within one interval, adsInWindow counts dismissed ads. It is reset
                            // to 0 whenever a new interval starts.
                            ScreenUtils.adsInWindow = ScreenUtils.adsInWindow + 1;
                            ScreenUtils.loadInterstitialAd(getApplicationContext());
                            DigitalCompass.this.finish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError error) {
                            MyApplication.isShowingAd = false;
                            ScreenUtils.loadInterstitialAd(DigitalCompass.this);
                            DigitalCompass.this.finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clearing the shared ad once shown stops it from being shown twice; a
                            // replacement is requested on dismissal or failure.
                            ScreenUtils.interstitialAd = null;
                        }


                    });



                    long now_show = SystemClock.elapsedRealtime();
                    // A new window starts once adIntervalMillis has passed since lastShowTime;
                    // inside a window ads show only while adsInWindow is below adShowCount. With a
                    // count of 2 and an interval of 60000: show at 0, show at 20000, skip at
                    // 40000, and at 61000 a new window starts.
                    if (now_show - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis) {
                        ScreenUtils.adsInWindow = 0;
                        ScreenUtils.lastShowTime = now_show;
                        ScreenUtils.interstitialAd.show(DigitalCompass.this);
                    } else {
                        if (ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                            ScreenUtils.interstitialAd.show(DigitalCompass.this);
                        } else {
                            // skip ad
                            MyApplication.isShowingAd = false;
                            ScreenUtils.loadInterstitialAd(DigitalCompass.this);
                            DigitalCompass.this.finish();
                        }
                    }

                } else {

                    // With no preloaded ad, one is loaded on demand only if the unit string is not
                    // "11" and adsLoadingFlgAll is "1"; otherwise the else branch preloads and
                    // finishes.
                    if (!SplashActivity.fullscreenDigitalCompass.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlgAll.equalsIgnoreCase("1")) {

                        ProgressDialog progressDialog = new ProgressDialog(DigitalCompass.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Please Wait...");


                        // The wait dialog appears only when the same window test used after
                        // loading would let an ad show.
                        if (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis || ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                            progressDialog.show();
                        }

                        InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {

                                // On load failure the dialog is closed, a new preload is requested
                                // and the screen finishes, so the press still exits.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                ScreenUtils.loadInterstitialAd(DigitalCompass.this);
                                DigitalCompass.this.finish();
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {

                                // This freshly loaded ad is not stored in
                                // ScreenUtils.interstitialAd, so its shown callback has nothing to
                                // clear.
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        MyApplication.isShowingAd = false;
                                        ScreenUtils.adsInWindow = ScreenUtils.adsInWindow + 1;
                                        ScreenUtils.loadInterstitialAd(DigitalCompass.this);
                                        DigitalCompass.this.finish();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError error) {
                                        MyApplication.isShowingAd = false;
                                        ScreenUtils.loadInterstitialAd(DigitalCompass.this);
                                        DigitalCompass.this.finish();
                                    }

                                });

                                MyApplication.isShowingAd = true;

                                long now = SystemClock.elapsedRealtime();
                                // The window test runs again after loading, because time has
                                // passed since the press.
                                if (now - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis) {
                                    ScreenUtils.adsInWindow = 0;
                                    ScreenUtils.lastShowTime = now;
                                    interstitialAd.show(DigitalCompass.this);
                                } else {
                                    if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                                        MyApplication.isShowingAd = false;
                                        ScreenUtils.loadInterstitialAd(DigitalCompass.this);
                                        DigitalCompass.this.finish();
                                    } else {
                                        interstitialAd.show(DigitalCompass.this);
                                    }
                                }




                                // Runs after both show and skip, so the dialog never stays over
                                // the ad or the closing screen.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }


                            }
                        };

                        // The unit id for the on-demand load is the same fullscreenDigitalCompass
                        // string tested above.
                        InterstitialAd.load(DigitalCompass.this, SplashActivity.fullscreenDigitalCompass, AdRequestFactory.create(DigitalCompass.this), loadCallback);



                    } else {
                        ScreenUtils.loadInterstitialAd(DigitalCompass.this);
                        DigitalCompass.this.finish();
                    }

                }

            } catch (Exception e){
                // Any exception in the ad path falls back to a preload and finish, so the back
                // press still leaves the screen.
                ScreenUtils.loadInterstitialAd(DigitalCompass.this);
                DigitalCompass.this.finish();
            }
        } else {
            DigitalCompass.this.finish();
        }

        // Counted once per accepted press whichever branch ran, which makes the ad path alternate
        // when the flag is "1".
        backPressCount += 1;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before the findViewById calls and setupAds, and the tracker
        // must exist before onStart and onResume call start.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_compass);

        backButton = findViewById(R.id.back);

        magStrengthLabel = findViewById(R.id.magstrength);

        setupAds();

        backButton.setOnClickListener(this::onBackClicked);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        directionFormatter = new CompassDirections(this);

        compassDial = findViewById(R.id.compass_digital_number);
        directionLabel = findViewById(R.id.sotw_label);
        degreesLabel = findViewById(R.id.value2);

        setupOrientationTracking();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both sources stop while paused, and onResume registers them again.
        sensorManager.unregisterListener(this, magnetometer);
        orientationTracker.stop();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // SENSOR_DELAY_NORMAL keeps the strength readout at a modest update rate.
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        orientationTracker.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each axis in μT is rounded before the magnitude is taken, e.g. 20.4, -30.6 and 40.2
        // become 20, -31 and 40, giving sqrt(2961) ≈ 54.4, shown as "54 μT".
        float mag_x = Math.round(event.values[0]);
        float mag_y = Math.round(event.values[1]);
        float mag_z = Math.round(event.values[2]);

        String d = String.format("%.0f",Math.sqrt((mag_x * mag_x)+(mag_y * mag_y)+ (mag_z * mag_z)));
        magStrengthLabel.setText(d+" "+"\u03bcT");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The tracker is started here and in onResume, and stopped in onPause and onStop.
        orientationTracker.start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        orientationTracker.stop();
    }


}
