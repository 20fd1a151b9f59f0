package com.priridex.digitalcompass;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Date;

import ads.AdRequestFactory;

/** Application class that initializes, loads and show ads when activities change states. */
public class MyApplication extends Application
        implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Interface definition for a callback to be invoked when an app open ad is complete.
     */
    public interface OnAdDismissedListener {
        public void onAdDismissed();
    }

    /**
     * Set while an interstitial is on screen and cleared by its dismiss and failure callbacks.
     * This is separate from AppOpenAdManager.isShowingAd.
     */
    public static boolean isShowingAd = false;
    private static MyApplication instance;

    public AppOpenAdManager appOpenAdManager;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private Context appContext;
    /**
     * Most recently started activity, used as the host for app open ads.
     */
    public Activity currentActivity;

    /**
     * The listener is always called: at once when no ad is ready, otherwise after the ad is
     * dismissed or fails to show.
     */
    public void showAdIfAvailable(Activity activity, OnAdDismissedListener onAdDismissedListener) {
        appOpenAdManager.showAd(activity, onAdDismissedListener);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        this.registerActivityLifecycleCallbacks(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Registers for process lifecycle events. ON_START reaches onMoveToForeground through
        // MyApplication_LifecycleAdapter each time the app returns to the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        appOpenAdManager = new AppOpenAdManager();
        appContext = getApplicationContext();
    }

    /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        appOpenAdManager.showAdOnForeground(currentActivity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While the app open ad is up, its own activity starts. Skipping that update keeps
        // currentActivity on an app screen.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    /** Loads and shows app open ads. */
    public class AppOpenAdManager {

        private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;
        public boolean loadFailed = false;
        private boolean isShowingAd = false;
        /**
         * Wall-clock milliseconds at load, used for the four-hour expiry.
         */
        private long loadTime = 0;

        /**
         * Any exception from the factory falls back to a default request, so loading still
         * proceeds.
         */
        private AdRequest getAdRequest() {
            try {
                return AdRequestFactory.create(currentActivity);
            }
            catch (Exception e) {
                return new AdRequest.Builder().build();
            }
        }

        /**
         * The dismissal callback raises ScreenUtils.adsInWindow, the count of ads within the
         * current interval. Because showAd calls the listener when no ad is ready or the ad is
         * skipped, a foreground without an ad also counts.
         */
        private void showAdOnForeground(Activity activity) {
            showAd(activity, new OnAdDismissedListener() {
                @Override
                public void onAdDismissed() {
                    ScreenUtils.adsInWindow = ScreenUtils.adsInWindow + 1;
                }
            });
        }

        private void showAd(Activity activity, OnAdDismissedListener onAdDismissedListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                // The listener is called first so the caller does not wait, then a fresh ad is
                // loaded for next time.
                onAdDismissedListener.onAdDismissed();
                loadAd(activity);
                return;
            }

            Log.d("AppOpenAdManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                            onAdDismissedListener.onAdDismissed();
                            loadAd(activity);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // A failed show is treated like a dismissal: the ad is dropped and a
                            // new one is loaded.
                            appOpenAd = null;
                            isShowingAd = false;

                            Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            onAdDismissedListener.onAdDismissed();
                            loadAd(activity);

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The flag is set only once content is on screen, so showAd calls
                            // before that point are not blocked.
                            isShowingAd = true;
                            Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                        }
                    };
            // The callback is attached before any show so no event is missed.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);

            // Buffer or throttle ads with both time and count
            long currentTime = SystemClock.elapsedRealtime();
            // Once adIntervalMillis has passed since lastShowTime, a new window starts: the
            // counter resets and the time is stamped. Within a window, ads show until adsInWindow
            // reaches adShowCount. With adShowCount 2, a third request is skipped. A skip keeps
            // the loaded ad and calls the listener at once.
            if (currentTime - ScreenUtils.lastShowTime >= ScreenUtils.adIntervalMillis) {
                ScreenUtils.adsInWindow = 0;
                ScreenUtils.lastShowTime = currentTime;
            } else if (ScreenUtils.adsInWindow >= ScreenUtils.adShowCount) {
                onAdDismissedListener.onAdDismissed();
                return; // Skip ad
            } else {
                appOpenAd.show(currentActivity);
                return;
            }

            // Else perform regular ad display operation
            appOpenAd.show(currentActivity);
        }

        /**
         * 1000 * 60 * 60 * hours milliseconds; 4 hours gives 14,400,000. Date-based, so changing
         * the device clock shifts the expiry.
         */
        private boolean isLoadedWithinHours(long requiredHours) {
            long limitInMillis = 1000;
            limitInMillis *= 60;
            limitInMillis *= 60;
            limitInMillis *= requiredHours;
            return (new Date().getTime() - this.loadTime) < limitInMillis;
        }

        public boolean isAdAvailable() {
            return appOpenAd != null && isLoadedWithinHours(4);
        }

        public boolean isLoadFailed() {
            return loadFailed;
        }

        public void loadAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoading || isAdAvailable()) {
                return;
            }

            // Cleared for each attempt and set again only by the failure callback.
            loadFailed = false;
            isLoading = true;
            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            isLoading = false;
                            loadFailed = true;
                            Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
                        }

                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            super.onAdLoaded(appOpenAd);
                            // Replaces any previous ad. loadTime starts the four-hour expiry from
                            // now.
                            appOpenAd = ad;
                            isLoading = false;
                            loadTime = (new Date()).getTime();

                            Log.d("AppOpenAdManager", "onAdLoaded.");
                        }
                    };
            AdRequest request = getAdRequest();
            AppOpenAd.load(context, SplashActivity.appOpen, request, 1, loadCallback);
        }

        /** Clear app open ad reference */
        public void clearAd() {
            appOpenAd = null;
            isLoading = false;

        }
    }

}
