/*
 * Binds the screen inflated from R.layout.activity_start. It holds a NativeAdView with advertiser,
 * attribution, body, headline, icon, star-rating and call-to-action views, plus a FrameLayout, a
 * LinearLayout and three more ImageViews: start_logo, start_text and startbtn. inflate passes the
 * root to bind. bind finds all thirteen ids in order and builds the binding only if each one
 * exists, so every field stays non-null for the binding's lifetime.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.priridex.digitalcompass.R;

/**
 * Constructed only through bind. The view fields are public and final, so callers read them
 * directly.
 */
public final class StartBinding {

    private final RelativeLayout rootView;

    @NonNull
    public final TextView advertiserView;

    @NonNull
    public final TextView attributionView;

    @NonNull
    public final TextView bodyView;

    /**
     * Because findViewById is generic, the view at ad_call_to_action must be an AppCompatButton or
     * a subclass. Otherwise the assignment in bind throws ClassCastException before the null
     * check.
     */
    @NonNull
    public final AppCompatButton callToActionButton;

    @NonNull
    public final TextView headlineView;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final RatingBar starsRating;

    /**
     * bind only finds this view by id. This class does not link the ad_* views to it.
     */
    @NonNull
    public final NativeAdView nativeAdView;

    @NonNull
    public final FrameLayout nativeAdContainer;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ImageView startLogoImage;

    @NonNull
    public final ImageView startTextImage;

    @NonNull
    public final ImageView startButton;

    private StartBinding(
            @NonNull RelativeLayout rootView,
            @NonNull TextView advertiserView,
            @NonNull TextView attributionView,
            @NonNull TextView bodyView,
            @NonNull AppCompatButton callToActionButton,
            @NonNull TextView headlineView,
            @NonNull ImageView iconView,
            @NonNull RatingBar starsRating,
            @NonNull NativeAdView nativeAdView,
            @NonNull FrameLayout nativeAdContainer,
            @NonNull LinearLayout contentLayout,
            @NonNull ImageView startLogoImage,
            @NonNull ImageView startTextImage,
            @NonNull ImageView startButton) {
        this.rootView = rootView;
        this.advertiserView = advertiserView;
        this.attributionView = attributionView;
        this.bodyView = bodyView;
        this.callToActionButton = callToActionButton;
        this.headlineView = headlineView;
        this.iconView = iconView;
        this.starsRating = starsRating;
        this.nativeAdView = nativeAdView;
        this.nativeAdContainer = nativeAdContainer;
        this.contentLayout = contentLayout;
        this.startLogoImage = startLogoImage;
        this.startTextImage = startTextImage;
        this.startButton = startButton;
    }

    /**
     * Inflates with no parent and attaches nothing.
     */
    @NonNull
    public static StartBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StartBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching, so the result is the layout's RelativeLayout root. When
        // attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.activity_start, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StartBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress. The block exits with break at the first lookup
        // that returns null.
        int id;
        missingId: {
            id = R.id.ad_advertiser;
            TextView advertiserView = rootView.findViewById(id);
            if (advertiserView == null) {
                break missingId;
            }

            id = R.id.ad_attribution;
            TextView attributionView = rootView.findViewById(id);
            if (attributionView == null) {
                break missingId;
            }

            id = R.id.ad_body;
            TextView bodyView = rootView.findViewById(id);
            if (bodyView == null) {
                break missingId;
            }

            id = R.id.ad_call_to_action;
            AppCompatButton callToActionButton = rootView.findViewById(id);
            if (callToActionButton == null) {
                break missingId;
            }

            id = R.id.ad_headline;
            TextView headlineView = rootView.findViewById(id);
            if (headlineView == null) {
                break missingId;
            }

            id = R.id.ad_icon;
            ImageView iconView = rootView.findViewById(id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.ad_stars;
            RatingBar starsRating = rootView.findViewById(id);
            if (starsRating == null) {
                break missingId;
            }

            id = R.id.ad_view;
            NativeAdView nativeAdView = rootView.findViewById(id);
            if (nativeAdView == null) {
                break missingId;
            }

            id = R.id.flNativeAds;
            FrameLayout nativeAdContainer = rootView.findViewById(id);
            if (nativeAdContainer == null) {
                break missingId;
            }

            id = R.id.l;
            LinearLayout contentLayout = rootView.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.start_logo;
            ImageView startLogoImage = rootView.findViewById(id);
            if (startLogoImage == null) {
                break missingId;
            }

            id = R.id.start_text;
            ImageView startTextImage = rootView.findViewById(id);
            if (startTextImage == null) {
                break missingId;
            }

            id = R.id.startbtn;
            ImageView startButton = rootView.findViewById(id);
            if (startButton == null) {
                break missingId;
            }

            return new StartBinding((RelativeLayout) rootView, advertiserView, attributionView,
                    bodyView, callToActionButton, headlineView, iconView, starsRating, nativeAdView,
                    nativeAdContainer, contentLayout, startLogoImage, startTextImage, startButton);
        }
        // Reached only through a break. For example, with ad_stars absent, the six earlier lookups
        // succeed, id is R.id.ad_stars, and the message ends with that entry name. Later ids such
        // as ad_view are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the root passed to bind, typed as RelativeLayout.
     */
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
