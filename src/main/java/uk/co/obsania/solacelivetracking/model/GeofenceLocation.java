/*
 * One area of a geofence, given by a centre latitude and longitude and an integer radius, with a
 * display name, a place name, an active flag and the id of the fence it belongs to. Locations are
 * created with a random id, with an id from the caller, or from a stored GeofenceLocationRecord.
 * Only the record constructor sets createdDate. toJson writes every field, including the owning
 * geofenceId.
 */
package uk.co.obsania.solacelivetracking.model;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import com.jalverex.android.util.UTCFormatter;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.GeofenceLocationRecord;

public class GeofenceLocation implements Serializable {

    private boolean isActive;
    private Date createdDate;
    private String geofenceId;
    private String id;
    private double latitude;
    private double longitude;
    private String name;
    private String placeName;
    private int radius;

    /**
     * A new location starts active with a random id. Coordinates and radius are 0, and the name
     * fields and geofenceId are null, until set.
     */
    public GeofenceLocation() {
        this.isActive = true;
        this.id = UUID.randomUUID().toString().toLowerCase();
    }

    /**
     * Generates the id itself, and isActive ends as the passed value. createdDate stays null.
     */
    public GeofenceLocation(int radius, String name, String placeName, double latitude, double longitude, boolean isActive, String geofenceId) {
        this.isActive = true;
        this.id = UUID.randomUUID().toString().toLowerCase();
        this.radius = radius;
        this.name = name;
        this.placeName = placeName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isActive = isActive;
        this.geofenceId = geofenceId;

    }

    /**
     * Keeps the caller's id, so an existing location can be rebuilt with the same identity.
     * createdDate stays null.
     */
    public GeofenceLocation(String id, int radius, String name, String placeName, double latitude, double longitude, boolean isActive, String geofenceId) {
        this.id = id;
        this.radius = radius;
        this.name = name;
        this.placeName = placeName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isActive = isActive;
        this.geofenceId = geofenceId;

    }

    /**
     * Restores every field, createdDate included, from the stored record. isActive ends as the
     * record's value.
     */
    public GeofenceLocation(GeofenceLocationRecord geofenceLocationRecord) {
        this.isActive = true;
        this.id = geofenceLocationRecord.getId();
        this.radius = geofenceLocationRecord.getRadius();
        this.name = geofenceLocationRecord.getName();
        this.placeName = geofenceLocationRecord.getPlaceName();
        this.latitude = geofenceLocationRecord.getLatitude();
        this.longitude = geofenceLocationRecord.getLongitude();
        this.isActive = geofenceLocationRecord.isActive();
        this.createdDate = geofenceLocationRecord.getCreatedDate();
        this.geofenceId = geofenceLocationRecord.getGeofenceId();
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public String getGeofenceId() {
        return this.geofenceId;
    }

    public String getId() {
        return this.id;
    }

    public boolean getIsActive() {
        return this.isActive;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getName() {
        return this.name;
    }

    public String getPlaceName() {
        return this.placeName;
    }

    public int getRadius() {
        return this.radius;
    }

    public void setCreatedDate(Date date) {
        this.createdDate = date;
    }

    public void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Unlike GeoFence.toJson, this includes createdDate and the owning geofenceId. A null name,
     * placeName, id or geofenceId is left out, because JSONObject.put removes a key given null.
     * put also throws JSONException if the latitude or longitude is NaN or infinite.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("radius", radius);
        json.put("name", name);
        json.put("placeName", placeName);
        json.put("latitude", latitude);
        json.put("longitude", longitude);
        json.put("isActive", isActive);
        json.put("createdDate", UTCFormatter.dateToString(createdDate));
        json.put("geofenceId", geofenceId);

        return json;
    }
}
