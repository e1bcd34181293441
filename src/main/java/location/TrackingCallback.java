package location;

import android.location.Location;

/**
 * The receiver of a location update.
 * Handles the check to see if the location matches the request and any errors.
 */
public interface TrackingCallback
{
    /**
     * Check if the supplied location matches
     * e.g. has the accuracy meet supplied criteria
     * @param location the location received from location updates
     * @return true to match the request, false to ignore
     */
    boolean matchesLocation(Location location);

    /**
     * Called when an error occurred during the request.
     * e.g. the location settings check failed or the request timed out.
     * @param exception the error
     */
    void onError(Exception exception);
}
