/*
 * Shows a compass image that turns with azimuth updates, a direction label, the magnetometer's
 * field strength in μT and an adaptive banner ad. Back presses are debounced, and every other one,
 * counted in a static counter shared by all instances, tries to show a full-screen ad before
 * finishing. The ad comes either from ScreenUtils' cached interstitial or from a fresh load with
 * the SplashActivity.fullscreenQibla unit. Both are throttled by ScreenUtils' shared window start
 * time and count. Every path that shows, skips or fails an ad ends in finish. The compass sensor
 * runs from onStart or onResume until onPause or onStop, and the magnetometer listener only while
 * resumed.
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

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.AdRequestFactory;

public class QiblaActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Elapsed-realtime milliseconds of the last accepted back press; ignored presses do not update
     * it.
     */
    private long lastBackPressTime = 0;

    private CompassSensor compassSensor; // Provides azimuth updates

    private ImageView backButton, compassImage;
    private TextView sotwLabel;  // SOTW is for "side of the world"
    private TextView magnitudeText;

    private CompassDirections directionFormatter;

    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Last angle the compass image was turned to, and the start angle of the next animation.
     */
    private float azimuth;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Animates from the negated old angle to the negated new one about the image centre, so the
     * dial turns against the heading. For example, 90 to 80 degrees animates from -90 to -80.
     */
    private void rotateCompass(float azimuth) {
        Animation animation = new RotateAnimation(
                -this.azimuth,                 // From
                -azimuth,                 // To
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X: 0.5 = center
                Animation.RELATIVE_TO_SELF, 0.5f  // Pivot point of Y: 0.5 = center
        );
        // Updated after the animation is built, since its start angle needs the old value.
        this.azimuth = azimuth;
        animation.setDuration(50);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);

        compassImage.startAnimation(animation);
    }

    /**
     * Text comes from CompassDirections.formatDegreesAndName for the same azimuth the image was
     * turned to.
     */
    private void updateDirectionLabel(float azimuth) {
        String directionLabel = directionFormatter.formatDegreesAndName(azimuth);
        sotwLabel.setText(directionLabel);
    }

    AdView adView;
    FrameLayout adContainer;

    /**
     * Converts the screen width from pixels to density-independent units for an anchored adaptive
     * banner. For example, 1080 px at density 2.75 gives 392.7, which the int cast truncates to
     * 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the banner width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Determine the banner size with a width of the device's width
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Each azimuth is posted to the UI thread, where both the image and the label are updated
     * together.
     */
    private CompassSensor.AzimuthListener createCompassListener() {
        return new CompassSensor.AzimuthListener() {
            @Override
            public void onAzimuthChanged(final float azimuth) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rotateCompass(azimuth);
                        updateDirectionLabel(azimuth);
                    }
                });
            }
        };
    }

    /**
     * Presses closer than 1500 ms to the last accepted one are dropped. For example, accepted
     * presses at 10,000 and then 11,200 ms: the second is dropped, and a press at 11,600 is
     * accepted because it is measured from 10,000.
     */
    @Override
    public void onBackPressed() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastBackPressTime < 1500L) {
            // This is a double-click, so ignore the event
            return;
        }
        lastBackPressTime = currentTime;

        // Mode "0" resets the counter on every press, so each press takes the ad path.
        if (backAdMode.equalsIgnoreCase("0")) {
            backPressCount = 0;
        }


        try {
            // An even count tries an ad and an odd count only finishes. The counter is static, so
            // if an ad-path press finishes this screen, the next instance's first press just
            // finishes.
            if (backPressCount % 2 == 0) {

                // Uses the cached interstitial when one exists, unless fullscreenQibla equals
                // "11", which turns off both ad paths.
                if (ScreenUtils.interstitialAd != null && !SplashActivity.fullscreenQibla.equalsIgnoreCase("11")) {
                    // Set before the show and cleared by the dismiss and failure callbacks, or by a skip.
                    MyApplication.isShowingAd = true;

                    // Each outcome clears the showing flag, reloads the cache and finishes the
                    // activity. Only a dismissal adds to the window count.
                    ScreenUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MyApplication.isShowingAd = false;
                            ScreenUtils.adsInWindow = ScreenUtils.adsInWindow + 1;
                            ScreenUtils.loadInterstitialAd(getApplicationContext());
                            QiblaActivity.this.finish();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            MyApplication.isShowingAd = false;
                            ScreenUtils.loadInterstitialAd(QiblaActivity.this);
                            QiblaActivity.this.finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Emptying the cache once the ad is on screen keeps the same ad from
                            // being shown twice. The dismiss or failure callback then starts the
                            // reload.
                            ScreenUtils.interstitialAd = null;
                        }
                    });
                    // Buffer or throttle ads with both time and count
                    long now = SystemClock.elapsedRealtime();
                    // If the interval has passed since the window started, a new window begins and
                    // the ad shows. Otherwise the ad shows only while the count is below the cap.
                    // With a count of 2 and a cap of 2, the press is skipped.
                    if (now - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis) {
                        ScreenUtils.adsInWindow = 0;
                        ScreenUtils.lastShowTime = now;
                        ScreenUtils.interstitialAd.show(this);
                    } else if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                        // Skip ad
                        MyApplication.isShowingAd = false;
                        // On a skip the cached ad was never shown, so it stays in ScreenUtils.
                        ScreenUtils.loadInterstitialAd(this);
                        finish();
                    } else {
                        ScreenUtils.interstitialAd.show(this);
                    }

                } else {
                    // With no cached ad, a fresh interstitial is loaded on the spot only when
                    // adsLoadingFlgAll is "1"; otherwise the activity just finishes.
                    if (!SplashActivity.fullscreenQibla.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlgAll.equalsIgnoreCase("1")) {
                        ProgressDialog progressDialog = new ProgressDialog(this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Please Wait...");

                        // Buffer or throttle ads with both time and count
                        long now = SystemClock.elapsedRealtime();
                        // The wait dialog appears only when the throttle would let the loaded ad
                        // show, either because a new window is due or the count is below the cap.
                        // A skipped ad therefore finishes without a flash of the dialog.
                        if (now - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis || ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                            progressDialog.show();
                        }

                        // Any load failure closes the dialog, starts a cached load and finishes,
                        // so the user is never stuck on this screen.
                        InterstitialAd.load(this, SplashActivity.fullscreenQibla, AdRequestFactory.create(this), new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                if (progressDialog.isShowing()) progressDialog.dismiss();
                                ScreenUtils.loadInterstitialAd(QiblaActivity.this);
                                QiblaActivity.this.finish();
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        MyApplication.isShowingAd = false;
                                        ScreenUtils.adsInWindow = ScreenUtils.adsInWindow + 1;
                                        ScreenUtils.loadInterstitialAd(QiblaActivity.this);
                                        QiblaActivity.this.finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        MyApplication.isShowingAd = false;
                                        ScreenUtils.loadInterstitialAd(QiblaActivity.this);
                                        QiblaActivity.this.finish();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {

                                    }
                                });
                                // Set before the throttle check. The skip branch clears it again,
                                // and the dismiss or failure callbacks clear it after a show.
                                MyApplication.isShowingAd = true;
                                // Buffer or throttle ads with both time and count
                                long now = SystemClock.elapsedRealtime();
                                if (now - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis) {
                                    ScreenUtils.adsInWindow = 0;
                                    ScreenUtils.lastShowTime = now;
                                    ad.show(QiblaActivity.this);
                                } else if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                                    MyApplication.isShowingAd = false;
                                    ScreenUtils.loadInterstitialAd(QiblaActivity.this);
                                    QiblaActivity.this.finish();
                                } else {
                                    ad.show(QiblaActivity.this);
                                }

                                // Closed only after show or skip has been called, so the dialog
                                // covers the whole wait for the load.
                                if (progressDialog.isShowing()) progressDialog.dismiss();
                            }
                        });
                    } else {
                        ScreenUtils.loadInterstitialAd(this);
                        finish();
                    }
                }
            } else {
               // Odd count: leave without any ad.
               finish();
            }
        }catch (Exception e) {
            // Any exception while setting up the ad still reloads the cache and closes the screen,
            // so back never fails to exit.
            ScreenUtils.loadInterstitialAd(this);

            finish();

        }

        // Counts every accepted press, including ones that already called finish. In mode "0" the
        // reset at the top undoes this on the next press.
        backPressCount++;
    }
    /**
     * Unit id and adaptive size are set before loadAd, and the view is added to ad_view_container
     * first so it has a parent when the banner arrives.
     */
    private void loadBannerAd() {
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.bannerQiblaId);
        adContainer.addView(adView);

        // Determine the banner size with a width of the device's width
        AdSize adSize = getAdSize();

        // Set the banner size to the adaptive ad size
        adView.setAdSize(adSize);

        // Build the request
        AdRequest adRequest = AdRequestFactory.create(this);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qibla);

        backButton = findViewById(R.id.back);
        magnitudeText = findViewById(R.id.magstrength);
        // Called before the compass setup, so the banner request starts as soon as the layout is
        // set.
        loadBannerAd();
        backButton.setOnClickListener(
                view -> {
                    onBackClicked(view);
                });


        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The same magnetometer feeds onSensorChanged for the strength readout while the activity
        // is resumed.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        directionFormatter = new CompassDirections(this);
        compassImage = findViewById(R.id.compass_digital_number);
        sotwLabel = findViewById(R.id.sotw_label);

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

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerListener in onResume so the strength readout stops updating while
        // paused.
        sensorManager.unregisterListener(this, sensor);
        compassSensor.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        // compassSensor.start also runs in onStart, so a normal launch calls it twice.
        compassSensor.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each axis is rounded before squaring. For example, readings 20.4, -30.6 and 10.0 become
        // 20, -31 and 10, giving sqrt(1461) ≈ 38.2, which is shown as "38 μT".
        float currentX = Math.round(event.values[0]);
        float currentY = Math.round(event.values[1]);
        float currentZ = Math.round(event.values[2]);
        double fieldStrength = Math.sqrt(currentX * currentX + currentY * currentY + currentZ * currentZ);
        String format = String.format("%.0f", fieldStrength);
        magnitudeText.setText(format + " μT");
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

    /**
     * Static, so the count carries over between instances of this activity and decides whether the
     * next press shows an ad.
     */
    public static int backPressCount = 0;
    /**
     * Compared case-insensitively with "0" in onBackPressed; any other value keeps the
     * every-other-press rule.
     */
    public static String backAdMode = "1";

}
