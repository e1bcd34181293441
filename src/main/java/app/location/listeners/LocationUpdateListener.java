/*
 * Callback for repeated location updates: each new Location and each change in
 * LocationAvailability.
 */
package app.location.listeners;

import android.location.Location;

import com.google.android.gms.location.LocationAvailability;

public interface LocationUpdateListener {
    void onLocationChanged(Location location);
    void onLocationAvailabilityChanged(LocationAvailability availability);
}
