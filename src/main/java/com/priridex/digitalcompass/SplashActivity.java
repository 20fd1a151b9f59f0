/*
 * Runs the launch screen: it loads ad unit ids, ad mode flags and native ad colors into public
 * static fields that other screens read, then decides when to open StartActivity. Values come
 * first from the "bdcPref" preferences. If a network is up, a key/value text file is fetched with
 * OkHttp, parsed into the same fields and saved back. Every path then reaches
 * checkConsentAndProceed on the UI thread, which may show a consent form before proceedAfterAd.
 * proceedAfterAd either waits a fixed delay or runs a countdown that polls the app-open ad manager
 * held by MyApplication. onDestroy stops both timers so a closed splash no longer navigates.
 */
package com.priridex.digitalcompass;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.binding.SplashBinding;

import com.bumptech.glide.Glide;

import ads.AdRequestFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashActivity extends AppCompatActivity {
    /**
     * Created in loadRemoteConfig and used later from the OkHttp callback thread to save the
     * fetched values, so loadRemoteConfig must run before any response arrives.
     */
    SharedPreferences.Editor prefsEditor;

    SharedPreferences prefs;
    Context context;
    /**
     * These initial values hold only until loadRemoteConfig reads the preferences, whose own
     * defaults replace them; for example, adsLoadingFlgAll becomes "1" on a first run even though
     * it starts here as "0".
     */
    public static String showWallpaperVidColle = "0";
    SplashBinding binding;
    public static String bannerAviationId = "11";
    public static String bannerCameraId = "11";
    public static String bannerMainId = "11";
    public static String bannerCompass2Id = "11";
    public static String bannerCompassMainId = "11"; //banner_CompassMain_id
    public static String bannerDigitalCompassId = "11"; //banner_DigitalCompass_id
    public static String bannerHomeId = "11"; //banner_Home_id
    public static String bannerMapId = "11"; //banner_Map_id
    public static String bannerQiblaId = "11"; //banner_Qibla_id
    public static String bannerSatelliteId = "11"; //banner_Satellite_id
    public static String bannerVintageId = "11"; //banner_Vintage_id
    public static String bannerWeatherDetailId = "11"; //banner_WetherDetail_id

    public static String adsLoadingFlg = "1";
    public static String adsLoadingFlgAll = "0";

    public static String fullscreenPreload = "11"; //fullscreen_preload
    public static String fullscreenAviation = "11"; //fullscreen_Aviation
    public static String fullscreenCamera = "11"; //fullscreen_Camera
    public static String fullscreenMain = "11"; //fullscreen_main
    public static String fullscreenCompass2 = "11"; //fullscreen_Compass2
    public static String fullscreenDigitalCompass = "11"; //fullscreen_DigitalCompass
    public static String fullscreenHome = "11"; //fullscreen_Home
    public static String fullscreenMap = "11"; //fullscreen_Map
    public static String fullscreenQibla = "11"; //fullscreen_Qibla
    public static String fullscreenSatellite = "11"; // fullscreen_Satellite
    public static String fullscreenVintage = "11"; //fullscreen_Vintage
    public static String nativeIdStart = "11"; //nativeid_Start
    /**
     * Colors keep their leading '#': fetched values get one prefixed during parsing and are saved
     * that way, so a value read back from the preferences can be used directly.
     */
    public static String nativeBgColor = "#DCE1E0";
    public static String nativeTextColor = "#000000";
    public static String nativeButtonColor = "#5BBFEC";

    public static String appOpen = "11";
    public static String appOpenSplash = "11";
    public static String pubId = "11";
    /**
     * Length of the app-open countdown in seconds. It is never written to the preferences, so it
     * comes from this initializer or from a fetch made while the process is alive.
     */
    public static long appOpenSplashTime = 30;

    /**
     * Rebuilt on each checkConsentAndProceed call, after pubId has been loaded.
     */
    private AdRequestFactory consentForm;

    /**
     * Whole seconds left in the countdown, rounded up; it is reset to zero when the countdown ends
     * or a new wait starts.
     */
    private long remainingSeconds;

    /** The running countdown and the delay's handler, both cancelled in onDestroy. */
    private CountDownTimer countDownTimer;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     */
    private final Handler delayHandler = new Handler();

    /**
     * Counts down for seconds*1000 ms and ticks once a second. On each tick after the first it
     * leaves early when the network is gone or the ad load failed, shows the ad once one is
     * available, and otherwise keeps waiting. For seconds = 30, the first tick comes right away
     * with about 30000 ms left and gives 30 (or 31 if exactly 30000). That is not below 30, so the
     * checks are skipped and the tick returns, giving the ad load at least one second.
     */
    private void startCountdown(long seconds) {
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 14500 ms left gives 14 + 1 = 15.
                remainingSeconds = (millisUntilFinished / 1000) + 1; // round up to whole seconds
                // Offline after the first tick: the flag is cleared and control falls through to
                // opening StartActivity and cancelling the timer.
                if(remainingSeconds < seconds && !isNetworkAvailable()){
                    MyApplication.isShowingAd = false;
                } else if(remainingSeconds < seconds && ((MyApplication) getApplication()).appOpenAdManager.isLoadFailed()){
                    // The failure flag is reset so a later load is not taken as failed too, then
                    // the screen moves on like the offline case.
                    MyApplication.isShowingAd = false;
                    ((MyApplication) getApplication()).appOpenAdManager.loadFailed = false;
                } else {
                    // keep waiting until an ad becomes available
                    if(remainingSeconds >= seconds || !((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
                        // Returning leaves the timer running, so the next tick checks again.
                        return;
                    }
                    // Once the ad is shown, navigation is left to the dismiss listener. The timer
                    // is cancelled so no later tick or onFinish opens StartActivity a second time.
                    Application application = getApplication();
                    if (application instanceof MyApplication) {
                        ((MyApplication) application).showAdIfAvailable(
                                SplashActivity.this,
                                new MyApplication.OnAdDismissedListener() {
                                    @Override
                                    public void onAdDismissed() {
                                        // Proceed with main screen after ad is dismissed
                                        MyApplication.isShowingAd = false;

                                        goToStartActivity();

                                        // Only this path records the show time and raises the
                                        // in-window ad count in ScreenUtils; the onFinish listener
                                        // does neither.
                                        ScreenUtils.lastShowTime = SystemClock.elapsedRealtime();
                                        ScreenUtils.adsInWindow = ScreenUtils.adsInWindow + 1;
                                    }
                                });
                        cancel();
                        return;
                    }
                    // Reached only when the application object is not a MyApplication; the flag is
                    // cleared and the screen moves on at once.
                    MyApplication.isShowingAd = false;
                }
                // Shared exit for the offline, failed-load and non-MyApplication cases. Cancelling
                // stops further ticks and onFinish, so StartActivity is opened once.
                goToStartActivity();
                this.cancel();
            }

            @Override
            public void onFinish() {
                // Runs when every tick waited without an ad becoming available. It still asks for
                // the ad, and the dismiss listener, not this method, opens StartActivity.
                remainingSeconds = 0;
                // Show the ad when the countdown finishes
                Application application = getApplication();
                if (application instanceof MyApplication) {
                    ((MyApplication) application).showAdIfAvailable(
                        SplashActivity.this,
                            new MyApplication.OnAdDismissedListener() {
                                @Override
                                public void onAdDismissed() {
                                    // Proceed with main screen after ad is dismissed
                                    MyApplication.isShowingAd = false;
                                    goToStartActivity();
                                }
                            });
                } else {
                    // Without a MyApplication there is no ad to ask for, so the screen moves on
                    // directly.
                    MyApplication.isShowingAd = false;
                    goToStartActivity();
                }
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // ScreenUtils is set up with this activity before its setScaled* helpers size and place
        // the two splash images.
        ScreenUtils.initScreenSize(this);

        ScreenUtils.setScaledSize(binding.compassImage, 500, 500);
        ScreenUtils.setScaledSize(binding.splashTextImage, 541, 250);
        ScreenUtils.setScaledMargins(binding.compassImage, 0, 500, 0, 0);

        context = this;

        // Starts the config, consent and ad chain; the GIF below loads independently of it.
        loadRemoteConfig();

        Glide.with(this)
                .asGif()
                .load(R.drawable.compass)
                .into(binding.compassImage);
    }


    /**
     * Loads every setting from the preferences and then, only if online, enqueues the remote
     * fetch. Every outcome (offline, request failure, non-success status, parsed body or an
     * exception while building the call) ends in one call to checkConsentAndProceed.
     */
    private void loadRemoteConfig() {
        prefs = getSharedPreferences("bdcPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Cached values from the last successful fetch, or the defaults given here on a first run.
        adsLoadingFlg = prefs.getString("ads_loading_flg", "1");
        adsLoadingFlgAll = prefs.getString("ads_loading_flg_all", "1");
        showWallpaperVidColle = prefs.getString("isappopen_show_wallpapervidcolle", "1");
        bannerAviationId = prefs.getString("banner_Aviation_id", "11");
        bannerCompassMainId = prefs.getString("banner_CompassMain_id", "11");
        bannerDigitalCompassId = prefs.getString("banner_DigitalCompass_id", "11");
        bannerHomeId = prefs.getString("banner_Home_id", "11");
        bannerMapId = prefs.getString("banner_Map_id", "11");
        bannerCameraId = prefs.getString("banner_Camera_id", "11");
        bannerCompass2Id = prefs.getString("banner_Compass2_id", "11");
        bannerMainId = prefs.getString("banner_main_id", "11");
        bannerQiblaId = prefs.getString("banner_Qibla_id", "11");
        bannerSatelliteId = prefs.getString("banner_Satellite_id", "11");
        bannerVintageId = prefs.getString("banner_Vintage_id", "11");
        bannerWeatherDetailId = prefs.getString("banner_WetherDetail_id", "11");
        fullscreenAviation = prefs.getString("fullscreen_Aviation", "11");
        fullscreenCamera = prefs.getString("fullscreen_Camera", "11");
        fullscreenPreload = prefs.getString("fullscreen_preload", "1");
        fullscreenMain = prefs.getString("fullscreen_main", "11");
        fullscreenCompass2 = prefs.getString("fullscreen_Compass2", "11");
        fullscreenDigitalCompass = prefs.getString("fullscreen_DigitalCompass", "11");
        fullscreenHome = prefs.getString("fullscreen_Home", "11");
        fullscreenMap = prefs.getString("fullscreen_Map", "11");
        fullscreenQibla = prefs.getString("fullscreen_Qibla", "11");
        fullscreenSatellite = prefs.getString("fullscreen_Satellite", "11");
        fullscreenVintage = prefs.getString("fullscreen_Vintage", "11");
        nativeIdStart = prefs.getString("nativeid_Start", "11");
        nativeTextColor = prefs.getString("native_text_color", "#ffffff");
        nativeButtonColor = prefs.getString("native_button_color", "#ff3940");
        nativeBgColor = prefs.getString("native_bg_color", "#34304C");
        appOpen = prefs.getString("appopen", "11");
        appOpenSplash = prefs.getString("appopenSplash", "11");
        pubId = prefs.getString("pubid", "11");

        if(isNetworkAvailable()) {
            try {

                OkHttpClient client = new OkHttpClient();
                // The address is a string resource followed by the package name and ".txt".
                String URL = getResources().getString(R.string.srv_link) + getPackageName() + ".txt";

                Request request = new Request.Builder()
                        .url(URL)
                        .build();

                // enqueue runs both callbacks on an OkHttp worker thread, so each one hops to the
                // UI thread before the consent step, which may show a dialog.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkConsentAndProceed();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            response.close();
                            // an error thrown here would not reach onFailure, so proceed directly
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkConsentAndProceed();
                                }
                            });
                            return;
                        } else {
                            // On success the response headers are printed to standard output, one
                            // "name: value" per line.
                            Headers responseHeaders = response.headers();
                            for (int i = 0; i < responseHeaders.size(); i++) {
                                System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                            }
                        }

                        // The whole body is read as one string and surrounding whitespace removed
                        // before splitting.
                        String res = response.body().string();
                        res = res.trim();
                        res = res.trim();
                        // entries are "key$value" separated by '#'
                        String result[] = res.split("#");
                        // Example: the body "appopen$ab # pubid$x$y" splits into "appopen$ab " and
                        // " pubid$x$y". The keys trim to "appopen" and "pubid", and the values are
                        // "ab" and "x", since text after a second '$' is dropped. An entry with no
                        // '$' at all is skipped, and keys with no case are ignored.
                        for(int i=0; i<result.length; i++){
                            // '$' is escaped because split takes a regular expression. The text
                            // before the first '$', trimmed, is the key. An entry with no value
                            // after it is passed over.
                            if (result[i].split("\\$").length < 2) continue;
                            String key = result[i].split("\\$")[0].trim();
                            switch (key) {
                                case "ads_loading_flg":
                                    adsLoadingFlg = result[i].split("\\$")[1].trim();
                                    break;
                                case "ads_loading_flg_all":
                                    adsLoadingFlgAll = result[i].split("\\$")[1].trim();
                                    break;
                                case "isappopen_show_wallpapervidcolle":
                                    showWallpaperVidColle = result[i].split("\\$")[1].trim();
                                    break;
                                case "appopen":
                                    appOpen = result[i].split("\\$")[1].trim();
                                    break;
                                case "appopenSplash":
                                    appOpenSplash = result[i].split("\\$")[1].trim();
                                    break;
                                case "pubid":
                                    pubId = result[i].split("\\$")[1].trim();
                                    break;
                                case "appopenSplashtime":
                                    try {
                                        // A value that is not a whole number sets the countdown to
                                        // 15 seconds rather than keeping the current one.
                                        appOpenSplashTime = Integer.parseInt(result[i].split("\\$")[1].trim());
                                    }catch (Exception ex){
                                        appOpenSplashTime = 15;
                                    }
                                    break;
                                case "oneMinAds_TimeGap":
                                    // These values and the *AdFlagOnline ones go straight into
                                    // other classes' statics and are not saved to prefs. They
                                    // apply only in a launch whose fetch succeeded. A value that
                                    // is not a number keeps the current one.
                                    try {
                                        ScreenUtils.adIntervalMillis = Long.parseLong(result[i].split("\\$")[1].trim());
                                    } catch (NumberFormatException ex) {
                                    }
                                    break;
                                case "ads_CountGap":
                                    try {
                                        ScreenUtils.adShowCount = Long.parseLong(result[i].split("\\$")[1].trim());
                                    } catch (NumberFormatException ex) {
                                    }
                                    break;
                                case "DigitalCompassAdFlagOnline":
                                    // The per-screen flags are stored as trimmed strings with no
                                    // check of their content.
                                    DigitalCompass.adAlternateFlag = result[i].split("\\$")[1].trim();
                                    break;
                                case "SatelliteAdFlagOnline":
                                    SatelliteActivity.backAdMode = result[i].split("\\$")[1].trim();
                                    break;
                                case "VintageAdFlagOnline":
                                    VintageActivity.adMode = result[i].split("\\$")[1].trim();
                                    break;
                                case "CameraAdFlagOnline":
                                    CameraActivity.resetFlag = result[i].split("\\$")[1].trim();
                                    break;
                                case "AviationAdFlagOnline":
                                    AviationActivity.resetFlag = result[i].split("\\$")[1].trim();
                                    break;
                                case "MapAdFlagOnline":
                                    MapsActivity.adMode = result[i].split("\\$")[1].trim();
                                    break;
                                case "HomeAdFlagOnline":
                                    Home.tapMode = result[i].split("\\$")[1].trim();
                                    break;
                                case "Compass2AdFlagOnline":
                                    Compass2.adCycleFlag = result[i].split("\\$")[1].trim();
                                    break;
                                case "QiblaAdFlagOnline":
                                    QiblaActivity.backAdMode = result[i].split("\\$")[1].trim();
                                    break;
                                case "mainAdFlagOnline":
                                    MainActivity.clickResetFlag = result[i].split("\\$")[1].trim();
                                    break;
                                case "banner_Aviation_id":
                                    bannerAviationId = result[i].split("\\$")[1].trim();
                                    break;
                                case "banner_CompassMain_id":
                                    bannerCompassMainId = result[i].split("\\$")[1].trim();
                                    break;
                                case "banner_DigitalCompass_id":
                                    bannerDigitalCompassId = result[i].split("\\$")[1].trim();
                                    break;
                                case "banner_Home_id":
                                    bannerHomeId = result[i].split("\\$")[1].trim();
                                    break;
                                case "banner_Map_id":
                                    bannerMapId = result[i].split("\\$")[1].trim();
                                    break;
                                case "banner_Camera_id":
                                    bannerCameraId = result[i].split("\\$")[1].trim();
                                    break;
                                case "banner_Compass2_id":
                                    bannerCompass2Id = result[i].split("\\$")[1].trim();
                                    break;
                                case "banner_main_id":
                                    bannerMainId = result[i].split("\\$")[1].trim();
                                    break;
                                case "banner_Qibla_id":
                                    bannerQiblaId = result[i].split("\\$")[1].trim();
                                    break;
                                case "banner_Satellite_id":
                                    bannerSatelliteId = result[i].split("\\$")[1].trim();
                                    break;
                                case "banner_Vintage_id":
                                    bannerVintageId = result[i].split("\\$")[1].trim();
                                    break;
                                case "banner_WetherDetail_id":
                                    bannerWeatherDetailId = result[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_Aviation":
                                    fullscreenAviation = result[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_Camera":
                                    fullscreenCamera = result[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_preload":
                                    fullscreenPreload = result[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_main":
                                    fullscreenMain = result[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_Compass2":
                                    fullscreenCompass2 = result[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_DigitalCompass":
                                    fullscreenDigitalCompass = result[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_Home":
                                    fullscreenHome = result[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_Map":
                                    fullscreenMap = result[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_Qibla":
                                    fullscreenQibla = result[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_Satellite":
                                    fullscreenSatellite = result[i].split("\\$")[1].trim();
                                    break;
                                case "fullscreen_Vintage":
                                    fullscreenVintage = result[i].split("\\$")[1].trim();
                                    break;
                                case "nativeid_Start":
                                    nativeIdStart = result[i].split("\\$")[1].trim();
                                    break;
                                case "native_text_color":
                                    // The value must come without '#': "ff3940" becomes "#ff3940",
                                    // while "#ff3940" would become "##ff3940".
                                    nativeTextColor = "#"+result[i].split("\\$")[1].trim();
                                    break;
                                case "native_button_color":
                                    nativeButtonColor = "#"+result[i].split("\\$")[1].trim();
                                    break;
                                case "native_bg_color":
                                    nativeBgColor = "#"+result[i].split("\\$")[1].trim();
                                    break;
                            }
                        }
                        // Every field is written back, including ones the response did not
                        // mention, so their cached values stay. commit writes synchronously on
                        // this worker thread, before the UI step is posted.
                        prefsEditor.putString("ads_loading_flg", adsLoadingFlg);
                        prefsEditor.putString("ads_loading_flg_all", adsLoadingFlgAll);
                        prefsEditor.putString("isappopen_show_wallpapervidcolle", showWallpaperVidColle);
                        prefsEditor.putString("banner_Camera_id", bannerCameraId);
                        prefsEditor.putString("banner_Compass2_id", bannerCompass2Id);
                        prefsEditor.putString("banner_main_id", bannerMainId);
                        prefsEditor.putString("banner_Aviation_id", bannerAviationId);
                        prefsEditor.putString("banner_CompassMain_id", bannerCompassMainId);
                        prefsEditor.putString("banner_DigitalCompass_id", bannerDigitalCompassId);
                        prefsEditor.putString("banner_Home_id", bannerHomeId);
                        prefsEditor.putString("banner_Map_id", bannerMapId);
                        prefsEditor.putString("banner_Qibla_id", bannerQiblaId);
                        prefsEditor.putString("banner_Satellite_id", bannerSatelliteId);
                        prefsEditor.putString("banner_Vintage_id", bannerVintageId);
                        prefsEditor.putString("banner_WetherDetail_id", bannerWeatherDetailId);
                        prefsEditor.putString("fullscreen_Aviation", fullscreenAviation);
                        prefsEditor.putString("fullscreen_Camera", fullscreenCamera);
                        prefsEditor.putString("fullscreen_main", fullscreenMain);
                        prefsEditor.putString("fullscreen_preload", fullscreenPreload);
                        prefsEditor.putString("fullscreen_Compass2", fullscreenCompass2);
                        prefsEditor.putString("fullscreen_DigitalCompass", fullscreenDigitalCompass);
                        prefsEditor.putString("fullscreen_Home", fullscreenHome);
                        prefsEditor.putString("fullscreen_Map", fullscreenMap);
                        prefsEditor.putString("fullscreen_Qibla", fullscreenQibla);
                        prefsEditor.putString("fullscreen_Satellite", fullscreenSatellite);
                        prefsEditor.putString("fullscreen_Vintage", fullscreenVintage);
                        prefsEditor.putString("nativeid_Start", nativeIdStart);
                        prefsEditor.putString("native_text_color", nativeTextColor);
                        prefsEditor.putString("native_button_color", nativeButtonColor);
                        prefsEditor.putString("native_bg_color", nativeBgColor);
                        prefsEditor.putString("appopen", appOpen);
                        prefsEditor.putString("appopenSplash", appOpenSplash);
                        prefsEditor.putString("pubid", pubId);
                        prefsEditor.commit();

                        // Runs only after the preferences are saved.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                checkConsentAndProceed();
                            }
                        });
                    }
                });

            } catch (Exception ex){
                // Catches errors raised while building or enqueueing the request on this thread,
                // and then proceeds at once. Errors inside the callbacks happen later and are not
                // caught here.
                checkConsentAndProceed();
            }
        } else {
            checkConsentAndProceed();
        }
    }

    /**
     * Builds the consent form with the privacy link resource and the current pubId, which is
     * either cached or fetched, since this runs after loading.
     */
    private void initConsentForm(Context context) {
        consentForm =
                new AdRequestFactory.Builder(this)
                        .setTag("CUSTOM_TAG")
                        .setPrivacyLink(getString(R.string.privacy_link))
                        .setPubId(pubId)
                        .build();
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that is gone opens StartActivity no more.
        if (countDownTimer != null) countDownTimer.cancel();
        // Passing null removes every pending callback on this handler, including the fixed delay's
        // runnable.
        delayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts an interstitial load with the application context, which outlives this screen, then
     * opens StartActivity. The splash is not finished here. Each caller's path cancels or guards
     * itself so this runs once per wait.
     */
    private void goToStartActivity() {
        ScreenUtils.loadInterstitialAd(getApplicationContext());
        Intent intent = new Intent(SplashActivity.this, StartActivity.class);
        startActivity(intent);
    }

    /**
     * Drops any cached app-open ad and requests a fresh one, then picks how to wait. When
     * appOpenSplash equals "11" (ignoring case), StartActivity opens after a fixed 3 seconds and
     * no ad is shown. Any other value runs the countdown for appOpenSplashTime seconds, 30 by
     * default.
     */
    public void proceedAfterAd() {
        remainingSeconds = 0;
        if (((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
            ((MyApplication) getApplication()).appOpenAdManager.clearAd();
        }
        ((MyApplication) getApplication()).appOpenAdManager.loadAd(this);

        if(!appOpenSplash.equalsIgnoreCase("11")) {
            startCountdown(appOpenSplashTime);
        } else{
            // delayHandler binds to the main looper, where the activity is constructed.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Proceed to the next activity after the delay
                    goToStartActivity();
                }
            }, 3000);
        }
    }

    /**
     * Consent state lives in its own "consentpreff" file and is false until markConsentDone has
     * run once.
     */
    boolean isConsentDone(){
        SharedPreferences pref = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        return pref.getBoolean("isDone", false);
    }

    void checkConsentAndProceed(){
        initConsentForm(getApplicationContext());
        // The form is shown only when consent is not yet recorded, a network is up and the form is
        // available. Any other case proceeds directly.
        if(!isConsentDone() && isNetworkAvailable() && AdRequestFactory.isFormAvailable(getApplicationContext())) {
            consentForm.show(
                    consentResult -> {
                        // Consent is recorded before the dialog is dismissed and the wait begins,
                        // so the next launch skips the form.
                        markConsentDone();
                        AdRequestFactory.Builder.dialog.dismiss();
                        proceedAfterAd();
                    }
            );
        } else {
            proceedAfterAd();
        }
    }

    /**
     * Sets the flag that isConsentDone reads; apply saves it in the background.
     */
    void markConsentDone(){
        SharedPreferences pref = getSharedPreferences("consentpreff", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("isDone", true);
        edit.apply();
    }
}
