// Stand-in for the Mobile Ads SDK (not served here): no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    static boolean fill;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** For tests only: when on, loads succeed instead of failing. The app never calls this. */
    public static void setFillForTesting(boolean fillForTesting) {
        fill = fillForTesting;
    }
}
