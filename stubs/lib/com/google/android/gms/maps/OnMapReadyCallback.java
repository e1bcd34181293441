// Stand-in for Google Play services Maps' OnMapReadyCallback (no Play services under Robolectric).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
