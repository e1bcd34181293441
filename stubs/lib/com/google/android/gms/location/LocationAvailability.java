// Stand-in for Google Play services Location's LocationAvailability; the stand-in client reports
// none, so nothing makes one.
package com.google.android.gms.location;

public final class LocationAvailability {
    private LocationAvailability() {
    }
}
