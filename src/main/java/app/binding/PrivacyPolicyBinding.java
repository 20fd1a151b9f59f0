/*
 * Binds the screen inflated from R.layout.activity_privacy_policy, which holds a back ImageView, a
 * title TextView, a topbar RelativeLayout and a WebView. inflate creates the view tree and always
 * routes its root through bind. bind checks the four ids in order and either builds the binding or
 * throws a NullPointerException naming the first absent one. getRoot returns the root as a
 * RapidRelativeLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fom.rapid.views.RapidRelativeLayout;
import com.priridex.digitalcompass.R;

/**
 * Created only by bind through the private constructor. Its four view fields are final and are
 * checked non-null before construction.
 */
public final class PrivacyPolicyBinding {

    private final RapidRelativeLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final RelativeLayout topBar;

    @NonNull
    public final WebView webView;

    private PrivacyPolicyBinding(
            @NonNull RapidRelativeLayout rootView,
            @NonNull ImageView backButton,
            @NonNull TextView titleView,
            @NonNull RelativeLayout topBar,
            @NonNull WebView webView) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.titleView = titleView;
        this.topBar = topBar;
        this.webView = webView;
    }

    /**
     * Inflates with no parent, so the root is left detached.
     */
    @NonNull
    public static PrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PrivacyPolicyBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is left to addView, so the returned view is always the layout's root. When
        // attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.activity_privacy_policy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a RapidRelativeLayout. The cast runs only after all four lookups succeed,
     * so a wrong root type throws ClassCastException, not the missing-view error.
     */
    @NonNull
    public static PrivacyPolicyBinding bind(@NonNull View rootView) {
        int id;
        // A break here leaves id at the first view findViewById returned null for, and the throw
        // below reports its resource name.
        missingId: {
            id = R.id.back;
            ImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.title;
            TextView titleView = rootView.findViewById(id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.topbar;
            RelativeLayout topBar = rootView.findViewById(id);
            if (topBar == null) {
                break missingId;
            }

            id = R.id.webView;
            WebView webView = rootView.findViewById(id);
            if (webView == null) {
                break missingId;
            }

            return new PrivacyPolicyBinding((RapidRelativeLayout) rootView, backButton, titleView,
                    topBar, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the root that was passed to bind.
     */
    @NonNull
    public RapidRelativeLayout getRoot() {
        return rootView;
    }
}
