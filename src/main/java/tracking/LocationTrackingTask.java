/*
 * Queues location records and uploads them in batches as a JSON array for one tracking session or
 * SOS. addLocation appends to the pending queue and calls sendPending, which sends only when a
 * user id exists, at least 5 seconds have passed since the last successful send, and no request is
 * in flight. The POST is built after a token refresh, and its result goes to onSendFinished. A
 * success drops the sent items, stamps the time, saves the session or SOS to Realm and reports
 * null to the error callback, while a timeout schedules a fresh location fix that re-enters
 * addLocation.
 */
package tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import app.model.LoginSessionSettings;
import app.model.SosRecord;
import app.model.TrackingSessionRecord;

import app.sync2.SyncStateException;

import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskManager;

import uk.co.obsania.solacelivetracking.SecurePreferencesManager;
import uk.co.obsania.solacelivetracking.api.TokenManager;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.JObject;
import uk.co.obsania.solacelivetracking.model.SOS;
import uk.co.obsania.solacelivetracking.model.TrackingLocation;
import uk.co.obsania.solacelivetracking.model.TrackingSession;

public abstract class LocationTrackingTask<T extends JObject, S> {

    private final Context context;
    /**
     * Records not yet acknowledged; ones added while a request runs stay for a later send.
     */
    private ArrayDeque<T> pending;
    private final UUID userId;
    private final String sessionId;
    private Date lastSentTime;
    /**
     * Non-null while an insert request is outstanding, which keeps one batch in flight at a time.
     */
    private SolaceApiTask currentTask;
    private ErrorCallback errorCallback;
    private FusedLocationProviderClient locationClient;
    private TrackingSession session;
    private SOS sos;
    private TaskManager taskManager;
    private TokenManager tokenManager;
    /**
     * Counts timeouts across sends, driving the retry delay and limit in onSendFinished.
     */
    private int retryCount;

    public interface ErrorCallback {
        void onError(Exception e);
    }

    protected abstract String getStopEndpoint();
    protected abstract String groupQuery(UUID groupId);
    protected abstract String extractId(S data);
    protected abstract String getInsertEndpoint();

    /**
     * Each constructor sets only one of sos and session; the other stays null, which tells
     * onSendFinished which record to save. A null userId means sendPending never sends.
     */
    @SuppressLint("VisibleForTests")
    public LocationTrackingTask(Context context, SOS sos) {
        pending = new ArrayDeque<>();
        lastSentTime = null;
        currentTask = null;
        retryCount = 0;
        userId = LoginSessionSettings.getSessionUuid();
        this.sessionId = sos.getSosId();
        this.sos = sos;
        locationClient = new FusedLocationProviderClient(context);
        taskManager = new TaskManager(context);
        this.context = context;
        tokenManager = TokenManager.getInstance(context);
    }

    @SuppressLint("VisibleForTests")
    public LocationTrackingTask(Context context, TrackingSession session) {
        pending = new ArrayDeque<>();
        lastSentTime = null;
        currentTask = null;
        retryCount = 0;
        userId = LoginSessionSettings.getSessionUuid();
        this.sessionId = session.getTrackingSessionId();
        this.session = session;
        locationClient = new FusedLocationProviderClient(context);
        taskManager = new TaskManager(context);
        this.context = context;
        tokenManager = TokenManager.getInstance(context);
    }

    /**
     * Example: yields "userId=<user uuid>&groupId=<sessionId>".
     */
    protected String insertQuery(UUID userId, String sessionId) {
        return String.format("userId=%s&groupId=%s", userId, sessionId);
    }

    private void sendPending(final boolean updateSentTime, boolean skipTimeCheck) {
        if (pending.size() == 0) return;
        if (userId == null) return;

        if (!shouldSend()) return;

        // Wait for previous task to finish
        if (currentTask != null) return;

        // The batch is a snapshot, so records added during the request are not removed when it
        // succeeds.
        final ArrayList<T> batch = new ArrayList<>(this.pending);
        final JSONArray body = toJsonArray(batch);
        // If any record fails to serialise, nothing is sent and all records stay queued.
        if (body == null) return;

        // Building the request inside the callback means the auth code is read only after the
        // refresh finishes.
        tokenManager.addToQueue(new TokenManager.TakenManagerCallback() {
            private void sendFinished(boolean updateSentTime, ArrayList<T> batch, CallbackTask callbackTask, Exception e) {
                onSendFinished(e, updateSentTime, batch);
            }

            @Override
            public void tokenRefreshFinished(Exception e) {
                // Aborts this send; currentTask stays null and the records remain queued for the
                // next addLocation.
                if (e instanceof SyncStateException) return;

                currentTask = new SolaceApiTask(new SecurePreferencesManager(context).getAuthCode(), getInsertEndpoint(), insertQuery(userId, sessionId));
                currentTask.setHttpMethod(HttpTask.HttpMethod.POST);
                currentTask.setHttpBody(new HttpTask.RawBody(SolaceApiTask.jsonAsBytes(body), "application/json"));
                currentTask.setNetworkTimeout(15000);
                currentTask.setReadTimeout(15000);

                // The callback is replaced on each send and captures this batch, so onSendFinished
                // removes exactly what was posted.
                taskManager.setCallback(((callbackTask, e1) -> sendFinished(updateSentTime, batch, callbackTask, e1)));

                taskManager.startTask(currentTask);
            }
        });

        tokenManager.runTokenRefresh();
    }

    private JSONArray toJsonArray(Collection<T> objects) {
        try {
            final JSONArray array = new JSONArray();
            for (T object : objects) {
                final JSONObject jsonObject = new JSONObject();
                object.writeJSONObject(jsonObject);
                array.put(jsonObject);
            }

            return array;
        } catch (JSONException e) {
            return null;
        }
    }

    private void writeSession(Realm realm) {
        realm.copyToRealmOrUpdate(new TrackingSessionRecord(session));
    }

    private void writeSos(Realm realm) {
        realm.copyToRealmOrUpdate(new SosRecord(sos));
    }

    /**
     * setErrorCallback must have been called before a send finishes, since every path here calls
     * it. An error with updateSentTime true is reported without retry; otherwise a
     * TimeoutException retries after 15, 30, 45 and 60 seconds, and once retryCount passes 4 it is
     * reported. Clearing currentTask on every path lets the next send start.
     */
    private void onSendFinished(Exception e, boolean updateSentTime, Collection<T> sent) {
        if (e != null && updateSentTime) {
            errorCallback.onError(e);
            currentTask = null;
            return;
        }

        if (e instanceof TimeoutException) {
            ++retryCount;
            if (retryCount <= 4) {
                // new Handler() binds to the calling thread's looper, so this must run on a thread
                // that has one.
                new Handler().postDelayed(this::requestLocation, 15000 * retryCount);
            }
            else {
                errorCallback.onError(e);
            }

            currentTask = null;
            return;
        }

        if (e != null) {
            errorCallback.onError(e);
            currentTask = null;
            return;
        }

        // Example: pending [a, b] was posted and c arrived meanwhile; afterwards only c remains.
        pending.removeAll(sent);
        lastSentTime = new Date();

        // A Realm failure is only printed; the send still counts as a success.
        try (final Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            if (session != null) {
                realm.executeTransaction(this::writeSession);
            }
            if (sos != null) {
                realm.executeTransaction(this::writeSos);
            }
        } catch (RealmException|RealmFileException rfe) {
            rfe.printStackTrace();
        }

        currentTask = null;
        // A null error signals a successful upload to the callback.
        errorCallback.onError(null);
    }

    /**
     * Asks for one high-accuracy fix: the callback unregisters itself on the first result and
     * turns it into a new record derived from the newest pending one. The cast assumes T is
     * TrackingLocation, as in both subclasses shown.
     */
    @SuppressLint("MissingPermission")
    private void requestLocation() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationClient.requestLocationUpdates(
                locationRequest,
                new LocationCallback() {
                    @Override public void onLocationAvailability(LocationAvailability locationAvailability) { super.onLocationAvailability(locationAvailability); }

                    @Override public void onLocationResult(LocationResult locationResult) { super.onLocationResult(locationResult);
                        locationClient.removeLocationUpdates(this);
                        if (pending.isEmpty()) return;
                        TrackingLocation last = (TrackingLocation) pending.getLast();
                        TrackingLocation next = new TrackingLocation(last, locationResult.getLastLocation());
                        // Passing false for updateSentTime lets a timeout of this resend retry
                        // again.
                        addLocation((T) next, false, false);
                    }
                },
                Looper.getMainLooper()
        );
    }

    /**
     * Any failure, including a malformed or null id, yields null.
     */
    private UUID parseUuid(S instance) {
        try { return UUID.fromString(extractId(instance)); }
        catch (Exception e) { return null; }
    }

    /**
     * Example: last success at t ms; a call at t+3000 returns false, at t+5000 true.
     */
    private boolean shouldSend() {
        return lastSentTime == null || (new Date().getTime()) - lastSentTime.getTime() >= 5000;
    }

    /**
     * Sends a PUT to the stop endpoint for the id taken from the instance, outside the token queue
     * and without handling the result; an id that does not parse as a UUID sends nothing.
     */
    public void updateRemote(S instance) {
        final UUID sessionId = parseUuid(instance);
        if (sessionId == null) return;

        final SolaceApiTask stopTask = new SolaceApiTask(
            new SecurePreferencesManager(context).getAuthCode(),
            getStopEndpoint(),
            groupQuery(sessionId)
        );
        stopTask.setHttpMethod(HttpTask.HttpMethod.PUT);
        stopTask.execute();
    }

    /**
     * The record is queued even when sendPending skips sending, so it goes out with a later batch.
     */
    public void addLocation(final T trackingLocation, final boolean updateSentTime, final boolean skipTimeCheck) {
        pending.add(trackingLocation);
        sendPending(updateSentTime, skipTimeCheck);
    }

    public void setErrorCallback(ErrorCallback errorCallback) { this.errorCallback = errorCallback; }
}
