/*
 * Fetches one page of geofence locations from geofence/locations and converts each entry of the
 * response's data array into a GeofenceLocation. readJson fills the list and records the after and
 * before cursors, which callers read through the getters when the task finishes.
 */
package uk.co.obsania.solacelivetracking.api;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.GeofenceLocation;

/**
 * Get geofence locations.
 */
public class SyncGeofenceLocationsApi extends JsonApiAsyncTask {

    /**
     * Set only when the response has the matching cursor and never cleared, so an earlier value
     * survives a response without one.
     */
    private String nextPage = null;
    private String prevPage = null;
    /**
     * Accumulates across readJson calls and is handed out by reference.
     */
    private ArrayList<GeofenceLocation> locations = new ArrayList<>();

    /**
     * Api Constructor.
     *
     * @param context Context
     * @param query   Query string
     */
    public SyncGeofenceLocationsApi(Context context, String query) {
        super(context, "geofence/locations", query);
    }

    /**
     * Get the geofence locations
     *
     * @return Locations
     */
    public ArrayList<GeofenceLocation> getGeofenceLocations() {
        return locations;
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
        // With data absent or null, nothing is parsed and the cursors keep their previous values.
        if (jsonObject.isNull("data") == false) {
            JSONArray jsonData = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonData.length(); i++) {
                // Null slots are not skipped here. A null entry or any missing field throws
                // JSONException, which ends the page after the earlier entries have already been
                // added.
                GeofenceLocation temp = new GeofenceLocation(
                        jsonData.getJSONObject(i).getString("id"),
                        jsonData.getJSONObject(i).getInt("radius"),
                        jsonData.getJSONObject(i).getString("name"),
                        jsonData.getJSONObject(i).getString("placeName"),
                        jsonData.getJSONObject(i).getDouble("latitude"),
                        jsonData.getJSONObject(i).getDouble("longitude"),
                        jsonData.getJSONObject(i).getBoolean("isActive"),
                        jsonData.getJSONObject(i).getString("geofenceId"));
                locations.add(temp);
            }
            // paging.cursors is required whenever data is present.
            JSONObject jsonOPaging = jsonObject.getJSONObject("paging").getJSONObject("cursors");
            if (jsonOPaging.has("after")) {
                nextPage = jsonOPaging.getString("after");
            }
            if (jsonOPaging.has("before")) {
                prevPage = jsonOPaging.getString("before");
            }
        }


    }
}
