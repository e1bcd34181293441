/*
 * Fetches one page of geofence users from geofence/users and maps each entry of the data array
 * onto a GeofenceUser through its setters. readJson appends the users to a list and saves the
 * paging cursors, which the getters expose once the task is done. A bad date leaves only one field
 * unset, while any other missing field aborts the page with a JSONException.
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
import uk.co.obsania.solacelivetracking.model.GeofenceUser;

/**
 * Get geofence Users.
 */
public class SyncGeofenceUsersApi extends JsonApiAsyncTask {

    /**
     * Cursors are written only when present and are not reset, so an old cursor survives a later
     * response that omits it. The list accumulates across calls and is returned by reference.
     */
    private String                    nextPage        = null;
    private String                    prevPage        = null;
    private ArrayList<GeofenceUser>   users           = new ArrayList<>();

    /**
     * Api Constructor.
     * @param context               Context
     * @param query                 Query string
     */
    public SyncGeofenceUsersApi(Context context, String query) {
        super(context, "geofence/users", query);
    }

    /**
     * Get the geofence users
     * @return      Users
     */
    public ArrayList<GeofenceUser> getGeofenceUsers() {
        return users;
    }

    /**
     * Get the next page in the cursor
     * @return      Cursor String
     */
    public String getNextPage() {
        return nextPage;
    }

    /**
     * get the previous page in the cursor
     * @return      Cursor String
     */
    public String getPrevPage() {
        return prevPage;
    }

    /**
     * Read the JSON
     * @param jsonObject    JSON
     * @throws JSONException        JSON Exception
     */
    @Override
    protected void readJson(final JSONObject jsonObject) throws JSONException {
        // A missing or null data field skips both the users and the cursor read.
        if(jsonObject.isNull("data") == false) {
            JSONArray jsonData = jsonObject.getJSONArray("data");
            for(int i=0;i<jsonData.length();i++) {
                // There is no null check on the slot, so a null entry throws JSONException through
                // getJSONObject.
                GeofenceUser temp = new GeofenceUser();
                temp.setId(jsonData.getJSONObject(i).getString("id"));
                temp.setUserId(jsonData.getJSONObject(i).getString("userId"));
                temp.setGeofenceId(jsonData.getJSONObject(i).getString("geofenceId"));
                temp.setStatus(jsonData.getJSONObject(i).getString("status"));
                try {
                    // A ParseException here does not drop the user. The stack trace is printed,
                    // lastUpdated is not set by this code, and the remaining fields are still
                    // read.
                    temp.setLastUpdated(AppUtils.parseUtcDate(jsonData.getJSONObject(i).getString("dateUpdated")));
                }
                catch(ParseException ex) {
                    ex.printStackTrace();
                }
                temp.setName(jsonData.getJSONObject(i).getString("name"));
                temp.setUsername(jsonData.getJSONObject(i).getString("username"));
                temp.setPhoneNumber(jsonData.getJSONObject(i).getString("phoneNumber"));
                users.add(temp);
            }
            JSONObject jsonOPaging = jsonObject.getJSONObject("paging").getJSONObject("cursors");
            if(jsonOPaging.has("after")) {
                nextPage = jsonOPaging.getString("after");
            }
            if(jsonOPaging.has("before")) {
                prevPage = jsonOPaging.getString("before");
            }
        }
    }
}
