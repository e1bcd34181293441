/*
 * Models a geofence: a named rule with an active flag, entry and exit flags, user and admin
 * notification switches with their texts, and a choice of all users or a listed set. The
 * no-argument constructor supplies defaults for a new fence, the parameterised one takes settings
 * from the caller, and the record constructor restores a stored fence. All three start with empty
 * location and user lists, which callers fill through setNewGeofenceLocation and
 * setNewGeofenceUser. toJson sends only the fence's own settings; the lists and their counts are
 * not serialized.
 */
package uk.co.obsania.solacelivetracking.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import com.jalverex.android.util.UTCFormatter;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.GeofenceRecord;

public class GeoFence implements Comparable<GeoFence>, Serializable {

    private String adminNotificationText;
    private Date createdDate;
    private String customerId;
    private boolean isActive;
    private boolean onEnter;
    private boolean onExit;
    private boolean isAllUsers;
    /**
     * locationsCount and usersCount are stored apart from these lists, and nothing here keeps them
     * in step. For example, a fence built from a record has counts but empty lists.
     */
    private ArrayList<GeofenceLocation> geofenceLocations;
    private ArrayList<GeofenceUser> geofenceUsers;
    private String id;
    private int locationsCount;
    private String name;
    private boolean notifyAdmin;
    private boolean notifyUser;
    private String userNotificationText;
    private int usersCount;

    /**
     * Defaults for a new fence: both triggers on, active, both notifications on, all users,
     * placeholder notification texts and a fresh random UUID as id. createdDate and customerId
     * stay null until set.
     */
    public GeoFence() {
        onEnter = true;
        onExit = true;
        isActive = true;
        notifyUser = true;
        notifyAdmin = true;
        userNotificationText = "You have Entered/Exited geofence: Geofence Name";
        adminNotificationText = "User Name has Entered/Exited geofence: Geofence Name";
        isAllUsers = true;
        geofenceLocations = new ArrayList<>();
        geofenceUsers = new ArrayList<>();
        this.id = UUID.randomUUID().toString().toLowerCase();
    }

    /**
     * Entry and exit triggers are always switched on here and a new random id is generated, so
     * only the passed settings vary. createdDate and customerId are left null.
     */
    public GeoFence(String name,
            boolean isActive,
            boolean notifyUser,
            boolean notifyAdmin,
            String userNotificationText,
            String adminNotificationText,
            int locationsCount,
            int usersCount,
            boolean isAllUsers
    ) {
        onEnter = true;
        onExit = true;
        geofenceLocations = new ArrayList<>();
        geofenceUsers = new ArrayList<>();

        this.id = UUID.randomUUID().toString().toLowerCase();
        this.name = name;
        this.isActive = isActive;
        this.notifyUser = notifyUser;
        this.notifyAdmin = notifyAdmin;
        this.userNotificationText = userNotificationText;
        this.adminNotificationText = adminNotificationText;
        this.locationsCount = locationsCount;
        this.usersCount = usersCount;
        this.isAllUsers = isAllUsers;

    }

    /**
     * Takes the id from the record instead of generating one, so the fence keeps its identity
     * through storage.
     */
    public GeoFence(GeofenceRecord geofenceRecord) {
        geofenceLocations = new ArrayList<>();
        geofenceUsers = new ArrayList<>();

        this.id = geofenceRecord.getId();
        this.customerId = geofenceRecord.getCustomerId();
        this.name = geofenceRecord.getName();
        this.createdDate = geofenceRecord.getCreatedDate();
        this.onEnter = geofenceRecord.isOnEnter();
        this.onExit = geofenceRecord.isOnExit();
        this.isActive = geofenceRecord.isActive();
        this.notifyUser = geofenceRecord.isNotifyUser();
        this.notifyAdmin = geofenceRecord.isNotifyAdmin();
        this.userNotificationText = geofenceRecord.getUserNotificationText();
        this.adminNotificationText = geofenceRecord.getAdminNotificationText();
        this.locationsCount = geofenceRecord.getLocationsCount();
        this.usersCount = geofenceRecord.getUsersCount();
        this.isAllUsers = geofenceRecord.isAllUsers();
    }

    /**
     * Orders fences by createdDate, earliest first. If either date is null the result is 0, so an
     * undated fence compares equal to every other fence, dated or not.
     */
    @Override
    public int compareTo(GeoFence o) {
        return getCreatedDate() != null && o.getCreatedDate() != null ? getCreatedDate().compareTo(o.createdDate) : 0;
    }

    public String getAdminNotificationText() {
        return this.adminNotificationText;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    public String getCustomerId() {
        return this.customerId;
    }

    /**
     * Returns the list itself, not a copy, so a caller adding or removing items changes this fence
     * directly.
     */
    public ArrayList<GeofenceLocation> getGeofenceLocations() {
        return this.geofenceLocations;
    }

    public ArrayList<GeofenceUser> getGeofenceUsers() {
        return this.geofenceUsers;
    }

    public String getId() {
        return this.id;
    }

    public int getLocationsCount() {
        return this.locationsCount;
    }

    public String getName() {
        return this.name;
    }

    public String getUserNotificationText() {
        return this.userNotificationText;
    }

    public int getUsersCount() {
        return this.usersCount;
    }

    public boolean isActive() {
        return this.isActive;
    }

    public boolean isAllUsers() {
        return this.isAllUsers;
    }

    public boolean isOnEnter() {
        return this.onEnter;
    }

    public boolean isOnExit() {
        return this.onExit;
    }

    public boolean notifyAdmin() {
        return this.notifyAdmin;
    }

    public boolean notifyUser() {
        return this.notifyUser;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setAdminNotificationText(String adminNotificationText) {
        this.adminNotificationText = adminNotificationText;
    }

    public void setCreatedDate(Date date) {
        this.createdDate = date;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Replaces the list reference. If null is passed, a later setNewGeofenceLocation throws
     * NullPointerException.
     */
    public void setGeofenceLocations(ArrayList<GeofenceLocation> geofenceLocations) {
        this.geofenceLocations = geofenceLocations;
    }

    public void setGeofenceUsers(ArrayList<GeofenceUser> geofenceUsers) {
        this.geofenceUsers = geofenceUsers;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAllUsers(boolean isAllUsers) {
        this.isAllUsers = isAllUsers;
    }

    public void setLocationsCount(int locationsCount) {
        this.locationsCount = locationsCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Appends to the current list; duplicates are not checked.
     */
    public void setNewGeofenceLocation(GeofenceLocation geofenceLocation) {
        this.geofenceLocations.add(geofenceLocation);
    }

    public void setNewGeofenceUser(GeofenceUser geofenceUser) {
        this.geofenceUsers.add(geofenceUser);
    }

    public void setNotifyAdmin(boolean notifyAdmin) {
        this.notifyAdmin = notifyAdmin;
    }

    public void setNotifyUser(boolean notifyUser) {
        this.notifyUser = notifyUser;
    }

    public void setOnEnter(boolean onEnter) {
        this.onEnter = onEnter;
    }

    public void setOnExit(boolean onExit) {
        this.onExit = onExit;
    }

    public void setUserNotificationText(String userNotificationText) {
        this.userNotificationText = userNotificationText;
    }

    public void setUsersCount(int usersCount) {
        this.usersCount = usersCount;
    }

    /**
     * Serializes the fence's settings only. onEnter and onExit are written under the keys
     * notifyOnEntry and notifyOnExit, and the locations, users and both counts are left out.
     * JSONObject.put removes a key when given null, so a fence with no customerId or name produces
     * JSON without that key.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject json = new JSONObject();

        json.put("id", id);
        json.put("customerId", customerId);
        json.put("name", name);
        json.put("createdDate", UTCFormatter.dateToString(createdDate));
        json.put("notifyOnEntry", onEnter);
        json.put("notifyOnExit", onExit);
        json.put("isActive", isActive);
        json.put("notifyUser", notifyUser);
        json.put("notifyAdmin", notifyAdmin);
        json.put("userNotificationText", userNotificationText);
        json.put("adminNotificationText", adminNotificationText);
        json.put("isAllUsers", isAllUsers);

        return json;
    }
}
