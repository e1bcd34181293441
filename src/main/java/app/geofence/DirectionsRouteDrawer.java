/*
 * Places a destination marker on a GoogleMap and, depending on the camera mode, moves the camera
 * to it. The constructor converts dp sizes to pixels and reads the colour and API key resources
 * from the supplied Context. drawRouteTo keeps a single marker by removing the previous one before
 * adding the next.
 */
package app.geofence;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import security.task.DirectionsTask;
import uk.co.obsania.solacelivetracking.R;

public class DirectionsRouteDrawer {

    int strokeWidth;
    int routeColor;
    private final int padding;
    private final String apiKey;
    final GoogleMap map;

    private DirectionsTask directionsCall = null;
    private Marker destinationMarker;
    private boolean invalidated = false;
    /**
     * Defaults to ON_COMPLETE, under which drawRouteTo leaves the camera where it is; in
     * drawRouteTo only ALWAYS moves it.
     */
    private CameraFollowMode cameraMode = CameraFollowMode.ON_COMPLETE;

    public DirectionsRouteDrawer(Context context, GoogleMap map){
        this.map = map;

        // sensible defaults
        strokeWidth = (int)AppUtils.dpToPxScaled(context, 3);
        routeColor = ContextCompat.getColor(context, R.color.purpleColour);
        padding = (int)AppUtils.dpToPxScaled(context, 10);
        apiKey = context.getString(R.string.GOOGLE_DIRECTIONS_API_KEY);
    }

    public void setCameraMode(CameraFollowMode cameraMode){
        this.cameraMode = cameraMode;
    }

    /**
     * Once invalidated, every call throws. Any previous destinationMarker is removed before
     * being replaced, so only the latest one is kept.
     */
    public void drawRouteTo(LatLng destinationPoint){
        if (invalidated){
            throw new IllegalStateException(DirectionsRouteDrawer.class.getSimpleName() + " has been invalidated");
        }

        if (destinationMarker != null)
            destinationMarker.remove();

        destinationMarker = map.addMarker(MapHelper.endMarkerOptions(destinationPoint));

        if (cameraMode == CameraFollowMode.ALWAYS){
            // The zoom level is fixed at 15, and moveCamera jumps there without animation.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(destinationPoint, 15.0F));
        }
    }

    /**
     * Each constant carries an int code of 0, 1 or 2, kept in a private field.
     */
    public enum CameraFollowMode{
        ALWAYS(0),
        ON_COMPLETE(1),
        NEVER(2);

        private final int value;
        CameraFollowMode(int value){
            this.value = value;
        }

    }
}
