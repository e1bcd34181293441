package location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

/**
 * Simplifies running and managing GPS location updates
 * The callback methods are called as follows: <br>
 *     {@link #onSettingsCallbackSuccess()} ( when the location settings check succeeds )<br>
 *     {@link #onSettingsCallbackFailure(ApiException)} ( when the location settings check fails )<br>
 *     {@link #onRequestSent()} ( when {@link #startLocationUpdates(Context)} has requested updates )<br>
 *     {@link #onFailedToStartLocationUpdates(ApiException)} ( when {@link #startLocationUpdates(Context)} runs after a failed check )<br>
 *     {@link #onLocationAvailability(LocationAvailability)} / {@link #onLocationResult(LocationResult)} ( while requesting updates )<br>
 *     {@link #onStopped()} ( when {@link #stopLocationUpdates()} is called )<br>
 *
 */
public class LocationUpdater
{
    private static final String TAG = LocationUpdater.class.getSimpleName();
    /**
     * The requesting flag drops deliveries that arrive before updates are requested or after they
     * are removed.
     */
    private LocationCallback callback = new LocationCallback()
    {
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability)
        {
            Log.i(TAG, LocationCallback.class.getSimpleName() + ": onLocationAvailability()");

            // ignore updates until updating
            if (!requesting) return;
            LocationUpdater.this.onLocationAvailability(locationAvailability);
        }

        @Override
        public void onLocationResult(LocationResult locationResult)
        {
            Log.i(TAG, LocationCallback.class.getSimpleName() + ": onLocationResult()");

            // ignore updates until updating
            if (!requesting) return;
            LocationUpdater.this.onLocationResult(locationResult);
        }
    };

    private FusedLocationProviderClient client;

    private LocationRequest locationRequest;

    /**
     * Used to handle location updates once connected to location update service
     */
    private boolean requesting;

    /**
     * Cleared when updates stop
     */
    private boolean wasActive;

    /**
     * Set to false when updater has stopped
     */
    private boolean started;

    /**
     * Error from the location settings check, null on success
     */
    private ApiException settingsException;

    /**
     * Set once the location settings check has finished
     */
    private boolean settingsChecked;

    /**
     * Run once the location settings check has finished
     */
    private Runnable pendingAction;

    /**
     * Creates a default {@link LocationRequest} for getting recent location updates
     * @return default LocationRequest
     */
    private LocationRequest defaultRequest()
    {
        LocationRequest request = LocationRequest.create();
        // Both intervals are 5000 ms, so at most one update every 5 seconds.
        request.setInterval(5000);
        request.setFastestInterval(5000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return request;
    }

    /**
     * Create a location updater using the application context.
     * Automatically handles the location update life cycle.
     * You can change default update interval and request priority.
     * The default interval if null is 5000 and priority is PRIORITY_HIGH_ACCURACY
     * @param context Context to get location services from e.g. Activity
     * @param locationRequest {@link LocationRequest}
     */
    public LocationUpdater(Context context, LocationRequest locationRequest)
    {
        Log.i(TAG, LocationUpdater.class.getSimpleName() + " LocationUpdater()");

        client = LocationServices.getFusedLocationProviderClient(context);

        requesting = false;
        wasActive = false;
        started = false;

        if (locationRequest != null)
        {
            // Negative intervals are rejected before anything is copied.
            if (locationRequest.getInterval() < 0) throw new IllegalArgumentException("Require locationRequest.getInterval() >= 0");
            if (locationRequest.getFastestInterval() < 0) throw new IllegalArgumentException("Require locationRequest.getFastestInterval() >= 0");

            // copy the settings of the supplied request
            this.locationRequest = LocationRequest.create();
            this.locationRequest.setInterval(locationRequest.getInterval());
            this.locationRequest.setFastestInterval(locationRequest.getFastestInterval());
            this.locationRequest.setPriority(locationRequest.getPriority());
            this.locationRequest.setSmallestDisplacement(locationRequest.getSmallestDisplacement());
        }
        else
        {
            this.locationRequest = defaultRequest();
        }

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(this.locationRequest);
        settingsException = null;
        settingsChecked = false;

        SettingsClient settingsClient = LocationServices.getSettingsClient(context);
        // The check runs asynchronously, so onSettingsCallbackSuccess or onSettingsCallbackFailure
        // only ever runs after the constructor returns.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());

        // Success goes to onSettingsCheckSucceeded and failure to onSettingsCheckFailed. Exactly
        // one of them runs.
        task.addOnSuccessListener(this::onSettingsCheckSucceeded).addOnFailureListener(this::onSettingsCheckFailed);
    }

    public LocationRequest getLocationRequest() { return locationRequest; }

    /**
     * Is this {@link LocationUpdater} handling location updates
     * @return true if the updater is actively updating else false
     */
    public boolean isStarted() { return started; }

    /**
     * The location settings check succeeded
     * @param locationSettingsResponse APi configuration response
     */
    private void onSettingsCheckSucceeded(LocationSettingsResponse locationSettingsResponse)
    {
        // mark the settings check as finished and run any pending method
        settingsChecked = true;
        // settingsChecked is set before onSettingsCallbackSuccess, so a start made inside it runs
        // at once instead of being stored as pending.
        settingsException = null;
        onSettingsCallbackSuccess();
        runPending();
    }

    /**
     * The location settings check failed.
     * @param e exception from the location settings check
     */
    private void onSettingsCheckFailed(Exception e)
    {
        settingsChecked = true;
        // The failure must be an ApiException; any other exception type throws ClassCastException
        // here.
        settingsException = (ApiException) e;
        onSettingsCallbackFailure(settingsException);
        // A start made before the check finished now runs requestUpdates, which sees the error and
        // calls onFailedToStartLocationUpdates.
        runPending();
    }

    /**
     * Request GPS location updates, or report the settings check error if it failed.
     */
    private void requestUpdates()
    {
        // The updater was stopped while waiting for the settings check, so nothing is requested.
        if (!started) return;

        if (settingsException != null)
        {
            // started is cleared so isStarted() reports false and a later start repeats this path.
            started = false;
            onFailedToStartLocationUpdates(settingsException);
        }
        else
        {
            // requesting is set first so the first delivered result is not dropped by the guard. A
            // null looper delivers on the calling thread's looper.
            requesting = true;
            client.requestLocationUpdates(locationRequest, callback, null);
            onRequestSent();
        }
    }

    /**
     * Run the action once the location settings check has finished (at once if it already has).
     * @param action Action to run
     */
    private void runWhenSettingsChecked(Runnable action)
    {
        if (settingsChecked)
        {
            action.run();
        }
        else
        {
            // Only one pending action is kept. A later one replaces the earlier.
            pendingAction = action;
        }
    }

    private void runPending()
    {
        if (pendingAction != null)
        {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Override this to perform an action when updates were started but the location settings check had failed.
     * @param exception The error from the location settings check
     */
    protected void onFailedToStartLocationUpdates(ApiException exception)
    {

    }

    /**
     * Override this to handle the next {@link LocationAvailability} from requesting GPS location updates.
     */
    protected void onLocationAvailability(LocationAvailability availability)
    {

    }

    /**
     * Override this to handle the next {@link LocationResult} from requesting GPS location updates.
     */
    protected void onLocationResult(LocationResult locationResult)
    {

    }

    /**
     * Override this to perform an action when the location settings check fails.
     * @param exception The error from the location settings check
     */
    protected void onSettingsCallbackFailure(ApiException exception)
    {

    }

    /**
     * Override this to perform an action when the location settings check succeeds.
     */
    protected void onSettingsCallbackSuccess()
    {

    }

    /**
     * Override this to perform an action when a request has been sent to receive device's GPS updates.
     */
    protected void onRequestSent()
    {

    }

    /**
     * Override this to perform an action when {@link LocationUpdater} stops handling and receiving updates.
     */
    protected void onStopped()
    {

    }

    /**
     * Start receiving location updates. Requires the ACCESS_FINE_LOCATION permission.
     */
    public void startLocationUpdates(Context context)
    {
        Log.i(TAG, LocationUpdater.class.getSimpleName() + " startLocationUpdates()");

        // already started
        if (started) return;

        // Ask permission before use
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Thrown before started is set, so the updater's state is unchanged.
            throw new SecurityException("TrackingLocation permission: android.permission.ACCESS_FINE_LOCATION not granted");
        }

        // Set before the check may have finished, so a stop in the meantime makes the queued
        // requestUpdates do nothing.
        started = true;

        // the location settings check might not have finished yet
        runWhenSettingsChecked(this::requestUpdates);
    }

    /**
     * Request the listener stops receiving location updates to save GPS usage.
     */
    public void stopLocationUpdates()
    {
        if (!started) return;

        // update listener active
        if (requesting)
        {
            // Updates are removed only if they were actually requested.
            client.removeLocationUpdates(callback);
            requesting = false;
        }
        if (wasActive) {
            wasActive = false;
        }
        started = false;
        onStopped();
    }
}
