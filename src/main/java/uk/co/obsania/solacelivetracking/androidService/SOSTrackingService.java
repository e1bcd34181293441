/*
 * Records an SOS session. When tracking starts, startSession reads the stored login session from
 * Realm and creates an SOS with a random id, plus a SosTrackingTask for it. Each fix becomes a
 * TrackingLocation tagged with the SOS id and the battery fraction and is handed to that task.
 * Stopping with a final fix saves the SOS with an end date and sends it through the task. The task
 * reports back through onError, which marks the service inactive; a null exception shows the
 * foreground notification, a non-null one clears tracking, and both go to the data listener with
 * the last fix.
 */
package uk.co.obsania.solacelivetracking.androidService;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.BatteryManager;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.Date;
import java.util.UUID;

import app.model.LoginSessionSettings;
import app.model.SosRecord;

import tracking.LocationTrackingTask;
import tracking.SosTrackingTask;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.LoginSession;
import uk.co.obsania.solacelivetracking.model.SOS;
import uk.co.obsania.solacelivetracking.model.TrackingLocation;

public class SOSTrackingService extends BaseTrackingService implements LocationTrackingTask.ErrorCallback {

    /**
     * Null until startSession succeeds, and reset to null at the start of each session.
     */
    private SOS sos = null;
    private SosTrackingTask sosTracker = null;
    /**
     * The most recent fix passed to reportLocation, handed to the data listener together with any
     * error.
     */
    private Location lastLocation;

    // Location request interval in seconds, 60 if it can't be read
    private int getLocationIntervalSeconds() {
        try {
            // The interval is in milliseconds and integer division truncates, so 5500 ms gives 5;
            // any exception, such as a null locationClient, falls back to 60.
            long interval = locationClient.getLocationRequest().getInterval();
            return (int) (interval / 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 60;
        }
    }

    private void saveSos(Realm realm) {
        // Must run inside a Realm transaction; onTrackingStopped calls it through
        // executeTransaction.
        SosRecord record = new SosRecord(sos);
        realm.copyToRealmOrUpdate(record);
    }

    @Override
    public void startTracking(int locationInterval) {
        super.startTracking(locationInterval);
    }

    @Override
    protected String getNotificationText() {
        return getString(R.string.app_name) + " has stopped updating your location now your SOS has finished";
    }

    @Override
    protected String getNotificationTitle() {
        return "SOS has finished";
    }

    @Override
    protected Bitmap getNotificationIcon() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.gps_background_red);
    }

    @Override
    protected String getChannelDescription() {
        return "Notifications about SOS's on " + getString(R.string.app_name);
    }

    @Override
    protected String getChannelId() {
        return "com.solaceglobal.sosTracking";
    }

    @Override
    protected String getChannelName() {
        return getString(R.string.app_name) + " SOS tracking";
    }

    @Override
    protected int getNotificationId() {
        return 1409941;
    }

    @Override
    protected String getForegroundText() {
        return getString(R.string.app_name) + " is updating your location while you SOS";
    }

    @Override
    protected String getForegroundTitle() {
        return "SOS is active";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sosTracker = null;
    }

    // Reads the stored login session and starts a new SOS for that user
    @Override
    protected void startSession(boolean periodic) {
        // Cleared first so a failed session read leaves no SOS from an earlier session.
        sos = null;

        LoginSession session = null;

        try(Realm realm = Realm.getInstance(SolaceDB.getConfig())){
            LoginSessionSettings setting = realm.where(LoginSessionSettings.class).findFirst();
            if(setting != null) {
                session = new LoginSession(setting);
            } else {
                // The handler below catches only the Realm exception types, so this propagates to
                // the caller of startSession.
                throw new RuntimeException("LoginSession is empty.");
            }
        } catch (RealmException | RealmFileException ex) {
            ex.printStackTrace();
            // With no session there is no SOS to report fixes under, so tracking stops.
            stopTracking(null);
            return;
        }
        sos = new SOS();
        sos.setSosId(UUID.randomUUID().toString());
        sos.setUserId(session.getUserId());
        sos.setStartDate(new Date());
        // Read from the active request, so an SOS started with startTracking(30000) records 30.
        sos.setLocationUpdateInterval(getLocationIntervalSeconds());
        sos.setEndDate(null);
        // A new task for each session; reportLocation and onTrackingStopped both use it.
        sosTracker = new SosTrackingTask(this, sos);
    }

    @Override
    protected void onTrackingStopped(Location location) {
        // stopTracking has already cleared tracking, so this final fix is reported directly rather
        // than through onLocationResult.
        if(sos != null) {
            // Passes true as the last flag, which reportLocation forwards to addLocation with this
            // final fix.
            reportLocation(location, false, true);
            // The end date is set before saving, so the stored record and the remote update both
            // carry it.
            sos.setEndDate(new Date());
            try(Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                realm.executeTransaction(this::saveSos);
            } catch (RealmException | RealmFileException ex) {
                ex.printStackTrace();
            }
            // Runs even when the local save failed.
            sosTracker.updateRemote(sos);
        }
    }

    @Override
    protected void reportLocation(Location location, boolean cacheOnly, boolean updateMongoNow) {
        lastLocation = location;
        TrackingLocation locationResult = new TrackingLocation(location, true);
        locationResult.setLocationUpdateId(UUID.randomUUID().toString());
        // The SOS id groups every fix of this session.
        locationResult.setGroupId(sos.getSosId());
        // Registering a null receiver for the sticky battery intent returns its last broadcast
        // without subscribing to later ones.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // For example, level 45 on a scale of 100 gives 0.45; if either extra is missing, no
            // battery value is set.
            if(level != -1 && scale != -1) {
                // Battery level as a fraction of the full scale
                locationResult.setBatteryLife(level / (float) scale);
            }
        }
        // Set on every fix so errors from addLocation come back to onError.
        sosTracker.setErrorCallback(this);
        // The active flag is false after any onError call and goes along with each later fix.
        sosTracker.addLocation(locationResult, active, updateMongoNow);
    }

    protected void reportError(Exception ex) {
        // Nothing is reported without a data listener or once tracking is off, so an error after
        // stopping is not passed on.
        if(dataListener != null && isTracking()) {
            if(ex == null) {
                // startForeground runs at most once here, because showForegroundNotification is
                // guarded by foregroundShown.
                showForegroundNotification();
            } else {
                // Cleared so onLocationResult drops later fixes after an error.
                tracking = false;
            }
            dataListener.onLocationResult(lastLocation, ex);
        }
    }

    @Override
    public void onError(Exception ex) {
        // Cleared for null and non-null exceptions alike.
        active = false;
        reportError(ex);
    }
}
