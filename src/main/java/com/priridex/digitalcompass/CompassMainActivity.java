/*
 * Menu screen of compass buttons: onClick maps each button to an activity and, for Compass2,
 * passes its images, title and mode as intent extras. The camera, satellite and map buttons need a
 * permission first. When it is missing they request it with codes 12, 13 and 14 and stop, and
 * onRequestPermissionsResult then opens Compass2 in camera or map mode, not the activity the
 * button opens when permission is already held. onCreate sets up a banner ad and routes the
 * top-bar back image through onBackPressed.
 */
package com.priridex.digitalcompass;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ads.AdRequestFactory;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.maps.GoogleMap;

public class CompassMainActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView standardButton;
    ImageView digitalButton;
    ImageView cameraButton;
    ImageView qiblaButton;
    ImageView satelliteButton;
    ImageView mapButton;
    ImageView aviationButton;
    ImageView vintageButton;
    ImageView mainButton;
    ImageView backButton;
    RelativeLayout topBar;
    /**
     * Requested with code 12 when the camera button is pressed without camera permission.
     */
    String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Both location permissions are requested, though the buttons check only fine location.
     */
    String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };
    AdView adView;
    FrameLayout adContainer;

    /**
     * Same dp conversion as in Compass2: screen width in pixels divided by density, truncated,
     * sets the adaptive banner width.
     */
    private AdSize buildAdSize() {
        android.view.Display display = getWindowManager().getDefaultDisplay();
        android.util.DisplayMetrics outMetrics = new android.util.DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * The unit ID and size are set before loadAd.
     */
    private void setupAds() {
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        String bannerId = SplashActivity.bannerCompassMainId;
        adView.setAdUnitId(bannerId);
        adContainer.addView(adView);
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(AdRequestFactory.create(this));
    }


    @Override
    public void onBackPressed() {
        // Back uses the default behaviour directly, with no ad step or debounce.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Resets the static counter in Home on every click, including clicks that only request a
        // permission or match no case.
        Home.clickCount = 0;
        Intent intent;
        switch (v.getId()) {
            // Opens Compass2 in "Value" mode, so its degree and direction labels show, with the
            // standard hands and dial images.
            case R.id.StandardCompass:
                intent = new Intent(this, Compass2.class);
                intent.putExtra("standard", R.drawable.standard_compass_pointer);
                intent.putExtra("arrow", R.drawable.stadard_compass);
                intent.putExtra("from", "Value");
                intent.putExtra("Title", "Standard Compass");
                break;
            case R.id.DigitalCompass:
                intent = new Intent(this, DigitalCompass.class);
                break;
            case R.id.QiblaCompass:
                intent = new Intent(this, QiblaActivity.class);
                break;
            case R.id.CameraCompass:
                // With camera permission held the button opens CameraActivity; otherwise it asks
                // and returns, and a grant then opens Compass2 from onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    intent = new Intent(this, CameraActivity.class);
                } else {
                    ActivityCompat.requestPermissions(this, cameraPermissions, 12);
                    return;
                }
                break;
            case R.id.VintageCompass:
                intent = new Intent(this, VintageActivity.class);
                break;
            case R.id.SatelliteCompass:
                // Satellite and map check only fine location before opening their own activities.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    intent = new Intent(this, SatelliteActivity.class);
                } else {
                    ActivityCompat.requestPermissions(this, locationPermissions, 13);
                    return;
                }
                break;
            case R.id.MapCompass:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    intent = new Intent(this, MapsActivity.class);
                } else {
                    ActivityCompat.requestPermissions(this, locationPermissions, 14);
                    return;
                }
                break;
            case R.id.MainCompass:
                intent = new Intent(this, MainActivity.class);
                break;
            case R.id.AviationCompass:
                intent = new Intent(this, AviationActivity.class);
                break;
            // Clicks with no matching case start nothing.
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass_main);
        standardButton = findViewById(R.id.StandardCompass);
        digitalButton = findViewById(R.id.DigitalCompass);
        cameraButton = findViewById(R.id.CameraCompass);
        qiblaButton = findViewById(R.id.QiblaCompass);
        satelliteButton = findViewById(R.id.SatelliteCompass);
        mapButton = findViewById(R.id.MapCompass);
        aviationButton = findViewById(R.id.AviationCompass);
        vintageButton = findViewById(R.id.VintageCompass);
        mainButton = findViewById(R.id.MainCompass);
        backButton = findViewById(R.id.back);

        topBar = findViewById(R.id.topbar);
        standardButton.setOnClickListener(this);
        digitalButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        qiblaButton.setOnClickListener(this);
        satelliteButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        aviationButton.setOnClickListener(this);
        vintageButton.setOnClickListener(this);
        mainButton.setOnClickListener(this);
        setupAds();
        backButton.setOnClickListener(this::onBackButtonClicked);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result counts: CAMERA for code 12 and fine location for 13 and 14. An
        // empty array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Camera mode passes only the hands image; Compass2 matches "Camera" with neither "Value"
        // nor "Map", so it shows no labels and no map.
        if (requestCode == 12) {
            if (granted) {
                Intent intent = new Intent(this, Compass2.class);
                intent.putExtra("standard", R.drawable.cameracompass);
                intent.putExtra("from", "Camera");
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing Compass2 in the
                // task before this intent is delivered.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 13) {
            if (granted) {
                Intent intent = new Intent(this, Compass2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Codes 13 and 14 differ only in the "type" extra, satellite here and normal below.
                intent.putExtra("standard", R.drawable.compassgif);
                intent.putExtra("type", GoogleMap.MAP_TYPE_SATELLITE);
                intent.putExtra("from", "Map");
                startActivity(intent);
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 14) {
            if (granted) {
                Intent intent = new Intent(this, Compass2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("standard", R.drawable.compassgif);
                intent.putExtra("type", GoogleMap.MAP_TYPE_NORMAL);
                intent.putExtra("from", "Map");
                startActivity(intent);
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
