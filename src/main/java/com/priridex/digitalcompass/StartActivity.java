/*
 * Serves as the entry screen before the compass home screen. onCreate sets up a native ad slot and
 * wires the start button. A tap then passes a debounce, a location-permission check, a Wi-Fi check
 * and a location-services check before Home opens. Permission requests return through
 * onRequestPermissionsResult with code 80, and every settings screen opened here returns with code
 * 200 to onActivityResult, which repeats the Wi-Fi and location checks. The native ad is requested
 * once and drawn into the hidden container only when it arrives, using colors from
 * SplashActivity's static strings with resource colors as fallback.
 */
package com.priridex.digitalcompass;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.binding.StartBinding;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import ads.AdRequestFactory;

import java.util.Objects;

public class StartActivity extends androidx.appcompat.app.AppCompatActivity {
/**
 * Hidden in onCreate and made visible only by onNativeAdLoaded, so a failed ad load leaves no
 * empty space.
 */
private FrameLayout adContainer;
    public NativeAdView nativeAdView;
private AdLoader adLoader;


    /**
     * Registers each asset view with the NativeAdView so the SDK knows which child shows headline,
     * body, button, icon, stars and advertiser. populateNativeAdView later reads these back
     * through the getters, so the load starts only after all of them are set.
     */
    private void initNativeAdView() {
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));

        loadNativeAd();
    }

    /**
     * Runs for each ad the loader returns. The isLoading check holds back drawing until the loader
     * has finished, and the container is shown before the views are filled.
     */
    private void onNativeAdLoaded(NativeAd nativeAd) {
        if (!adLoader.isLoading()) {
            adContainer.setVisibility(View.VISIBLE);
            populateNativeAdView(nativeAd, nativeAdView);
        }
    }

    /**
     * Fills the registered views from the ad's assets and then attaches the ad. The requireNonNull
     * calls make a missing media content, or a missing headline, body or button view, throw a
     * NullPointerException here.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        MediaContent mediaContent = nativeAd.getMediaContent();
        Objects.requireNonNull(mediaContent).getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        Objects.requireNonNull(((TextView) nativeAdView.getHeadlineView())).setText(nativeAd.getHeadline());
        Objects.requireNonNull(((TextView) nativeAdView.getBodyView())).setText(nativeAd.getBody());
        Objects.requireNonNull(((Button) nativeAdView.getCallToActionView())).setText(nativeAd.getCallToAction());

        // Both color strings come from SplashActivity statics. If either fails to parse, the catch
        // resets all three views to resource colors, so the button also falls back when only the
        // text color is bad.
        try {
            ((TextView) nativeAdView.getHeadlineView()).setTextColor(Color.parseColor(SplashActivity.nativeTextColor));
            ((TextView) nativeAdView.getBodyView()).setTextColor(Color.parseColor(SplashActivity.nativeTextColor));
            nativeAdView.getCallToActionView().setBackgroundColor(Color.parseColor(SplashActivity.nativeButtonColor));
        } catch (Exception e) {
            ((TextView) nativeAdView.getHeadlineView()).setTextColor(getResources().getColor(R.color.native_text_color));
            ((TextView) nativeAdView.getBodyView()).setTextColor(getResources().getColor(R.color.native_text_color));
            nativeAdView.getCallToActionView().setBackgroundColor(getResources().getColor(R.color.native_button_color));
        }

        // Optional assets (icon, star rating, advertiser) are hidden with INVISIBLE rather than
        // GONE when absent, so the layout keeps their space and the other views do not shift.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            Objects.requireNonNull((View) nativeAdView.getIconView()).setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) Objects.requireNonNull(nativeAdView.getIconView())).setImageDrawable(icon.getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            Objects.requireNonNull((View) nativeAdView.getStarRatingView()).setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) Objects.requireNonNull(nativeAdView.getStarRatingView())).setRating(nativeAd.getStarRating().floatValue());
            nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            Objects.requireNonNull((View) nativeAdView.getAdvertiserView()).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) Objects.requireNonNull(nativeAdView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
            nativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Called last so the ad is bound to views that already show its content; the ad SDK uses
        // this binding for impressions and clicks.
        nativeAdView.setNativeAd(nativeAd);
    }

    private void loadNativeAd() {
        // Video assets start with sound on; these video options are the only ad options set.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        // Failures are only logged, so the container stays GONE as set in onCreate.
        adLoader = new AdLoader.Builder(this, SplashActivity.nativeIdStart).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.i("TAG", "onAdFailedToLoad: ");
            }
        }).withNativeAdOptions(adOptions).forNativeAd(this::onNativeAdLoaded).build();

        // One request is made per onCreate, so a recreated activity asks for a new ad.
        adLoader.loadAd(AdRequestFactory.create(this));
    }

    /**
     * lastClickTime changes only on accepted taps, so any tap within 1500 ms of the last accepted
     * one is dropped. For example, with a tap accepted at 10,000 ms, a tap at 11,200 ms (1,200 ms
     * later) returns early, while one at 11,600 ms goes through. elapsedRealtime keeps counting
     * across wall-clock changes.
     */
    private void onStartClick(View view) {
        Intent intent;
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Fine and coarse location must both be granted already; if either is missing, both are
        // requested together with code 80.
        if ((ContextCompat.checkSelfPermission(StartActivity.this, "android.permission.ACCESS_FINE_LOCATION")
                == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(StartActivity.this, "android.permission.ACCESS_COARSE_LOCATION")
                        == PackageManager.PERMISSION_GRANTED)) {

            // With Wi-Fi already on, only location services remain to check; the settings screen
            // opens with code 200 so onActivityResult checks again on return.
            if (wifiManager.isWifiEnabled()) {
                if (isLocationServicesEnabled(this)) {
                    intent = new Intent(StartActivity.this, Home.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 200);
                }
            } else {
                // Below API 29 the app switches Wi-Fi on itself and goes on to the location check.
                // From API 29 apps can no longer toggle Wi-Fi, so the Wi-Fi panel opens with code
                // 200 and onActivityResult checks again.
                if (Build.VERSION.SDK_INT < 29) {
                    wifiManager.setWifiEnabled(true);
                    if (isLocationServicesEnabled(this)) {
                        intent = new Intent(StartActivity.this, Home.class);
                        startActivity(intent);
                    } else {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 200);
                    }
                } else {
                    intent = new Intent(Settings.Panel.ACTION_WIFI);
                    startActivityForResult(intent, 200);
                }
            }
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(StartActivity.this, new String[]{
                    "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 80);
        }
    }

    /**
     * From API 28 (P) the LocationManager answers directly. Below that, the secure LOCATION_MODE
     * setting is read with LOCATION_MODE_OFF as the default, so a missing value counts as
     * disabled. Callers unbox the returned Boolean in their if conditions.
     */
    public static Boolean isLocationServicesEnabled(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.isLocationEnabled();
        } else {
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (wifiManager.isWifiEnabled()) {
                if (isLocationServicesEnabled(this)) {
                    startActivity(new Intent(StartActivity.this, Home.class));
                    Log.e("TAG2525", "onActivityResult: " + isLocationServicesEnabled(this));
                } else {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 200);
                }
            } else if (Build.VERSION.SDK_INT < 29) {
                wifiManager.setWifiEnabled(true);
                if (isLocationServicesEnabled(this)) {
                    startActivity(new Intent(StartActivity.this, Home.class));
                } else {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 200);
                }
            } else {
                startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI), 200);
            }
        }
    }

    /**
     * Zero means no back press has been seen yet.
     */
    private long lastBackPressTime;
StartBinding binding;
/**
 * Taken from the application context in onCreate and read by both onStartClick and
 * onActivityResult.
 */
WifiManager wifiManager;
private long lastClickTime = 0;
    @Override
    public void onBackPressed() {
        long currentTime = SystemClock.elapsedRealtime();

        if (lastBackPressTime == 0 || currentTime - lastBackPressTime >= 10_000) {
            lastBackPressTime = currentTime;
            Toast.makeText(this, "Click again to exit", Toast.LENGTH_SHORT).show();
        } else {
            finishAffinity();
        }
    }

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = StartBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        adContainer = findViewById(R.id.flNativeAds);
        // Stays GONE until onNativeAdLoaded shows it.
        adContainer.setVisibility(View.GONE);

        // The container background and the attribution label take colors from SplashActivity
        // strings; a parse failure on either sets both to resource colors.
        try {
        adContainer.setBackgroundColor(Color.parseColor(SplashActivity.nativeBgColor));
        findViewById(R.id.ad_attribution).setBackgroundColor(Color.parseColor(SplashActivity.nativeButtonColor));
        } catch (Exception e) {
        adContainer.setBackgroundColor(getResources().getColor(R.color.native_bg_color));
        findViewById(R.id.ad_attribution).setBackgroundColor(getResources().getColor(R.color.native_button_color));
        }

        // Runs after adContainer is assigned, which onNativeAdLoaded relies on when the ad
        // arrives.
        initNativeAdView();

        ScreenUtils.setScaledSize(binding.startLogoImage, 1080, 883);
        ScreenUtils.setScaledSize(binding.startTextImage, 847, 345);
        ScreenUtils.setScaledSize(binding.startButton, 650, 170);

        binding.startButton.setOnClickListener(view -> onStartClick(view));
        }

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result entry, fine location, decides the outcome, and an interrupted
        // request has no entry. A grant goes through the same Wi-Fi and location checks as a
        // returning settings screen.
        if (requestCode == 80) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // onActivityResult ignores resultCode and data, so RESULT_OK and null only fill its
        // signature.
        onActivityResult(200, RESULT_OK, null);
        }
        // The toast appears for every code 80 result, after any navigation started above, and an
        // empty result counts as denied.
        Toast.makeText(StartActivity.this, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? "Permission Granted" : "Permission Denied", Toast.LENGTH_SHORT).show();
        }
        }


        }
