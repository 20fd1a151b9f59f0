// Stand-in for the Mobile Ads SDK (not served here): no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final AdListener adListener;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private boolean loading;

    private AdLoader(AdListener adListener, NativeAd.OnNativeAdLoadedListener nativeAdListener) {
        this.adListener = adListener;
        this.nativeAdListener = nativeAdListener;
    }

    /**
     * Unlike the Mobile Ads SDK, which requests an ad over the network, this only hands its two
     * outcomes to FullScreenAd.postLoadResult; loading turns false before either listener runs.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        FullScreenAd.postLoadResult(() -> {
            loading = false;
            nativeAdListener.onNativeAdLoaded(new TestNativeAd());
        }, error -> {
            loading = false;
            adListener.onAdFailedToLoad(error);
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public static class Builder {
        private AdListener adListener;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;

        /**
         * Context and ad unit id are dropped here, while the SDK loads from that unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener, nativeAdListener);
        }
    }

    /** The ad a filled load hands over: plain text assets, no icon, rating or advertiser. */
    private static class TestNativeAd extends NativeAd {
        private final VideoController videoController = new VideoController();
        private final MediaContent mediaContent = () -> videoController;

        @Override
        public MediaContent getMediaContent() {
            return mediaContent;
        }

        @Override
        public String getHeadline() {
            return "Test headline";
        }

        @Override
        public String getBody() {
            return "Test body";
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public Image getIcon() {
            return null;
        }

        @Override
        public Double getStarRating() {
            return null;
        }

        @Override
        public String getAdvertiser() {
            return null;
        }
    }
}
