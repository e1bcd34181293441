// Stand-in for Google Play services Maps' GoogleMapOptions: the stand-in map draws nothing, so the
// options change nothing.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    public GoogleMapOptions liteMode(boolean enabled) {
        return this;
    }
}
