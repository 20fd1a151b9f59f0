// Stand-in for the consent form and ad-request helper (part of the ad service, not served here).
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {
    private final Activity activity;
    private final String privacyLink;

    private AdRequestFactory(Activity activity, String privacyLink) {
        this.activity = activity;
        this.privacyLink = privacyLink;
    }

    public static AdRequest create(Context context) {
        return new AdRequest.Builder().build();
    }

    public static boolean isFormAvailable(Context context) {
        return true;
    }

    /** Shows a plain consent dialog, kept in Builder.dialog; its button hands a result to the listener. */
    public void show(OnConsentResult listener) {
        Builder.dialog = new AlertDialog.Builder(activity)
                .setMessage("Ads may use data from this device. Privacy policy: " + privacyLink)
                .setPositiveButton("OK", (dialog, which) -> listener.onResult("accepted"))
                .show();
    }

    public interface OnConsentResult {
        void onResult(String consentResult);
    }

    public static class Builder {
        public static AlertDialog dialog;
        private final Activity activity;
        private String privacyLink;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTag(String tag) {
            return this;
        }

        public Builder setPrivacyLink(String privacyLink) {
            this.privacyLink = privacyLink;
            return this;
        }

        public Builder setPubId(String pubId) {
            return this;
        }

        public AdRequestFactory build() {
            return new AdRequestFactory(activity, privacyLink);
        }
    }
}
