/*
 * Wraps the default SharedPreferences in typed getters and setters with one key each; defaults are
 * supplied on read. Writes go through apply, so they are queued asynchronously and not committed
 * before return. Dates are stored as strings in AppSettingsUtil's UTC format, and the check-in
 * location as two separate strings. Setting the domain or env id also pushes it into ServerConfig,
 * and applyDomain and applyEnvId repeat that push from the stored values.
 */
package app.prefs;

import uk.co.obsania.solacelivetracking.util.settings.AppSettingsUtil;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import uk.co.obsania.solacelivetracking.ServerConfig;

import android.preference.PreferenceManager;

public class AppPreferences {

    /**
     * These null defaults make the matching string getters return null for a key that was never
     * written.
     */
    private static final String DEFAULT_APP_VERSION = null;
    private static final String DEFAULT_CHECKIN_DATE = null;

    private static final String DEFAULT_CHECKIN_LAT = null;
    private static final String DEFAULT_CHECKIN_LON = null;
    private static final String DEFAULT_LAST_SYNC_DATE = null;
    private static final String DEFAULT_MAP_OVERLAY_TYPE = null;

    private SharedPreferences prefs = null;

    public AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Removes a fixed set of keys in one edit. Keys outside that set are kept: appVersion, the
     * domain and env ids, the local alert radius, the user itinerary flag and the last itinerary
     * sync date.
     */
    public static void clearAll(Context context) {
        AppPreferences preferences = new AppPreferences(context);
        preferences.prefs.edit()
                .remove("com.solaceglobal.lastSyncDate")
                .remove("com.solaceglobal.biometricAuth")
                .remove("CHECKIN_LAT")
                .remove("CHECKIN_LON")
                .remove("com.solaceglobal.lastCheckInDate")
                .remove("SOS")
                .remove("alertId")
                .remove("com.solaceglobal.clustering")
                .remove("com.solaceglobal.myLocation")
                .remove("com.solaceglobal.mapType")
                .remove("com.solaceglobal.overlay")
                .remove("com.solaceglobal.mapOverlayType")
                .remove("com.solaceglobal.mapOverlayTypeName")
                .remove("com.solaceglobal.alternativeLayout")
                .remove("com.solaceglobal.alternativeColour")
                .apply();
    }

    public String getAppVersion() {
        return prefs.getString("appVersion", DEFAULT_APP_VERSION);
    }

    public void setAppVersion(String version) {
        prefs.edit().putString("appVersion", version).apply();
    }

    public boolean isAlternativeLayout() {
        return prefs.getBoolean("com.solaceglobal.alternativeLayout", false);
    }

    public void setAlternativeLayout(boolean alternativeLayout) {
        prefs.edit().putBoolean("com.solaceglobal.alternativeLayout", alternativeLayout).apply();
    }

    public boolean isBiometricAuth() {
        return prefs.getBoolean("com.solaceglobal.biometricAuth", false);
    }

    public void setBiometricAuth(boolean biometricAuth) {
        prefs.edit().putBoolean("com.solaceglobal.biometricAuth", biometricAuth).apply();
    }

    public boolean isClustering() {
        // Clustering is the only boolean flag here that defaults to true.
        return prefs.getBoolean("com.solaceglobal.clustering", true);
    }

    public void setClustering(boolean clustering) {
        prefs.edit().putBoolean("com.solaceglobal.clustering", clustering).apply();
    }

    public String getDomainId() {
        // Falls back to a built-in host name when no domain has been stored.
        return prefs.getString("com.solaceglobal.domainId", "portal.example");
    }

    public void setDomainId(String domainId) {
        prefs.edit().putString("com.solaceglobal.domainId", domainId).apply();
        ServerConfig.setHost(domainId);
    }

    public void setEnvId(String envId) {
        prefs.edit().putString("com.solaceglobal.envId", envId).apply();
        ServerConfig.setAuthToken(envId);
    }

    /**
     * Pushes the stored or default domain to ServerConfig without writing it again.
     */
    public void applyDomain() {
        ServerConfig.setHost(getDomainId());
    }

    public void applyEnvId() {
        // An unset env id is pushed as an empty string, not as null.
        ServerConfig.setAuthToken(prefs.getString("com.solaceglobal.envId", ""));
    }

    /**
     * Needs both strings present and parseable as doubles. A missing part gives null, and a
     * malformed number is logged and also gives null. For example, "51.5" and "-0.12" give
     * LatLng(51.5, -0.12).
     */
    public LatLng getCheckInLocation() {
        String lat = getCheckInLat();
        if (lat == null) {
            return null;
        }
        String lon = getCheckInLon();
        if (lon == null) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The strings are stored as given with no validation, so a bad value only surfaces as null
     * from getCheckInLocation.
     */
    public void setCheckInLocation(String latitude, String longitude) {
        prefs.edit()
                .putString("CHECKIN_LAT", latitude)
                .putString("CHECKIN_LON", longitude)
                .apply();
    }

    public Date getLastCheckInDate() {
        // Dates are strings written with AppSettingsUtil.getUTCSimpleDateFormat(). A string that
        // this format cannot parse yields null.
        String dateString = prefs.getString("com.solaceglobal.lastCheckInDate", DEFAULT_CHECKIN_DATE);
        if (dateString == null) {
            return null;
        }
        DateFormat dateFormat = AppSettingsUtil.getUTCSimpleDateFormat();
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void setLastCheckInDate(Date date) {
        DateFormat dateFormat = AppSettingsUtil.getUTCSimpleDateFormat();
        prefs.edit().putString("com.solaceglobal.lastCheckInDate", dateFormat.format(date)).apply();
    }

    public String getCheckInLat() {
        return prefs.getString("CHECKIN_LAT", DEFAULT_CHECKIN_LAT);
    }

    public String getCheckInLon() {
        return prefs.getString("CHECKIN_LON", DEFAULT_CHECKIN_LON);
    }

    /**
     * Reads the same way as getLastCheckInDate: an unset key gives null, and an unparseable string
     * is logged and gives null.
     */
    public Date getLastSyncDate() {
        String dateString = prefs.getString("com.solaceglobal.lastSyncDate", DEFAULT_LAST_SYNC_DATE);
        if (dateString == null) {
            return null;
        }
        DateFormat dateFormat = AppSettingsUtil.getUTCSimpleDateFormat();
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void setLastSyncDate(Date date) {
        DateFormat dateFormat = AppSettingsUtil.getUTCSimpleDateFormat();
        prefs.edit().putString("com.solaceglobal.lastSyncDate", dateFormat.format(date)).apply();
    }

    /**
     * This class only writes this key; none of its getters reads it.
     */
    public void setLastItinerarySyncDate(Date date) {
        DateFormat dateFormat = AppSettingsUtil.getUTCSimpleDateFormat();
        prefs.edit().putString("com.solaceglobal.lastItinerarySyncDate", dateFormat.format(date)).apply();
    }

    /**
     * Defaults to 5 when unset.
     */
    public int getLocalAlertRadius() {
        return prefs.getInt("com.solaceglobal.localAlertRadius", 5);
    }

    public void setLocalAlertRadius(int miles) {
        prefs.edit().putInt("com.solaceglobal.localAlertRadius", miles).apply();
    }

    public String getMapOverlayType() {
        return prefs.getString("com.solaceglobal.mapOverlayType", DEFAULT_MAP_OVERLAY_TYPE);
    }

    public void setMapOverlayType(String filter) {
        prefs.edit().putString("com.solaceglobal.mapOverlayType", filter).apply();
    }

    public String getMapOverlayTypeName() {
        // Unlike getMapOverlayType, which defaults to null, the name defaults to "Overall".
        return prefs.getString("com.solaceglobal.mapOverlayTypeName", "Overall");
    }

    public void setMapOverlayTypeName(String overlayTypeName) {
        prefs.edit().putString("com.solaceglobal.mapOverlayTypeName", overlayTypeName).apply();
    }

    public int getMapType() {
        // Defaults to 0 when unset.
        return prefs.getInt("com.solaceglobal.mapType", 0);
    }

    public void setMapType(int mapType) {
        prefs.edit().putInt("com.solaceglobal.mapType", mapType).apply();
    }

    public boolean isOverlayEnabled() {
        return prefs.getBoolean("com.solaceglobal.overlay", false);
    }

    public void setOverlayEnabled(boolean enabled) {
        prefs.edit().putBoolean("com.solaceglobal.overlay", enabled).apply();
    }

    public boolean isUserItinerary() {
        return prefs.getBoolean("com.solaceglobal.userItinerary", false);
    }

    public void setUserItineraryEnabled(boolean enabled) {
        prefs.edit().putBoolean("com.solaceglobal.userItinerary", enabled).apply();
    }

}
