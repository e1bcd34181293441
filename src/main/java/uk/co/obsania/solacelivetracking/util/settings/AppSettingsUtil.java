package uk.co.obsania.solacelivetracking.util.settings;

import com.google.android.gms.maps.GoogleMap;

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
}
