/*
 * Fetches a single geofence event by id and fills a GeofenceEvent with details of the user, the
 * geofence and the location, plus a GeofenceLocation holding the coordinates and radius. The reply
 * is the event object itself, not a data array. Both objects live in fields that readJson fills,
 * and the location is attached to the event at the end.
 */
package uk.co.obsania.solacelivetracking.api;

import app.geofence.AppUtils;

import android.content.Context;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.GeofenceEvent;
import uk.co.obsania.solacelivetracking.model.GeofenceLocation;

public class SyncGeofenceEventDataApi extends JsonApiAsyncTask {
    /**
     * Both objects are created when the task is built, so getGeofenceEvent never returns null.
     */
    private GeofenceEvent geofenceEvent = new GeofenceEvent();
    private GeofenceLocation eventLocation = new GeofenceLocation();

    public SyncGeofenceEventDataApi(Context context, String geofenceEventId){
        // Requests the singular event path, so event id e5 gives Id=e5.
        super(context, SolaceSecureAPI.FETCH_GEOFENCE_EVENT, String.format("Id=%s", geofenceEventId));
    }

    public GeofenceEvent getGeofenceEvent(){
        return geofenceEvent;
    }

    @Override
    protected void readJson(JSONObject jsonObject) throws JSONException {
        // The user, geofence and location objects are required; a missing one throws JSONException
        // before the later fields are set.
        geofenceEvent.setId(jsonObject.getString("id"));
        geofenceEvent.setUserId(jsonObject.getJSONObject("user").getString("userId"));
        geofenceEvent.setUserName(jsonObject.getJSONObject("user").getString("name"));
        geofenceEvent.setGeofenceId(jsonObject.getJSONObject("geofence").getString("id"));
        geofenceEvent.setGeofenceName(jsonObject.getJSONObject("geofence").getString("name"));
        // The same location id and name are read here for the event and again below for the
        // location object.
        geofenceEvent.setGeofenceLocationId(jsonObject.getJSONObject("location").getString("id"));
        geofenceEvent.setGeofenceLocationName(jsonObject.getJSONObject("location").getString("name"));
        geofenceEvent.setIsEnter(jsonObject.getBoolean("isEnter"));
        geofenceEvent.setAdminNotificationText(jsonObject.getString("adminNotificationText"));
        geofenceEvent.setUserNotificationText(jsonObject.getString("userNotificationText"));
        // A bad date is printed and skipped, and parsing carries on with the location fields.
        try {
            Date date = AppUtils.parseUtcDate(jsonObject.getString("dateCreated"));
            geofenceEvent.setCreatedOn(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        eventLocation.setId(jsonObject.getJSONObject("location").getString("id"));
        // getInt cuts a decimal radius down to an int, so 150.7 becomes 150.
        eventLocation.setRadius(jsonObject.getJSONObject("location").getInt("radius"));
        eventLocation.setName(jsonObject.getJSONObject("location").getString("name"));
        eventLocation.setPlaceName(jsonObject.getJSONObject("location").getString("placeName"));
        eventLocation.setLatitude(jsonObject.getJSONObject("location").getDouble("latitude"));
        eventLocation.setLongitude(jsonObject.getJSONObject("location").getDouble("longitude"));
        // The location takes its geofence id from the geofence object, because the location object
        // is not read for one.
        eventLocation.setGeofenceId(jsonObject.getJSONObject("geofence").getString("id"));
        // Runs last, so the event links to the location only after every location field has been
        // set.
        geofenceEvent.setGeofenceLocation(eventLocation);

    }
}
