/*
 * Wraps one inflated location screen and holds typed references to its address, coordinate, label
 * and button views. inflate builds the view tree from R.layout.activity_maps2 and hands its root
 * to bind. bind looks up every child by id and calls the private constructor only when all fifteen
 * are found, so each public field is non-null afterwards. Callers read the fields directly and use
 * getRoot as the view to display.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fom.rapid.views.RapidRelativeLayout;
import com.priridex.digitalcompass.R;

/**
 * Instances come only from bind, because the constructor is private. All fields are final, so a
 * binding never switches to another view tree.
 */
public final class LocationBinding {

    /**
     * Kept private and exposed only through getRoot. It is typed as RapidRelativeLayout because
     * bind casts the given root to that type.
     */
    private final RapidRelativeLayout rootView;

    @NonNull
    public final TextView labelAddress;

    @NonNull
    public final TextView labelCountry;

    @NonNull
    public final TextView labelLatitude;

    @NonNull
    public final TextView labelLocality;

    @NonNull
    public final TextView labelLongitude;

    @NonNull
    public final TextView address;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ImageView compassPointer;

    @NonNull
    public final ImageView copyAddressButton;

    @NonNull
    public final ImageView copyLatLongButton;

    @NonNull
    public final TextView country;

    @NonNull
    public final TextView latitude;

    @NonNull
    public final TextView locality;

    @NonNull
    public final TextView longitude;

    @NonNull
    public final RelativeLayout topBar;

    /**
     * Stores the references exactly as given and does no null check of its own. It relies on bind
     * having already checked each one.
     */
    private LocationBinding(
            @NonNull RapidRelativeLayout rootView,
            @NonNull TextView labelAddress,
            @NonNull TextView labelCountry,
            @NonNull TextView labelLatitude,
            @NonNull TextView labelLocality,
            @NonNull TextView labelLongitude,
            @NonNull TextView address,
            @NonNull ImageView backButton,
            @NonNull ImageView compassPointer,
            @NonNull ImageView copyAddressButton,
            @NonNull ImageView copyLatLongButton,
            @NonNull TextView country,
            @NonNull TextView latitude,
            @NonNull TextView locality,
            @NonNull TextView longitude,
            @NonNull RelativeLayout topBar) {
        this.rootView = rootView;
        this.labelAddress = labelAddress;
        this.labelCountry = labelCountry;
        this.labelLatitude = labelLatitude;
        this.labelLocality = labelLocality;
        this.labelLongitude = labelLongitude;
        this.address = address;
        this.backButton = backButton;
        this.compassPointer = compassPointer;
        this.copyAddressButton = copyAddressButton;
        this.copyLatLongButton = copyLatLongButton;
        this.country = country;
        this.latitude = latitude;
        this.locality = locality;
        this.longitude = longitude;
        this.topBar = topBar;
    }

    /**
     * Same as inflate(inflater, null, false). The root gets no layout params from a parent and is
     * not attached anywhere.
     */
    @NonNull
    public static LocationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, since parent.addView is called on it.
     */
    @NonNull
    public static LocationBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always passes false, so the inflater uses parent only to build layout params and returns
        // the layout's own root. Attaching with true would return the parent instead, and bind
        // would then search the wrong view.
        View root = inflater.inflate(R.layout.activity_maps2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs whether or not root was attached. A layout missing any required id therefore
        // throws here, after any addView has already happened.
        return bind(root);
    }

    /**
     * Accepts any view whose tree contains the required ids, because findViewById searches
     * rootView and its descendants. rootView itself must be a RapidRelativeLayout, or the cast at
     * the end throws ClassCastException after all lookups succeed.
     */
    @NonNull
    public static LocationBinding bind(@NonNull View rootView) {
        // Holds the id of the view being checked, so the error after the block names the first one
        // findViewById returned null for.
        int id;
        // Lookups run in a fixed order. For example, if Taddress is found but Tcountry is not, the
        // block breaks with id set to R.id.Tcountry, and no later ids are looked up.
        missingId: {
            id = R.id.Taddress;
            TextView labelAddress = rootView.findViewById(id);
            if (labelAddress == null) {
                break missingId;
            }

            id = R.id.Tcountry;
            TextView labelCountry = rootView.findViewById(id);
            if (labelCountry == null) {
                break missingId;
            }

            id = R.id.Tlatitude;
            TextView labelLatitude = rootView.findViewById(id);
            if (labelLatitude == null) {
                break missingId;
            }

            id = R.id.Tlocatity;
            TextView labelLocality = rootView.findViewById(id);
            if (labelLocality == null) {
                break missingId;
            }

            id = R.id.Tlongitude;
            TextView labelLongitude = rootView.findViewById(id);
            if (labelLongitude == null) {
                break missingId;
            }

            id = R.id.address;
            TextView address = rootView.findViewById(id);
            if (address == null) {
                break missingId;
            }

            id = R.id.back;
            ImageView backButton = rootView.findViewById(id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.cmps_pointer;
            ImageView compassPointer = rootView.findViewById(id);
            if (compassPointer == null) {
                break missingId;
            }

            id = R.id.copyAddress;
            ImageView copyAddressButton = rootView.findViewById(id);
            if (copyAddressButton == null) {
                break missingId;
            }

            id = R.id.copyLattiLong;
            ImageView copyLatLongButton = rootView.findViewById(id);
            if (copyLatLongButton == null) {
                break missingId;
            }

            id = R.id.country;
            TextView country = rootView.findViewById(id);
            if (country == null) {
                break missingId;
            }

            id = R.id.latitude;
            TextView latitude = rootView.findViewById(id);
            if (latitude == null) {
                break missingId;
            }

            id = R.id.locatity;
            TextView locality = rootView.findViewById(id);
            if (locality == null) {
                break missingId;
            }

            id = R.id.longitude;
            TextView longitude = rootView.findViewById(id);
            if (longitude == null) {
                break missingId;
            }

            id = R.id.topbar;
            RelativeLayout topBar = rootView.findViewById(id);
            if (topBar == null) {
                break missingId;
            }

            return new LocationBinding((RapidRelativeLayout) rootView, labelAddress, labelCountry,
                    labelLatitude, labelLocality, labelLongitude, address, backButton,
                    compassPointer, copyAddressButton, copyLatLongButton, country, latitude,
                    locality, longitude, topBar);
        }
        // Reached only through a break. getResourceName gives the id's full resource name, so the
        // message ends in something like id/Tcountry rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the same view that was passed to bind. This is the view to set as content or add to
     * a container.
     */
    @NonNull
    public RapidRelativeLayout getRoot() {
        return rootView;
    }
}
