package app.location.listeners;

import android.location.Location;

/**
 * Callback interface for one time location requests.
 */
public interface LocationResultListener {
    /**
     * Receives the outcome of a single request as a location and an error.
     */
    void onLocationResult(Location location, Exception error);
}
