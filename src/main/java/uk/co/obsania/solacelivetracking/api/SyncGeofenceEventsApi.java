/*
 * Fetches one page of geofence events from geofence/events and turns the JSON response into
 * GeofenceEvent objects. The base task calls readJson with the parsed response. readJson appends
 * each readable entry of the data array to a list and keeps the paging cursors, which callers read
 * through the getters once the task has finished. An entry whose date cannot be parsed is skipped,
 * while any other malformed field ends parsing with a JSONException.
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
import uk.co.obsania.solacelivetracking.model.GeofenceEvent;

/**
 * Get geofence events.
 */
public class SyncGeofenceEventsApi extends JsonApiAsyncTask {

    /**
     * Each cursor stays null until a response carries it and is never reset here, so an instance
     * keeps the last value it saw when a later response lacks one.
     */
    private String                    nextPage        = null;
    private String                    prevPage        = null;
    /**
     * Grows with every readJson call on this instance and is returned by reference, so callers
     * share it.
     */
    private ArrayList<GeofenceEvent>  geofenceEvents  = new ArrayList<>();

    /**
     * Api Constructor.
     * @param context               Context
     * @param query                 Query string
     */
    public SyncGeofenceEventsApi(Context context, String query) {
        super(context, "geofence/events", query);
    }

    /**
     * Get the geofence events
     * @return      EventObjects
     */
    public ArrayList<GeofenceEvent> getGeofenceEvents() {
        return geofenceEvents;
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
        // A missing or null data field leaves the list and both cursors untouched. When data is
        // present, paging.cursors must exist or getJSONObject throws.
        if(jsonObject.isNull("data") == false) {
            JSONArray jsonData = jsonObject.getJSONArray("data");
            for(int i=0;i<jsonData.length();i++) {
                // Null array slots are skipped instead of failing the whole page.
                if(jsonData.isNull(i) == false) {
                    try {
                        // Every nested object (user, geofence, location) and every field is
                        // required. A missing one throws JSONException out of readJson, and the
                        // events already added stay in the list.
                        GeofenceEvent geofenceEvent = new GeofenceEvent(jsonData.getJSONObject(i).getString("id"),
                                                                        jsonData.getJSONObject(i).getJSONObject("user").getString("userId"),
                                                                        jsonData.getJSONObject(i).getJSONObject("user").getString("name"),
                                                                        jsonData.getJSONObject(i).getJSONObject("geofence").getString("id"),
                                                                        jsonData.getJSONObject(i).getJSONObject("geofence").getString("name"),
                                                                        jsonData.getJSONObject(i).getJSONObject("location").getString("id"),
                                                                        jsonData.getJSONObject(i).getJSONObject("location").getString("name"),
                                                                        jsonData.getJSONObject(i).getBoolean("isEnter"),
                                                                        jsonData.getJSONObject(i).getString("adminNotificationText"),
                                                                        jsonData.getJSONObject(i).getString("userNotificationText"),
                                                                        AppUtils.parseUtcDate(jsonData.getJSONObject(i).getString("dateCreated")));
                        geofenceEvents.add(geofenceEvent);
                    }
                    catch(ParseException ex) {
                        // Only a dateCreated that AppUtils.parseUtcDate rejects ends up here; that
                        // event is dropped and the loop moves on to the next entry.
                        ex.printStackTrace();
                    }
                }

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
