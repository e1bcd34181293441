package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import uk.co.obsania.solacelivetracking.model.GeofenceEvent;

/**
 * The type Geofence event record.
 */
public class GeofenceEventRecord extends RealmObject {

    /**
     * This record is one geofence crossing. User and geofence names are stored as strings next to
     * their ids, and a copied name changes only if its setter is called.
     */
    @PrimaryKey
    private String id;

    private String userId;

    private String userName;

    private String geofenceId;

    private String geofenceName;

    private String geofenceLocationId;

    private String geofenceLocationName;

    /**
     * A single flag records the direction of the crossing, and there is no separate exit field.
     * Being a primitive, it is false until set.
     */
    private boolean isEnter;

    /**
     * createdOn is stored as given. This class never fills it with the current time, so it stays
     * null unless it is set.
     */
    private Date createdOn;

    /**
     * The notification texts are copied per event, and this class does not derive them from any
     * geofence template.
     */
    private String userNotificationText;

    private String adminNotificationText;

    /**
     * Instantiates a new Geofence event record.
     */
    public GeofenceEventRecord() {}

    /**
     * Instantiates a new Geofence event record.
     *
     * @param event the event
     */
    public GeofenceEventRecord(GeofenceEvent event) {
        // All eleven fields are copied from event. Each setter writes only its own field, so the
        // order of these calls has no effect.
        setId(event.getId());
        setUserId(event.getUserId());
        setUserName(event.getUserName());
        setGeofenceId(event.getGeofenceId());
        setGeofenceName(event.getGeofenceName());
        setGeofenceLocationId(event.getGeofenceLocationId());
        setGeofenceLocationName(event.getGeofenceLocationName());
        setEnter(event.getIsEnter());
        setAdminNotificationText(event.getAdminNotificationText());
        setUserNotificationText(event.getUserNotificationText());
        setCreatedOn(event.getCreatedOn());
    }

    /**
     * Each accessor returns its field directly. The public getters call these accessors instead of
     * the fields.
     */
    public String realmGet$id() {
        return id;
    }

    public String realmGet$userId() {
        return userId;
    }

    public String realmGet$userName() {
        return userName;
    }

    public String realmGet$geofenceId() {
        return geofenceId;
    }

    public String realmGet$geofenceName() {
        return geofenceName;
    }

    public String realmGet$geofenceLocationId() {
        return geofenceLocationId;
    }

    public String realmGet$geofenceLocationName() {
        return geofenceLocationName;
    }

    public boolean realmGet$isEnter() {
        return isEnter;
    }

    public Date realmGet$createdOn() {
        return createdOn;
    }

    public String realmGet$userNotificationText() {
        return userNotificationText;
    }

    public String realmGet$adminNotificationText() {
        return adminNotificationText;
    }

    /**
     * Gets admin notification text.
     *
     * @return the admin notification text
     */
    public String getAdminNotificationText() {
        return this.realmGet$adminNotificationText();
    }

    /**
     * Gets created on.
     *
     * @return the created on
     */
    public Date getCreatedOn() {
        return this.realmGet$createdOn();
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
     * Gets geofence location id.
     *
     * @return the geofence location id
     */
    public String getGeofenceLocationId() {
        return this.realmGet$geofenceLocationId();
    }

    /**
     * Gets geofence location name.
     *
     * @return the geofence location name
     */
    public String getGeofenceLocationName() {
        return this.realmGet$geofenceLocationName();
    }

    /**
     * Gets geofence name.
     *
     * @return the geofence name
     */
    public String getGeofenceName() {
        return this.realmGet$geofenceName();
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
     * Gets user name.
     *
     * @return the user name
     */
    public String getUserName() {
        return this.realmGet$userName();
    }

    /**
     * Gets user notification text.
     *
     * @return the user notification text
     */
    public String getUserNotificationText() {
        return this.realmGet$userNotificationText();
    }

    /**
     * Is enter boolean.
     *
     * @return the boolean
     */
    public boolean isEnter() {
        return this.realmGet$isEnter();
    }

    /**
     * Sets admin notification text.
     *
     * @param adminNotificationText the admin notification text
     */
    public void setAdminNotificationText(String adminNotificationText) {
        this.adminNotificationText = adminNotificationText;
    }

    /**
     * Sets created on.
     *
     * @param createdOn the created on
     */
    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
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
     * Sets geofence location id.
     *
     * @param geofenceLocationId the geofence location id
     */
    public void setGeofenceLocationId(String geofenceLocationId) {
        this.geofenceLocationId = geofenceLocationId;
    }

    /**
     * Sets geofence location name.
     *
     * @param geofenceLocationName the geofence location name
     */
    public void setGeofenceLocationName(String geofenceLocationName) {
        this.geofenceLocationName = geofenceLocationName;
    }

    /**
     * Sets geofence name.
     *
     * @param geofenceName the geofence name
     */
    public void setGeofenceName(String geofenceName) {
        this.geofenceName = geofenceName;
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
     * Sets enter.
     *
     * @param enter the enter
     */
    public void setEnter(boolean enter) {
        // The setter is named setEnter while the field is named isEnter, so the names differ from
        // the usual pairing.
        isEnter = enter;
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
     * Sets user name.
     *
     * @param userName the user name
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Sets user notification text.
     *
     * @param userNotificationText the user notification text
     */
    public void setUserNotificationText(String userNotificationText) {
        this.userNotificationText = userNotificationText;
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
