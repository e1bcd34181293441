/*
 * Single-method callback that delivers one result as an untyped Object.
 */
package app.geofence;

public interface ResultCallback {
    void onResult(Object object);
}
