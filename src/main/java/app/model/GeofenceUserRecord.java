package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import uk.co.obsania.solacelivetracking.model.GeofenceUser;

/**
 * The type Geofence user record.
 */
public class GeofenceUserRecord extends RealmObject {

    /**
     * This record links one user to one geofence through geofenceId and userId. The user's name,
     * username and phone number are copied next to those ids.
     */
    @PrimaryKey
    private String id;

    private String geofenceId;

    private String userId;

    /**
     * status is a plain string. This class accepts any value and does not check it against a fixed
     * set.
     */
    private String status;

    /**
     * lastUpdated is stored as given. This class never sets it to the current time.
     */
    private Date lastUpdated;

    private String name;

    private String username;

    private String phoneNumber;

    /**
     * Instantiates a new Geofence user record.
     */
    public GeofenceUserRecord() {}

    /**
     * Instantiates a new Geofence user record.
     *
     * @param geofenceUser the geofence user
     */
    public GeofenceUserRecord(GeofenceUser geofenceUser) {
        // All eight fields are copied from geofenceUser. Each setter writes one field, so the
        // order of these calls has no effect.
        setId(geofenceUser.getId());
        setGeofenceId(geofenceUser.getGeofenceId());
        setUserId(geofenceUser.getUserId());
        setStatus(geofenceUser.getStatus());
        setLastUpdated(geofenceUser.getLastUpdated());
        setName(geofenceUser.getName());
        setUsername(geofenceUser.getUsername());
        setPhoneNumber(geofenceUser.getPhoneNumber());
    }

    /**
     * Each accessor returns its field directly. The public getters call these accessors instead of
     * the fields.
     */
    public String realmGet$id() {
        return id;
    }

    public String realmGet$geofenceId() {
        return geofenceId;
    }

    public String realmGet$userId() {
        return userId;
    }

    public String realmGet$status() {
        return status;
    }

    public Date realmGet$lastUpdated() {
        return lastUpdated;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$username() {
        return username;
    }

    public String realmGet$phoneNumber() {
        return phoneNumber;
    }

    /**
     * Gets geofence id.
     *
     * @return the geofence id
     */
    public String getGeofenceId() {
        return this.realmGet$geofenceId();
    }

    /**
     * Gets last updated.
     *
     * @return the last updated
     */
    public Date getLastUpdated() {
        return this.realmGet$lastUpdated();
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return this.realmGet$name();
    }

    /**
     * Gets phone number.
     *
     * @return the phone number
     */
    public String getPhoneNumber() {
        return this.realmGet$phoneNumber();
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public String getStatus() {
        return this.realmGet$status();
    }

    /**
     * Gets user id.
     *
     * @return the user id
     */
    public String getUserId() {
        return this.realmGet$userId();
    }

    /**
     * Gets username.
     *
     * @return the username
     */
    public String getUsername() {
        return this.realmGet$username();
    }

    /**
     * Sets geofence id.
     *
     * @param geofenceId the geofence id
     */
    public void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets last updated.
     *
     * @param lastUpdated the last updated
     */
    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets phone number.
     *
     * @param phoneNumber the phone number
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Sets status.
     *
     * @param status the status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Sets user id.
     *
     * @param userId the user id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Sets username.
     *
     * @param username the username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return this.realmGet$id();
    }
}
