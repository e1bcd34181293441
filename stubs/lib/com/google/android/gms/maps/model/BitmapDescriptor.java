// Stand-in for Google Play services Maps' BitmapDescriptor: a marker image; the stand-in map draws
// none, so it carries nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
