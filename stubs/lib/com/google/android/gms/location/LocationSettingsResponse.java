// Stand-in for Google Play services Location's LocationSettingsResponse (a passed settings check).
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
