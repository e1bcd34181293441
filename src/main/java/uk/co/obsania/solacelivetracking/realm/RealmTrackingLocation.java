/*
 * Turns one position fix into a Realm record and moves it to and from JSON. A record can be built
 * from an Android Location, from a TrackingLocation model, or by reading a JSON object. Readings
 * that a Location does not report are stored as null rather than zero. Three accuracy fields are
 * kept only on API 26 or later. writeJSONObject leaves out null fields, and readJSONObject turns
 * missing keys back into null. Because of this, a record written and then read again keeps its
 * gaps.
 */
package uk.co.obsania.solacelivetracking.realm;

import android.location.Location;
import android.os.Build;

import com.jalverex.android.util.UTCFormatter;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.JObject;
import uk.co.obsania.solacelivetracking.model.TrackingLocation;

public class RealmTrackingLocation extends RealmObject implements JObject {

    /**
     * Key names shared by writeJSONObject and readJSONObject. Changing one changes the format in
     * both directions. Note that the group id travels under the key "groupId".
     */
    private static final String JSON_TRACKING_LOCATION_ID = "locationUpdateId";
    private static final String JSON_TRACKING_SESSION_ID = "groupId";
    private static final String JSON_DATE_TIME = "dateTimeStamp";
    private static final String JSON_LATITUDE = "latitude";
    private static final String JSON_LONGITUDE = "longitude";
    private static final String JSON_HORIZONTAL_ACCURACY = "horizontalAccuracy";
    private static final String JSON_ALTITUDE = "altitude";
    private static final String JSON_VERTICAL_ACCURACY = "verticalAccuracy";
    private static final String JSON_BEARING = "bearing";
    private static final String JSON_BEARING_ACCURACY = "bearingAccuracy";
    private static final String JSON_SPEED = "speed";
    private static final String JSON_SPEED_ACCURACY = "speedAccuracy";
    private static final String JSON_PROVIDER = "provider";
    private static final String JSON_BATTERY_LIFE = "battery";
    private static final String JSON_IS_EMERGENCY = "isEmergency";
    /**
     * Primary key. The first Location constructor leaves it null, so a caller must set it with
     * setLocationUpdateId when needed.
     */
    @PrimaryKey
    private String locationUpdateId;
    private String groupId;
    private Date dateTime;
    private double latitude;
    private double longitude;
    private Float horizontalAccuracy;
    private Double altitude;
    private Float verticalAccuracy;
    private Float bearing;
    private Float bearingAccuracy;
    private Float speed;
    private Float speedAccuracy;
    private String provider;
    /**
     * No constructor sets this. It only gets a value through setBatteryLife or readJSONObject.
     */
    private Float batteryLife;
    private boolean isEmergency;

    /**
     * No-argument constructor for Realm, which creates instances itself when it loads stored
     * records.
     */
    public RealmTrackingLocation() {
    }

    /**
     * Fills every sensor field from the Location, but leaves locationUpdateId, groupId and
     * batteryLife null.
     */
    public RealmTrackingLocation(Location location, boolean isEmergency) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        // getTime is milliseconds since the epoch, which is the unit Date expects.
        this.dateTime = new Date(location.getTime());
        // Each optional reading is null when its has-check is false. This keeps a missing value
        // apart from a real zero: a fix with no altitude stores null, not 0.0.
        this.horizontalAccuracy = location.hasAccuracy() ? location.getAccuracy() : null;
        this.altitude = location.hasAltitude() ? location.getAltitude() : null;
        // The vertical, bearing and speed accuracy getters exist only from API 26 (Android O). On
        // older devices these three fields stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.verticalAccuracy = location.hasVerticalAccuracy() ? location.getVerticalAccuracyMeters() : null;
        } else {
            this.verticalAccuracy = null;
        }
        // The raw bearing goes through the helper, so a value of 360 or more is stored as 0.
        this.bearing = location.hasBearing() ? bearing(location.getBearing()) : null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.bearingAccuracy = location.hasBearingAccuracy() ? location.getBearingAccuracyDegrees() : null;
        } else {
            this.bearingAccuracy = null;
        }
        this.speed = location.hasSpeed() ? location.getSpeed() : null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.speedAccuracy = location.hasSpeedAccuracy() ? location.getSpeedAccuracyMetersPerSecond() : null;
        } else {
            this.speedAccuracy = null;
        }
        this.provider = location.getProvider();
        this.isEmergency = isEmergency;
    }

    /**
     * Same mapping as the constructor above, but it also takes the caller's id and makes a fresh
     * random groupId. Each call yields a new group id, so two records built this way never share
     * one.
     */
    public RealmTrackingLocation(Location location, String locationUpdateId, boolean isEmergency) {
        this.locationUpdateId = locationUpdateId;
        this.groupId = UUID.randomUUID().toString();
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.dateTime = new Date(location.getTime());
        this.horizontalAccuracy = location.hasAccuracy() ? location.getAccuracy() : null;
        this.altitude = location.hasAltitude() ? location.getAltitude() : null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.verticalAccuracy = location.hasVerticalAccuracy() ? location.getVerticalAccuracyMeters() : null;
        } else {
            this.verticalAccuracy = null;
        }
        this.bearing = location.hasBearing() ? bearing(location.getBearing()) : null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.bearingAccuracy = location.hasBearingAccuracy() ? location.getBearingAccuracyDegrees() : null;
        } else {
            this.bearingAccuracy = null;
        }
        this.speed = location.hasSpeed() ? location.getSpeed() : null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.speedAccuracy = location.hasSpeedAccuracy() ? location.getSpeedAccuracyMetersPerSecond() : null;
        } else {
            this.speedAccuracy = null;
        }
        this.provider = location.getProvider();
        this.isEmergency = isEmergency;
    }

    /**
     * Copies every field from the model. On devices below API 26, vertical, bearing and speed
     * accuracy are still set to null, even when the model holds values for them.
     */
    public RealmTrackingLocation(TrackingLocation trackingLocation) {
        this.locationUpdateId = trackingLocation.getLocationUpdateId();
        this.groupId = trackingLocation.getGroupId();
        this.latitude = trackingLocation.getLatitude();
        this.longitude = trackingLocation.getLongitude();
        this.dateTime = trackingLocation.getDateTime();
        this.horizontalAccuracy = trackingLocation.getHorizontalAccuracy();
        this.altitude = trackingLocation.getAltitude();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.verticalAccuracy = trackingLocation.getVerticalAccuracy();
        } else {
            this.verticalAccuracy = null;
        }
        this.bearing = trackingLocation.getBearing();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.bearingAccuracy = trackingLocation.getBearingAccuracy();
        } else {
            this.bearingAccuracy = null;
        }
        this.speed = trackingLocation.getSpeed();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.speedAccuracy = trackingLocation.getSpeedAccuracy();
        } else {
            this.speedAccuracy = null;
        }
        this.provider = trackingLocation.getProvider();
        this.isEmergency = trackingLocation.isEmergency();
    }

    public String getLocationUpdateId() {
        return locationUpdateId;
    }

    public void setLocationUpdateId(String locationUpdateId) {
        this.locationUpdateId = locationUpdateId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public void setHorizontalAccuracy(Float horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Float getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public void setVerticalAccuracy(Float verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
    }

    public Float getBearing() {
        return bearing;
    }

    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    public Float getBearingAccuracy() {
        return bearingAccuracy;
    }

    public void setBearingAccuracy(Float bearingAccuracy) {
        this.bearingAccuracy = bearingAccuracy;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public Float getSpeedAccuracy() {
        return speedAccuracy;
    }

    public void setSpeedAccuracy(Float speedAccuracy) {
        this.speedAccuracy = speedAccuracy;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Float getBatteryLife() {
        return batteryLife;
    }

    public void setBatteryLife(Float batteryLife) {
        this.batteryLife = batteryLife;
    }

    public boolean isEmergency() {
        return isEmergency;
    }

    public void setEmergency(boolean emergency) {
        isEmergency = emergency;
    }

    /**
     * Android's JSONObject.put removes the mapping when the value is null. So a null accuracy,
     * altitude, bearing, speed, provider or battery value leaves its key out entirely rather than
     * writing JSON null.
     */
    @Override
    public void writeJSONObject(JSONObject json) throws JSONException {
        json.put(JSON_TRACKING_LOCATION_ID, locationUpdateId);
        json.put(JSON_TRACKING_SESSION_ID, groupId);
        // The date is written as a string by UTCFormatter, and readJSONObject turns it back with
        // the same class.
        json.put(JSON_DATE_TIME, UTCFormatter.dateToString(dateTime));
        // put with a double throws JSONException for NaN or infinite values, so a bad latitude or
        // longitude stops the write.
        json.put(JSON_LATITUDE, latitude);
        json.put(JSON_LONGITUDE, longitude);
        json.put(JSON_HORIZONTAL_ACCURACY, horizontalAccuracy);
        json.put(JSON_ALTITUDE, altitude);
        json.put(JSON_VERTICAL_ACCURACY, verticalAccuracy);
        json.put(JSON_BEARING, bearing);
        json.put(JSON_BEARING_ACCURACY, bearingAccuracy);
        json.put(JSON_SPEED, speed);
        json.put(JSON_SPEED_ACCURACY, speedAccuracy);
        json.put(JSON_PROVIDER, provider);
        json.put(JSON_BATTERY_LIFE, batteryLife);
        json.put(JSON_IS_EMERGENCY, isEmergency);
    }

    @Override
    public void readJSONObject(JSONObject json) throws JSONException {
        this.locationUpdateId = json.getString(JSON_TRACKING_LOCATION_ID);
        this.groupId = json.getString(JSON_TRACKING_SESSION_ID);
        this.dateTime = UTCFormatter.stringToDate(json.getString(JSON_DATE_TIME));
        this.latitude = json.getDouble(JSON_LATITUDE);
        this.longitude = json.getDouble(JSON_LONGITUDE);
        // Missing or null values stay null instead of being parsed
        String value = json.isNull(JSON_HORIZONTAL_ACCURACY) ? null : json.optString(JSON_HORIZONTAL_ACCURACY);
        // Worked example: "speed": 1.5 makes optString return "1.5", which parses to 1.5f. A
        // non-numeric string throws NumberFormatException, not JSONException, so callers catching
        // only JSONException will not catch it.
        this.horizontalAccuracy = value != null ? Float.parseFloat(value) : null;
        value = json.isNull(JSON_ALTITUDE) ? null : json.optString(JSON_ALTITUDE);
        // Altitude is the one optional value parsed as a double, which matches its Double field.
        this.altitude = value != null ? Double.parseDouble(value) : null;
        value = json.isNull(JSON_VERTICAL_ACCURACY) ? null : json.optString(JSON_VERTICAL_ACCURACY);
        this.verticalAccuracy = value != null ? Float.parseFloat(value) : null;
        value = json.isNull(JSON_BEARING) ? null : json.optString(JSON_BEARING);
        this.bearing = value != null ? Float.parseFloat(value) : null;
        value = json.isNull(JSON_BEARING_ACCURACY) ? null : json.optString(JSON_BEARING_ACCURACY);
        this.bearingAccuracy = value != null ? Float.parseFloat(value) : null;
        value = json.isNull(JSON_SPEED) ? null : json.optString(JSON_SPEED);
        this.speed = value != null ? Float.parseFloat(value) : null;
        value = json.isNull(JSON_SPEED_ACCURACY) ? null : json.optString(JSON_SPEED_ACCURACY);
        this.speedAccuracy = value != null ? Float.parseFloat(value) : null;
        // Unlike the numeric fields, a missing provider becomes an empty string from optString,
        // not null.
        this.provider = json.optString(JSON_PROVIDER);
        value = json.isNull(JSON_BATTERY_LIFE) ? null : json.optString(JSON_BATTERY_LIFE);
        this.batteryLife = value != null ? Float.parseFloat(value) : null;
        // getBoolean throws JSONException if the key is missing, so older JSON without the flag
        // cannot be read.
        this.isEmergency = json.getBoolean(JSON_IS_EMERGENCY);
    }

    // A bearing of 360 degrees or more is reported as 0
    private static float bearing(float bearing) {
        // Worked example: 360f becomes 0, while 359.5f is kept. Negative values pass through
        // unchanged.
        return bearing >= 360 ? 0 : bearing;
    }

}
