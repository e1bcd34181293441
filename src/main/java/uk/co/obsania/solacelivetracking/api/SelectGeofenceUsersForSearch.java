/*
 * Searches the users of one geofence and turns each item of the reply's data array into a
 * GeofenceUser. The constructor builds the query string for the base task. The readJson override
 * then fills the list from the parsed reply, and getGeofenceUsers hands that same list to callers
 * once the task has run.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.GeofenceUser;

public class SelectGeofenceUsersForSearch extends JsonApiAsyncTask {
    /**
     * Starts empty and stays empty when the reply has no data; the getter returns this list object
     * itself, not a copy.
     */
    ArrayList<GeofenceUser> geofenceUsers = new ArrayList<>();
    public SelectGeofenceUsersForSearch(Context context, String searchText, String geofenceId) {
        // The %1$s and %2$s markers are positional, and a * is added after the search text:
        // geofenceId g1 with text an gives geofenceId=g1&name=an*.
        super(context, SolaceSecureAPI.FETCH_GEOFENCE_USERS, String.format("geofenceId=%1$s&name=%2$s*", geofenceId, searchText));
    }

    public ArrayList<GeofenceUser> getGeofenceUsers() {
        return geofenceUsers;
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        System.out.println(jsonObject);
        // isNull is true both for a missing key and for a JSON null, so either case leaves the
        // list empty instead of throwing.
        if (!jsonObject.isNull("data")) {
            JSONArray json = jsonObject.getJSONArray("data");
            System.out.println(jsonObject.length());
            for (int i = 0; i < json.length(); i++) {
                GeofenceUser geofenceUser = new GeofenceUser();
                // Every field is read with getString, so a missing key throws JSONException and
                // ends the loop; users added before that point stay in the list.
                geofenceUser.setId(json.getJSONObject(i).getString("id"));
                geofenceUser.setGeofenceId(json.getJSONObject(i).getString("geofenceId"));
                geofenceUser.setUserId(json.getJSONObject(i).getString("userId"));
                geofenceUser.setName(json.getJSONObject(i).getString("name"));
                geofenceUser.setUsername(json.getJSONObject(i).getString("username"));
                geofenceUser.setPhoneNumber(json.getJSONObject(i).getString("phoneNumber"));
                System.out.println(geofenceUser.getName() + "added");
                geofenceUsers.add(geofenceUser);

            }
        }
    }
}
