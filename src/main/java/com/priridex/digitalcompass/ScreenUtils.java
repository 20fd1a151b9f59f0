/*
 * Scales layout sizes from a 1080 by 1920 pixel design to the real screen, and keeps one preloaded
 * interstitial ad. Screen size and the ad live in static fields shared by the whole app.
 * initScreenSize must therefore run before any scaling, or every scaled result is 0.
 */
package com.priridex.digitalcompass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ads.AdRequestFactory;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class ScreenUtils {
    public static int screenHeight;
    public static int screenWidth;

    public static InterstitialAd interstitialAd;
    public static long lastShowTime = 0;
    public static long adShowCount = 4;
    public static long adIntervalMillis = 60000;
    public static long adsInWindow;

    public static int getScreenHeight(Context context) {
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        return screenHeight;
    }

    public static void initScreenSize(Context context) {
        getScreenHeight(context);
        getScreenWidth(context);
    }

    public static int getScreenWidth(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return screenWidth;
    }
    /**
     * A load starts only while no ad is held. Success stores the ad, and failure leaves the field
     * null so a later call tries again. The ad unit ID is read from SplashActivity.
     */
    public static void loadInterstitialAd(Context context) {
        if (interstitialAd == null) {
            String adUnitId = SplashActivity.fullscreenPreload;
            AdRequest adRequest = AdRequestFactory.create(context);
            InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                }
            };
            InterstitialAd.load(context, adUnitId, adRequest, adLoadCallback);
        }
    }
    /**
     * Integer math that truncates: on a 1280-pixel-tall screen, 100 design pixels become
     * 1280*100/1920 = 66.
     */
    public static int scaleHeight(int designHeight) {
        return (screenHeight * designHeight) / 1920;
    }

    public static int scaleWidth(int designWidth) {
        return (screenWidth * designWidth) / 1080;
    }

    /**
     * Edits the view's existing layout params, so the view must already have them.
     */
    public static void setScaledSize(View view, int width, int height) {
        view.getLayoutParams().height = scaleHeight(height);
        view.getLayoutParams().width = scaleWidth(width);
    }
    public static void setScaledMargins(View view, int left, int top, int right, int bottom) {
        // The cast needs params that support margins. Left and right scale by width, and top and
        // bottom by height.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int scaledL  =scaleWidth(left);
        int scaledR = scaleWidth(right);
        int scaledT = scaleHeight(top);
        int scaledB = scaleHeight(bottom);
        params.setMargins(scaledL, scaledT, scaledR, scaledB);
    }
}
