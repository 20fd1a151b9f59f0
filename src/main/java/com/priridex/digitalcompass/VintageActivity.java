/*
 * Shows a compass screen. CompassSensor delivers azimuth values to a listener that moves to the UI
 * thread, rotates the dial image and writes the heading text through CompassDirections. Meanwhile
 * the activity listens to the magnetic field sensor to display field strength in microtesla. A
 * banner ad is loaded into its container in onCreate. Back navigation follows an interstitial
 * policy built on static state in ScreenUtils and SplashActivity: on eligible presses an ad is
 * shown under a per-window frequency cap and the screen finishes once the ad closes or fails,
 * otherwise the screen finishes at once.
 */
package com.priridex.digitalcompass;

import android.app.ProgressDialog;
import android.app.Service;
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

import ads.AdRequestFactory;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class VintageActivity extends androidx.appcompat.app.AppCompatActivity implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor magneticSensor;
    /**
     * Its listener is set in initOrientationHelper, and it is started and stopped by the lifecycle
     * methods below.
     */
    private CompassSensor orientationHelper;

    private ImageView compassSymbol, backButton;
    private TextView statusLabel, magnitudeText;
    AdView bannerAd;

    /**
     * The angle the last rotation ended at, starting at 0; the next animation starts from it.
     */
    private float currentAzimuth;

    private CompassDirections formatter;
    /**
     * When "0", onBackPressed resets backPressCount on each press, so every press is eligible for
     * an interstitial.
     */
    public static String adMode = "1";
    /**
     * Static, so the count is shared by all instances and carries over when the screen is opened
     * again.
     */
    public static int backPressCount = 0;
     FrameLayout adContainer ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vintage);
        backButton = findViewById(R.id.back);
        magnitudeText = findViewById(R.id.magstrength);
        initBannerAd();
        backButton.setOnClickListener(this::onBackButtonClick);
        sensorManager = (SensorManager) this.getSystemService(Service.SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        formatter = new CompassDirections(this);
        compassSymbol = findViewById(R.id.symbol);
        statusLabel = findViewById(R.id.sotw_label);

        initOrientationHelper();
    }

    /**
     * The dial turns opposite to the heading, hence the negated angles: moving from 30 to 45
     * degrees animates from -30 to -45 degrees about the image center. fillAfter keeps the final
     * angle after the 50 ms animation, since a view animation otherwise snaps back, and the next
     * call starts from the updated currentAzimuth.
     */
    private void rotateCompass(float newAzimuth) {
        Animation animation = new RotateAnimation(0.0f - currentAzimuth, 0.0f - newAzimuth,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        currentAzimuth = newAzimuth;
        animation.setDuration(50);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        compassSymbol.startAnimation(animation);
    }

    private void updateHeadingLabel(float newAzimuth) {
        statusLabel.setText(formatter.formatDegreesAndName(newAzimuth));
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner: 1080 px at density 2.75
     * gives (int) 392.7 = 392 dp.
     */
    private AdSize getBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * runOnUiThread puts both view updates on the main thread, whichever thread CompassSensor
     * calls from.
     */
    private CompassSensor.AzimuthListener createOrientationListener() {
        return (final float newAzimuth) -> runOnUiThread(() -> {
            rotateCompass(newAzimuth);
            updateHeadingLabel(newAzimuth);
        });
    }

    /**
     * Sends the on-screen back button through the same debounce and ad logic as the system back
     * key.
     */
    private void onBackButtonClick(View view) {
        onBackPressed();
    }


    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastBackPressTime < 1500) return;
        lastBackPressTime = currentTime;

        if (adMode.equalsIgnoreCase("0")) backPressCount = 0;

        // An interstitial is only tried on every other back press
        if (backPressCount % 2 == 0) {
            try {
                // The on-demand branch runs when there is no preloaded ScreenUtils.interstitialAd,
                // or when fullscreenVintage equals "11". Inside it, a fresh load happens only when
                // fullscreenVintage is not "11" and adsLoadingFlgAll is "1"; otherwise a preload
                // is requested and the screen finishes at once.
                if (ScreenUtils.interstitialAd == null || SplashActivity.fullscreenVintage.equalsIgnoreCase("11")) {
                    if (!SplashActivity.fullscreenVintage.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlgAll.equalsIgnoreCase("1")) {
                        // The dialog cannot be cancelled, so the user waits for the load result.
                        ProgressDialog progressDialog = new ProgressDialog(this);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Please Wait...");

                        // This test only decides whether the progress dialog is shown. The load
                        // below runs either way, and the cap is applied again once the ad arrives.
                        boolean shouldShowAd = (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis)
                                || (ScreenUtils.adsInWindow < ScreenUtils.adShowCount);

                        if (shouldShowAd) progressDialog.show();

                        InterstitialAd.load(this, SplashActivity.fullscreenVintage,
                                AdRequestFactory.create(this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError e) {
                                        // A failed load still finishes the screen, after
                                        // requesting a new preload for later.
                                        if (progressDialog.isShowing()) progressDialog.dismiss();
                                        ScreenUtils.loadInterstitialAd(VintageActivity.this);
                                        finish();
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd ad) {
                                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Only a dismissed ad counts toward adsInWindow; an
                                                // ad that fails to show is not counted.
                                                MyApplication.isShowingAd = false;
                                                ScreenUtils.adsInWindow++;
                                                ScreenUtils.loadInterstitialAd(VintageActivity.this);
                                                finish();
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError e) {
                                                MyApplication.isShowingAd = false;
                                                ScreenUtils.loadInterstitialAd(VintageActivity.this);
                                                finish();
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {

                                            }
                                        });

                                        MyApplication.isShowingAd = true;

                                        // Frequency cap. Inside adIntervalMillis of the window
                                        // start, ads show until adsInWindow reaches adShowCount.
                                        // After the interval, the counter resets and a new window
                                        // starts. With adShowCount 2, two ads show in a window and
                                        // the third eligible press just closes the screen.
                                        if (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime < ScreenUtils.adIntervalMillis) {
                                            if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                                                MyApplication.isShowingAd = false;
                                                ScreenUtils.loadInterstitialAd(VintageActivity.this);
                                                finish();
                                            } else {
                                                ad.show(VintageActivity.this);
                                            }
                                        } else {
                                            // Past the interval, a new window starts here with its
                                            // counter at zero; the dismissal then counts this ad
                                            // as the first.
                                            ScreenUtils.adsInWindow = 0;
                                            ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                                            ad.show(VintageActivity.this);
                                        }
                                        // The dialog closes after the cap decision, whether the ad
                                        // was shown or the screen finished.
                                        if (progressDialog.isShowing()) progressDialog.dismiss();
                                    }
                                });

                    } else {
                        ScreenUtils.loadInterstitialAd(this);
                        finish();
                    }
                } else {
                    // The preloaded ad goes through the same window cap as a freshly loaded one.
                    MyApplication.isShowingAd = true;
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
                            ScreenUtils.loadInterstitialAd(VintageActivity.this);
                            finish();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Cleared once shown, so the next eligible press finds no preloaded ad
                            // and takes the on-demand branch unless a new preload has arrived.
                            ScreenUtils.interstitialAd = null;
                        }
                    });

                    if (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime < ScreenUtils.adIntervalMillis) {
                        if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                            MyApplication.isShowingAd = false;
                            ScreenUtils.loadInterstitialAd(this);
                            finish();
                        } else {
                            ScreenUtils.interstitialAd.show(this);
                        }
                    } else {
                        ScreenUtils.adsInWindow = 0;
                        ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                        ScreenUtils.interstitialAd.show(this);
                    }
                }

            } catch (Exception e) {
                // Any exception in the ad path, including one from a null static string, still
                // requests a preload and finishes, so the press still leaves the screen.
                ScreenUtils.loadInterstitialAd(this);
                finish();
            }
        } else {
            // Odd counts finish without an ad.
            finish();
        }

        // Counted after either path. With adMode "0" the count was just reset, so it is 1 here and
        // the next press resets it again.
        backPressCount++;
    }


    /**
     * The unit id and size are set on the AdView before loadAd, as the ads SDK requires; the view
     * is added to the container first so it appears once the banner arrives.
     */
    private void initBannerAd() {
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(SplashActivity.bannerVintageId);
        adContainer.addView(bannerAd);
        AdSize adSize = getBannerAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(AdRequestFactory.create(this));
    }


    private void initOrientationHelper() {
        orientationHelper = new CompassSensor(this);
        CompassSensor.AzimuthListener listener = createOrientationListener();
        orientationHelper.setAzimuthListener(listener);
    }

    /**
     * Magnetic readings arrive at SENSOR_DELAY_NORMAL only between onResume and onPause.
     * CompassSensor.start is called both here and in onStart, and stop in both onPause and onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        orientationHelper.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this, magneticSensor);
        orientationHelper.stop();
    }

    /**
     * Accuracy changes are ignored, so readings are shown whatever their accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Each axis, in microtesla, is rounded to a whole number before the magnitude is taken.
        // For example, 20.4, -30.6 and 40.2 become 20, -31 and 40, giving sqrt(400 + 961 + 1600) =
        // sqrt(2961) ≈ 54.4, shown as "54 μT". Only the magnetic sensor is registered here, so
        // every event carries field values.
        float xForce = Math.round(sensorEvent.values[0]);
        float yForce = Math.round(sensorEvent.values[1]);
        float zForce = Math.round(sensorEvent.values[2]);

        double magnitude = Math.sqrt((xForce * xForce) + (yForce * yForce) + (zForce * zForce));
        magnitudeText.setText(String.format("%.0f", magnitude) + " \u03bcT");
    }

    @Override
    protected void onStart() {
        super.onStart();
        orientationHelper.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        orientationHelper.stop();
    }
}
