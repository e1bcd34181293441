/*
 * Sends a list of geofence locations as a JSON array to an endpoint and query chosen by the
 * caller, using POST or PUT. Only after the server accepts them is each location saved through the
 * Realm repository. In create mode, if the geofence has users, it then starts
 * InsertGeofenceUsersTask, so a new geofence is written in the order geofence, then locations,
 * then users.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.geofence.data.RealmGeofenceRepository;

import uk.co.obsania.solacelivetracking.SecurePreferencesManager;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.GeoFence;
import uk.co.obsania.solacelivetracking.model.GeofenceLocation;

public class InsertGeofenceLocationsTask extends SolaceApiTask {
    boolean createMode;
    Context context;
    RealmGeofenceRepository repository;
    ArrayList<GeofenceLocation> locations;
    GeoFence geofence;

    /**
     * Helper Solace task for inserting and updating geofence locations
     */
    public InsertGeofenceLocationsTask(Context context, ArrayList<GeofenceLocation> locations,
                                       GeoFence geofence, RealmGeofenceRepository repository,
                                       boolean createMode, String endpoint, String query, boolean isPutMethod) throws JSONException {
        // Endpoint and query come from the caller; InsertGeofenceTask passes "geofence/locations"
        // with no query.
        super(new SecurePreferencesManager(context).getAuthCode(), endpoint, query);

        this.context = context;
        this.geofence = geofence;
        this.locations = locations;
        this.repository = repository;
        this.createMode = createMode;

        setHttpMethod(isPutMethod ? HttpMethod.PUT : HttpMethod.POST);

        JSONArray data = new JSONArray();

        // put(i, ...) keeps the list order in the array. A JSONException from toJson escapes the
        // constructor, so no task is created.
        for (int i = 0; i < locations.size(); i++) {
            data.put(i, locations.get(i).toJson());
        }

        setHttpBody(new RawBody(jsonAsBytes(data), "application/json"));
    }

    @Override
    protected void onPostExecute(Exception e) {
        super.onPostExecute(e);
        if (e == null) {
            for (GeofenceLocation l : this.locations) {
                // addLocation's result only decides whether a line is printed; every location is
                // attempted.
                if (repository.addLocation(l)) {
                    System.out.println("Saved locally: " + l);
                }
            }

            // In update mode, or when there are no users, the chain ends here and users are not
            // sent.
            if (this.createMode && geofence.getGeofenceUsers().size() > 0) {
                try {
                    /**
                     * After locations are entered successfully,
                     * if the user added one or more people to receive geofence alerts they are entered here
                     */
                    InsertGeofenceUsersTask insertGeofenceUsersTask = new InsertGeofenceUsersTask(context, this.geofence.getGeofenceUsers(), this.repository, this.createMode);
                    // The users task gets the same context, repository and mode, and runs on its
                    // own.
                    insertGeofenceUsersTask.execute();
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }
        else e.printStackTrace();
    }
}
