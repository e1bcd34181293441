package location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Simplifies location update requests made using the Google Play Location APIs
 * This class automatically handles the life cycle of location updates
 */
public class LocationTracker {

    /**
     * Receives the updater's callbacks and applies them to the tracker's queue of pending
     * requests.
     */
    private class UpdateHandler extends LocationUpdater
    {
        public UpdateHandler(Context context, LocationRequest locationRequest)
        {
            super(context, locationRequest);
        }

        @Override
        protected void onLocationResult(LocationResult locationResult)
        {
            Location location = locationResult.getLastLocation();
            // A result with no location is ignored, and every request stays queued.
            if (location == null) return;

            // does any request match this location
            for (Iterator<TrackingCallback> iterator = pending.iterator(); iterator.hasNext(); )
            {
                // Removal goes through the iterator because removing from pending directly inside
                // this loop would throw ConcurrentModificationException.
                TrackingCallback callback = iterator.next();
                if (callback.matchesLocation(location))
                {
                    // report result and remove
                    iterator.remove();
                    // The callback leaves pending before this call, so removeRequest sees the
                    // reduced size and stops updates once the last request has matched.
                    removeRequest(callback);
                }
            }
        }

        @Override
        protected void onSettingsCallbackFailure(ApiException exception)
        {
            settingsChecked = true;
            // Storing the settings error makes every later addRequest fail at once instead of
            // queuing.
            LocationTracker.this.settingsException = exception;

            for (TrackingCallback callback : pending)
            {
                // Each queued request gets the settings error. The queue, timeout map and posted
                // runnables are then all cleared, so no timeout fires for a request that already
                // failed.
                callback.onError(exception);
            }
            pending.clear();
            timeouts.clear();
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        protected void onSettingsCallbackSuccess()
        {
            // location settings check succeeded
            settingsChecked = true;

            // started asynchronously
            if (pending.size() > 0) startUpdates();
        }
    }

    /**
     * Requests are kept in the order they were added. The same callback added twice appears twice.
     */
    private ArrayDeque<TrackingCallback> pending;
    private ApiException settingsException;
    private Context context;
    private boolean settingsChecked;

    private Handler handler;
    /**
     * Holds one entry per callback. Adding the same callback again replaces its entry.
     */
    private HashMap<TrackingCallback, Runnable> timeouts;

    private UpdateHandler updater;

    /**
     * Creates {@link LocationTracker} with a default interval and accuracy
     * @param context context to run location updates on
     */
    public LocationTracker(Context context)
    {
        this(context, null);
    }

    /**
     * Creates {@link LocationTracker} with custom interval and accuracy
     * @param context context to run location updates on
     * @param locationRequest interval and accuracy to set for location updates
     */
    public LocationTracker(Context context, LocationRequest locationRequest)
    {
        pending = new ArrayDeque<>();
        settingsException = null;
        // Timeouts run on the main thread, the thread the settings-check listeners use by default.
        handler = new Handler(Looper.getMainLooper());
        timeouts = new HashMap<>();

        // The updater's listeners call back into pending, timeouts and handler, which are all
        // assigned above.
        updater = new UpdateHandler(context, locationRequest);
        this.context = context;
    }

    /**
     * The timeout path reports a TrackingException and drops the request. Updates stop if the
     * queue is now empty.
     */
    private void expire(TrackingCallback callback)
    {
        callback.onError(new TrackingException());
        pending.remove(callback);
        removeRequest(callback);
    }

    /**
     * Add a location request
     * @param callback receiver of location update
     */
    private void addRequest(TrackingCallback callback, int millisTimeout)
    {
        // the location settings check already failed, report it immediately
        if (settingsException != null)
        {
            // settingsException is set only by a failed settings check.
            callback.onError(settingsException);
            return;
        }

        // queue the request
        pending.add(callback);

        // handle timeout
        if (millisTimeout != 0)
        {
            Runnable timeout = () -> expire(callback);

            timeouts.put(callback, timeout);
            handler.postDelayed(timeout, millisTimeout);
        }

        // only start/stop location updates once the settings check has finished
        if (settingsChecked) startUpdates();
    }

    /**
     * Remove a location request
     * @param callback receiver
     */
    private void removeRequest(TrackingCallback callback)
    {
        // remove associated timeout
        Runnable timeout = timeouts.remove(callback);
        if (timeout != null)
        {
            handler.removeCallbacks(timeout);
        }

        // stop updates if no requests left to handle
        if (pending.size() == 0) stopUpdates();
    }

    /**
     * Start location updates if not already started
     */
    private void startUpdates()
    {
        // Throws SecurityException without the fine location permission. The callback is already
        // queued by then.
        if (!updater.isStarted()) updater.startLocationUpdates(context);
    }

    /**
     *  Stop any location updates
     */
    private void stopUpdates()
    {
        if (updater.isStarted()) updater.stopLocationUpdates();
    }

    /**
     * Clear any request queue and release any listeners
     */
    public void clearAll()
    {
        // Queued callbacks are dropped without any onError call.
        pending.clear();
        handler.removeCallbacksAndMessages(null);
        timeouts.clear();
        stopUpdates();
    }

    /**
     * Cancel any request to receive location updates
     * @param callback receiver whose request is cancelled
     */
    public void cancel(TrackingCallback callback)
    {
        // Cancelling a callback that is not queued is harmless. Updates still stop if nothing is
        // queued.
        pending.remove(callback);
        removeRequest(callback);
    }

    /**
     * Request to receive the next location that matches the criteria
     * @param callback receiver of the location update
     */
    public void request(TrackingCallback callback)
    {
        requestWithTimeout(callback, 0);
    }

    /**
     * Request to receive the next location that matches the criteria,
     * @param callback callback receiver of the location update
     * @param millisTimeout time limit to stop listening for location updates
     */
    public void requestWithTimeout(TrackingCallback callback, int millisTimeout)
    {
        addRequest(callback, millisTimeout);
    }
}
