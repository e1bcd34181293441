/*
 * Holds one user's standing within a geofence: the geofence and user it links, a status, when that
 * status last changed, and the user's contact details. An instance is built empty, from explicit
 * values, or copied from a stored GeofenceUserRecord, and toJson turns it back into a JSONObject.
 * compareTo orders users by last update time, so a list of them can be sorted by that time.
 */
package uk.co.obsania.solacelivetracking.model;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.GeofenceUserRecord;
import com.jalverex.android.util.UTCFormatter;

public class GeofenceUser implements Comparable<GeofenceUser>, Serializable {

    private String geofenceId;
    private String id;
    private Date lastUpdated;
    private String name;
    private String phoneNumber;
    /**
     * New users start as "Unknown", but the parameterised constructors overwrite this with
     * whatever status they are given, including null.
     */
    private String status = "Unknown";
    private String userId;
    private String username;

    public GeofenceUser() {
        // Each user built here gets a fresh random UUID, lowercased, as its id; only the record
        // constructor and setId take an id from outside.
        id = UUID.randomUUID().toString().toLowerCase();
    }

    public GeofenceUser(String geofenceId, String userId, String status, Date lastUpdated) {
        id = UUID.randomUUID().toString().toLowerCase();
        this.geofenceId = geofenceId;
        this.userId = userId;
        this.status = status;
        this.lastUpdated = lastUpdated;
    }

    public GeofenceUser(String geofenceId, String userId, String status, Date lastUpdated, String name, String username, String phoneNumber) {
        id = UUID.randomUUID().toString().toLowerCase();
        this.geofenceId = geofenceId;
        this.userId = userId;
        this.status = status;
        this.lastUpdated = lastUpdated;
        this.name = name;
        this.username = username;
        this.phoneNumber = phoneNumber;
    }

    public GeofenceUser(GeofenceUserRecord geofenceUserRecord) {
        // Keeps the stored id instead of making a new one, so a user read back from a record keeps
        // its identity.
        this.id = geofenceUserRecord.getId();
        this.geofenceId = geofenceUserRecord.getGeofenceId();
        this.userId = geofenceUserRecord.getUserId();
        this.status = geofenceUserRecord.getStatus();
        this.lastUpdated = geofenceUserRecord.getLastUpdated();
        this.name = geofenceUserRecord.getName();
        this.username = geofenceUserRecord.getUsername();
        this.phoneNumber = geofenceUserRecord.getPhoneNumber();
    }

    @Override
    public int compareTo(GeofenceUser user) {
        // When either date is missing, the two users compare as equal (0) instead of throwing.
        if (getLastUpdated() == null || user.getLastUpdated() == null) {
            return 0;
        }
        // Earlier dates sort first: for example, 10:00 compared with 11:00 gives a negative
        // result.
        return getLastUpdated().compareTo(user.lastUpdated);
    }

    public String getGeofenceId() {
        return this.geofenceId;
    }

    public String getId() {
        return this.id;
    }

    public Date getLastUpdated() {
        return this.lastUpdated;
    }

    public String getName() {
        return this.name;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getStatus() {
        return this.status;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public JSONObject toJson() throws JSONException {
        // org.json's put drops a key whose value is null, so unset fields are left out of the
        // output instead of being written as null.
        JSONObject json = new JSONObject();
        json.put("id", this.id);
        json.put("geofenceId", this.geofenceId);
        json.put("userId", this.userId);
        json.put("status", this.status);
        // The date is written as text from UTCFormatter; every other field is put as it is.
        json.put("lastUpdated", UTCFormatter.dateToString(this.lastUpdated));
        json.put("name", this.name);
        json.put("username", this.username);
        json.put("phoneNumber", this.phoneNumber);
        return json;
    }
}
