// Stand-in for Google Play services Location's Geofence: only the request id is read.
package com.google.android.gms.location;

public interface Geofence {
    String getRequestId();
}
