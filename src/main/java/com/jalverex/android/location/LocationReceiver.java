package com.jalverex.android.location;

import android.location.Location;

public interface LocationReceiver {
    // Receive the new location
    // Return true if location was valid and useful, allows you to re-receive
    // location until you are happy with it.
    boolean gotLocation(Location location);
    /**
     * Gets LocationTimeoutException on timeout, or the settings check's ApiException.
     */
    void failedToGetLocation(Exception exception);
}
