package com.jalverex.android.location;

import android.content.Context;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayDeque;

// This class exists over the LocationUpdater to forward location update requests
// to multiple locationUpdater receivers
public class LocationUpdaterDelegate extends LocationUpdater {
    /**
     * Guarded by this, so every access is synchronized. A callback added twice is called twice,
     * and one remove drops only one copy.
     */
    private ArrayDeque<LocationCallback> mCallbacks = new ArrayDeque<>();

    public LocationUpdaterDelegate(Context ctx) {
        super(ctx);
    }

    public LocationUpdaterDelegate(Context ctx, LocationRequest locationRequest) {
        super(ctx, locationRequest);
    }

    @Override
    protected void onLocationResult(LocationResult locationResult) {
        // Subclass hook first, then the registered callbacks.
        super.onLocationResult(locationResult);
        // forward result to all registered locationCallbacks
        synchronized (this) {
            // Callbacks run while the lock is held. Callbacks added or removed from other threads
            // wait until forwarding ends. Changing the deque from a callback on this thread breaks
            // the fail-fast iteration.
            for (LocationCallback cb : mCallbacks) {
                cb.onLocationResult(locationResult);
            }
        }
    }

    @Override
    protected void onLocationAvailability(LocationAvailability locationAvailability) {
        super.onLocationAvailability(locationAvailability);
        // forward result to all registered locationCallbacks
        synchronized (this) {
            for (LocationCallback cb : mCallbacks) {
                cb.onLocationAvailability(locationAvailability);
            }
        }
    }

    // locationCallback is now responsible for handling onLocationResult() onLocationAvailability() callbacks
    public synchronized void addLocationCallback(LocationCallback locationCallback) {
        // add callback to queue
        mCallbacks.add(locationCallback);
    }

    // locationCallback is no longer responsible for handling onLocationResult() onLocationAvailability() callbacks
    public synchronized void removeLocationCallback(LocationCallback locationCallback) {
        // remove callback from queue
        if (mCallbacks.contains(locationCallback))
            mCallbacks.remove(locationCallback);
    }
}
