/*
 * Records one geofence event: the user, the fence and location with their ids and names, an enter
 * flag, the two notification texts and a creation time. Events come from three constructors: a
 * blank one with only a random id, one with every scalar field given, or a stored
 * GeofenceEventRecord. Events compare by creation time. The geofence and location objects are
 * extras attached only through setters, next to their ids and names; toJson sends just the ids,
 * the enter flag and the time.
 */
package uk.co.obsania.solacelivetracking.model;

import java.util.Date;
import java.util.UUID;

import com.jalverex.android.util.UTCFormatter;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.GeofenceEventRecord;

public class GeofenceEvent implements Comparable<GeofenceEvent> {


    private String adminNotificationText;
    private Date createdOn;
    /**
     * Set only through setGeofence. No constructor fills it, and nothing keeps it matching
     * geofenceId.
     */
    private GeoFence geofence;
    private String geofenceId;
    /**
     * Set only through setGeofenceLocation, and independent of geofenceLocationId in the same way.
     */
    private GeofenceLocation geofenceLocation;
    private String geofenceLocationId;
    private String geofenceLocationName;
    private String geofenceName;
    private String id;
    private boolean isEnter;
    private String userId;
    private String userName;
    private String userNotificationText;

    /**
     * Only the id is filled. Every other field is null, and isEnter is false, until the setters
     * are called.
     */
    public GeofenceEvent() {
        this.id = UUID.randomUUID().toString().toLowerCase();
    }

    /**
     * Keeps the caller's id instead of generating one. The attached geofence and location objects
     * stay null.
     */
    public GeofenceEvent(String id,
            String userId,
            String userName,
            String geofenceId,
            String geofenceName,
            String geofenceLocationId,
            String geofenceLocationName,
            boolean isEnter,
            String adminNotificationText,
            String userNotificationText,
            Date createdOn) {
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.geofenceId = geofenceId;
        this.geofenceName = geofenceName;
        this.geofenceLocationId = geofenceLocationId;
        this.geofenceLocationName = geofenceLocationName;
        this.isEnter = isEnter;
        this.adminNotificationText = adminNotificationText;
        this.userNotificationText = userNotificationText;
        this.createdOn = createdOn;
    }

    /**
     * Copies every scalar field from the stored record. The attached geofence and location objects
     * are left null.
     */
    public GeofenceEvent(GeofenceEventRecord geofenceEventRecord) {
        id = geofenceEventRecord.getId();
        userId = geofenceEventRecord.getUserId();
        userName = geofenceEventRecord.getUserName();
        geofenceId = geofenceEventRecord.getGeofenceId();
        geofenceName = geofenceEventRecord.getGeofenceName();
        geofenceLocationId = geofenceEventRecord.getGeofenceLocationId();
        geofenceLocationName = geofenceEventRecord.getGeofenceLocationName();
        isEnter = geofenceEventRecord.isEnter();
        adminNotificationText = geofenceEventRecord.getAdminNotificationText();
        userNotificationText = geofenceEventRecord.getUserNotificationText();
        createdOn = geofenceEventRecord.getCreatedOn();
    }

    /**
     * Orders events by createdOn, earliest first. If either event has no date the result is 0, so
     * an undated event compares equal to every event, dated or not.
     */
    @Override
    public int compareTo(GeofenceEvent o) {
        return getCreatedOn() != null && o.getCreatedOn() != null ? getCreatedOn().compareTo(o.getCreatedOn()) : 0;
    }

    public String getAdminNotificationText() {
        return this.adminNotificationText;
    }

    public Date getCreatedOn() {
        return this.createdOn;
    }

    public GeoFence getGeofence() {
        return this.geofence;
    }

    public String getGeofenceId() {
        return this.geofenceId;
    }

    public GeofenceLocation getGeofenceLocation() {
        return this.geofenceLocation;
    }

    public String getGeofenceLocationId() {
        return this.geofenceLocationId;
    }

    public String getGeofenceLocationName() {
        return this.geofenceLocationName;
    }

    public String getGeofenceName() {
        return this.geofenceName;
    }

    public String getId() {
        return this.id;
    }

    public boolean getIsEnter() {
        return this.isEnter;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUserNotificationText() {
        return this.userNotificationText;
    }

    public void setAdminNotificationText(String adminNotificationText) {
        this.adminNotificationText = adminNotificationText;
    }

    public void setCreatedOn(Date date) {
        this.createdOn = date;
    }

    public void setGeofence(GeoFence geoFence) {
        this.geofence = geoFence;
    }

    public void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }

    public void setGeofenceLocation(GeofenceLocation geofenceLocation) {
        this.geofenceLocation = geofenceLocation;
    }

    public void setGeofenceLocationId(String geofenceLocationId) {
        this.geofenceLocationId = geofenceLocationId;
    }

    public void setGeofenceLocationName(String geofenceLocationName) {
        this.geofenceLocationName = geofenceLocationName;
    }

    public void setGeofenceName(String geofenceName) {
        this.geofenceName = geofenceName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsEnter(boolean isEnter) {
        this.isEnter = isEnter;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserNotificationText(String userNotificationText) {
        this.userNotificationText = userNotificationText;
    }

    /**
     * Sends only the ids, the enter flag and the time. The user name, fence and location names and
     * both notification texts are not included. JSONObject.put drops a key whose value is null, so
     * an event without a geofenceLocationId yields JSON with no such key.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("id", id);
        json.put("userId", userId);
        json.put("geofenceId", geofenceId);
        json.put("geofenceLocationId", geofenceLocationId);
        json.put("isEnter", isEnter);
        json.put("createdOn", UTCFormatter.dateToString(createdOn));

        return json;
    }
}
