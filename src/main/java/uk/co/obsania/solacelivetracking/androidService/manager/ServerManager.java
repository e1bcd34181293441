package uk.co.obsania.solacelivetracking.androidService.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.jalverex.android.task.ApiAsyncTask;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.SharedPreferencesManager;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.JObject;
import uk.co.obsania.solacelivetracking.model.SOS;
import uk.co.obsania.solacelivetracking.model.TrackingLocation;
import uk.co.obsania.solacelivetracking.model.TrackingSession;
import uk.co.obsania.solacelivetracking.realm.RealmLoginSession;
import uk.co.obsania.solacelivetracking.realm.RealmSOS;
import uk.co.obsania.solacelivetracking.realm.RealmTrackingSession;

/**
 * Queues locations and posts them as one JSON array. At most one request is in flight, and a post
 * starts only MIN_SERVER_INTERVAL_MILLIS after the last successful one. S is the session type that
 * end() closes.
 */
public abstract class ServerManager<T extends JObject, S> {

    /**
     * 5000 ms is 5 s, measured from the last successful push, not from the last attempt.
     */
    private static final int MIN_SERVER_INTERVAL_MILLIS = 5000;

    private final UUID userId;
    private final String groupId;
    private final String mAuthorization;

    private ArrayDeque<T> mLocationsToUpdate = new ArrayDeque<>();
    private Date mLastServerLocationUpdate = null;
    private SolaceApiTask mActiveTask = null;
    private DataPushCallback mCallback;
    private TrackingSession mTrackingSession;
    private SOS mSOS;
    private FusedLocationProviderClient client;

    public interface DataPushCallback {
        void onDataPushCompleted(Exception e);
    }

    /**
     * Neither session is set here, so a successful push persists nothing to Realm.
     */
    public ServerManager(Context context, String groupId) {
        SharedPreferencesManager mPrefsManager = new SharedPreferencesManager(context);
        mAuthorization = mPrefsManager.loadAuthCode();
        this.userId = RealmLoginSession.getUserIdAsUUID();
        this.groupId = groupId;
    }

    public ServerManager(Context context, TrackingSession trackingSession) {
        SharedPreferencesManager mPrefsManager = new SharedPreferencesManager(context);
        mAuthorization = mPrefsManager.loadAuthCode();
        this.userId = RealmLoginSession.getUserIdAsUUID();
        this.groupId = trackingSession.getTrackingSessionId();
        mTrackingSession = trackingSession;
        client = new FusedLocationProviderClient(context);

    }

    public ServerManager(Context context, SOS sos) {
        SharedPreferencesManager mPrefsManager = new SharedPreferencesManager(context);
        mAuthorization = mPrefsManager.loadAuthCode();
        this.userId = RealmLoginSession.getUserIdAsUUID();
        this.groupId = sos.getSosId();
        mSOS = sos;
        client = new FusedLocationProviderClient(context);
    }

    public void setCallback(DataPushCallback callback) {
        mCallback = callback;
    }

    /**
     * The location stays queued even when this send is skipped, and goes out with the next send
     * that passes every check.
     */
    public void postLocation(T location, boolean isFirstInTask, boolean isLastInTask) {
        mLocationsToUpdate.add(location);
        updateLocations(isFirstInTask, isLastInTask);
    }

    private void updateLocations(boolean isFirstInTask, boolean isLastInTask) {
        // We cannot add a location to the server if there are no created locations.
        if (mLocationsToUpdate.size() == 0)
            return;

        // We cannot add a location to the server if there is no profile (and hence user/pass) to
        // send it to.
        if (userId == null)
            return;

        // Throttle server updates to at most one per minimum interval
        if (!sufficientlyLongSinceLastServerUpdate()) {
            return;
        }

        // We cannot add a location to the server if there is already a location being added to the
        // server.
        if (mActiveTask != null)
            return;

        // Snapshot of the queue. Only these entries are removed on success, so locations added
        // meanwhile wait for the next send.
        final ArrayList<T> locationsUpdated = new ArrayList<>(mLocationsToUpdate);
        JSONArray mTrackingLocationsJson = getJson(locationsUpdated);

        // One location that fails to serialise holds back the whole batch; the queue is left as it
        // was.
        if (mTrackingLocationsJson == null)
            return;

        final String api_path =  locationPath();
        mActiveTask = new SolaceApiTask(mAuthorization, api_path, locationQuery(userId, groupId));
        mActiveTask.setHttpMethod(ApiAsyncTask.HttpMethod.POST);

        // POST parameter(s) of the request
        mActiveTask.setHttpBody(new ApiAsyncTask.HttpBody(SolaceApiTask.jsonAsBytes(mTrackingLocationsJson), "application/json"));

        // 15 s each for connecting and for reading.
        mActiveTask.setNetworkTimeout(15000);
        mActiveTask.setReadTimeout(15000);

        //We don't need a callback for the last request if it isn't the first (redundant)
        if (isFirstInTask || !isLastInTask) {
            mActiveTask.setCallback((res, e) -> onTrackingLocationsTaskComplete(e, isFirstInTask, locationsUpdated));
        }
        mActiveTask.execute();
    }

    /**
     * Counts timeouts over the life of this manager; it is not reset after a success.
     */
    private int failCount = 0;
    /**
     * Any error on a first push is reported at once, with no retry. Timeouts retry up to 4 times;
     * the fifth is reported. Other errors are reported and leave the sent locations queued. A
     * success drops the sent locations and reports null.
     */
    private void onTrackingLocationsTaskComplete(Exception ex, boolean isFirstInTask, Collection<T> locationsUpdated) {
        if (ex != null && isFirstInTask) {
            mActiveTask = null;
            // mCallback is called without a null check, so setCallback must run before a request
            // completes.
            mCallback.onDataPushCompleted(ex);
            return;
        }

        if (ex instanceof TimeoutException) {
            failCount++;
            if (failCount <= 4) {
                // Allow the retry to start a new task
                mActiveTask = null;
                ServerManager manager = this;
                // Handler() binds to the current thread's looper. The delay grows with failCount:
                // 15 s, 30 s, 45 s, 60 s.
                new Handler().postDelayed(() -> manager.retry(), failCount * 15000);
                return;
            } else {
                mActiveTask = null;
                mCallback.onDataPushCompleted(ex);
                return;
            }
        }

        if (ex != null) {
            mActiveTask = null;
            mCallback.onDataPushCompleted(ex);
            return;
        }

        // Removes by equality with the snapshot, leaving later additions queued.
        mLocationsToUpdate.removeAll(locationsUpdated);
        // The throttle clock restarts only here, after a completed push.
        mLastServerLocationUpdate = new Date();

        // Persist the corresponding session now that its locations have reached the server.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            if (mTrackingSession != null)
                realm.executeTransaction(
                        innerRealm -> innerRealm.copyToRealmOrUpdate(new RealmTrackingSession(mTrackingSession)));
            if (mSOS != null) {
                realm.executeTransaction(
                        innerRealm -> innerRealm.copyToRealmOrUpdate(new RealmSOS(mSOS)));
            }

        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
        }

        mActiveTask = null;
        mCallback.onDataPushCompleted(null);
    }

    /**
     * On the next fresh high-accuracy fix, posts a copy of the newest queued location with that
     * fix, if one is still queued. The request is removed at that first fix.
     */
    private void retry() {
        // Create the location request
        LocationRequest locationRequest = LocationRequest.create();
        // Request high accuracy locations
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Request a fresh location and repost it with the last queued one
        client.requestLocationUpdates(locationRequest, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                client.removeLocationUpdates(this);
                // A later push may have sent them all meanwhile
                if (mLocationsToUpdate.isEmpty()) return;

                // The last location still waiting to be sent
                TrackingLocation last = (TrackingLocation) mLocationsToUpdate.getLast();
                TrackingLocation updated = new TrackingLocation(last, locationResult.getLastLocation());

                // Passing false, false always attaches the completion callback.
                postLocation((T) updated, false, false);
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
            }
        }, Looper.getMainLooper());
    }

    protected abstract String locationPath();

    protected String locationQuery(UUID userId, String groupId) {
        return String.format("userId=%s&groupId=%s", userId, groupId);
    }

    /**
     * Ends the session with a PUT and no callback. An id that is not a valid UUID skips the
     * request.
     */
    public void end(S session) {
        UUID uuid = sessionId(session);
        if (uuid == null) {
            return;
        }
        SolaceApiTask task = new SolaceApiTask(mAuthorization, endPath(), endQuery(uuid));
        task.setHttpMethod(ApiAsyncTask.HttpMethod.PUT);
        task.execute();
    }

    protected abstract String id(S session);

    /**
     * Any failure, such as a null id or a malformed string, gives null.
     */
    private UUID sessionId(S session) {
        try {
            return UUID.fromString(id(session));
        }catch (Exception e) {
            return null;
        }
    }

    protected abstract String endPath();

    protected abstract String endQuery(UUID id);

    private JSONArray getJson(Collection<T> locations) {
        try {
            JSONArray jarray = new JSONArray();
            for (T location: locations) {
                JSONObject json = new JSONObject();
                location.writeJSONObject(json);

                jarray.put(json);
            }
            return jarray;
        } catch (JSONException e) {
            // Just bail out
            return null;
        }
    }

    /**
     * True before the first successful push. Example: a push that completes at t=0 allows the next
     * at t ≥ 5000 ms.
     */
    private boolean sufficientlyLongSinceLastServerUpdate() {
        return mLastServerLocationUpdate == null || (new Date().getTime() - mLastServerLocationUpdate.getTime()) >= MIN_SERVER_INTERVAL_MILLIS;
    }
}
