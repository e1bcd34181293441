package uk.co.obsania.solacelivetracking.androidService;

import tracking.LocationTrackingTask;
import tracking.SessionTrackingTask;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.BatteryManager;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;
import io.realm.Realm;

import java.util.Date;
import java.util.UUID;

import app.model.LoginSessionSettings;
import app.model.TrackingSessionRecord;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.TrackingLocation;
import uk.co.obsania.solacelivetracking.model.TrackingSession;

/**
 * Records a tracking session in Realm at start and end, and hands each location to
 * SessionTrackingTask. It also acts as that task's error callback.
 */
public class RealTimeTrackingService extends BaseTrackingService implements LocationTrackingTask.ErrorCallback {

    private Location lastLocation;
    /**
     * Holds the enableBatteryChecks flag from startSession; when true, reportLocation drops small
     * movements.
     */
    private boolean batteryChecksEnabled;

    private SessionTrackingTask sessionUploader = null;

    private TrackingSession trackingSession = null;

    /**
     * Whether the last upload succeeded; set by notifyResult.
     */
    private boolean succeeded;

    private void saveTrackingSession(Realm realm){
        TrackingSessionRecord record = new TrackingSessionRecord(trackingSession);

        realm.copyToRealmOrUpdate(record);
    }

    private void updateTrackingSession(Realm realm){
        TrackingSessionRecord record = new TrackingSessionRecord(trackingSession);

        realm.copyToRealmOrUpdate(record);
    }

    /**
     * Acts only while the service is tracking. A failure while active restarts tracking instead of
     * marking failure. active is always cleared, even when not tracking.
     */
    protected void notifyResult(final Exception exception) {

        if(isTracking()) {
            if (exception == null) {
                succeeded = true;
                showForegroundNotification();
            } else if (active) {
                restartTracking(null);
            } else {
                succeeded = false;
            }

            if (dataListener != null) {
                // The listener gets the last recorded location together with the outcome.
                dataListener.onLocationResult(lastLocation, exception);
            }
        }

        active = false;
    }

    /**
     * Stops the current session, reporting location as its last fix when given, and starts a new
     * one in the same mode: by distance (periodic) or with the same time interval.
     */
    private void restartTracking(Location location) {
        boolean periodic = batteryChecksEnabled;
        int intervalMillis = (int) locationClient.getLocationRequest().getInterval();
        stopTracking(location);
        if (periodic) {
            startPeriodicTracking(updateInterval);
        } else {
            startTracking(intervalMillis);
        }
    }

    @Override
    public void onError(Exception exception) {
        notifyResult(exception);
    }

    @Override
    protected String getNotificationTitle() {
        return getString(R.string.app_name) + " has stopped updating your location";
    }

    @Override
    protected String getNotificationText() {
        return "TrackingLocation tracking finished";
    }

    @Override
    protected Bitmap getNotificationIcon(){
        return BitmapFactory.decodeResource(getResources(), R.drawable.gps_background);
    }

    @Override
    protected String getChannelDescription() {
        return "Notifications about tracking in " + getString(R.string.app_name);
    }

    @Override
    protected String getChannelId() {
        return "com.solaceglobal.realTimeTracking";
    }

    @Override
    protected String getForegroundTitle() {
        return getString(R.string.app_name) + " location tracking";
    }

    @Override
    protected int getNotificationId() {
        // A fixed id, so each update replaces the same notification.
        return 140994;
    }

    @Override
    protected String getForegroundText() {
        return getString(R.string.app_name) + " is updating your location";
    }

    @Override
    protected String getChannelName() {
        return "TrackingLocation Tracking";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        sessionUploader = null;
        lastSavedLocation = null;
    }

    @Override
    protected void startSession(boolean enableBatteryChecks) {
        this.batteryChecksEnabled = enableBatteryChecks;

        try(Realm r = Realm.getInstance(SolaceDB.getConfig())) {
            LoginSessionSettings session = r.where(LoginSessionSettings.class).findFirst();

            if(session != null){
                // Each start creates a new session with a random id.
                trackingSession = null;
                trackingSession = new TrackingSession();
                trackingSession.setTrackingSessionId(UUID.randomUUID().toString());
                trackingSession.setUserId(session.getSessionId());
                trackingSession.setStartDate(new Date());
                // Milliseconds are converted to whole seconds with truncation: 30000 ms gives 30,
                // and 1500 ms gives 1.
                trackingSession.setLocationUpdateInterval((int)(locationClient.getLocationRequest().getInterval() / 1000L));
                trackingSession.setEndDate(null);

                r.executeTransaction((realm) -> saveTrackingSession(realm));

                sessionUploader = new SessionTrackingTask(this, trackingSession);
            }else{
                // This is not a RealmException, so it propagates out of startSession.
                throw new RuntimeException("LoginSession is empty.");
            }
        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
            // Without a session there is nothing to report fixes under, so tracking stops.
            stopTracking(null);
        }
    }

    @Override
    protected void onTrackingStopped(Location location) {
        // Does nothing when no session was started.
        if(trackingSession != null) {
            // forceMinDistance bypasses the distance filter, so the final location is always sent
            // before the end date is set.
            reportLocation(location, false, true);
            trackingSession.setEndDate(new Date());

            try(Realm r = Realm.getInstance(SolaceDB.getConfig())) {
                r.executeTransaction((realm) -> updateTrackingSession(realm));
            } catch (RealmException | RealmFileException e) {
                e.printStackTrace();
            }

            // The uploader gets the session after the end date has been saved locally.
            sessionUploader.updateRemote(trackingSession);

            // Reset so the next session's first location is not compared against this one.
            lastSavedLocation = null;
        }
    }

    private Location lastSavedLocation = null;

    @Override
    protected void reportLocation(Location location, boolean averageFirst, boolean forceMinDistance){
        boolean shouldUpdate = true;

        // The filter applies only when batteryChecksEnabled is set and the update is not forced. The first
        // location always passes; later ones must be more than updateInterval metres away. With 50, a
        // 40 m move is dropped.
        if(batteryChecksEnabled && forceMinDistance == false){
            if(lastSavedLocation == null || location.distanceTo(lastSavedLocation) > updateInterval){
                lastSavedLocation = location;
            }else{
                shouldUpdate = false;
            }
        }

        if(shouldUpdate) {
            lastLocation = location;
            // Also updated for forced and unfiltered updates.
            lastSavedLocation = location;
            TrackingLocation trackingLocation = new TrackingLocation(location, false);

            // Set a unique id for this location update.
            trackingLocation.setLocationUpdateId(UUID.randomUUID().toString());
            trackingLocation.setGroupId(trackingSession.getTrackingSessionId());

            // A null receiver returns the current sticky battery intent without registering
            // anything.
            Intent batteryStatus = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            if (null != batteryStatus) {
                // Fetch battery level and scale to compute 0...1 battery percentage
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                if (level != -1 && scale != -1) {
                    // The float cast avoids integer division. Level 45 with scale 100 gives 0.45.
                    trackingLocation.setBatteryLife((float) level / scale);
                }
            }

            // The callback is set on every update before the location is handed over.
            sessionUploader.setErrorCallback(this);
            sessionUploader.addLocation(trackingLocation, active, forceMinDistance);
        }
    }
}
