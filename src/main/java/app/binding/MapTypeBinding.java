/*
 * Binds the screen inflated from R.layout.activity_maps and holds nine of its child views. Six are
 * ImageViews: back, categary, hybrid_map, normal_map, satellite_map and terrain_map. The other
 * three are the containers showDialog, showMaps and topbar. inflate creates the tree and passes
 * its root to bind, which looks up all nine ids in order. It builds the binding only when every
 * one is present and otherwise throws, naming the first absent id. getRoot returns the root, cast
 * to RelativeLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priridex.digitalcompass.R;

/**
 * Only bind can create an instance. All references are final and non-null once the binding is
 * built.
 */
public final class MapTypeBinding {

    private final RelativeLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ImageView categoryButton;

    @NonNull
    public final ImageView hybridMapButton;

    @NonNull
    public final ImageView normalMapButton;

    @NonNull
    public final ImageView satelliteMapButton;

    @NonNull
    public final RelativeLayout showDialogLayout;

    @NonNull
    public final LinearLayout showMapsLayout;

    @NonNull
    public final ImageView terrainMapButton;

    @NonNull
    public final RelativeLayout topBar;

    private MapTypeBinding(
            @NonNull RelativeLayout rootView,
            @NonNull ImageView backButton,
            @NonNull ImageView categoryButton,
            @NonNull ImageView hybridMapButton,
            @NonNull ImageView normalMapButton,
            @NonNull ImageView satelliteMapButton,
            @NonNull RelativeLayout showDialogLayout,
            @NonNull LinearLayout showMapsLayout,
            @NonNull ImageView terrainMapButton,
            @NonNull RelativeLayout topBar) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.categoryButton = categoryButton;
        this.hybridMapButton = hybridMapButton;
        this.normalMapButton = normalMapButton;
        this.satelliteMapButton = satelliteMapButton;
        this.showDialogLayout = showDialogLayout;
        this.showMapsLayout = showMapsLayout;
        this.terrainMapButton = terrainMapButton;
        this.topBar = topBar;
    }

    /**
     * Same as inflate(inflater, null, false). There are no parent layout params and nothing is
     * attached.
     */
    @NonNull
    public static MapTypeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true, because addView is called on it.
     */
    @NonNull
    public static MapTypeBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false is passed so that inflate returns the layout's root itself rather than parent.
        // Adding the root to parent happens next, and only on request.
        View root = inflater.inflate(R.layout.activity_maps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a RelativeLayout. The cast happens only after all nine lookups succeed, so
     * a wrong root type surfaces as ClassCastException rather than as the missing-view error.
     */
    @NonNull
    public static MapTypeBinding bind(@NonNull View rootView) {
        // Set before each lookup, so that when the block is left by break it still names the
        // lookup that failed.
        int id;
        missingId: {
            id = R.id.back;
            ImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.categary;
            ImageView categoryButton = rootView.findViewById(id);
            if (categoryButton == null) {
                break missingId;
            }

            id = R.id.hybrid_map;
            ImageView hybridMapButton = rootView.findViewById(id);
            if (hybridMapButton == null) {
                break missingId;
            }

            id = R.id.normal_map;
            ImageView normalMapButton = rootView.findViewById(id);
            if (normalMapButton == null) {
                break missingId;
            }

            id = R.id.satellite_map;
            ImageView satelliteMapButton = rootView.findViewById(id);
            if (satelliteMapButton == null) {
                break missingId;
            }

            id = R.id.showDialog;
            RelativeLayout showDialogLayout = rootView.findViewById(id);
            if (showDialogLayout == null) {
                break missingId;
            }

            id = R.id.showMaps;
            LinearLayout showMapsLayout = rootView.findViewById(id);
            if (showMapsLayout == null) {
                break missingId;
            }

            id = R.id.terrain_map;
            ImageView terrainMapButton = rootView.findViewById(id);
            if (terrainMapButton == null) {
                break missingId;
            }

            id = R.id.topbar;
            RelativeLayout topBar = rootView.findViewById(id);
            if (topBar == null) {
                break missingId;
            }

            return new MapTypeBinding((RelativeLayout) rootView, backButton, categoryButton,
                    hybridMapButton, normalMapButton, satelliteMapButton, showDialogLayout,
                    showMapsLayout, terrainMapButton, topBar);
        }
        // Reached only through a break. For example, with hybrid_map absent, back and categary are
        // found, id is R.id.hybrid_map, and the message names that entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the root given to bind, typed as RelativeLayout.
     */
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
