/*
 * A polyline whose points and speeds are passed to PolylineBase, plus a timestamp list and a
 * string property map held as the given references.
 */
package route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteDetails extends PolylineBase {
    private final ArrayList<Long> timestamps;
    private final HashMap<String, String> properties;

    public RouteDetails(ArrayList<LatLng> points, ArrayList<Double> speeds, ArrayList<Long> timestamps, HashMap<String, String> properties) {
        super(points, speeds);
        this.timestamps = timestamps;
        this.properties = properties;
    }
}
