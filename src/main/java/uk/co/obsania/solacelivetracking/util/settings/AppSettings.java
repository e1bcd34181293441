/*
 * Stores and reads the app's user and map settings as typed getter and setter pairs over one
 * preferences file. Each pair shares a private key constant and a default that is returned when
 * the key is absent. Domain and environment setters also push the value into Constants, and
 * setDomainToConstants and setEnvToConstants copy stored values there, so those two settings live
 * in both places. Several setters batch related keys into one edit. removeUserSettings clears a
 * fixed subset of keys.
 */
package uk.co.obsania.solacelivetracking.util.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.obsania.solacelivetracking.Constants;

/**
 * Wraps the default SharedPreferences. Every write uses apply(), so it is visible to reads at once
 * and reaches disk asynchronously. Dates are stored as text in the UTC format from
 * AppSettingsUtil.
 */
public class AppSettings {

    /**
     * Assigned once in the constructor; every instance reads the same default preferences file, so
     * a value written through one instance is seen by any other.
     */
    private SharedPreferences preferences = null;

    /**
     * The key strings are the names on disk; changing one leaves the old value unreachable, and
     * its getter returns the default.
     */
    private static final String DOMAIN_IDENTIFIER = "com.solaceglobal.domainId";
    private static final String DEFAULT_DOMAIN_IDENTIFIER = "tracking-server.example";
    private static final String ENV_IDENTIFIER = "com.solaceglobal.envId";
    private static final String DEFAULT_ENV_IDENTIFIER = "";
    private static final String LAST_CHECKIN_LAT_KEY = "CHECKIN_LAT";
    /**
     * A null default means the getter returns null until a value has been stored.
     */
    private static final String DEFAULT_LAST_CHECK_IN_LAT = null;
    private static final String LAST_CHECKIN_LNG_KEY = "CHECKIN_LON";
    private static final String DEFAULT_LAST_CHECK_IN_LNG = null;
    private static final String LAST_CHECK_IN_DATE_KEY = "com.solaceglobal.lastCheckInDate";
    private static final String DEFAULT_LAST_CHECK_IN_DATE_STRING = null;
    private static final String SOS_ALERT_ID_KEY = "alertId";
    private static final String DEFAULT_SOS_ALERT_ID = null;
    private static final String SOS_KEY = "SOS";
    private static final boolean DEFAULT_SOS = false;
    private static final String LAST_SYNC_DATE_KEY = "com.solaceglobal.lastSyncDate";
    private static final String DEFAULT_LAST_SYNC_DATE_STRING = null;
    private static final String BIOMETRIC_AUTHENTICATION_KEY = "com.solaceglobal.biometricAuth";
    private static final boolean DEFAULT_BIOMETRIC_AUTHENTICATION_BOOLEAN = false;
    private static final String CLUSTERING_KEY = "com.solaceglobal.clustering";
    /**
     * Clustering is the only boolean setting here that defaults to true.
     */
    private static final boolean DEFAULT_CLUSTERING = true;
    private static final String MY_LOCATION_KEY = "com.solaceglobal.myLocation";
    private static final boolean DEFAULT_MY_LOCATION = false;
    private static final String MAP_TYPE_INDEX_KEY = "com.solaceglobal.mapType";
    /**
     * Index into AppSettingsUtil.mapTypes, so the default 0 selects GoogleMap.MAP_TYPE_NORMAL;
     * callers must keep it between 0 and 3, the bounds of that array.
     */
    private static final int DEFAULT_MAP_TYPE_INDEX = 0;
    private static final String OVERLAY_KEY = "com.solaceglobal.overlay";
    private static final boolean DEFAULT_OVERLAY = false;
    private static final String MAP_OVERLAY_TYPE_ID_KEY = "com.solaceglobal.mapOverlayType";
    private static final String DEFAULT_MAP_OVERLAY_TYPE_ID = null;
    private static final String LOCAL_ALERT_RADIUS_INDEX_KEY = "com.solaceglobal.localAlertRadius";
    /**
     * Index into AppSettingsUtil.LOCAL_ALERT_RADIUS_DISTANCE_KM: the default 5 picks the sixth
     * entry, 100 km.
     */
    private static final int DEFAULT_LOCAL_ALERT_RADIUS_INDEX = 5;
    private static final String USER_ITINERARY_KEY = "com.solaceglobal.userItinerary";
    private static final boolean DEFAULT_USER_ITINERARY = false;
    private static final String LAST_ITINERARY_SYNC_DATE_KEY = "com.solaceglobal.lastItinerarySyncDate";
    private static final String DEFAULT_LAST_ITINERARY_SYNC_DATE_STRING = null;
    private static final String APP_VERSION_KEY = "appVersion";
    private static final String DEFAULT_APP_VERSION = null;

    // ~ Constructors ---------------------------------------------------------

    public AppSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Domain
    public void setDomainToConstants() {
        // Copies the stored domain, or the default when none is stored, into Constants; it does
        // not write preferences.
        Constants.setDOMAIN(preferences.getString(DOMAIN_IDENTIFIER, DEFAULT_DOMAIN_IDENTIFIER));
    }

    /**
     * Updates Constants as well, so the running process uses the new domain without another
     * setDomainToConstants call.
     */
    public void putDomainIdentifier(String domainIdentifier) {
        preferences.edit()
                .putString(DOMAIN_IDENTIFIER, domainIdentifier)
                .apply();
        Constants.setDOMAIN(domainIdentifier);
    }

    public String getDomainServer() {
        return preferences.getString(DOMAIN_IDENTIFIER, DEFAULT_DOMAIN_IDENTIFIER);
    }


    //ENV
    public void setEnvToConstants() {
        // Same pattern as the domain: copies the stored environment, or its default, into
        // Constants.
        Constants.setENV(preferences.getString(ENV_IDENTIFIER, DEFAULT_ENV_IDENTIFIER));
    }

    public void putEnvIdentifier(String envIdentifier) {
        preferences.edit()
                .putString(ENV_IDENTIFIER, envIdentifier)
                .apply();
        Constants.setENV(envIdentifier);
    }



    // last sync
    public Date getLastSyncDate() {
        // Returns null both when nothing is stored and when the stored text does not parse; a
        // parse failure is printed, not thrown.
        String dateString = preferences.getString(LAST_SYNC_DATE_KEY, DEFAULT_LAST_SYNC_DATE_STRING);
        if(dateString == null) { return null; }
        else {
            SimpleDateFormat simpleDateFormat = AppSettingsUtil.getUTCSimpleDateFormat();
            try {
                return simpleDateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void putLastSyncDate(Date date) {
        SimpleDateFormat simpleDateFormat = AppSettingsUtil.getUTCSimpleDateFormat();
        // The date must not be null. The format has no milliseconds, so the stored value is cut to
        // whole seconds, e.g. 03:04:05.678 reads back as 03:04:05 UTC.
        preferences.edit().putString(LAST_SYNC_DATE_KEY, simpleDateFormat.format(date)).apply();
    }



    // biometric auth
    public boolean getBiometricAuthBool() {
        return preferences.getBoolean(BIOMETRIC_AUTHENTICATION_KEY, DEFAULT_BIOMETRIC_AUTHENTICATION_BOOLEAN);
    }

    public void putBiometricAuthBool(boolean bool) {
        preferences.edit().putBoolean(BIOMETRIC_AUTHENTICATION_KEY, bool).apply();
    }



    // sos
    public boolean getSOS() { return preferences.getBoolean(SOS_KEY, DEFAULT_SOS); }

    /**
     * Leaves the stored alert id as it is; putSOSAndSOSAlertID changes both together.
     */
    public void putSOS(boolean sos) { preferences.edit().putBoolean(SOS_KEY, sos).apply(); }

    public void putSOSAndSOSAlertID(boolean sos, String alertID) {
        // Both keys go into one editor, so the flag and the alert id are applied together rather
        // than as two separate writes.
        preferences.edit()
                .putBoolean(SOS_KEY, sos)
                .putString(SOS_ALERT_ID_KEY, alertID)
                .apply();
    }

    /**
     * Null until an alert id has been stored, and null again after removeUserSettings.
     */
    public String getSOSAlertId() { return preferences.getString(SOS_ALERT_ID_KEY, DEFAULT_SOS_ALERT_ID); }

    public void putSOSAlertId(String alertID) {
        preferences.edit().putString(SOS_ALERT_ID_KEY, alertID).apply(); }


    // location
    public String getLastCheckInLat() {
        // Stored as text and not parsed here; getLastCheckInCoordinate does the parsing.
        return preferences.getString(LAST_CHECKIN_LAT_KEY, DEFAULT_LAST_CHECK_IN_LAT);
    }

    public void putLastCheckInLat(String latString) {
        preferences.edit().putString(LAST_CHECKIN_LAT_KEY, latString).apply();
    }

    public String getLastCheckInLng() { return preferences.getString(LAST_CHECKIN_LNG_KEY, DEFAULT_LAST_CHECK_IN_LNG); }

    public void putLastCheckInLng(String lngString) {
        preferences.edit().putString(LAST_CHECKIN_LNG_KEY, lngString).apply();
    }

    public Date getLastCheckInDate() {
        String dateString = preferences.getString(LAST_CHECK_IN_DATE_KEY, DEFAULT_LAST_CHECK_IN_DATE_STRING);
        if (dateString == null) {
            return null;
        } else {
            SimpleDateFormat simpleDateFormat = AppSettingsUtil.getUTCSimpleDateFormat();
            try {
                return simpleDateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void putLastCheckInDate(Date date) {
        SimpleDateFormat simpleDateFormat = AppSettingsUtil.getUTCSimpleDateFormat();
        // Same whole-second UTC text as the sync date; the date must not be null.
        preferences.edit().putString(LAST_CHECK_IN_DATE_KEY, simpleDateFormat.format(date)).apply();
    }

    public void putLastCheckInCoordinate(String lat, String lng) {
        preferences.edit()
                .putString(LAST_CHECKIN_LAT_KEY, lat)
                .putString(LAST_CHECKIN_LNG_KEY, lng)
                .apply();
    }

    public void putLastCheckInCoordinateAndDate(String lat, String lng, Date date) {
        SimpleDateFormat simpleDateFormat = AppSettingsUtil.getUTCSimpleDateFormat();
        // Writes the coordinate and the date in one apply, so the three values change together.
        preferences.edit()
                .putString(LAST_CHECKIN_LAT_KEY, lat)
                .putString(LAST_CHECKIN_LNG_KEY, lng)
                .putString(LAST_CHECK_IN_DATE_KEY, simpleDateFormat.format(date))
                .apply();
    }

    /**
     * Returns a LatLng only when both strings are stored and parse as doubles: "51.5" and "-0.12"
     * give (51.5, -0.12), while a missing latitude or text such as "abc" gives null.
     */
    public LatLng getLastCheckInCoordinate() {
        String latString = getLastCheckInLat();
        if(latString == null) { return null; }
        String lngString = getLastCheckInLng();
        if(lngString == null) { return null; }
        try {
            return new LatLng(Double.parseDouble(latString), Double.parseDouble(lngString));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    // alerts map
    public boolean getClustering() { return preferences.getBoolean(CLUSTERING_KEY, DEFAULT_CLUSTERING); }

    public void putClustering(boolean clustering) {
        preferences.edit().putBoolean(CLUSTERING_KEY, clustering).apply();
    }

    /**
     * Reads the same key that putRiskOverlay writes.
     */
    public boolean getOverlay() { return preferences.getBoolean(OVERLAY_KEY, DEFAULT_OVERLAY); }

    public void putRiskOverlay(boolean riskOverlay) {
        preferences.edit().putBoolean(OVERLAY_KEY, riskOverlay).apply();
    }

    public boolean getMyLocation() { return preferences.getBoolean(MY_LOCATION_KEY, DEFAULT_MY_LOCATION); }

    public void putMyLocation(boolean myLocation) {
        preferences.edit().putBoolean(MY_LOCATION_KEY, myLocation).apply();
    }

    /**
     * Returns the index, not a GoogleMap constant; it is mapped through AppSettingsUtil.mapTypes
     * before use.
     */
    public int getMapTypeIndex() { return preferences.getInt(MAP_TYPE_INDEX_KEY, DEFAULT_MAP_TYPE_INDEX); }

    public void putMapTypeIndex(int mapTypeIndex) {
        preferences.edit().putInt(MAP_TYPE_INDEX_KEY, mapTypeIndex).apply();
    }

    public String getMapOverlayTypeId() {
        return preferences.getString(MAP_OVERLAY_TYPE_ID_KEY, DEFAULT_MAP_OVERLAY_TYPE_ID);
    }

    public void putMapOverlayTypeId(String mapOverlayTypeId) {
        preferences.edit().putString(MAP_OVERLAY_TYPE_ID_KEY, mapOverlayTypeId).apply();
    }

    public int getLocalAlertRadiusIndex() {
        return preferences.getInt(LOCAL_ALERT_RADIUS_INDEX_KEY, DEFAULT_LOCAL_ALERT_RADIUS_INDEX);
    }

    public void putLocalAlertRadiusIndex(int localAlertRadiusIndex) {
        preferences.edit().putInt(LOCAL_ALERT_RADIUS_INDEX_KEY, localAlertRadiusIndex).apply();
    }

    // itinerary
    public boolean getShowUserItinerary() {
        return preferences.getBoolean(USER_ITINERARY_KEY, DEFAULT_USER_ITINERARY);
    }

    public void putShowUserItinerary(boolean showUserItinerary) {
        preferences.edit().putBoolean(USER_ITINERARY_KEY, showUserItinerary).apply();
    }

    /**
     * Same null and parse-failure handling as getLastSyncDate.
     */
    public Date getLastItinerarySyncDate() {
        String dateString = preferences.getString(LAST_ITINERARY_SYNC_DATE_KEY, DEFAULT_LAST_ITINERARY_SYNC_DATE_STRING);
        if(dateString == null) { return null; }
        else {
            SimpleDateFormat simpleDateFormat = AppSettingsUtil.getUTCSimpleDateFormat();
            try {
                return simpleDateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void putLastItinerarySyncDate(Date date) {
        SimpleDateFormat simpleDateFormat = AppSettingsUtil.getUTCSimpleDateFormat();
        preferences.edit().putString(LAST_ITINERARY_SYNC_DATE_KEY, simpleDateFormat.format(date)).apply();
    }

    // app info
    public String getAppVersion() { return preferences.getString(APP_VERSION_KEY, DEFAULT_APP_VERSION); }

    public void putAppVersion(String appVersion) {
        // Not removed by removeUserSettings, so it stays after a user reset.
        preferences.edit().putString(APP_VERSION_KEY, appVersion).apply();
    }

    // remove
    public static void removeUserSettings(Context context) {
        AppSettings appSettings = new AppSettings(context);
        // Only the listed keys are removed, and their getters fall back to defaults, e.g.
        // getClustering returns true again. Domain, environment, alert radius index, itinerary
        // flag, itinerary sync date and app version stay stored, and Constants is not changed.
        appSettings.preferences.edit()
                .remove(LAST_SYNC_DATE_KEY)
                .remove(BIOMETRIC_AUTHENTICATION_KEY)
                .remove(LAST_CHECKIN_LAT_KEY)
                .remove(LAST_CHECKIN_LNG_KEY)
                .remove(LAST_CHECK_IN_DATE_KEY)
                .remove(SOS_KEY)
                .remove(SOS_ALERT_ID_KEY)
                .remove(CLUSTERING_KEY)
                .remove(MY_LOCATION_KEY)
                .remove(MAP_TYPE_INDEX_KEY)
                .remove(OVERLAY_KEY)
                .remove(MAP_OVERLAY_TYPE_ID_KEY)
                .apply();
    }
}
