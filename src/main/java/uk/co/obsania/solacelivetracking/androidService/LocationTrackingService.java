package uk.co.obsania.solacelivetracking.androidService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.jalverex.android.location.LocationUpdater;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.obsania.solacelivetracking.ActivityHome;
import uk.co.obsania.solacelivetracking.R;

/**
 * Bound tracking service. Subclasses supply notification text and lifecycle hooks; mTracking gates
 * starting and stopping.
 */
public abstract class LocationTrackingService extends Service {

    private static final String TAG = "LocationTrackingService";

    /* Callback object to give the activity updates on what's going on with the service. */
    protected ArrayDeque<LocationTrackingCallback> mCallbacks = new ArrayDeque<>();

    /**
     * Both deques are changed and iterated only while holding the service monitor.
     */
    protected ArrayDeque<LocationErrorCallback> mErrorCallbacks = new ArrayDeque<>();

    /* Callback to push data where it is required. */
    protected DataPushCallback mDataPushCallback;

    /* Binder that LocationTrackingService users access to communicate with the service. */
    protected LocationBinder mBinder = new LocationBinder();

    /* Whether we are currently displaying a notification. */
    protected boolean mNotification = false;

    /* Interval. */
    protected int mUpdateIntervalDistance;

    /* LocationUpdater object with abstract method implementations. */
    protected LocationTrackingUpdater mLocationUpdater;

    /* Notification channel. */
    private NotificationChannel mNotificationChannel = null;

    /* Whether we are currently tracking location. */
    boolean mTracking = false;

    protected abstract String getNotificationChannelId();

    protected abstract String getNotificationChannelTitle();

    protected abstract String getNotificationChannelDescription();

    protected abstract int getNotificationId();

    protected abstract String getStartedNotificationTitle();

    protected abstract String getStartedNotificationMessage();

    protected abstract String getFinishedNotificationTitle();

    protected abstract String getFinishedNotificationMessage();

    protected abstract Bitmap getNotificationBigIcon();

    /**
     * true when started by distance, false when started by time.
     */
    protected abstract void onStartedTracking(boolean distance);

    /**
     * Receives the caller's last location, before updates stop and the notification changes.
     */
    protected abstract void onStoppedTracking(Location location);

    /**
     * This class always passes false for both flags.
     */
    protected abstract void onTrackingLocationAcquired(Location location, boolean noDataPending, boolean requestBlocked);

    protected abstract void onComplete(Exception error);



    /**
     * Cleared on each successful start and on request failure.
     */
    private ArrayList<Location> mTrackedLocations = new ArrayList<>();

    private Date trackingStartDate = null;

    protected boolean isFirstPost;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, LocationTrackingService.class.getSimpleName() + " onCreate()");

        isFirstPost = true;

        // Channels exist only on API 26+. This one lives for one service instance and is deleted
        // in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationChannel = new NotificationChannel(getNotificationChannelId(), getNotificationChannelTitle(), NotificationManager.IMPORTANCE_HIGH);
            mNotificationChannel.setDescription(getNotificationChannelDescription());
            mNotificationChannel.enableLights(true);
            mNotificationChannel.setLightColor(ContextCompat.getColor(this, R.color.colorPrimary));
            mNotificationChannel.enableVibration(false);
            nm.createNotificationChannel(mNotificationChannel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, LocationTrackingService.class.getSimpleName() + " onStartCommand()");
        // The system will not recreate the service after killing it, so tracking state is not
        // restored.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, LocationTrackingService.class.getSimpleName() + " onBind()");
        return mBinder;
    }

    /**
     * Gives clients bound to this {@link Service} access to the {@link LocationTrackingService} instance.
     */
    public class LocationBinder extends Binder {
        public LocationTrackingService getServiceInstance() {
            return LocationTrackingService.this;
        }
    }

    /**
     * Adds a {@link LocationTrackingCallback} to be updated every time new location data is received.
     *
     * @param locationCallback {@link LocationTrackingCallback}
     */
    public synchronized void addLocationTrackingCallback(LocationTrackingCallback locationCallback) {
        mCallbacks.add(locationCallback);
    }

    /**
     * Removes a {@link LocationTrackingCallback} from the list of callbacks.
     *
     * @param locationCallback LocationCallback
     */
    public synchronized void removeLocationTrackingCallback(LocationTrackingCallback locationCallback) {
        // ArrayDeque.remove drops only the first match. A callback added twice needs two removals.
        if (mCallbacks.contains(locationCallback)) mCallbacks.remove(locationCallback);
    }

    /**
     * Adds a {@link LocationErrorCallback} to be called when permissions cannot be obtained
     * or the location request fails.
     *
     * @param locationCallback {@link LocationErrorCallback}
     */
    public synchronized void addLocationErrorCallback(LocationErrorCallback locationCallback) {
        mErrorCallbacks.add(locationCallback);
    }

    /**
     * Removes a {@link LocationErrorCallback} from the list of callbacks.
     *
     * @param locationCallback LocationCallback
     */
    public synchronized void removeLocationErrorCallback(LocationErrorCallback locationCallback) {
        if (mErrorCallbacks.contains(locationCallback)) mErrorCallbacks.remove(locationCallback);
    }

    /**
     * Sets the data push callback to allow Application to do what it needs with data.
     *
     * @param callback
     */
    public void setDataPushCallback (DataPushCallback callback) {
        mDataPushCallback = callback;
    }

    /**
     * Start location tracking with the provided update distance interval.
     *
     * @param updateIntervalDistance
     */
    public void startTrackingWithDistance(int updateIntervalDistance) {
        // Stored before the mTracking check, so a call while tracking updates this value without
        // restarting updates.
        mUpdateIntervalDistance = updateIntervalDistance;
        if (mTracking) return;

        // Distance mode polls on a fixed 60 000 ms (one minute) interval.
        LocationRequest request = LocationRequest
                .create()
                .setInterval(1000 * 60)
                .setFastestInterval(1000 * 60)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            mLocationUpdater = new LocationTrackingUpdater(this, request);
            // State is set only after updates start. If a SecurityException is thrown, nothing
            // changes and error callbacks are told permission was denied.
            mLocationUpdater.startLocationUpdates(this);
            trackingStartDate = new Date();
            mTrackedLocations.clear();
            mTracking = true;
            onStartedTracking(true);
        } catch (SecurityException e) {
            e.printStackTrace();
            synchronized (this) {
                for (LocationErrorCallback callback : mErrorCallbacks) {
                    callback.onLocationPermissionDenied();
                }
            }
        }
    }

    /**
     * Start location tracking with the provided update time interval.
     *
     * @param updateIntervalMillis
     */
    public void startTrackingWithTime(int updateIntervalMillis) {
        // A repeat call while tracking is ignored, interval included.
        if (mTracking) return;

        // LocationRequest intervals are milliseconds, e.g. 300000 for five minutes.
        LocationRequest request = LocationRequest
                .create()
                .setInterval(updateIntervalMillis)
                .setFastestInterval(updateIntervalMillis)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            mLocationUpdater = new LocationTrackingUpdater(this, request);
            mLocationUpdater.startLocationUpdates(this);
            trackingStartDate = new Date();
            mTrackedLocations.clear();
            mTracking = true;
            onStartedTracking(false);
        } catch (SecurityException e) {
            e.printStackTrace();
            synchronized (this) {
                for (LocationErrorCallback callback : mErrorCallbacks) {
                    callback.onLocationPermissionDenied();
                }
            }
        }
    }

    /**
     * Stop tracking Location
     * @param lastLocation
     */
    public void stopTracking(Location lastLocation) {
        // Stopping when not tracking does nothing.
        if (!mTracking) return;

        mTracking = false;
        onStoppedTracking(lastLocation);

        stopLocationUpdates();
        stopForeground();
    }

    /**
     * Checks if service is tracking location.
     * @return
     */
    public boolean isTracking() {
        return mTracking;
    }

    /**
     * Returns the list of tracked locations.
     *
     * @return
     */
    public List<Location> getTrackingLocations() {
        // Returns the live list, which grows with every accepted location.
        return mTrackedLocations;
    }

    /**
     * Returns the elapsed time in milliseconds.
     *
     * @return
     */
    public long getTrackingElapsedTimeMillis() {
        // -1 before the first start and after a request failure.
        if (trackingStartDate == null) return -1L;
        Date now = new Date();
        return now.getTime() - trackingStartDate.getTime();
    }

    /**
     * Stops location updates of the current updater, if any.
     */
    private void stopLocationUpdates() {
        if (mLocationUpdater != null) {
            mLocationUpdater.stopLocationUpdates();
        }
    }

    /**
     * Make this service a foreground service.
     */
    void startForeground() {
        // mNotification keeps startForeground from running twice.
        if (mNotification) return;

        mNotification = true;
        startForeground(getNotificationId(), locationTrackingServiceNotification(getStartedNotificationTitle(), getStartedNotificationMessage(), true));
    }

    /**
     * Remove foreground state.
     */
    private void stopForeground() {
        if (mNotification) {
            // false keeps the notification. It is then swapped for the finished one under the same
            // id, which is not ongoing and auto-cancels.
            stopForeground(false);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = locationTrackingServiceNotification(
                    getFinishedNotificationTitle(),
                    getFinishedNotificationMessage(),
                    false);
            nm.notify(getNotificationId(), notification);
            mNotification = false;
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, LocationTrackingService.class.getSimpleName() + " onDestroy()");
        // Callbacks are cleared before updates stop, so late results reach no listener.
        synchronized (this) {
            mCallbacks.clear();
            mErrorCallbacks.clear();
        }
        stopForeground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // mNotificationChannel is non-null here because onCreate built it on the same API
            // levels.
            nm.deleteNotificationChannel(mNotificationChannel.getId());
        }
        stopLocationUpdates();
        mTracking = false;
        super.onDestroy();
    }

    /**
     * Returns the notification for the {@link LocationTrackingService}.
     *
     * @param title Notification title
     * @param message Notification message
     * @param ongoing Notification is ongoing or cancellable
     * @return Notification notification
     */
    protected Notification locationTrackingServiceNotification(String title, String message, boolean ongoing) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getNotificationChannelId())
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.gps)
                .setLargeIcon(getNotificationBigIcon())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(!ongoing)
                .setOngoing(ongoing)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setLights(ContextCompat.getColor(this, R.color.colorPrimary), 500, 500);

        // Only the ongoing notification opens ActivityHome when tapped.
        if (ongoing) {
            Intent launchIntent = new Intent(this, ActivityHome.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras.
            PendingIntent intent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(intent);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Relies on onCreate having created the channel on API 26+.
            builder.setChannelId(mNotificationChannel.getId());
        }

        return builder.build();
    }

    /**
     * Receives location updates and forwards them to the registered callbacks.
     */
    public class LocationTrackingUpdater extends LocationUpdater {

        public LocationTrackingUpdater(Context context, LocationRequest locationRequest) {
            super(context, locationRequest);
        }

        @Override
        protected void onFailedToStartLocationUpdates(ApiException e) {
            super.onFailedToStartLocationUpdates(e);
            // May arrive after start set mTracking. This undoes the start: date, list and
            // foreground state, with the notification removed.
            trackingStartDate = null;
            mTrackedLocations.clear();
            if (mNotification) {
                stopForeground(true);
                mNotification = false;
            }
            mTracking = false;
            synchronized (LocationTrackingService.this) {
                for (LocationErrorCallback callback : mErrorCallbacks) {
                    callback.onRequestFailed(e);
                }
            }
        }

        @Override
        protected void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Results that arrive after stopTracking are dropped.
            if (!mTracking) return;

            Location location = locationResult.getLastLocation();
            // A result without a last location is skipped.
            if (location == null) return;

            mTrackedLocations.add(location);
            // The location is stored and handed to the subclass before the bound callbacks see it.
            onTrackingLocationAcquired(location, false, false);
            // push the location to any connected activities / interfaces for further input.
            synchronized (LocationTrackingService.this) {
                for (LocationTrackingCallback callback : mCallbacks) {
                    callback.gotTrackingLocation(location);
                }
            }
        }

        @Override
        protected void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            // push the availability to any connected activities / interfaces for further input.
            synchronized (LocationTrackingService.this) {
                for (LocationTrackingCallback callback : mCallbacks) {
                    callback.onLocationAvailability(locationAvailability);
                }
            }
        }
    }
}
