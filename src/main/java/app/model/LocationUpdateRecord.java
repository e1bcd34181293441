package app.model;

import io.realm.RealmObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.model.JObject;

import com.jalverex.android.util.UTCFormatter;

/**
 * Realm-persisted location fix that also converts to and from JSON through JObject.
 */
public class LocationUpdateRecord extends RealmObject implements JObject {

    private String locationUpdateId;
    private String groupId;
    private Date dateTimeStamp;
    private double latitude;
    private double longitude;
    /**
     * The optional readings use boxed types so "not reported" stays null, distinct from 0.
     * Latitude, longitude and emergency are primitives and always hold a value.
     */
    private Float horizontalAccuracy;
    private Double altitude;
    private Float verticalAccuracy;
    private Float bearing;
    private Float bearingAccuracy;
    private Float speed;
    private Float speedAccuracy;
    private String provider;
    private Float battery;
    private boolean emergency;

    public Double getAltitude() {
        return Z1();
    }

    public Float getBearing() {
        return O0();
    }

    public Float getBearingAccuracy() {
        return C4();
    }

    public Date getDateTimeStamp() {
        return f2();
    }

    public Float getHorizontalAccuracy() {
        return F4();
    }

    public double getLatitude() {
        return f();
    }

    public double getLongitude() {
        return g();
    }

    public String getProvider() {
        return v1();
    }

    public Float getSpeed() {
        return S3();
    }

    public Float getSpeedAccuracy() {
        return P2();
    }

    public Float getVerticalAccuracy() {
        return T2();
    }

    public boolean isEmergency() {
        return T3();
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

    public LocationUpdateRecord() {}

    /*
    The following methods are required for the realm database operations to function
    correctly via this implementation of the q4_2 interface.
    */
    public String t1() {
        return this.locationUpdateId;
    }

    public String s2() {
        return this.groupId;
    }

    public Date f2() {
        return this.dateTimeStamp;
    }

    public double f() {
        return this.latitude;
    }

    public double g() {
        return this.longitude;
    }

    public Float F4() {
        return this.horizontalAccuracy;
    }

    public Double Z1() {
        return this.altitude;
    }

    public Float T2() {
        return this.verticalAccuracy;
    }

    public Float O0() {
        return this.bearing;
    }

    public Float C4() {
        return this.bearingAccuracy;
    }

    public Float S3() {
        return this.speed;
    }

    public Float P2() {
        return this.speedAccuracy;
    }

    public String v1() {
        return this.provider;
    }

    public Float v2() {
        return this.battery;
    }

    public boolean T3() {
        return this.emergency;
    }

    @Override
    public void readJSONObject(JSONObject jsonObject) throws JSONException {
        // These keys are required: getString, getDouble and getBoolean throw JSONException when
        // one is missing, which leaves the record partly filled.
        setLocationUpdateId(jsonObject.getString("locationUpdateId"));
        setGroupId(jsonObject.getString("groupId"));
        // writeJSONObject writes the same key through UTCFormatter.dateToString.
        setDateTimeStamp(UTCFormatter.stringToDate(jsonObject.getString("dateTimeStamp")));
        setLatitude(jsonObject.getDouble("latitude"));
        setLongitude(jsonObject.getDouble("longitude"));

        // Optional numbers are read as text. optString with a null fallback returns null only when
        // the key is absent, and a number such as 12.5 arrives as "12.5" and parses to 12.5f. Text
        // that is not numeric makes parseFloat throw NumberFormatException, which is not a
        // JSONException.
        String horizontalAccuracy = jsonObject.optString("horizontalAccuracy", null);
        setHorizontalAccuracy(horizontalAccuracy == null ? null : Float.parseFloat(horizontalAccuracy));

        String altitude = jsonObject.optString("altitude", null);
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

        // Without a fallback, optString returns "" for a missing key, so provider is empty rather
        // than null.
        setProvider(jsonObject.optString("provider"));

        String battery = jsonObject.optString("battery", null);
        setBattery(battery == null ? null : Float.parseFloat(battery));

        // The key is "isEmergency", matching the write side, not the field name.
        setEmergency(jsonObject.getBoolean("isEmergency"));
    }

    @Override
    public void writeJSONObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("locationUpdateId", this.t1());
        jsonObject.put("groupId", this.s2());
        jsonObject.put("dateTimeStamp", UTCFormatter.dateToString(this.f2()));
        // put(double) throws JSONException for NaN or infinite latitude or longitude.
        jsonObject.put("latitude", this.f());
        jsonObject.put("longitude", this.g());
        // JSONObject.put with a null value removes the key. Unset optional readings are therefore
        // omitted, and readJSONObject restores them as null.
        jsonObject.put("horizontalAccuracy", this.F4());
        jsonObject.put("altitude", this.Z1());
        jsonObject.put("verticalAccuracy", this.T2());
        jsonObject.put("bearing", this.O0());
        jsonObject.put("bearingAccuracy", this.C4());
        jsonObject.put("speed", this.S3());
        jsonObject.put("speedAccuracy", this.P2());
        jsonObject.put("provider", this.v1());
        jsonObject.put("battery", this.v2());
        jsonObject.put("isEmergency", this.T3());
    }
}
