/*
 * Fetches one page of geofences from the geofences endpoint and builds a GeoFence for each entry
 * of the data array, including its notification flags, texts and location and user counts.
 * readJson appends them to a list and sets both paging cursors, which the getters return after the
 * task completes. An absent cursor resets the stored value to null, so getNextPage and getPrevPage
 * reflect only the latest response that had data.
 */
package uk.co.obsania.solacelivetracking.api;

import app.geofence.AppUtils;

import android.content.Context;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.GeoFence;

/**
 * Get geofences.
 */
public class SyncGeofencesApi extends JsonApiAsyncTask {

    private String nextPage = null;
    private String prevPage = null;
    /**
     * Appended to on each readJson call and returned by reference, so a reused instance also lists
     * earlier pages.
     */
    private ArrayList<GeoFence> geofences = new ArrayList<>();

    /**
     * Api Constructor.
     *
     * @param context Context
     * @param query   Query string
     */
    public SyncGeofencesApi(Context context, String query) {
        super(context, "geofences", query);
    }

    /**
     * Get the geofences
     *
     * @return Geofences
     */
    public ArrayList<GeoFence> getGeofences() {
        return geofences;
    }

    /**
     * Get the next page in the cursor
     *
     * @return Cursor String
     */
    public String getNextPage() {
        return nextPage;
    }

    /**
     * get the previous page in the cursor
     *
     * @return Cursor String
     */
    public String getPrevPage() {
        return prevPage;
    }

    /**
     * Read the JSON
     *
     * @param jsonObject JSON
     * @throws JSONException JSON Exception
     */
    @Override
    protected void readJson(final JSONObject jsonObject) throws JSONException {
        // When data is missing or null, nothing changes, including the cursors, which are reset
        // only inside this block.
        if (jsonObject.isNull("data") == false) {
            JSONArray jsonData = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonData.length(); i++) {
                // Null slots are skipped, but a slot that is not an object still throws
                // JSONException.
                if (jsonData.isNull(i) == false) {
                    try {
                        // The setters run in order, so a ParseException from dateCreated abandons
                        // the half-filled GeoFence before it is added, and the next entry is
                        // tried.
                        GeoFence temp = new GeoFence();
                        temp.setId(jsonData.getJSONObject(i).getString("id"));
                        temp.setName(jsonData.getJSONObject(i).getString("name"));
                        temp.setCreatedDate(AppUtils.parseUtcDate(jsonData.getJSONObject(i).getString("dateCreated")));
                        temp.setOnEnter(jsonData.getJSONObject(i).getBoolean("notifyOnEntry"));
                        temp.setOnExit(jsonData.getJSONObject(i).getBoolean("notifyOnExit"));
                        temp.setActive(jsonData.getJSONObject(i).getBoolean("isActive"));
                        temp.setNotifyAdmin(jsonData.getJSONObject(i).getBoolean("notifyAdmin"));
                        temp.setNotifyUser(jsonData.getJSONObject(i).getBoolean("notifyUser"));
                        temp.setUserNotificationText(jsonData.getJSONObject(i).getString("userNotificationText"));
                        temp.setAdminNotificationText(jsonData.getJSONObject(i).getString("adminNotificationText"));
                        temp.setLocationsCount(jsonData.getJSONObject(i).getInt("locationsCount"));
                        temp.setUsersCount(jsonData.getJSONObject(i).getInt("usersCount"));
                        // Any missing or mistyped field throws JSONException out of readJson,
                        // leaving the earlier geofences in the list.
                        temp.setIsAllUsers(jsonData.getJSONObject(i).getBoolean("isAllUsers"));
                        geofences.add(temp);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                }

            }
            // Example: cursors {"after":"x"} give nextPage x and prevPage null, which clears a
            // before cursor kept from an earlier response.
            JSONObject jsonOPaging = jsonObject.getJSONObject("paging").getJSONObject("cursors");
            if (jsonOPaging.has("after")) {
                nextPage = jsonOPaging.getString("after");
            }
            else {
                nextPage = null;
            }
            if (jsonOPaging.has("before")) {
                prevPage = jsonOPaging.getString("before");
            }
            else {
                prevPage = null;
            }
        }


    }
}
