/*
 * Loads one geofence by id and copies the first element of the reply's data array into a GeoFence.
 * Only that element is read. The getter returns the same object that readJson fills, and it holds
 * defaults until the reply has been parsed.
 */
package uk.co.obsania.solacelivetracking.api;

import app.geofence.AppUtils;

import android.content.Context;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.GeoFence;

public class SyncGeofenceDetailsApi extends JsonApiAsyncTask {
    /**
     * Created up front, so getGeofence never returns null, even when the reply has no data.
     */
    private GeoFence geofence = new GeoFence();

    public SyncGeofenceDetailsApi(Context context, String geofenceId) {
        // Uses the same path as the name search but passes Id=, so geofence id g7 gives Id=g7.
        super(context,SolaceSecureAPI.FETCH_GEOFENCES, String.format("Id=%s",geofenceId));
    }

    public GeoFence getGeofence(){
        return geofence;
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        if(!jsonObject.isNull("data")) {
            JSONArray json = jsonObject.getJSONArray("data");
            // Only index 0 is read; any further elements are ignored, and an empty array makes
            // getJSONObject throw JSONException.
            JSONObject geoData = json.getJSONObject(0);
            System.out.println(geoData);
            geofence.setId(geoData.getString("id"));
            geofence.setName(geoData.getString("name"));
            try {
                // A parse failure is only printed and leaves the created date at its default,
                // while the remaining fields are still set.
                Date date = AppUtils.parseUtcDate(geoData.getString("dateCreated"));
                geofence.setCreatedDate(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The boolean and int reads throw on a missing or wrongly typed key, so the object may
            // be left partly filled.
            geofence.setOnEnter(geoData.getBoolean("notifyOnEntry"));
            geofence.setOnExit(geoData.getBoolean("notifyOnExit"));
            geofence.setActive(geoData.getBoolean("isActive"));
            geofence.setNotifyAdmin(geoData.getBoolean("notifyAdmin"));
            geofence.setNotifyUser(geoData.getBoolean("notifyUser"));
            geofence.setUserNotificationText(geoData.getString("userNotificationText"));
            geofence.setAdminNotificationText(geoData.getString("adminNotificationText"));
            geofence.setLocationsCount(geoData.getInt("locationsCount"));
            geofence.setUsersCount(geoData.getInt("usersCount"));
            geofence.setIsAllUsers(geoData.getBoolean("isAllUsers"));
        }
    }
}
