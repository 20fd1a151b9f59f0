// Stand-in for Google Maps (a renderer needing Play services): keeps the state it is given and draws a plain view.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
