/*
 * Holds one location fix as a Realm record and converts it to and from JSON through the JObject
 * methods. writeJSONObject uses the same keys readJSONObject reads. Null measurements are left out
 * on write and come back null, while a null provider comes back as the empty string. Latitude,
 * longitude and the emergency flag are primitives; the other measurements are boxed so they can be
 * null.
 */
package app.model;

import io.realm.RealmObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.JObject;

import com.jalverex.android.util.UTCFormatter;

public class LocationUpdateRecord extends RealmObject implements JObject {

    private String locationUpdateId;
    private String groupId;
    private Date dateTimeStamp;
    private double latitude;
    private double longitude;
    /**
     * Boxed measurements use null for "not reported". readJSONObject sets them to null when their
     * key is absent.
     */
    private Float horizontalAccuracy;
    private Double altitude;
    private Float verticalAccuracy;
    private Float bearing;
    private Float bearingAccuracy;
    private Float speed;
    private Float speedAccuracy;
    private String provider;
    /**
     * battery has no public getter. It is read only through realmGet$battery, in writeJSONObject.
     */
    private Float battery;
    private boolean emergency;

    /**
     * Getters delegate to the realmGet$ accessors. locationUpdateId and groupId have setters but
     * no public getter, and are read through realmGet$ in writeJSONObject.
     */
    public Double getAltitude() {
        return realmGet$altitude();
    }

    public Float getBearing() {
        return realmGet$bearing();
    }

    public Float getBearingAccuracy() {
        return realmGet$bearingAccuracy();
    }

    public Date getDateTimeStamp() {
        return realmGet$dateTimeStamp();
    }

    public Float getHorizontalAccuracy() {
        return realmGet$horizontalAccuracy();
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public String getProvider() {
        return realmGet$provider();
    }

    public Float getSpeed() {
        return realmGet$speed();
    }

    public Float getSpeedAccuracy() {
        return realmGet$speedAccuracy();
    }

    public Float getVerticalAccuracy() {
        return realmGet$verticalAccuracy();
    }

    public boolean isEmergency() {
        return realmGet$emergency();
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public void setBattery(Float battery) {
        this.battery = battery;
    }

    public void setBearing(Float bearing) {
        this.bearing = bearing;
    }

    public void setBearingAccuracy(Float bearingAccuracy) {
        this.bearingAccuracy = bearingAccuracy;
    }

    public void setDateTimeStamp(Date dateTimeStamp) {
        this.dateTimeStamp = dateTimeStamp;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHorizontalAccuracy(Float horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public void setEmergency(boolean emergency) {
        this.emergency = emergency;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationUpdateId(String locationUpdateId) {
        this.locationUpdateId = locationUpdateId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public void setSpeedAccuracy(Float speedAccuracy) {
        this.speedAccuracy = speedAccuracy;
    }

    public void setVerticalAccuracy(Float verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
    }

    /**
     * No-argument constructor for Realm's use. Every field starts at null, zero or false.
     */
    public LocationUpdateRecord() {}

    /*
    The following methods are required for the realm database operations to function
    correctly via Realm's generated proxy interface.
    */
    public String realmGet$locationUpdateId() {
        return this.locationUpdateId;
    }

    public String realmGet$groupId() {
        return this.groupId;
    }

    public Date realmGet$dateTimeStamp() {
        return this.dateTimeStamp;
    }

    public double realmGet$latitude() {
        return this.latitude;
    }

    public double realmGet$longitude() {
        return this.longitude;
    }

    public Float realmGet$horizontalAccuracy() {
        return this.horizontalAccuracy;
    }

    public Double realmGet$altitude() {
        return this.altitude;
    }

    public Float realmGet$verticalAccuracy() {
        return this.verticalAccuracy;
    }

    public Float realmGet$bearing() {
        return this.bearing;
    }

    public Float realmGet$bearingAccuracy() {
        return this.bearingAccuracy;
    }

    public Float realmGet$speed() {
        return this.speed;
    }

    public Float realmGet$speedAccuracy() {
        return this.speedAccuracy;
    }

    public String realmGet$provider() {
        return this.provider;
    }

    public Float realmGet$battery() {
        return this.battery;
    }

    public boolean realmGet$emergency() {
        return this.emergency;
    }

    @Override
    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        // getString, getDouble and getBoolean throw JSONException when locationUpdateId, groupId,
        // dateTimeStamp, latitude, longitude or isEmergency is missing. Fields set before the
        // throw keep their new values.
        setLocationUpdateId(jsonObject.getString("locationUpdateId"));
        setGroupId(jsonObject.getString("groupId"));
        // writeJSONObject writes the same key through UTCFormatter.dateToString.
        setDateTimeStamp(UTCFormatter.stringToDate(jsonObject.getString("dateTimeStamp")));
        setLatitude(jsonObject.getDouble("latitude"));
        setLongitude(jsonObject.getDouble("longitude"));

        // Optional numbers are read as strings and then parsed. A JSON number 12.5 arrives as
        // "12.5" and becomes 12.5f, and an absent key yields null. A non-numeric string makes
        // parseFloat throw NumberFormatException rather than JSONException.
        String horizontalAccuracy = jsonObject.optString("horizontalAccuracy", null);
        setHorizontalAccuracy(horizontalAccuracy == null ? null : Float.parseFloat(horizontalAccuracy));

        String altitude = jsonObject.optString("altitude", null);
        // altitude alone is parsed as a Double, matching its boxed Double field.
        setAltitude(altitude == null ? null : Double.parseDouble(altitude));

        String verticalAccuracy = jsonObject.optString("verticalAccuracy", null);
        setVerticalAccuracy(verticalAccuracy == null ? null : Float.parseFloat(verticalAccuracy));

        String bearing = jsonObject.optString("bearing", null);
        setBearing(bearing == null ? null : Float.parseFloat(bearing));

        String bearingAccuracy = jsonObject.optString("bearingAccuracy", null);
        setBearingAccuracy(bearingAccuracy == null ? null : Float.parseFloat(bearingAccuracy));

        String speed = jsonObject.optString("speed", null);
        setSpeed(speed == null ? null : Float.parseFloat(speed));

        String speedAccuracy = jsonObject.optString("speedAccuracy", null);
        setSpeedAccuracy(speedAccuracy == null ? null : Float.parseFloat(speedAccuracy));

        // Unlike the numbers, an absent provider becomes the empty string, not null.
        setProvider(jsonObject.optString("provider"));

        String battery = jsonObject.optString("battery", null);
        setBattery(battery == null ? null : Float.parseFloat(battery));

        // The flag is read from, and written to, the key isEmergency rather than emergency.
        setEmergency(jsonObject.getBoolean("isEmergency"));
    }

    @Override
    public void writeJSONObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("locationUpdateId", this.realmGet$locationUpdateId());
        jsonObject.put("groupId", this.realmGet$groupId());
        jsonObject.put("dateTimeStamp", UTCFormatter.dateToString(this.realmGet$dateTimeStamp()));
        // put with a double throws JSONException for NaN or infinite values, so latitude and
        // longitude must be finite to serialise.
        jsonObject.put("latitude", this.realmGet$latitude());
        jsonObject.put("longitude", this.realmGet$longitude());
        // put with a null value removes the key instead of storing JSON null. A null measurement
        // is therefore left out, and optString(key, null) reads it back as null.
        jsonObject.put("horizontalAccuracy", this.realmGet$horizontalAccuracy());
        jsonObject.put("altitude", this.realmGet$altitude());
        jsonObject.put("verticalAccuracy", this.realmGet$verticalAccuracy());
        jsonObject.put("bearing", this.realmGet$bearing());
        jsonObject.put("bearingAccuracy", this.realmGet$bearingAccuracy());
        jsonObject.put("speed", this.realmGet$speed());
        jsonObject.put("speedAccuracy", this.realmGet$speedAccuracy());
        // A null provider is likewise left out, and readJSONObject then restores it as the empty
        // string rather than null.
        jsonObject.put("provider", this.realmGet$provider());
        jsonObject.put("battery", this.realmGet$battery());
        jsonObject.put("isEmergency", this.realmGet$emergency());
    }
}
