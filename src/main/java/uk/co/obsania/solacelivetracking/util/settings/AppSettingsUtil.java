package uk.co.obsania.solacelivetracking.util.settings;

import com.google.android.gms.maps.GoogleMap;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class AppSettingsUtil {
    /**
     * mapTypes and mapTypeStrings are parallel arrays, so one stored index picks both the type and
     * its label.
     */
    public static final int[] mapTypes = { GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_HYBRID };
    public static final String[] mapTypeStrings = { "Normal", "Satellite", "Terrain", "Hybrid" };

    /**
     * Kilometres, indexed by the stored local alert radius index. The default 5 gives 100.
     */
    public static final int[] LOCAL_ALERT_RADIUS_DISTANCE_KM = { 1, 2, 5, 10, 50, 100, 200, 500, 1000, 2500, 10000, 250000 };

    /**
     * Stored dates are text in the server's UTC form, e.g. "2024-01-02T03:04:05". A new instance
     * per call, because SimpleDateFormat is not thread-safe.
     */
    public static SimpleDateFormat getUTCSimpleDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
