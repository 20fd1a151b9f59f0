// Stand-in for Google Maps (a renderer needing Play services): keeps the state it is given and draws a plain view.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}
