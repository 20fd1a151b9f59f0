/*
 * Shows a Google map centred on the device's last known location, with a panel for four map types,
 * an adaptive banner, and an interstitial check on back. onCreate wires the buttons, starts the
 * banner and asks for location. The map fragment is only asked for its map once a location
 * arrives, possibly after a permission grant, and onMapReady then moves the camera. Back presses
 * are debounced, alternated through the static backPressCount, and paced through the counters in
 * ScreenUtils that other screens share. Every accepted back press ends in finish(), either at once
 * or after the ad is dismissed, fails to show or fails to load.
 */
package com.priridex.digitalcompass;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ads.AdRequestFactory;

import app.binding.MapTypeBinding;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map compass screen. The map comes to the last location, the category button opens a panel of
 * four map types, and back goes through the same interstitial pacing as the other screens.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Read on each back press. "0" resets backPressCount to 0 before the parity check, so every
     * press takes the ad path.
     */
    public static String adMode = "1";
    /**
     * Static, so the every-other-press alternation carries over when the screen is closed and
     * opened again.
     */
    public static int backPressCount = 0;

    MapTypeBinding binding;
    AdView adView;
    FrameLayout adContainer;
    private GoogleMap map;
    private Location lastLocation;
    /**
     * Per instance, so a new screen accepts its first press once elapsedRealtime is at least 1500.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MapTypeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.backButton.setOnClickListener(v -> onBackPressed());
        binding.categoryButton.setOnClickListener(v -> binding.showDialogLayout.setVisibility(
                binding.showDialogLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        binding.normalMapButton.setOnClickListener(v -> selectMapType(GoogleMap.MAP_TYPE_NORMAL));
        binding.satelliteMapButton.setOnClickListener(v -> selectMapType(GoogleMap.MAP_TYPE_SATELLITE));
        binding.hybridMapButton.setOnClickListener(v -> selectMapType(GoogleMap.MAP_TYPE_HYBRID));
        binding.terrainMapButton.setOnClickListener(v -> selectMapType(GoogleMap.MAP_TYPE_TERRAIN));

        setupAdBanner();
        requestLocation();
    }

    private AdSize buildAdSize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Converts the screen width to dp, truncating: 1080 px at density 2.625 gives 411.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void setupAdBanner() {
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.bannerMapId);
        adContainer.addView(adView);
        // The size is set before loadAd, as AdView requires a size before it loads.
        adView.setAdSize(buildAdSize());
        adView.loadAd(AdRequestFactory.create(this));
    }

    private void requestLocation() {
        // Either fine or coarse location is enough; with neither, fine is requested and the map
        // stays where it is until onRequestPermissionsResult has the grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request code 101 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            return;
        }
        // getLastLocation can give null when the device has no recent fix. Then getMapAsync is
        // never called, onMapReady never runs and map stays null.
        LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(location -> {
            if (location != null) {
                lastLocation = location;
                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since only one permission is asked for. An interrupted
        // request, with empty results, does not retry.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Hides the map's own compass control.
        googleMap.getUiSettings().setCompassEnabled(false);
        // lastLocation is non-null here, because getMapAsync is only called after it is set.
        LatLng currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));
        // moveCamera jumps to the point at once, then the animation zooms to level 13 around the
        // same point.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 13.0f));
    }

    private void selectMapType(int type) {
        // Before the map is ready there is nothing to change; the panel closes either way.
        if (map != null) {
            map.setMapType(type);
        }
        binding.showDialogLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // elapsedRealtime is monotonic, so changes to the wall clock do not affect the debounce.
        long now = SystemClock.elapsedRealtime();
        // Presses within 1500 ms of the last accepted one are dropped.
        if (now - lastBackPressTime < 1500) return;
        lastBackPressTime = now;

        // With "0" the count is 1 after each accepted press and reset to 0 on the next, so the
        // parity check always sees 0.
        if (adMode.equalsIgnoreCase("0")) backPressCount = 0;

        // An interstitial is only tried on every other back press; "11" turns it off.
        if (backPressCount % 2 != 0) {
            finish();
        } else if (SplashActivity.fullscreenMap.equalsIgnoreCase("11")) {
            ScreenUtils.loadInterstitialAd(this);
            finish();
        } else if (ScreenUtils.interstitialAd != null) {
            showPaced(ScreenUtils.interstitialAd);
        } else if (SplashActivity.adsLoadingFlgAll.equalsIgnoreCase("1")) {
            // The dialog cannot be cancelled, so the screen waits until one of the load callbacks
            // dismisses it.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            // This ad is loaded on demand from the map slot and goes straight to showPaced. It is
            // never stored in ScreenUtils.interstitialAd.
            InterstitialAd.load(this, SplashActivity.fullscreenMap, AdRequestFactory.create(this), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError e) {
                    progressDialog.dismiss();
                    // Refills the shared slot for later presses before closing.
                    ScreenUtils.loadInterstitialAd(MapsActivity.this);
                    finish();
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    progressDialog.dismiss();
                    showPaced(ad);
                }
            });
        } else {
            ScreenUtils.loadInterstitialAd(this);
            finish();
        }
        // Counted even after finish(), so the alternation follows presses, not ads shown.
        backPressCount++;
    }

    /**
     * Shows the ad unless adShowCount ads were already counted within adIntervalMillis; every
     * outcome closes the screen.
     */
    private void showPaced(InterstitialAd ad) {
        // The callback is attached before the pacing check. When the cap skips the ad, it is never
        // used, and a shared ad stays in ScreenUtils.interstitialAd.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                MyApplication.isShowingAd = false;
                // A show is counted when it is dismissed, so a show that fails is never counted.
                ScreenUtils.adsInWindow++;
                // Uses the application context because this activity finishes on the next line.
                ScreenUtils.loadInterstitialAd(getApplicationContext());
                finish();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                MyApplication.isShowingAd = false;
                ScreenUtils.loadInterstitialAd(MapsActivity.this);
                finish();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // The shared ad is used up; the next press loads one on demand.
                if (ScreenUtils.interstitialAd == ad) ScreenUtils.interstitialAd = null;
            }
        });

        long now = SystemClock.elapsedRealtime();
        // With adIntervalMillis 60000 and adShowCount 2: if the last window started 1000 ms ago
        // with adsInWindow 1, the ad shows and the count becomes 2 at dismissal. The next press in
        // that window is skipped. Once 60000 ms have passed, a new window starts at that press
        // with the count back at 0.
        if (now - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis) {
            ScreenUtils.adsInWindow = 0;
            ScreenUtils.lastShowTime = now;
        } else if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
            ScreenUtils.loadInterstitialAd(this);
            finish();
            return;
        }
        // Set before show and cleared by both the dismiss and failure callbacks.
        MyApplication.isShowingAd = true;
        ad.show(this);
    }
}
