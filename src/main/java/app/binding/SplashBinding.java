/*
 * Binds the screen inflated from R.layout.activity_splash, which has two required ImageViews,
 * compass and splash_text, under a RelativeLayout root. bind checks them in that order and throws,
 * naming the first one not found. Otherwise the binding holds both views, and getRoot returns the
 * root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priridex.digitalcompass.R;

public final class SplashBinding {

    private final RelativeLayout rootView;

    @NonNull
    public final ImageView compassImage;

    @NonNull
    public final ImageView splashTextImage;

    private SplashBinding(
            @NonNull RelativeLayout rootView,
            @NonNull ImageView compassImage,
            @NonNull ImageView splashTextImage) {
        this.rootView = rootView;
        this.compassImage = compassImage;
        this.splashTextImage = splashTextImage;
    }

    @NonNull
    public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated unattached and added afterwards. parent must be non-null when
     * attachToParent is true.
     */
    @NonNull
    public static SplashBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SplashBinding bind(@NonNull View rootView) {
        // For example, if compass is found but splash_text is not, id stays R.id.splash_text and
        // the thrown message names it.
        int id;
        missingId: {
            id = R.id.compass;
            ImageView compassImage = rootView.findViewById(id);
            if (compassImage == null) {
                break missingId;
            }

            id = R.id.splash_text;
            ImageView splashTextImage = rootView.findViewById(id);
            if (splashTextImage == null) {
                break missingId;
            }

            // The cast requires the root to be a RelativeLayout or a subclass of it. It runs only
            // once both images are found.
            return new SplashBinding((RelativeLayout) rootView, compassImage, splashTextImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public RelativeLayout getRoot() {
        // Returns the same root view that bind received.
        return rootView;
    }
}
