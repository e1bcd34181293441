package app.location.listeners;

/**
 * Reports connection failure or suspension of the location client.
 */
public interface ConnectionCallbacks {
    void onConnectionFailed(com.google.android.gms.common.api.b_2 cause);
    void onConnectionSuspended();
}
