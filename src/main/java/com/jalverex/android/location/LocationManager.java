/*
 * Shares one stream of fused location updates among a queue of LocationReceiver clients, each with
 * an optional timeout. updateLocation queues a receiver, and the inner updater's settings check
 * decides what happens next. On success, updates start once any receiver is queued; on failure,
 * every queued and every later receiver is failed with the same ApiException. Each location result
 * is offered to every queued receiver, a receiver that returns true is removed, and updates stop
 * when the queue empties.
 */
package com.jalverex.android.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayDeque;
import java.util.HashMap;

// Helper class for location updates
// Allowed usage -
// (1) Instantiate an instance of this class
// (2) Call LocationManager.updateLocation()
// (3) execute callback on locationReceiver whenever location update
public class LocationManager {
    /**
     * A timeout of zero posts no timeout runnable, so the receiver waits until it accepts a
     * location, is removed, or the settings check fails.
     */
    public static final int NO_TIMEOUT = 0;

    private ArrayDeque<LocationReceiver> mClients = new ArrayDeque<>();
    private LocationManagerUpdater mLocationUpdater;
    /**
     * Until this is true, postClient only queues receivers, and onSettingsCallbackSuccess later
     * starts updates for any still waiting.
     */
    private boolean mSettingsTaskComplete;

    // set once the settings check has failed; new clients fail immediately
    private ApiException mSettingsException = null;

    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps each receiver that has a timeout to its posted runnable so removeClient can cancel it;
     * receivers queued with NO_TIMEOUT have no entry.
     */
    private HashMap<LocationReceiver, Runnable> mTimeoutMap = new HashMap<>();

    public LocationManager(Context context) {
        this(context, null);
    }

    public LocationManager(Context ctx, LocationRequest locationRequest) {
        // Creating the updater starts the asynchronous location settings check at once; a null
        // request makes it fall back to its default request.
        mLocationUpdater = new LocationManagerUpdater(ctx, locationRequest);
        mContext = ctx;
    }

    private void postClient(LocationReceiver client, int timeout) {
        if (mSettingsException != null) {
            client.failedToGetLocation(mSettingsException);
            return;
        }

        mClients.add(client);
        // The timeout is in milliseconds, as postDelayed expects: 10000 fails the receiver with
        // LocationTimeoutException after ten seconds unless it is removed first.
        if (timeout != NO_TIMEOUT) {
            Runnable timeoutRunnable = () -> {
                client.failedToGetLocation(new LocationTimeoutException());
                // removeClient drops the already-run runnable from the map and stops updates if
                // this was the last receiver.
                removeClient(client);
            };

            mTimeoutMap.put(client, timeoutRunnable);
            mHandler.postDelayed(timeoutRunnable, timeout);
        }

        if (mSettingsTaskComplete) {
            startUpdatesIfRequired();
        }
    }

    private void removeClient(LocationReceiver locationReceiver) {
        // ArrayDeque.remove drops only the first matching entry, so a receiver queued twice stays
        // queued once.
        mClients.remove(locationReceiver);
        Runnable timeoutCallback = mTimeoutMap.remove(locationReceiver);

        if (timeoutCallback != null) {
            mHandler.removeCallbacks(timeoutCallback);
        }

        if (mClients.size() == 0) {
            stopUpdatesIfStarted();
        }
    }

    private void startUpdatesIfRequired() {
        if (!mLocationUpdater.isStarted()) {
            mLocationUpdater.startLocationUpdates(mContext);
        }
    }

    private void stopUpdatesIfStarted() {
        if (mLocationUpdater.isStarted()) {
            mLocationUpdater.stopLocationUpdates();
        }
    }

    // Remove the receiver from the client list and cancel its timeout
    public void removeLocationReceiver(LocationReceiver locationReceiver) {
        removeClient(locationReceiver);
    }

    //Stops location updates, and clears locationReceiver queue
    // (LocationManager can still be used for new location requests)
    public void invalidate() {
        mClients.clear();
        // Passing null removes every pending timeout runnable on this handler in one call.
        mHandler.removeCallbacksAndMessages(null);
        mTimeoutMap.clear();
        stopUpdatesIfStarted();
    }

    public void updateLocation(LocationReceiver locationReceiver) {
        updateLocation(locationReceiver, NO_TIMEOUT);
    }

    public void updateLocation(LocationReceiver locationReceiver, int timeout) {
        postClient(locationReceiver, timeout);
    }

    private class LocationManagerUpdater extends LocationUpdater {
        public LocationManagerUpdater(Context ctx, LocationRequest locationRequest) {
            super(ctx, locationRequest);
        }

        @Override
        protected void onSettingsCallbackSuccess() {
            mSettingsTaskComplete = true;
            if (mClients.size() > 0) {
                startUpdatesIfRequired();
            }
        }

        @Override
        protected void onSettingsCallbackFailure(ApiException exception) {
            mSettingsTaskComplete = true;
            // Stored so postClient fails later receivers immediately instead of queueing them;
            // nothing in this class resets it.
            mSettingsException = exception;
            for (LocationReceiver loc: mClients) {
                loc.failedToGetLocation(exception);
            }
            mClients.clear();
            mTimeoutMap.clear();
            // Cancels all pending timeouts, since every queued receiver has already been failed
            // above.
            mHandler.removeCallbacksAndMessages(null);
        }

        @Override
        protected void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            if (location == null) {
                return;
            }
            // iterate over a copy, since satisfied receivers are removed from mClients
            for (LocationReceiver locReceiver : new ArrayDeque<>(mClients)) {
                if (locReceiver != null) {
                    // A receiver returning false stays queued and gets the next result: with three
                    // receivers where only the second returns true, the first and third remain.
                    if (locReceiver.gotLocation(location)) {
                        removeClient(locReceiver);
                    }
                }
            }
        }
    }
}
