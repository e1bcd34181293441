/*
 * Stores one geofence area as a Realm object keyed by id: a named circle given by centre latitude,
 * longitude and an integer radius. It is built empty for Realm, or from a JSON object whose keys
 * match the field names. Getters delegate to plain accessors, and placeName and createdDate can be
 * read only through those accessors.
 */
package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import util.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceZone extends RealmObject {
    private Date createdDate;
    private String geofenceId;
    /**
     * Realm keeps at most one zone per id.
     */
    @PrimaryKey
    private String id;
    private double latitude;
    private double longitude;
    private String name;
    private String placeName;
    private int radius;

    /**
     * Realm needs this public no-argument constructor to create instances when it loads rows.
     */
    public GeofenceZone() {
    }

    /**
     * Only radius is read with getInt, which throws JSONException when the key is missing or
     * cannot be read as a number, so such a payload builds no zone; the other keys go through the
     * JsonFields helpers.
     */
    public GeofenceZone(JSONObject object) throws JSONException {
        setId(JsonFields.getString(object, "id"));
        setRadius(object.getInt("radius"));
        setName(JsonFields.getString(object, "name"));
        setPlaceName(JsonFields.getString(object, "placeName"));
        setLatitude(JsonFields.getDouble(object, "latitude"));
        setLongitude(JsonFields.getDouble(object, "longitude"));
        setCreatedDate(JsonFields.getDate(object, "createdDate"));
        setGeofenceId(JsonFields.getString(object, "geofenceId"));
    }

    public String getId() {
        return id();
    }

    public String getName() {
        return name();
    }

    public int getRadius() {
        return radius();
    }

    public double getLatitude() {
        return latitude();
    }

    public double getLongitude() {
        return longitude();
    }

    public String getGeofenceId() {
        return geofenceId();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }

    public String id() {
        return this.id;
    }

    public String name() {
        return this.name;
    }

    public String placeName() {
        return this.placeName;
    }

    public int radius() {
        return this.radius;
    }

    public double latitude() {
        return this.latitude;
    }

    public double longitude() {
        return this.longitude;
    }

    public Date createdDate() {
        return this.createdDate;
    }

    public String geofenceId() {
        return this.geofenceId;
    }
}
