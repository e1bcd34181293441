/*
 * Parallel lookup tables: MAP_TYPE_IDS and MAP_TYPE_NAMES share indexes, so index 1 pairs
 * MAP_TYPE_SATELLITE with "Satellite". SCALE_VALUES holds twelve scale steps in ascending order.
 */
package app.prefs;

import com.google.android.gms.maps.GoogleMap;

public class MapConstants {

    public static final int[] MAP_TYPE_IDS = new int[] {
        GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_TERRAIN,
            GoogleMap.MAP_TYPE_HYBRID
    };

    public static final String[] MAP_TYPE_NAMES = new String[] {
        "Normal",
            "Satellite",
            "Terrain",
            "Hybrid"
    };

    public static final int[] SCALE_VALUES = new int[] {1,2,5,10,50,100,200,500,1000,2500,10000,250000};

}
