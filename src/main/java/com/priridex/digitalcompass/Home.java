/*
 * Shows a home screen whose three buttons open CompassMainActivity, WeatherDetails or
 * MapsActivity, sometimes after an interstitial ad, with an adaptive banner placed in a layout
 * container. onCreate finds the views, loads the banner, sizes the views through ScreenUtils and
 * registers this activity as the click listener. onClick drops rapid taps, clears counters held in
 * other activities' static fields, and decides per tap whether to try an ad from the static
 * clickCount and tapMode and from the pacing state kept in ScreenUtils (lastShowTime, adsInWindow,
 * adShowCount, adIntervalMillis). The ad comes from the cached ScreenUtils.interstitialAd or from
 * an on-demand load. Each button branch either starts its target activity directly or leaves that
 * to the ad's dismiss or fail-to-show callback.
 */
package com.priridex.digitalcompass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdRequestFactory;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class Home extends AppCompatActivity implements View.OnClickListener{
    /**
     * Static, and compared case-insensitively with "0" on every accepted tap; when it equals "0",
     * clickCount is zeroed before the parity check, so every tap is eligible for an ad. Any other
     * value leaves the alternation described on clickCount in force.
     */
    public static String tapMode ="1";
    /**
     * Static tap counter shared by all three buttons and raised once per tap that passes the
     * debounce. Even values try an ad and odd values navigate directly, so with tapMode "1" the
     * first, third and fifth accepted taps (counts 0, 2, 4) try an ad while the second and fourth
     * go straight through. Being static, it keeps its value if Home is created again in the same
     * process.
     */
    public static int clickCount = 0;

    WifiManager wifiManager;
    ImageView compassButton, weatherButton, locationButton, backButton;
    RelativeLayout topBar;
    /**
     * Built in code by loadBanner rather than inflated, then added as a child of adContainer,
     * which does come from the layout.
     */
    AdView adView;
    FrameLayout adContainer;


    /**
     * Converts the default display's width from pixels to density-independent pixels, the unit the
     * adaptive banner API takes, and asks for an anchored adaptive size for the current
     * orientation. For a screen 1080 pixels wide at density 2.75, 1080 / 2.75 = 392.7, which the
     * int cast truncates to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Target of the back button's method reference in onCreate; it routes through onBackPressed so
     * the on-screen button behaves like the system back key, including the jump to StartActivity.
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }


    /**
     * Has to run after setContentView, because the container is looked up in the inflated layout.
     * The ad unit ID is read from the static SplashActivity.bannerHomeId at the moment this runs,
     * and the request object comes from AdRequestFactory.
     */
    private void loadBanner() {
        // Create a new ad view.
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.bannerHomeId);
        adContainer.addView(adView);

        AdSize adSize = getAdSize();
        // The Mobile Ads SDK needs both the size and the ad unit ID set before loadAd is called,
        // which is why the size is applied here and the load comes last.
        adView.setAdSize(adSize);

        adView.loadAd(AdRequestFactory.create(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(Home.this, StartActivity.class);
        startActivity(i);

    }

    /**
     * Elapsed-realtime stamp of the last accepted tap, shared by all three buttons, so a tap on
     * any button within 1500 ms of it is dropped. It is an instance field starting at 0, so a
     * newly created Home accepts its first tap provided the device has been up for more than 1.5
     * seconds.
     */
    private long lastClickTime=0;
    @Override
    public void onClick(View v) {
        // These resets run before the switch and before any debounce check, so even a tap that is
        // dropped a few lines later still zeroes every one of these counters.
        MainActivity.clickCount = 0;
        Compass2.backPressCount = 0;
        DigitalCompass.backPressCount = 0;
        CameraActivity.clickCount = 0;
        QiblaActivity.backPressCount = 0;
        SatelliteActivity.backPressCount = 0;
        MapsActivity.backPressCount = 0;
        AviationActivity.clickCount = 0;
        VintageActivity.backPressCount = 0;


        // The three cases run the same sequence and differ only in the activity they open:
        // debounce, optional tapMode reset, parity test on clickCount, ad attempt inside a try,
        // then the counter increment.
        switch (v.getId()) {
            case R.id.btnCompass:
                // A tap less than 1500 ms after the last accepted one returns here without
                // navigating and without raising clickCount. Example: an accepted tap at 10000 ms
                // and another at 11200 ms give 1200 < 1500, so the second is dropped; one at 11600
                // ms gives 1600 and passes.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (tapMode.equalsIgnoreCase("0")){
                    clickCount = 0;
                }
                // Only even counts enter the ad path; an odd count goes to the else branch further
                // down, which opens the screen without touching any ad or pacing state.
                if (clickCount%2 == 0) {
                    // An exception thrown while the ad is being set up or shown in this call drops
                    // to the catch below, which still opens the compass screen.
                    try {

                        // The cached ad is used only if one is present and fullscreenHome is not
                        // "11" in any letter case; when either check fails, the on-demand branch
                        // below decides what happens.
                        if (ScreenUtils.interstitialAd != null && !SplashActivity.fullscreenHome.equalsIgnoreCase("11")) {
                            // Raised before the pacing check; the quota-skip branch and both the
                            // dismiss and fail-to-show callbacks set it back to false.
                            MyApplication.isShowingAd = true;
                            // The cached ad is shared by all three buttons, so its callback is
                            // attached again on every tap, replacing the earlier one; that keeps
                            // the navigation target in step with the button just pressed.
                            ScreenUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when the ad is dismissed.
                                    MyApplication.isShowingAd = false;
                                    // Only a dismissed ad counts toward adShowCount; an ad that
                                    // fails to show does not raise adsInWindow.
                                    ScreenUtils.adsInWindow += 1;
                                    ScreenUtils.loadInterstitialAd(getApplicationContext());
                                    Intent intent = new Intent(Home.this, CompassMainActivity.class);
                                    // With FLAG_ACTIVITY_CLEAR_TOP, if CompassMainActivity is
                                    // already in the task, the activities above it are cleared
                                    // instead of a further copy being stacked on top.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    MyApplication.isShowingAd = false;
                                    // A show failure navigates just as a dismissal does, so the
                                    // tap still reaches the compass screen. If this attempt had
                                    // opened a new window, lastShowTime and the zeroed adsInWindow
                                    // stay as set, so the failed attempt still starts the
                                    // interval.
                                    ScreenUtils.loadInterstitialAd(Home.this);
                                    Intent i = new Intent(Home.this, CompassMainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Empties the shared slot as soon as the ad is on screen,
                                    // because an interstitial object can be shown only once; until
                                    // something sets the slot again, later taps take the on-demand
                                    // load branch.
                                    ScreenUtils.interstitialAd = null;
                                }
                            });

                            // Pacing rule: inside adIntervalMillis from the start of the current
                            // window, an ad is shown only while adsInWindow (ads dismissed in
                            // this window) is below adShowCount; otherwise the user goes straight
                            // on with no ad. With adShowCount 2, the window's first show resets
                            // the count to 0, its dismissal makes it 1, a second show is allowed
                            // and its dismissal makes it 2, and every later tap in the window
                            // skips the ad.
                            if (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime < ScreenUtils.adIntervalMillis) {
                                // When the quota is used up, the cached ad is neither shown nor
                                // cleared, so it stays in ScreenUtils.interstitialAd for a later
                                // tap while the user goes straight on.
                                if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                                    MyApplication.isShowingAd = false;
                                    ScreenUtils.loadInterstitialAd(Home.this);
                                    Intent i = new Intent(Home.this, CompassMainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                } else {
                                    ScreenUtils.interstitialAd.show(Home.this);
                                }
                            } else {
                                // Outside the window a new one starts now with a zero count, and
                                // the ad is shown without any quota check. Example with
                                // adIntervalMillis 60000: lastShowTime 10000 and a tap at 75000
                                // give 65000, which is not below 60000, so the window restarts at
                                // 75000 and the ad shows.
                                ScreenUtils.adsInWindow = 0;
                                ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                                ScreenUtils.interstitialAd.show(Home.this);
                            }
                        } else {
                            // No cached ad: a fresh one is loaded on demand, but only when
                            // adsLoadingFlg is "1". fullscreenHome is also the value passed to
                            // InterstitialAd.load.
                            if (!SplashActivity.fullscreenHome.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlg.equalsIgnoreCase("1")) {


                                // The dialog is built on every pass through this branch but shown
                                // only when the pacing rule could allow an ad. It is not
                                // cancelable, so the user cannot dismiss the wait while the load
                                // runs.
                                final ProgressDialog pd = new ProgressDialog(Home.this);
                                pd.setCancelable(false);
                                String message = "Please Wait...";
                                pd.setMessage(message);

                                // This is the exact negation of the skip test applied after
                                // loading: outside the window, or inside it with adsInWindow below
                                // adShowCount. Example: adShowCount 2, adsInWindow 2 and the
                                // window still open give false || false, so the dialog stays
                                // hidden because the ad would be skipped anyway.
                                if (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis || ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                                    pd.show();
                                }
                                // The load is asynchronous: control returns at once and the rest
                                // happens in one of the two callbacks, by which time clickCount
                                // has already been raised further down.
                                InterstitialAd.load(this, SplashActivity.fullscreenHome, AdRequestFactory.create(this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        // The isShowing check is needed because the pacing test
                                        // above may have kept the dialog hidden.
                                        if (pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                        ScreenUtils.loadInterstitialAd(Home.this);
                                        Intent i = new Intent(Home.this, CompassMainActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                        // The freshly loaded ad lives only in this callback's
                                        // parameter and is never stored in
                                        // ScreenUtils.interstitialAd, which is why its
                                        // onAdShowedFullScreenContent has nothing to clear.
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Called when the ad is dismissed.
                                                MyApplication.isShowingAd = false;
                                                // A dismissed on-demand ad uses up the window's
                                                // quota exactly as a cached one does.
                                                ScreenUtils.adsInWindow += 1;
                                                ScreenUtils.loadInterstitialAd(Home.this);
                                                Intent intent = new Intent(Home.this, CompassMainActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                // Called when ad fails to show.
                                                MyApplication.isShowingAd = false;
                                                ScreenUtils.loadInterstitialAd(Home.this);
                                                Intent i = new Intent(Home.this, CompassMainActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);

                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                            }
                                        });
                                        // Pacing is tested again here rather than reusing the
                                        // dialog decision, since time passes during the load and
                                        // the window may have ended or the count changed in the
                                        // meantime.
                                        MyApplication.isShowingAd = true;
                                        if (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime < ScreenUtils.adIntervalMillis) {
                                            // On this path the ad that was just loaded is neither
                                            // shown nor kept anywhere, and the user goes straight
                                            // on to the compass screen.
                                            if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                                                MyApplication.isShowingAd = false;
                                                ScreenUtils.loadInterstitialAd(Home.this);
                                                Intent i = new Intent(Home.this, CompassMainActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                            } else {
                                                interstitialAd.show(Home.this);
                                            }

                                        } else {
                                            ScreenUtils.adsInWindow = 0;
                                            ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                                            interstitialAd.show(Home.this);
                                        }
                                        // Dismissed only after show() has been called or
                                        // navigation has started, so the wait dialog stays up
                                        // until the hand-off; the isShowing check covers the case
                                        // where it was never shown.
                                        if (pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                    }
                                });
                            } else {
                                // Reached when fullscreenHome is "11" or adsLoadingFlg is not "1";
                                // no ad is attempted and the compass screen opens at once.
                                ScreenUtils.loadInterstitialAd(this);
                                Intent i = new Intent(this, CompassMainActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        }
                    } catch (final Exception e) {
                        // Only errors raised synchronously in this call land here; the ad and load
                        // callbacks run later, outside this try.
                        ScreenUtils.loadInterstitialAd(this);
                        Intent i = new Intent(this, CompassMainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                } else {
                    // Odd-count taps skip ads completely, including the
                    // ScreenUtils.loadInterstitialAd call that every other exit of this case
                    // makes.
                    Intent i = new Intent(this, CompassMainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                // Raised after every branch, including those that leave navigation to an
                // asynchronous callback, so the parity for the next tap is fixed as soon as this
                // one is accepted.
                clickCount++;
                break;

            case R.id.btnWeather:
                // Same flow as the compass case, ending in WeatherDetails. The debounce stamp and
                // clickCount are shared, so a weather tap within 1500 ms of a compass tap is
                // dropped, and the parity keeps alternating across buttons.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (tapMode.equalsIgnoreCase("0")){
                    clickCount = 0;
                }
                if (clickCount%2 == 0) {
                    try {

                        // The same cached-ad test as for the compass button; the ad's callbacks
                        // set here send the user to WeatherDetails.
                        if (ScreenUtils.interstitialAd != null && !SplashActivity.fullscreenHome.equalsIgnoreCase("11")) {
                            MyApplication.isShowingAd = true;
                            ScreenUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when the ad is dismissed.
                                    MyApplication.isShowingAd = false;
                                    ScreenUtils.adsInWindow += 1;
                                    ScreenUtils.loadInterstitialAd(getApplicationContext());
                                    Intent intent = new Intent(Home.this, WeatherDetails.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    MyApplication.isShowingAd = false;
                                    ScreenUtils.loadInterstitialAd(Home.this);
                                    Intent i = new Intent(Home.this, WeatherDetails.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);

                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Clears the shared slot once this ad is visible, so it cannot
                                    // be shown a second time from any button.
                                    ScreenUtils.interstitialAd = null;
                                }
                            });

                            // The pacing window and quota are the ones the compass case uses, so
                            // ads shown from either button count against the same adShowCount.
                            if (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime < ScreenUtils.adIntervalMillis) {
                                if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                                    MyApplication.isShowingAd = false;
                                    ScreenUtils.loadInterstitialAd(Home.this);
                                    Intent i = new Intent(Home.this, WeatherDetails.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                } else {
                                    ScreenUtils.interstitialAd.show(Home.this);
                                }
                            } else {
                                ScreenUtils.adsInWindow = 0;
                                ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                                ScreenUtils.interstitialAd.show(Home.this);
                            }
                        } else {
                            // On-demand loading is again allowed only when fullscreenHome is not
                            // "11" and adsLoadingFlg is "1".
                            if (!SplashActivity.fullscreenHome.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlg.equalsIgnoreCase("1")) {
                                final ProgressDialog pd = new ProgressDialog(Home.this);
                                pd.setCancelable(false);
                                String message = "Please Wait...";
                                pd.setMessage(message);

                                // The dialog appears only when the later pacing test could pass:
                                // outside the window, or inside it with quota left.
                                if (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis || ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                                    pd.show();
                                }
                                InterstitialAd.load(this, SplashActivity.fullscreenHome, AdRequestFactory.create(this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                        ScreenUtils.loadInterstitialAd(Home.this);
                                        Intent i = new Intent(Home.this, WeatherDetails.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                        // As in the compass case, the freshly loaded ad is held
                                        // only locally, so the shared cache slot is not touched
                                        // when it shows.
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Called when the ad is dismissed.
                                                MyApplication.isShowingAd = false;
                                                ScreenUtils.adsInWindow += 1;
                                                ScreenUtils.loadInterstitialAd(Home.this);
                                                Intent intent = new Intent(Home.this, WeatherDetails.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                // Called when ad fails to show.
                                                MyApplication.isShowingAd = false;
                                                ScreenUtils.loadInterstitialAd(Home.this);
                                                Intent i = new Intent(Home.this, WeatherDetails.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);

                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                            }
                                        });
                                        MyApplication.isShowingAd = true;
                                        // Re-evaluated after the load because the window may have
                                        // closed or the count moved while the request was in
                                        // flight.
                                        if (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime < ScreenUtils.adIntervalMillis) {
                                            if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                                                MyApplication.isShowingAd = false;
                                                ScreenUtils.loadInterstitialAd(Home.this);
                                                Intent i = new Intent(Home.this, WeatherDetails.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                            } else {
                                                interstitialAd.show(Home.this);
                                            }

                                        } else {
                                            ScreenUtils.adsInWindow = 0;
                                            ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                                            interstitialAd.show(Home.this);
                                        }
                                        if (pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                    }
                                });
                            } else {
                                // No ad attempt on this path: WeatherDetails opens directly after
                                // the loadInterstitialAd call.
                                ScreenUtils.loadInterstitialAd(this);
                                Intent i = new Intent(Home.this, WeatherDetails.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        }
                    } catch (Exception e) {
                        // A synchronous failure in the weather ad setup still opens
                        // WeatherDetails.
                        ScreenUtils.loadInterstitialAd(this);
                        Intent i = new Intent(this, WeatherDetails.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent(this, WeatherDetails.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                // Counts this tap toward the shared parity, whichever button is pressed next.
                clickCount++;
                break;

            case R.id.btnLocation:
                // Same flow again with MapsActivity as the target; MapsActivity.backPressCount has
                // already been zeroed at the top of onClick, before that activity is started.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (tapMode.equalsIgnoreCase("0")){
                    clickCount = 0;
                }
                if (clickCount%2 == 0) {
                    try {

                        // Uses the shared cached ad when present and fullscreenHome is not "11";
                        // its callbacks set below send the user to MapsActivity.
                        if (ScreenUtils.interstitialAd != null && !SplashActivity.fullscreenHome.equalsIgnoreCase("11")) {
                            MyApplication.isShowingAd = true;
                            ScreenUtils.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when the ad is dismissed.
                                    MyApplication.isShowingAd = false;
                                    ScreenUtils.adsInWindow += 1;
                                    ScreenUtils.loadInterstitialAd(getApplicationContext());
                                    Intent intent = new Intent(Home.this, MapsActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    MyApplication.isShowingAd = false;
                                    ScreenUtils.loadInterstitialAd(Home.this);
                                    Intent i = new Intent(Home.this, MapsActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);

                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    ScreenUtils.interstitialAd = null;
                                }
                            });

                            // Same window and quota test as the other two buttons, so a maps tap
                            // can be skipped because of ads already dismissed from the compass or
                            // weather button.
                            if (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime < ScreenUtils.adIntervalMillis) {
                                if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                                    MyApplication.isShowingAd = false;
                                    ScreenUtils.loadInterstitialAd(Home.this);
                                    Intent i = new Intent(Home.this, MapsActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                } else {
                                    ScreenUtils.interstitialAd.show(Home.this);
                                }
                            } else {
                                ScreenUtils.adsInWindow = 0;
                                ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                                ScreenUtils.interstitialAd.show(Home.this);
                            }
                        } else {
                            // Without a cached ad, a load is attempted only under the same two
                            // flag conditions as in the other cases.
                            if (!SplashActivity.fullscreenHome.equalsIgnoreCase("11") && SplashActivity.adsLoadingFlg.equalsIgnoreCase("1")) {
                                final ProgressDialog pd = new ProgressDialog(Home.this);
                                pd.setCancelable(false);
                                String message = "Please Wait...";
                                pd.setMessage(message);

                                if (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis || ScreenUtils.adsInWindow < ScreenUtils.adShowCount) {
                                    pd.show();
                                }
                                InterstitialAd.load(this, SplashActivity.fullscreenHome, AdRequestFactory.create(this), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        if (pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                        ScreenUtils.loadInterstitialAd(Home.this);
                                        Intent i = new Intent(Home.this, MapsActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                    }

                                    @Override
                                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Called when the ad is dismissed.
                                                MyApplication.isShowingAd = false;
                                                ScreenUtils.adsInWindow += 1;
                                                ScreenUtils.loadInterstitialAd(Home.this);
                                                Intent intent = new Intent(Home.this, MapsActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                // Called when ad fails to show.
                                                MyApplication.isShowingAd = false;
                                                ScreenUtils.loadInterstitialAd(Home.this);
                                                Intent i = new Intent(Home.this, MapsActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);

                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                            }
                                        });
                                        MyApplication.isShowingAd = true;
                                        // Pacing is tested once more after the load completes, for
                                        // the same reason as in the compass case.
                                        if (SystemClock.elapsedRealtime() - ScreenUtils.lastShowTime < ScreenUtils.adIntervalMillis) {
                                            if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                                                MyApplication.isShowingAd = false;
                                                ScreenUtils.loadInterstitialAd(Home.this);
                                                Intent i = new Intent(Home.this, MapsActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                            } else {
                                                interstitialAd.show(Home.this);
                                            }

                                        } else {
                                            ScreenUtils.adsInWindow = 0;
                                            ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                                            interstitialAd.show(Home.this);
                                        }
                                        if (pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                    }
                                });
                            } else {
                                // Opens MapsActivity with no ad when loading is not allowed or
                                // fullscreenHome is "11".
                                ScreenUtils.loadInterstitialAd(this);
                                Intent i = new Intent(this, MapsActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        }
                    } catch (Exception e) {
                        ScreenUtils.loadInterstitialAd(this);
                        Intent i = new Intent(this, MapsActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent(this, MapsActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                // Shared counter step, so the next tap on any of the three buttons sees the
                // opposite parity.
                clickCount++;
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        compassButton = findViewById(R.id.btnCompass);
        weatherButton = findViewById(R.id.btnWeather);
        locationButton = findViewById(R.id.btnLocation);
        backButton = findViewById(R.id.back);
        topBar = findViewById(R.id.topbar);


        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);


        loadBanner();

        // Each view gets a width and height pair through ScreenUtils.setScaledSize; the three main
        // buttons share one pair, so they come out the same size as each other.
        ScreenUtils.setScaledSize(topBar, 1080, 250);
        ScreenUtils.setScaledSize(backButton, 170, 170);
        ScreenUtils.setScaledSize(compassButton, 890, 400);
        ScreenUtils.setScaledSize(weatherButton, 890, 400);
        ScreenUtils.setScaledSize(locationButton, 890, 400);

        // The three main buttons share this activity as listener and are told apart by view ID in
        // onClick's switch.
        compassButton.setOnClickListener(this);
        weatherButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);

        // The back button gets its own method reference instead of this activity, so its taps
        // never reach onClick's counter resets, debounce or ad logic.
        backButton.setOnClickListener(this::onBackClicked);
    }


}
