/*
 * Reports a failed connection with its ApiException cause, or a suspension.
 */
package app.location.listeners;

import com.google.android.gms.common.api.ApiException;

public interface ConnectionCallbacks {
    void onConnectionFailed(ApiException cause);
    void onConnectionSuspended();
}
