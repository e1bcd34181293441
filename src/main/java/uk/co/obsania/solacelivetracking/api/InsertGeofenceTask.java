/*
 * Creates or updates one geofence on the server at "geofence", using POST in create mode and PUT
 * otherwise, with the geofence's JSON as the body. After a successful request it saves the
 * geofence through the Realm repository. When that save reports true in create mode, it starts
 * InsertGeofenceLocationsTask, which in turn may start InsertGeofenceUsersTask. A failed request
 * leaves local data unchanged and starts nothing further.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.geofence.data.RealmGeofenceRepository;

import uk.co.obsania.solacelivetracking.SecurePreferencesManager;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.GeoFence;

public class InsertGeofenceTask extends SolaceApiTask {
    Context context;
    boolean createMode;
    GeoFence geofence;

    RealmGeofenceRepository repository;

    /**
     * Helper Solace task for insert and update geofence
     */
    public InsertGeofenceTask(Context context, GeoFence geofence, RealmGeofenceRepository repository, boolean createMode) throws JSONException {
        super(new SecurePreferencesManager(context).getAuthCode(), "geofence", null);

        this.context = context;
        this.geofence = geofence;
        this.repository = repository;
        this.createMode = createMode;

        setHttpMethod(createMode ? HttpMethod.POST : HttpMethod.PUT);

        // A JSONException from toJson escapes the constructor, so the task is never created.
        JSONObject data = geofence.toJson();

        setHttpBody(new RawBody(jsonAsBytes(data), "application/json"));
    }

    public GeoFence getGeofence() {
        return geofence;
    }

    @Override
    protected void onPostExecute(Exception e) {
        super.onPostExecute(e);
        if (e == null) {
            // The locations are sent only when addGeofence returns true; if it returns false, the
            // chain stops and nothing is printed.
            if (repository.addGeofence(geofence)) {
                if (createMode) {
                    try {
                        /**
                         * If the geofence is saved to the server and was a new entry,
                         * the locations and users that goes with this Geofence are entered here
                         */
                        InsertGeofenceLocationsTask geofenceLocationsTask = new InsertGeofenceLocationsTask(this.context, this.geofence.getGeofenceLocations(), this.geofence, this.repository, this.createMode, "geofence/locations", null, false);
                        geofenceLocationsTask.execute();
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }

                System.out.println("Saved locally: " + geofence);
            }
        }
        else e.printStackTrace();
    }


}
