/*
 * Runs a geofence name search and maps each item of the reply's data array to a GeoFence, with its
 * flags, notification texts and counts. The constructor fixes the query, readJson appends to the
 * list, and getGeofences returns that list after the task completes. A reply without data leaves
 * the list empty.
 */
package uk.co.obsania.solacelivetracking.api;

import app.geofence.AppUtils;

import android.content.Context;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.GeoFence;

public class SelectGeofencesForSearch extends JsonApiAsyncTask {
    /**
     * Holds the results in reply order; it is filled only by readJson and is returned by
     * getGeofences without copying.
     */
    ArrayList<GeoFence> geofences = new ArrayList<>();
    public SelectGeofencesForSearch(Context context, String searchText) {
        // A * is added after the search text, so the text north becomes the query name=north*.
        super(context, SolaceSecureAPI.FETCH_GEOFENCES, String.format("name=%s*", searchText));
    }

    public ArrayList<GeoFence> getGeofences(){
        return geofences;
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        // A missing or null data key skips parsing, so the list stays empty and no exception is
        // thrown.
        if(!jsonObject.isNull("data")) {
            JSONArray json = jsonObject.getJSONArray("data");

            for (int i = 0; i < json.length(); i++) {
                GeoFence geofence = new GeoFence();
                geofence.setId(json.getJSONObject(i).getString("id"));
                geofence.setName(json.getJSONObject(i).getString("name"));
                try {
                    // A date that fails to parse is only printed. The geofence keeps GeoFence's
                    // default created date and is still added to the list.
                    Date date = AppUtils.parseUtcDate(json.getJSONObject(i).getString("dateCreated"));
                    geofence.setCreatedDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Unlike the date, getBoolean throws JSONException when a key is missing or its
                // value is not a boolean, and that stops the whole parse.
                geofence.setOnEnter(json.getJSONObject(i).getBoolean("notifyOnEntry"));
                geofence.setOnExit(json.getJSONObject(i).getBoolean("notifyOnExit"));
                geofence.setActive(json.getJSONObject(i).getBoolean("isActive"));
                geofence.setNotifyAdmin(json.getJSONObject(i).getBoolean("notifyAdmin"));
                geofence.setNotifyUser(json.getJSONObject(i).getBoolean("notifyUser"));
                geofence.setUserNotificationText(json.getJSONObject(i).getString("userNotificationText"));
                geofence.setAdminNotificationText(json.getJSONObject(i).getString("adminNotificationText"));
                // getInt turns a numeric value into an int, so 3.0 becomes 3; a missing key
                // throws.
                geofence.setLocationsCount(json.getJSONObject(i).getInt("locationsCount"));
                geofence.setUsersCount(json.getJSONObject(i).getInt("usersCount"));
                geofence.setIsAllUsers(json.getJSONObject(i).getBoolean("isAllUsers"));
                geofences.add(geofence);
            }
        }
    }
}
