/*
 * Runs GPS tracking as a bound Android service. Clients bind through LocalBinder, start a session
 * with startTracking or startPeriodicTracking, and register listeners for fixes and failures.
 * Subclasses supply the notification text and handle the data through startSession, reportLocation
 * and onTrackingStopped. Each start that runs builds a fresh LocationTrackingCallback, whose
 * callbacks append fixes to the shared locations list, pass them to the subclass, then notify
 * listeners under the service's monitor. The tracking flag gates the flow: a start while it is set
 * creates nothing, stopTracking clears it before stopping updates, and fixes arriving after it
 * clears are dropped. The foregroundShown flag keeps startForeground and stopForeground paired,
 * and a finished notification replaces the ongoing one when a foreground session ends.
 */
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

import app.location.listeners.ConnectionCallbacks;
import app.location.listeners.LocationResultListener;
import app.location.listeners.LocationUpdateListener;

import location.LocationUpdater;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.obsania.solacelivetracking.ActivityHome;
import uk.co.obsania.solacelivetracking.R;

public abstract class BaseTrackingService extends Service {

    private static final String TAG = "BaseTrackingService";
    /**
     * Fixes for the current session, cleared on every start that gets past startLocationUpdates
     * and on a failed start. It is appended to only while tracking is true, and getLocations hands
     * out this live list, so callers see later additions.
     */
    private ArrayList<Location> locations = new ArrayList<>();
    /**
     * Set once location updates start, and reset to null if starting them fails.
     */
    private Date startTime = null;

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Only startPeriodicTracking writes this, and it does so even when a session is already
     * running.
     */
    protected int updateInterval;
    /**
     * True from onCreate; SOSTrackingService clears it on any onError call and passes the value
     * along with each later fix.
     */
    protected boolean active;
    /**
     * Replaced by a new callback on every start attempt, so stopLocationUpdates reaches only the
     * most recent one; null until the first start.
     */
    protected LocationTrackingCallback locationClient;
    /**
     * Both deques are read and changed only while holding the service's monitor, through the
     * synchronized add and remove methods and the synchronized notification loops, so registration
     * never overlaps a notification pass.
     */
    protected ArrayDeque<LocationUpdateListener> updateListeners = new ArrayDeque<>();
    protected ArrayDeque<ConnectionCallbacks> stopListeners = new ArrayDeque<>();
    protected LocalBinder binder = new LocalBinder();
    /**
     * Set by setDataListener; the subclass reports results through it only while tracking.
     */
    protected LocationResultListener dataListener;

    /**
     * Returned from onBind so in-process clients can call the service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public BaseTrackingService getService() {
            return BaseTrackingService.this;
        }
    }

    /**
     * Lets stopForeground run once for each startForeground.
     */
    protected boolean foregroundShown = false;
    /**
     * Once set, onDestroy keeps the notification channel, because deleting a channel also removes
     * the finished notification posted on it.
     */
    private boolean finishedNotificationPosted = false;

    /**
     * Adapts LocationUpdater callbacks to the service; as an inner class it writes the outer
     * service's fields directly.
     */
    public class LocationTrackingCallback extends LocationUpdater {


        public LocationTrackingCallback(Context context, LocationRequest locationRequest) {
            super(context, locationRequest);
        }

        @Override
        protected void onFailedToStartLocationUpdates( ApiException exception ) {
            super.onFailedToStartLocationUpdates(exception);
            // A failed start resets the session state, leaves the foreground with its notification
            // removed, and tells the stop listeners why.
            startTime = null;
            locations.clear();
            if(foregroundShown) {
                stopForeground(true);
                foregroundShown = false;
            }
            // Clearing tracking lets a later startTracking call proceed instead of returning
            // early.
            tracking = false;
            synchronized (BaseTrackingService.this) {
                for(ConnectionCallbacks listener : stopListeners) {
                    listener.onConnectionFailed(exception);
                }
            }
        }

        @Override
        protected void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            synchronized (BaseTrackingService.this) {
                for(LocationUpdateListener listener : updateListeners) {
                    listener.onLocationAvailabilityChanged(locationAvailability);
                }
            }
        }

        @Override
        protected void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            // Fixes that arrive after stopTracking, or after the subclass cleared tracking, never
            // reach the list, the subclass or the listeners.
            if(!tracking) return;
            // Only the newest fix of a batch is used; earlier fixes in the same result are
            // ignored.
            Location location = locationResult.getLastLocation();
            if(location == null) return;
            locations.add(location);
            // The subclass sees each fix before the listeners do; both flags are false for routine
            // fixes.
            reportLocation(location, false, false);
            synchronized (BaseTrackingService.this) {
                for(LocationUpdateListener listener : updateListeners) {
                    listener.onLocationChanged(location);
                }
            }
        }
    }

    // Leaves the foreground state and posts the "finished" notification instead
    private void hideForegroundNotification() {
        if(foregroundShown) {
            // Passing false keeps the ongoing notification up until notify replaces it, under the
            // same id, with the finished version, which is not ongoing and auto-cancels when
            // tapped.
            stopForeground(false);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.notify(getNotificationId(), buildNotification(getNotificationTitle(), getNotificationText(), false));
            finishedNotificationPosted = true;
            foregroundShown = false;
        }
    }

    protected abstract String getNotificationText();

    protected abstract String getNotificationTitle();

    protected abstract Bitmap getNotificationIcon();

    protected abstract String getChannelDescription();

    protected abstract String getChannelId();

    protected abstract String getChannelName();

    protected abstract int getNotificationId();

    protected abstract String getForegroundText();

    protected abstract String getForegroundTitle();

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, BaseTrackingService.class.getSimpleName() + " onBind()");
        return binder;
    }

    private NotificationChannel notificationChannel = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, BaseTrackingService.class.getSimpleName() + " onCreate()");
        active = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Android 8 and later require a channel before posting, and buildNotification attaches
            // this channel's id to every notification it builds.
            notificationChannel = new NotificationChannel(getChannelId(), getChannelName(), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(getChannelDescription());
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(ContextCompat.getColor(this, R.color.colorPrimary));
            notificationChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, BaseTrackingService.class.getSimpleName() + " onDestroy()");
        // Listeners are dropped first so nothing is notified during teardown.
        synchronized (this) {
            updateListeners.clear();
            stopListeners.clear();
        }
        // If still in the foreground this posts the finished notification and sets
        // finishedNotificationPosted, which the next check reads.
        hideForegroundNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !finishedNotificationPosted) {
            ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).deleteNotificationChannel(notificationChannel.getId());
        }
        // Updates are stopped even if stopTracking was never called, and tracking is then cleared
        // so isTracking reports false.
        stopLocationUpdates();
        tracking = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, BaseTrackingService.class.getSimpleName() + " onStartCommand()");
        // START_NOT_STICKY tells the system not to recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Package-private so SOSTrackingService can clear it from reportError; set only after
     * startLocationUpdates returns without a SecurityException.
     */
    boolean tracking = false;
    boolean finished = false;

    public boolean isFinished() {
        return finished;
    }

    public boolean isTracking() {
        return tracking;
    }

    /**
     * Ongoing notifications cannot be swiped away and open ActivityHome when tapped; the others
     * auto-cancel.
     */
    protected Notification buildNotification(String title, String body, boolean ongoing) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getChannelId())
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.gps)
                .setLargeIcon(getNotificationIcon())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(!ongoing)
                .setOngoing(ongoing)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setLights(ContextCompat.getColor(this, R.color.colorPrimary), 500, 500);
        if(ongoing) {
            // FLAG_IMMUTABLE is added on Android 12 and later, where a PendingIntent must declare
            // whether it is mutable.
            mBuilder.setContentIntent(PendingIntent.getActivity(
                    this, 0, new Intent(this, ActivityHome.class),
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT)
            );
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later the channel is set to the id of the channel created in
            // onCreate.
            mBuilder.setChannelId(notificationChannel.getId());
        }
        return mBuilder.build();
    }

    protected abstract void onTrackingStopped(Location location);

    protected abstract void reportLocation(Location location, boolean cacheOnly, boolean updateMongoNow);

    /**
     * For example, startTracking(5000) asks for high-accuracy fixes every 5000 ms, with a fastest
     * interval of 5000 ms as well.
     */
    public void startTracking(int intervalMillis) {
        // A call during a running session does nothing, so that session keeps its original
        // interval.
        if(tracking) return;

        LocationRequest fast = LocationRequest.create();
        fast.setInterval(intervalMillis);
        // The same intervalMillis is given to both intervals.
        fast.setFastestInterval(intervalMillis);
        fast.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            locationClient = new LocationTrackingCallback(this, fast);
            // A SecurityException here skips the state changes below, leaves tracking false and
            // sends onConnectionSuspended to the stop listeners.
            locationClient.startLocationUpdates(this);
            startTime = new Date();
            locations.clear();
            tracking = true;
            // Tracking is set before startSession, so a subclass can end the session from inside
            // it with stopTracking, which returns early when tracking is false.
            startSession(false);
        } catch (SecurityException ex) {
            ex.printStackTrace();
            synchronized (this) {
                for(ConnectionCallbacks listener : stopListeners) {
                    listener.onConnectionSuspended();
                }
            }
        }
    }

    protected abstract void startSession(boolean periodic);

    /**
     * The location is the final fix to record; when it is null onTrackingStopped is skipped.
     */
    public void stopTracking(Location location) {
        if(!tracking) {
            return;
        }
        // Cleared before the subclass hook runs, so any update callback that arrives meanwhile is
        // dropped.
        tracking = false;
        if(location != null){
            onTrackingStopped(location);
        }
        stopLocationUpdates();
        hideForegroundNotification();
    }

    private void stopLocationUpdates() {
        if(locationClient != null) {
            locationClient.stopLocationUpdates();
        }
    }

    public synchronized void addStopListener(ConnectionCallbacks listener) {
        stopListeners.add(listener);
    }

    public synchronized void removeStopListener(ConnectionCallbacks listener) {
        // A listener added twice is notified twice and needs two removals, because remove takes
        // out only the first occurrence.
        if(stopListeners.contains(listener)) {
            stopListeners.remove(listener);
        }
    }

    public synchronized void addUpdateListener(LocationUpdateListener listener) {
        updateListeners.add(listener);
    }

    public synchronized void removeUpdateListener(LocationUpdateListener listener) {
        if(updateListeners.contains(listener)) {
            updateListeners.remove(listener);
        }
    }

    /**
     * One data listener at a time: a new one replaces the last, and null stops the subclass's
     * result reporting.
     */
    public void setDataListener(LocationResultListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Guarded so startForeground runs only once until hideForegroundNotification or
     * onFailedToStartLocationUpdates clears the flag.
     */
    void showForegroundNotification() {
        if(foregroundShown) {
            return;
        }
        foregroundShown = true;
        startForeground(getNotificationId(), buildNotification(getForegroundTitle(), getForegroundText(), true));
    }

    // Periodic tracking always requests updates every 60 seconds
    public void startPeriodicTracking(int intervalMillis) {
        // Stored before the tracking check, so even a call during a running session changes
        // updateInterval.
        updateInterval = intervalMillis;
        if(tracking) {
            return;
        }
        LocationRequest fast = LocationRequest.create();
        // startPeriodicTracking(5000) still requests 60000 ms; the argument only ends up in
        // updateInterval.
        fast.setInterval(60000L);
        fast.setFastestInterval(60000L);
        fast.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        try {
            locationClient = new LocationTrackingCallback(this, fast);
            locationClient.startLocationUpdates(this);
            startTime = new Date();
            locations.clear();
            tracking = true;
            // Passing true tells the subclass that this session came from startPeriodicTracking.
            startSession(true);
        } catch (SecurityException ex) {
            ex.printStackTrace();
            synchronized (this) {
                for(ConnectionCallbacks listener : stopListeners) {
                    listener.onConnectionSuspended();
                }
            }
        }
    }
}
