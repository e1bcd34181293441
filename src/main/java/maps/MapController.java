package maps;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Asks a MapView for its map and hands it to the listener once it is ready. The owner still
 * forwards the MapView lifecycle (onCreate, onResume, ...) itself.
 */
public class MapController {

    public interface MapControllerListener extends OnMapReadyCallback {
    }

    public MapController(MapView mapView, MapControllerListener listener) {
        mapView.getMapAsync(listener);
    }
}
