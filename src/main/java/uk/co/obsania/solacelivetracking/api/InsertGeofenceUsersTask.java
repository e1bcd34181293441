/*
 * Posts a geofence's users as a JSON array to "geofence/users" with the stored auth code, then
 * saves each user through the Realm repository, but only after the server accepts the request. It
 * is the last step of the create chain started by InsertGeofenceTask.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.geofence.data.RealmGeofenceRepository;

import uk.co.obsania.solacelivetracking.SecurePreferencesManager;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.GeofenceUser;

public class InsertGeofenceUsersTask extends SolaceApiTask {
    Context context;
    ArrayList<GeofenceUser> users;

    boolean createMode;

    RealmGeofenceRepository repository;

    /**
     * Helper Solace task for inserting geofence users
     */
    public InsertGeofenceUsersTask(Context context, ArrayList<GeofenceUser> users, RealmGeofenceRepository repository, boolean createMode) throws JSONException {
        super(new SecurePreferencesManager(context).getAuthCode(), "geofence/users", null);

        this.context = context;
        this.users = users;
        this.repository = repository;
        this.createMode = createMode;

        // POST is used whatever createMode is.
        setHttpMethod(HttpMethod.POST);

        JSONArray data = new JSONArray();

        // The array keeps the list order. A JSONException from toJson escapes the constructor and
        // no task is created.
        for (int i = 0; i < users.size(); i++) {
            data.put(i, users.get(i).toJson());
        }

        setHttpBody(new RawBody(jsonAsBytes(data), "application/json"));
    }

    @Override
    protected void onPostExecute(Exception e) {
        super.onPostExecute(e);
        if (e == null) {
            for (GeofenceUser u : this.users) {
                // addUser's result only decides whether a line is printed; every user is
                // attempted.
                if (repository.addUser(u)) {
                    System.out.println("Saved locally: " + u);
                }
            }
        }
        else e.printStackTrace();
    }


}
