/*
 * Posts one geofence enter or exit event to "geofence/events" with the stored auth code. The
 * constructor looks up the geofence id for the given location in the local Realm repository and
 * builds the full JSON body straight away, so the request carries the values known when it was
 * created. The outcome is only logged; nothing is stored locally.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.geofence.data.RealmGeofenceRepository;

import uk.co.obsania.solacelivetracking.SecurePreferencesManager;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;

public class InsertGeofenceEventTask extends SolaceApiTask {
    private final String TAG = "InsertGeofenceEventTask";
    Context context;
    String geofenceId;
    String dateCreated;
    boolean isEnter;
    String userId;
    String locationId;

    RealmGeofenceRepository repository;

    /**
     * Helper Solace task for sending geofence events to the server
     */
    public InsertGeofenceEventTask(Context context, String userId, String locationId, boolean isEnter, String dateCreated) {
        super(context, new SecurePreferencesManager(context).getAuthCode(), "geofence/events", null);

        this.context = context;
        this.userId = userId;
        this.locationId = locationId;
        this.isEnter = isEnter;
        this.dateCreated = dateCreated;

        this.repository = new RealmGeofenceRepository();

        // Get the geofence id associated with the location.
        this.geofenceId = repository.getGeofenceId(this.locationId);

        setHttpMethod(HttpMethod.POST);

        JSONObject body = new JSONObject();

        try {
            // The body takes the form {"user":{"userId":...}, "geofence":{"id":...},
            // "location":{"id":...}, "isEnter":..., "dateCreated":...}.
            body.put("user", new JSONObject().put("userId", this.userId));
            body.put("geofence", new JSONObject().put("id", this.geofenceId));
            body.put("location", new JSONObject().put("id", this.locationId));
            body.put("isEnter", this.isEnter);
            body.put("dateCreated", this.dateCreated);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "InsertGeofenceEventTask: " + body);
        setHttpBody(new RawBody(jsonAsBytes(body), "application/json"));
    }

    @Override
    protected void onPostExecute(Exception e) {
        // The superclass handles the result first; a null exception means the request succeeded.
        super.onPostExecute(e);
        // The outcome is only logged here; GeofenceEventWorker has a failed insert retried. Nothing is
        // stored locally.
        if (e == null) {
            Log.i(TAG, "onPostExecute: Geofence event created successfully");
        }
        else {
            Log.i(TAG, "onPostExecute: Geofence event creation failed " + geofenceId + " - " + e.getMessage());
        }
    }
}
