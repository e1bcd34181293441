/*
 * Represents one location fix used for tracking. It can be built from a LocationUpdateRecord, a
 * bare latitude and longitude, or an Android Location, and it is converted to and from JSON
 * through the readJSONObject and writeJSONObject pair. Optional measurements are boxed and stay
 * null when the source lacks them, and the vertical, bearing and speed accuracies are filled only
 * on Android O or later. Only the Location constructors that take a group id or a previous fix
 * assign a random locationUpdateId; the other constructors leave the id null until it is set or
 * read from JSON.
 */
package uk.co.obsania.solacelivetracking.model;

import android.location.Location;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import com.jalverex.android.util.UTCFormatter;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.LocationUpdateRecord;

public class TrackingLocation implements JObject {

	/**
	 * These keys are shared by readJSONObject and writeJSONObject, so JSON written here reads back
	 * into the same fields. Renaming a key changes the JSON format in both directions.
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

	private String locationUpdateId;        // not to be confused with groupId
	private String groupId;
	/**
	 * Latitude and longitude are primitives and so always hold a number; each boxed field below
	 * stays null when its source gives no value.
	 */
	private double latitude;
	private double longitude;
	private Date dateTime;
	private Float horizontalAccuracy;
	private Double altitude;
	private Float verticalAccuracy;
	private Float bearing;
	private Float bearingAccuracy;
	private Float speed;
	private Float speedAccuracy;
	private String provider;
	/**
	 * Filled only by setBatteryLife or readJSONObject, since no constructor sets it.
	 */
	private Float batteryLife;
	private boolean isEmergency;

	/**
	 * Copies the values from a stored record, leaving locationUpdateId, groupId and batteryLife
	 * null. The three accuracy fields are read only on API 26 (Android O) or later; on older
	 * devices they stay null.
	 */
	public TrackingLocation(LocationUpdateRecord locationUpdateRecord) {
		this.latitude = locationUpdateRecord.getLatitude();
		this.longitude = locationUpdateRecord.getLongitude();
		this.dateTime = locationUpdateRecord.getDateTimeStamp();
		this.horizontalAccuracy = locationUpdateRecord.getHorizontalAccuracy();
		this.altitude = locationUpdateRecord.getAltitude();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			this.verticalAccuracy = locationUpdateRecord.getVerticalAccuracy();
		}
		this.bearing = locationUpdateRecord.getBearing();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			this.bearingAccuracy = locationUpdateRecord.getBearingAccuracy();
		}
		this.speed = locationUpdateRecord.getSpeed();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			this.speedAccuracy = locationUpdateRecord.getSpeedAccuracy();
		}
		this.provider = locationUpdateRecord.getProvider();
		this.isEmergency = locationUpdateRecord.isEmergency();
	}

	/**
	 * Builds a minimal fix for a given point, stamped with the current time rather than a fix
	 * time. Id, group and every optional measurement stay null, and isEmergency is false.
	 */
	public TrackingLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.dateTime = new Date();
		this.isEmergency = false;
	}

	/**
	 * Each hasX check stores null for a missing measurement instead of the value the Location
	 * getter would return. dateTime comes from the fix time in milliseconds, not from the device
	 * clock, and no id or group is set.
	 */
	public TrackingLocation(Location location, boolean isEmergency) {
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.dateTime = new Date(location.getTime());
		this.horizontalAccuracy = location.hasAccuracy() ? location.getAccuracy() : null;
		this.altitude = location.hasAltitude() ? location.getAltitude() : null;
		// The outer version check keeps the API 26 accuracy getters from being called on older
		// devices. Either an old device or an absent value leaves the field null.
		this.verticalAccuracy = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? (location.hasVerticalAccuracy() ? location.getVerticalAccuracyMeters() : null) : null;
		// Passes the bearing through bearing(), so a reported 360 is stored as 0.
		this.bearing = location.hasBearing() ? bearing(location.getBearing()) : null;
		this.bearingAccuracy = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? (location.hasBearingAccuracy() ? location.getBearingAccuracyDegrees() : null) : null;
		this.speed = location.hasSpeed() ? location.getSpeed() : null;
		this.speedAccuracy = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? (location.hasSpeedAccuracy() ? location.getSpeedAccuracyMetersPerSecond() : null) : null;
		this.provider = location.getProvider();
		this.isEmergency = isEmergency;
	}

	/**
	 * Builds the next fix in a series. It gets a fresh random id and takes the emergency flag from
	 * previousLocation, which must be non-null. The Location is read as in the other constructors,
	 * but groupId is not copied, so it stays null until set.
	 */
	public TrackingLocation(TrackingLocation previousLocation, Location location) {
		this.locationUpdateId = UUID.randomUUID().toString();
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.dateTime = new Date(location.getTime());
		this.horizontalAccuracy = location.hasAccuracy() ? location.getAccuracy() : null;
		this.altitude = location.hasAltitude() ? location.getAltitude() : null;
		this.verticalAccuracy = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? (location.hasVerticalAccuracy() ? location.getVerticalAccuracyMeters() : null) : null;
		this.bearing = location.hasBearing() ? bearing(location.getBearing()) : null;
		this.bearingAccuracy = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? (location.hasBearingAccuracy() ? location.getBearingAccuracyDegrees() : null) : null;
		this.speed = location.hasSpeed() ? location.getSpeed() : null;
		this.speedAccuracy = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? (location.hasSpeedAccuracy() ? location.getSpeedAccuracyMetersPerSecond() : null) : null;
		this.provider = location.getProvider();
		this.isEmergency = previousLocation.isEmergency();
	}

	/**
	 * Builds a fix within a group: a fresh random id, the given group id and emergency flag, and
	 * the same optional measurements as the other Location constructors.
	 */
	public TrackingLocation(Location location, String groupId, boolean isEmergency) {
		this.locationUpdateId = UUID.randomUUID().toString();
		this.groupId = groupId;
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.dateTime = new Date(location.getTime());
		this.horizontalAccuracy = location.hasAccuracy() ? location.getAccuracy() : null;
		this.altitude = location.hasAltitude() ? location.getAltitude() : null;
		this.verticalAccuracy = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? (location.hasVerticalAccuracy() ? location.getVerticalAccuracyMeters() : null) : null;
		this.bearing = location.hasBearing() ? bearing(location.getBearing()) : null;
		this.bearingAccuracy = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? (location.hasBearingAccuracy() ? location.getBearingAccuracyDegrees() : null) : null;
		this.speed = location.hasSpeed() ? location.getSpeed() : null;
		this.speedAccuracy = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? (location.hasSpeedAccuracy() ? location.getSpeedAccuracyMetersPerSecond() : null) : null;
		this.provider = location.getProvider();
		this.isEmergency = isEmergency;
	}

	/**
	 * Maps any bearing of 360 or more to 0. For example, 360.0 gives 0.0, while 359.5 and any
	 * lower value pass through unchanged.
	 */
	private static float bearing(float b) {
		return b >= 360f ? 0f : b;
	}

	public Double getAltitude() {
		return altitude;
	}

	public Float getBatteryLife() {
		return batteryLife;
	}

	public Float getBearing() {
		return bearing;
	}

	public Float getBearingAccuracy() {
		return bearingAccuracy;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public String getGroupId() {
		return groupId;
	}

	public Float getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	/**
	 * Creates a new LatLng on each call from the current fields, so coordinates changed by the
	 * setters show up in the next call.
	 */
	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	public double getLatitude() {
		return latitude;
	}

	public String getLocationUpdateId() {
		return locationUpdateId;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvider() {
		return provider;
	}

	public Float getSpeed() {
		return speed;
	}

	public Float getSpeedAccuracy() {
		return speedAccuracy;
	}

	/**
	 * Formats dateTime as month/day/year with a 12-hour clock in the device locale; for example,
	 * 14:05:09 appears as 02:05:09 PM in an English locale. A new formatter per call means no
	 * SimpleDateFormat instance is shared between threads. Any exception during formatting returns
	 * null.
	 */
	public String getTimeStamp() {
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.getDefault());
		String dateAsISO8601;
		try {
			dateAsISO8601 = df.format(dateTime);
		} catch (Exception ex) {
			return null;
		}
		return dateAsISO8601;
	}

	public Float getVerticalAccuracy() {
		return verticalAccuracy;
	}

	public boolean isEmergency() {
		return isEmergency;
	}

	/**
	 * Required keys (id, group, timestamp, latitude, longitude, isEmergency) use the strict
	 * getters and throw JSONException when absent. Fields are assigned as they are read, so a
	 * throw part-way leaves the object partly overwritten.
	 */
	@Override
	public void readJSONObject(JSONObject json) throws JSONException {
		locationUpdateId = json.getString(JSON_TRACKING_LOCATION_ID);
		groupId = json.getString(JSON_TRACKING_SESSION_ID);
		dateTime = UTCFormatter.stringToDate(json.getString(JSON_DATE_TIME));
		latitude = json.getDouble(JSON_LATITUDE);
		longitude = json.getDouble(JSON_LONGITUDE);
		// optString returns "" for absent keys
		String hAcc = json.optString(JSON_HORIZONTAL_ACCURACY);
		horizontalAccuracy = (hAcc != null && !hAcc.isEmpty()) ? Float.parseFloat(hAcc) : null;
		String alt = json.optString(JSON_ALTITUDE);
		altitude = (alt != null && !alt.isEmpty()) ? Double.parseDouble(alt) : null;
		String vAcc = json.optString(JSON_VERTICAL_ACCURACY);
		verticalAccuracy = (vAcc != null && !vAcc.isEmpty()) ? Float.parseFloat(vAcc) : null;
		String b = json.optString(JSON_BEARING);
		bearing = (b != null && !b.isEmpty()) ? Float.parseFloat(b) : null;
		String bAcc = json.optString(JSON_BEARING_ACCURACY);
		bearingAccuracy = (bAcc != null && !bAcc.isEmpty()) ? Float.parseFloat(bAcc) : null;
		String s = json.optString(JSON_SPEED);
		speed = (s != null && !s.isEmpty()) ? Float.parseFloat(s) : null;
		String spAcc = json.optString(JSON_SPEED_ACCURACY);
		speedAccuracy = (spAcc != null && !spAcc.isEmpty()) ? Float.parseFloat(spAcc) : null;
		// When its key is missing, provider becomes an empty string rather than null, unlike the
		// numeric fields.
		provider = json.optString(JSON_PROVIDER);
		String batt = json.optString(JSON_BATTERY_LIFE);
		batteryLife = (batt != null && !batt.isEmpty()) ? Float.parseFloat(batt) : null;
		isEmergency = json.getBoolean(JSON_IS_EMERGENCY);
	}

	public void setAltitude(Double altitude) {
		this.altitude = altitude;
	}

	public void setBatteryLife(Float batteryLife) {
		this.batteryLife = batteryLife;
	}

	public void setBearing(Float bearing) {
		this.bearing = bearing;
	}

	public void setBearingAccuracy(Float bearingAccuracy) {
		this.bearingAccuracy = bearingAccuracy;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	public void setEmergency(boolean emergency) {
		isEmergency = emergency;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setHorizontalAccuracy(Float horizontalAccuracy) {
		this.horizontalAccuracy = horizontalAccuracy;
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

	@Override
	public void writeJSONObject(JSONObject json) throws JSONException {
		json.put(JSON_TRACKING_LOCATION_ID, locationUpdateId);
		json.put(JSON_TRACKING_SESSION_ID, groupId);
		// The timestamp is written as text by UTCFormatter and parsed back by
		// UTCFormatter.stringToDate in readJSONObject.
		json.put(JSON_DATE_TIME, UTCFormatter.dateToString(dateTime));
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
}
