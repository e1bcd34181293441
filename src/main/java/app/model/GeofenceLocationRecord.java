package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import uk.co.obsania.solacelivetracking.model.GeofenceLocation;

/**
 * The type Geofence location record.
 */
public class GeofenceLocationRecord extends RealmObject {

    /**
     * This record is one location of a geofence: a point given by latitude and longitude plus an
     * int radius. It is tied to its geofence through geofenceId.
     */
    @PrimaryKey
    private String id;

    private String geofenceId;

    private String name;

    private String placeName;

    /**
     * Latitude, longitude and radius are primitives, so an unset record holds 0, 0 and 0 rather
     * than null. A zero value here cannot be told apart from one that was never set.
     */
    private double latitude;

    private double longitude;

    private int radius;

    /**
     * isActive defaults to false, so a location built with the no-argument constructor is
     * inactive.
     */
    private boolean isActive;

    private Date createdDate;

    /**
     * Instantiates a new Geofence location record.
     */
    public GeofenceLocationRecord() {}

    /**
     * Instantiates a new Geofence location record.
     *
     * @param geofenceLocation the geofence location
     */
    public GeofenceLocationRecord(GeofenceLocation geofenceLocation) {
        // Every field is copied from geofenceLocation. Each setter writes a separate field, so the
        // order of these calls has no effect.
        setId(geofenceLocation.getId());
        setRadius(geofenceLocation.getRadius());
        setName(geofenceLocation.getName());
        setPlaceName(geofenceLocation.getPlaceName());
        setLatitude(geofenceLocation.getLatitude());
        setLongitude(geofenceLocation.getLongitude());
        setActive(geofenceLocation.getIsActive());
        setCreatedDate(geofenceLocation.getCreatedDate());
        setGeofenceId(geofenceLocation.getGeofenceId());
    }

    /**
     * Each accessor returns its field directly. The public getters below call these accessors
     * instead of the fields.
     */
    public String realmGet$id() {
        return id;
    }

    public String realmGet$geofenceId() {
        return geofenceId;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$placeName() {
        return placeName;
    }

    public double realmGet$latitude() {
        return latitude;
    }

    public double realmGet$longitude() {
        return longitude;
    }

    public int realmGet$radius() {
        return radius;
    }

    public boolean realmGet$isActive() {
        return isActive;
    }

    public Date realmGet$createdDate() {
        return createdDate;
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
     * Gets geofence id.
     *
     * @return the geofence id
     */
    public String getGeofenceId() {
        return this.realmGet$geofenceId();
    }

    /**
     * Is active boolean.
     *
     * @return the boolean
     */
    public boolean isActive() {
        return this.realmGet$isActive();
    }

    /**
     * Gets latitude.
     *
     * @return the latitude
     */
    public double getLatitude() {
        return this.realmGet$latitude();
    }

    /**
     * Gets longitude.
     *
     * @return the longitude
     */
    public double getLongitude() {
        return this.realmGet$longitude();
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
     * Gets place name.
     *
     * @return the place name
     */
    public String getPlaceName() {
        return this.realmGet$placeName();
    }

    /**
     * Gets radius.
     *
     * @return the radius
     */
    public int getRadius() {
        return this.realmGet$radius();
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
     * Sets active.
     *
     * @param active the active
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    /**
     * Sets latitude.
     *
     * @param latitude the latitude
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Sets longitude.
     *
     * @param longitude the longitude
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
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
     * Sets place name.
     *
     * @param placeName the place name
     */
    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    /**
     * Sets radius.
     *
     * @param radius the radius
     */
    public void setRadius(int radius) {
        this.radius = radius;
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
