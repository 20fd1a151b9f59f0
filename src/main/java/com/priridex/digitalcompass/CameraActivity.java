/*
 * Lays a compass over a live camera preview. The camera view is tied to the activity lifecycle,
 * and camera, storage and audio permissions are requested on creation. Azimuth updates from
 * CompassSensor rotate an image and refresh a heading label on the UI thread, and a separate
 * magnetometer listener shows the field strength. onCreate builds everything that onStart and
 * onResume then start, and that onPause and onStop stop. Back presses are debounced and alternated
 * on a static counter, and each one ends either in an immediate finish or in an interstitial,
 * cached in ScreenUtils or loaded on the spot, whose callbacks call finish.
 */
package com.priridex.digitalcompass;

import android.Manifest;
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
import androidx.core.app.ActivityCompat;

import com.otaliastudios.cameraview.CameraView;

import ads.AdRequestFactory;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class CameraActivity extends AppCompatActivity implements SensorEventListener {
    /**
     * When this equals "0", ignoring case, onBackPressed clears clickCount on each accepted press,
     * so every press goes down the ad path.
     */
    public static String resetFlag="1";
    /**
     * Static and separate from AviationActivity's counter. It persists across CameraActivity
     * instances in the process. Even values try an ad and odd ones close directly, so with
     * resetFlag "1" ads alternate from one accepted press to the next.
     */
    public static int clickCount =0;
    private CompassDirections headingFormatter;
    private SensorManager sensorManager;
    private Sensor magnetometer;
    private CompassSensor compassSensor;
    private ImageView compassImage;
    private TextView sotwLabel;
    private TextView magStrengthText;
    AdView adView;
    /**
     * Degrees last shown by the compass image. It is the start angle of the next animation, so
     * successive steps join up.
     */
    private float currentAngle;
    CameraView cameraView;
    FrameLayout adContainer;

    private ImageView backButton;

    /**
     * Runtime permissions requested together in onCreate. The platform asks only for those not
     * already granted.
     */
    String[] permissions=new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };

    /**
     * Per-instance time of the last accepted back press, from elapsedRealtime. 0 means no press
     * has been accepted yet.
     */
    private long lastClickTime = 0;

    private void rotateCompass(float newAngle) {
        // The image is turned by the negated azimuth, about its center. Going from 45 to 90
        // degrees animates from -45 to -90.
        Animation rotateAnimation = new RotateAnimation(
                -currentAngle,
                -newAngle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        currentAngle = newAngle;

        rotateAnimation.setDuration(50);
        rotateAnimation.setRepeatCount(0);
        // Keeps the rotation after the 50 ms animation ends. Otherwise the image would return to
        // its unrotated position between updates.
        rotateAnimation.setFillAfter(true);

        compassImage.startAnimation(rotateAnimation);
    }

    private void updateLabel(float headingAngle) {
        sotwLabel.setText(headingFormatter.formatDegreesAndName(headingAngle));
    }

    private AdSize buildAdSize() {

        Display d = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        d.getMetrics(outMetrics);
        int widthPx = outMetrics.widthPixels;
        // Converts pixels to dp for the adaptive banner. 720 px at density 2.0 gives 360 dp.
        float adWidthPx = widthPx / outMetrics.density;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) adWidthPx);
    }

    // Called with each new azimuth; updates the compass on the UI thread
    private CompassSensor.AzimuthListener createCompassListener() {
        return new CompassSensor.AzimuthListener() {
            @Override
            public void onAzimuthChanged(final float angle) {
                // Azimuth callbacks may come from a non-UI thread, and touching views there is not
                // allowed. runOnUiThread moves the work onto the main thread.
                CameraActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rotateCompass(angle);
                        updateLabel(angle);
                    }
                });
            }
        };
    }

    private void onBackClicked(View view) {
        // The on-screen back image shares the system back key's debounce and ad handling.
        onBackPressed();
    }


    private void setupAd() {
        adContainer=findViewById(R.id.ad_view_container);
        adView=new AdView(this);
        adView.setAdUnitId(SplashActivity.bannerCameraId);
        adContainer.addView(adView);
        AdSize adSize=buildAdSize();
        // Ad unit id and size are both set before loadAd, as the ads SDK requires. The banner uses
        // the current screen width.
        adView.setAdSize(adSize);
        adView.loadAd(AdRequestFactory.create(this));
    }

    private void setupCompass() {
        compassSensor = new CompassSensor(this);
        CompassSensor.AzimuthListener listener = createCompassListener();
        // Attaching the listener before onStart's compassSensor.start means no azimuth is produced
        // without a receiver.
        compassSensor.setAzimuthListener(listener);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onBackPressed() {
        // Ignores presses closer than 1500 ms to the last accepted one, without changing
        // clickCount. A double tap at 5000 and 5400 ms counts once.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if(resetFlag.equalsIgnoreCase("0")){
            clickCount=0;
        }
        try {
            // Odd counts go to the finish in the outer else, with no ad attempted.
            if(clickCount%2==0){
            // The cached ScreenUtils ad is used unless fullscreenCamera equals "11", ignoring
            // case. The load branch below uses the same guard.
            if(ScreenUtils.interstitialAd!=null && !SplashActivity.fullscreenCamera.equalsIgnoreCase("11")){
                // Raised before show so MyApplication.isShowingAd reports an ad in progress. The
                // throttled branch lowers it again because it shows nothing.
                MyApplication.isShowingAd = true;

                // onAdDismissedFullScreenContent and onAdFailedToShowFullScreenContent both reload
                // and finish, so on the branches that call show, closing the screen is left to
                // these callbacks. Only a dismissal advances adsInWindow.
                ScreenUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        MyApplication.isShowingAd = false;
                        ScreenUtils.adsInWindow++;
                        // Reloads with the application context here, whereas the failure path
                        // hands over the activity.
                        ScreenUtils.loadInterstitialAd(getApplicationContext());
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        MyApplication.isShowingAd = false;
                        ScreenUtils.loadInterstitialAd(CameraActivity.this);
                        finish();
                    }


                    @Override
                    public void onAdShowedFullScreenContent() {

                        // Drops the shared reference once the ad is visible. Until the dismissal
                        // reload completes, other presses take the load branch.
                        ScreenUtils.interstitialAd = null;
                    }

                });
                // Once adIntervalMillis has passed, the counter resets and show runs. Within the
                // interval, show runs until adsInWindow reaches adShowCount. With adShowCount 2 and
                // a dismissal each time, the first two presses show the ad and the third just
                // finishes.
                long currentTime = SystemClock.elapsedRealtime();
                if (currentTime - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis) {
                    ScreenUtils.adsInWindow = 0;
                    ScreenUtils.lastShowTime = currentTime;


                    ScreenUtils.interstitialAd.show(this);

                } else if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                    MyApplication.isShowingAd = false;
                    ScreenUtils.loadInterstitialAd(this);
                    finish();
                } else {

                    ScreenUtils.interstitialAd.show(this);
                }
            }
            else if(!SplashActivity.fullscreenCamera.equalsIgnoreCase("11") &&  SplashActivity.adsLoadingFlgAll.equalsIgnoreCase("1")) {

                // With no cached object, InterstitialAd.load is called with fullscreenCamera and
                // the outcome arrives in onAdFailedToLoad or onAdLoaded. The dialog cannot be
                // cancelled, so back cannot dismiss it while waiting.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please Wait...");

                long currentTime = SystemClock.elapsedRealtime();
                // Same test as the throttle in onAdLoaded below. When that path would only finish,
                // no dialog appears.
                if (currentTime - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis || ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                    progressDialog.show();
                }

                InterstitialAd.load(
                        this,
                        SplashActivity.fullscreenCamera,
                        AdRequestFactory.create(this),
                        new InterstitialAdLoadCallback() {

                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                ScreenUtils.loadInterstitialAd(CameraActivity.this);
                                // Reloading before finishing gives the next press a chance to find
                                // a cached ad.
                                finish();

                            }


                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                // The ad passed to onAdLoaded is not stored in ScreenUtils, and its
                                // onAdShowedFullScreenContent does nothing.
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        MyApplication.isShowingAd = false;
                                        ScreenUtils.adsInWindow++;
                                        ScreenUtils.loadInterstitialAd(CameraActivity.this);
                                        finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        MyApplication.isShowingAd = false;
                                        ScreenUtils.loadInterstitialAd(CameraActivity.this);
                                        finish();
                                    }


                                    @Override
                                    public void onAdShowedFullScreenContent() {

                                    }

                                });
                                long currentTime = SystemClock.elapsedRealtime();
                                // Raised only once a loaded ad is in hand, not during the wait
                                // behind the dialog.
                                MyApplication.isShowingAd = true;
                                if (currentTime - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis) {
                                    ScreenUtils.adsInWindow = 0;
                                    ScreenUtils.lastShowTime = currentTime;

                                    interstitialAd.show(CameraActivity.this);

                                } else if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                                    MyApplication.isShowingAd = false;
                                    ScreenUtils.loadInterstitialAd(CameraActivity.this);
                                    finish();

                                } else {

                                    interstitialAd.show(CameraActivity.this);

                                }

                                // Dismissed on every outcome of onAdLoaded, including the branch
                                // that finishes.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
            }
            else {
                ScreenUtils.loadInterstitialAd(this);
                finish();
            }
            }else {
                finish();
            }
        } catch (Exception ex) {
            ScreenUtils.loadInterstitialAd(this);
            finish();
        }
        // Incremented on every accepted press, whether it finished directly or started an ad. This
        // happens right after show or load starts, before any ad closes.
        clickCount++;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Request code 12 tags this request in the permission-result callback. The dialog runs
        // alongside the rest of onCreate.
        ActivityCompat.requestPermissions(this,permissions,12);


        backButton = findViewById(R.id.back);
        magStrengthText = findViewById(R.id.magstrength);
        setupAd();
        backButton.setOnClickListener(this::onBackClicked);
        cameraView=findViewById(R.id.camera1);

        // Gives CameraView the activity as lifecycle owner, so the library opens and closes the
        // camera as the activity resumes and pauses.
        cameraView.setLifecycleOwner(this);

        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        // The magnetometer and compassSensor must exist before onStart and onResume, which start
        // them, so they are built here.
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        headingFormatter = new CompassDirections(this);
        compassImage = findViewById(R.id.compass_digital_number);
        sotwLabel = findViewById(R.id.sotw_label);
        setupCompass();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the field-strength listener while paused, pairing with registerListener in
        // onResume.
        sensorManager.unregisterListener(this, magnetometer);
        // compassSensor is stopped here and in onStop, and started in onStart and onResume, so
        // headings stop whenever the screen is hidden.
        compassSensor.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, magnetometer,
                SensorManager.SENSOR_DELAY_NORMAL);
        compassSensor.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Axes are rounded to whole μT first. (12.6, 0.4, -45.5) becomes (13, 0, -45), since
        // Math.round sends -45.5 up to -45. Then sqrt(169 + 2025) ≈ 46.8 is shown as "47 μT".
        float valueX = Math.round(event.values[0]);
        float valueY = Math.round(event.values[1]);
        float valueZ = Math.round(event.values[2]);
        double magnitude = Math.sqrt(valueX * valueX + valueY * valueY +
                valueZ * valueZ);
        // The default locale decides the digits. %.0f prints the magnitude rounded to a whole
        // number.
        magStrengthText.setText(
                String.format("%.0f",magnitude) + " μT");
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
