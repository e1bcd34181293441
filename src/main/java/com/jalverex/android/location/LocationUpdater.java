/*
 * Wraps the fused location provider so a subclass can start, stop, pause and resume periodic
 * updates and react through empty protected hooks. The constructor builds the request and
 * immediately starts a location settings check. startLocationUpdates records the start but defers
 * the real request until that check reports, through a single pending runnable. mStarted covers
 * the wait for settings and any pause, while mReceivingUpdates covers only the time a provider
 * request is active.
 */
package com.jalverex.android.location;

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
import com.google.android.gms.location.SettingsClient;

// Helper class for location updates, implementation not thread safe
public class LocationUpdater {

    /**
     * Used as both interval and fastest interval in the default request, so default updates come
     * about every five seconds.
     */
    private static final int DEFAULT_UPDATE_INTERVAL_MILLIS = 5000;
    private static final String TAG = "LocationUpdater";

    private FusedLocationProviderClient mFusedLocationClient = null;
    private LocationRequest mLocationRequest = null;
    private LocationCallback mLocationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Log.i(TAG, LocationCallback.class.getSimpleName() + ": onLocationResult()");
            // Drops callbacks arriving after removeLocationUpdates during a pause or stop, so
            // subclass hooks see results only while receiving.
            if (!mReceivingUpdates) return; // shouldn't happen
            LocationUpdater.this.onLocationResult(locationResult);
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            Log.i(TAG, LocationCallback.class.getSimpleName() + ": onLocationAvailability()");
            if (!mReceivingUpdates) return; // shouldn't happen
            LocationUpdater.this.onLocationAvailability(locationAvailability);
        }
    };
    // runs once the settings check has completed
    private Runnable mPendingSettingsDependency = null;
    /**
     * Set by the deferred start and by resume, and cleared by pause and stop.
     */
    private boolean mReceivingUpdates = false;
    private boolean mPaused = false;
    /**
     * Set as soon as the permission check passes, before the settings result is known; cleared by
     * stop or by a failed settings check.
     */
    private boolean mStarted = false;
    private ApiException mSettingsException = null;
    /**
     * Read by postSettingsDependency; LocationManager keeps its own separate field of the same
     * name.
     */
    private boolean mSettingsTaskComplete = false;


    public LocationUpdater(Context context) {
        this(context, null);
    }

    public LocationUpdater(Context ctx, LocationRequest locationRequest) {
        Log.i(TAG, LocationUpdater.class.getSimpleName() + " LocationUpdater()");
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(ctx);
        if (locationRequest != null) {
            // Negative intervals make the constructor throw IllegalArgumentException before any
            // settings check starts.
            if (locationRequest.getInterval() < 0)
                throw new IllegalArgumentException("Require locationRequest.getInterval() >= 0");
            if (locationRequest.getFastestInterval() < 0)
                throw new IllegalArgumentException("Require locationRequest.getFastestInterval() >= 0");

            // Builds a new request from four fields of the given one, so later changes to the
            // caller's object don't reach this updater.
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(locationRequest.getInterval());
            mLocationRequest.setFastestInterval(locationRequest.getFastestInterval());
            mLocationRequest.setPriority(locationRequest.getPriority());
            mLocationRequest.setSmallestDisplacement(locationRequest.getSmallestDisplacement());
        } else {
            mLocationRequest = getDefaultLocationRequest();
        }

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

        SettingsClient client = LocationServices.getSettingsClient(ctx);
        // Each listener sets the result fields before calling its hook and then runDependency, so
        // a start made inside onSettingsCallbackSuccess already sees the finished check and runs
        // at once.
        client.checkLocationSettings(builder.build())
                .addOnSuccessListener(locationSettingsResponse -> {
                    mSettingsTaskComplete = true;
                    mSettingsException = null;
                    onSettingsCallbackSuccess();
                    runDependency();
                })
                .addOnFailureListener(e -> {
                    mSettingsTaskComplete = true;
                    ApiException apiException = (ApiException) e;
                    mSettingsException = apiException;
                    onSettingsCallbackFailure(mSettingsException);
                    runDependency();
                });
    }

    /**
     * Only one runnable can wait, so a second call before the check completes replaces the first;
     * once the check is complete, the runnable runs synchronously in the caller.
     */
    private void postSettingsDependency(Runnable runnable) {
        if (mSettingsTaskComplete) {
            runnable.run();
        } else {
            mPendingSettingsDependency = runnable;
        }
    }

    private void runDependency() {
        if (mPendingSettingsDependency != null) {
            mPendingSettingsDependency.run();
            mPendingSettingsDependency = null;
        }
    }

    // start location updates and execute callback in onLocationResult()
    public void startLocationUpdates(Context ctx) {

        Log.i(TAG, LocationUpdater.class.getSimpleName() + " startLocationUpdates()");
        // A repeat call while started, waiting or paused does nothing, so it neither resumes a
        // pause nor queues a second runnable.
        if (mStarted)
            return;

        // A missing fine-location permission throws SecurityException with no state changed, so
        // the caller can obtain the permission and call again.
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("TrackingLocation permission: " + Manifest.permission.ACCESS_FINE_LOCATION + " not granted");
        }

        mStarted = true;
        postSettingsDependency(() -> {
            // Calling stopLocationUpdates before the check finished clears mStarted, which turns
            // this deferred start into a no-op.
            if (!mStarted) return;

            if (mSettingsException != null) {
                // Resetting mStarted allows another start attempt, but the stored exception makes
                // that attempt fail the same way.
                mStarted = false;
                onFailedToStartLocationUpdates(mSettingsException);
            } else {
                mReceivingUpdates = true;
                // A null Looper makes the provider deliver callbacks on the Looper of the thread
                // making this call.
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
                onStartedUpdatingLocation();
            }
        });
    }

    public void stopLocationUpdates() {
        if (!mStarted) return;
        if (mReceivingUpdates) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            mReceivingUpdates = false;
        }
        // Stopping while paused also clears the pause, so resumeLocationUpdates returns false
        // afterwards.
        if (mPaused)
            mPaused = false;

        mStarted = false;
        onStoppedUpdatingLocation();
    }

    /**
     * Returns true if updates are paused after the call. Returns false and changes nothing when no
     * provider request is active, such as before the settings check finished or after a stop.
     */
    public boolean pauseLocationUpdates() {
        if (mPaused)
            return true;

        if (!mReceivingUpdates)
            return false;

        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        mReceivingUpdates = false;
        mPaused = true;
        onPausedLocationUpdates();
        return true;
    }

    // will resume location updates if they were paused
    public boolean resumeLocationUpdates() {
        // Resume works only after a pause; mStarted stays true throughout, because pause never
        // clears it.
        if (!mPaused)
            return false;
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
        mReceivingUpdates = true;
        mPaused = false;
        onResumedLocationUpdates();
        return true;
    }

    public boolean isUpdatingLocation() {
        return mReceivingUpdates;
    }

    public boolean isPaused() { return mPaused; }

    public boolean isStarted() { return mStarted; }

    public LocationRequest getLocationRequest() { return mLocationRequest; }

    private LocationRequest getDefaultLocationRequest() {
        LocationRequest locRequest = LocationRequest.create();
        locRequest.setInterval(DEFAULT_UPDATE_INTERVAL_MILLIS);
        locRequest.setFastestInterval(DEFAULT_UPDATE_INTERVAL_MILLIS);
        locRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locRequest;
    }


    // CALLBACKS (Override to add behaviour)
    protected void onSettingsCallbackSuccess() {
    }

    /**
     * Runs before any pending start, so a subclass sees the failure first; LocationManager uses it
     * to fail every queued receiver.
     */
    protected void onSettingsCallbackFailure(ApiException exception) {
        // if getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED, you can request user fix location settings
    }

    protected void onLocationResult(LocationResult locationResult) {

    }

    protected void onLocationAvailability(LocationAvailability locationAvailability) {

    }

    /**
     * Called from the deferred start after a failed settings check, with mStarted already reset to
     * false.
     */
    protected void onFailedToStartLocationUpdates(ApiException exception) {
        // if getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED, you can request user fix location settings
    }

    protected void onStartedUpdatingLocation() {
    }

    protected void onStoppedUpdatingLocation() {
    }

    protected void onPausedLocationUpdates() {
    }

    protected void onResumedLocationUpdates() {
    }
}
