// Stand-in for the Mobile Ads SDK (not served here): no ad is ever served.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/** Shared part of the full-screen ads, and the one place where a load ends. */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    /** Posts onFill when a test has turned fill on, else onFail with a no-fill error. */
    protected static void postLoadResult(Runnable onFill, Consumer<LoadAdError> onFail) {
        boolean fill = MobileAds.fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                onFill.run();
            } else {
                onFail.accept(new LoadAdError("No ad is served by this stand-in."));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
