/*
 * Listener interface with two hooks: one for a new tracking Location, one for LocationAvailability
 * changes.
 */
package uk.co.obsania.solacelivetracking.androidService;

import android.location.Location;

import com.google.android.gms.location.LocationAvailability;

public interface LocationTrackingCallback {

    void gotTrackingLocation(Location location);

    void onLocationAvailability(LocationAvailability locationAvailability);

}
