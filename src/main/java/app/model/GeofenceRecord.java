package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import uk.co.obsania.solacelivetracking.model.GeoFence;

/**
 * The type Geofence record.
 */
public class GeofenceRecord extends RealmObject {

    /**
     * The boolean and int fields default to false and 0. A record built with the no-argument
     * constructor is therefore inactive, notifies no one and has zero counts.
     */
    @PrimaryKey
    private String id;

    private String customerId;

    private Date createdDate;

    private String name;

    /**
     * onEnter and onExit are separate flags, so both, either or neither may be true.
     */
    private boolean onEnter;

    private boolean onExit;

    private boolean active;

    private boolean notifyUser;

    private String userNotificationText;

    private String adminNotificationText;

    private boolean notifyAdmin;

    /**
     * The counts are plain ints stored as given. This class does not check them against any list
     * or range.
     */
    private int locationsCount;

    private int usersCount;

    /**
     * allUsers is kept independently of usersCount, and this class keeps no link between the flag
     * and the count.
     */
    private boolean allUsers;

    /**
     * Instantiates a new Geofence record.
     */
    public GeofenceRecord() {
        // Both notification texts start as templates with angle-bracket placeholders. Nothing in
        // this class fills in those placeholders.
        setUserNotificationText("You have <Entered/Exited> geofence: <Geofence Name>");
        setAdminNotificationText("<User Name> has <Entered/Exited> geofence: <Geofence Name>");
    }

    /**
     * Instantiates a new Geofence record.
     *
     * @param geoFence the geo fence
     */
    public GeofenceRecord(GeoFence geoFence) {
        // The same templates are set first and are then replaced by the texts copied from geoFence
        // below. They stay in place only until those two setters run.
        setUserNotificationText("You have <Entered/Exited> geofence: <Geofence Name>");
        setAdminNotificationText("<User Name> has <Entered/Exited> geofence: <Geofence Name>");

        // Every field is copied from geoFence. Each setter writes only its own field, so the order
        // of these calls has no effect beyond the template overwrite above.
        setId(geoFence.getId());
        setCustomerId(geoFence.getCustomerId());
        setName(geoFence.getName());
        setCreatedDate(geoFence.getCreatedDate());
        setOnEnter(geoFence.isOnEnter());
        setOnExit(geoFence.isOnExit());
        setActive(geoFence.isActive());
        setNotifyUser(geoFence.notifyUser());
        setNotifyAdmin(geoFence.notifyAdmin());
        setUserNotificationText(geoFence.getUserNotificationText());
        setAdminNotificationText(geoFence.getAdminNotificationText());
        setLocationsCount(geoFence.getLocationsCount());
        setUsersCount(geoFence.getUsersCount());
        setAllUsers(geoFence.isAllUsers());
    }

    /**
     * Each accessor returns its field directly. The public getters below call these accessors, so
     * changing an accessor changes what the getter returns.
     */
    public String realmGet$id() {
        return id;
    }

    public String realmGet$customerId() {
        return customerId;
    }

    public Date realmGet$createdDate() {
        return createdDate;
    }

    public String realmGet$name() {
        return name;
    }

    public boolean realmGet$onEnter() {
        return onEnter;
    }

    public boolean realmGet$onExit() {
        return onExit;
    }

    public boolean realmGet$active() {
        return active;
    }

    public boolean realmGet$notifyUser() {
        return notifyUser;
    }

    public String realmGet$userNotificationText() {
        return userNotificationText;
    }

    public String realmGet$adminNotificationText() {
        return adminNotificationText;
    }

    public boolean realmGet$notifyAdmin() {
        return notifyAdmin;
    }

    public int realmGet$locationsCount() {
        return locationsCount;
    }

    /**
     * This returns the allUsers flag, which is unrelated to the count that realmGet$usersCount returns.
     */
    public boolean realmGet$allUsers() {
        return allUsers;
    }

    public int realmGet$usersCount() {
        return usersCount;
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
     * Gets created date.
     *
     * @return the created date
     */
    public Date getCreatedDate() {
        return this.realmGet$createdDate();
    }

    /**
     * Gets customer id.
     *
     * @return the customer id
     */
    public String getCustomerId() {
        return this.realmGet$customerId();
    }

    /**
     * Gets locations count.
     *
     * @return the locations count
     */
    public int getLocationsCount() {
        return this.realmGet$locationsCount();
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
     * Gets user notification text.
     *
     * @return the user notification text
     */
    public String getUserNotificationText() {
        return this.realmGet$userNotificationText();
    }

    /**
     * Gets users count.
     *
     * @return the users count
     */
    public int getUsersCount() {
        return this.realmGet$usersCount();
    }

    /**
     * Is active boolean.
     *
     * @return the boolean
     */
    public boolean isActive() {
        return this.realmGet$active();
    }

    /**
     * Is all users boolean.
     *
     * @return the boolean
     */
    public boolean isAllUsers() {
        return this.realmGet$allUsers();
    }

    /**
     * Is notify admin boolean.
     *
     * @return the boolean
     */
    public boolean isNotifyAdmin() {
        return this.realmGet$notifyAdmin();
    }

    /**
     * Is notify user boolean.
     *
     * @return the boolean
     */
    public boolean isNotifyUser() {
        return this.realmGet$notifyUser();
    }

    /**
     * Is on enter boolean.
     *
     * @return the boolean
     */
    public boolean isOnEnter() {
        return this.realmGet$onEnter();
    }

    /**
     * Is on exit boolean.
     *
     * @return the boolean
     */
    public boolean isOnExit() {
        return this.realmGet$onExit();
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
     * Sets created date.
     *
     * @param createdDate the created date
     */
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Sets customer id.
     *
     * @param customerId the customer id
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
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
     * Sets active.
     *
     * @param active the active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Sets all users.
     *
     * @param allUsers the all users
     */
    public void setAllUsers(boolean allUsers) {
        this.allUsers = allUsers;
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return this.realmGet$id();
    }

    /**
     * Sets locations count.
     *
     * @param locationsCount the locations count
     */
    public void setLocationsCount(int locationsCount) {
        this.locationsCount = locationsCount;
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
     * Sets notify admin.
     *
     * @param notifyAdmin the notify admin
     */
    public void setNotifyAdmin(boolean notifyAdmin) {
        this.notifyAdmin = notifyAdmin;
    }

    /**
     * Sets notify user.
     *
     * @param notifyUser the notify user
     */
    public void setNotifyUser(boolean notifyUser) {
        this.notifyUser = notifyUser;
    }

    /**
     * Sets on enter.
     *
     * @param onEnter the on enter
     */
    public void setOnEnter(boolean onEnter) {
        this.onEnter = onEnter;
    }

    /**
     * Sets on exit.
     *
     * @param onExit the on exit
     */
    public void setOnExit(boolean onExit) {
        this.onExit = onExit;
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
     * Sets users count.
     *
     * @param usersCount the users count
     */
    public void setUsersCount(int usersCount) {
        this.usersCount = usersCount;
    }
}
