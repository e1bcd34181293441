/*
 * Draws a route line between a start and an end marker on a GoogleMap. Setting an endpoint
 * replaces its marker. Once both markers exist, fitCamera removes the old line, cancels any
 * pending directions request and calls updatePolyline. By modeId, updatePolyline either draws a
 * dotted line, starts an asynchronous DirectionsTask whose points arrive through onRouteReady, or
 * draws a straight fallback line. Unless the fit mode is NEVER, the camera then moves to frame
 * both markers, and after invalidate, setStart and setEnd throw IllegalStateException.
 */
package app.geofence;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

import security.task.DirectionsTask;

import uk.co.obsania.solacelivetracking.R;

public class DirectionsPolyline implements DirectionsTask.RouteCallback {

    /**
     * Governs camera moves: fitCamera frames both markers for ALWAYS and ON_COMPLETE, and while
     * only one marker is set, only ALWAYS centres on it at zoom 15.
     */
    public enum FitMode {
        ALWAYS(0),
        ON_COMPLETE(1),
        NEVER(2);

        private final int value;

        FitMode(int val) { value = val; }
    }

    /**
     * Called when a directions result is null or empty, since no line is drawn in that case.
     */
    public interface DirectionsListener {
        void onRouteEmpty();
    }

    private Marker startMarker;
    private Marker endMarker;
    /**
     * Line now on the map, or null; package-visible so subclasses can replace or remove it.
     */
    Polyline polyline;
    final String modeId;
    final GoogleMap map;
    private final int padding;
    /**
     * Set only by invalidate and never cleared.
     */
    private boolean invalidated ;
    private final String apiKey;
    /**
     * Directions request still running, or null; kept so a newer update can cancel it.
     */
    private DirectionsTask task = null;
    private FitMode fitMode = FitMode.ON_COMPLETE;
    int color;
    int width;
    private DirectionsListener listener = null;

    /**
     * Width (3 dp) and camera padding (10 dp) are converted to pixels once here; subclasses may
     * restyle afterwards through the package-private setters.
     */
    public DirectionsPolyline(Context context, GoogleMap map, String modeId) {
        this.invalidated = false;
        this.map = map;
        this.modeId = modeId;
        width = (int) AppUtils.dpToPxScaled(context, 3);
        color = ContextCompat.getColor(context, R.color.purpleColour);
        padding = (int) AppUtils.dpToPxScaled(context, 10);
        apiKey = context.getString(R.string.GOOGLE_DIRECTIONS_API_KEY);
    }

    /**
     * A non-empty list becomes a new line built by MapHelper, while null or empty only notifies
     * the listener, if one is set.
     */
    private void drawPoints(List<LatLng> points) {
        if (points != null && points.size() > 0) {
            final PolylineOptions options = MapHelper.buildRouteFromPoints(width, color, points);
            polyline = map.addPolyline(options);
        } else {
            if (listener != null) {
                listener.onRouteEmpty();
            }
        }
    }

    @Override public void onRouteReady(List<LatLng> points) { drawPoints(points); }

    /**
     * Clearing the listener after cancelling keeps a result that still arrives from reaching
     * onRouteReady and drawing a stale line; does nothing when no task is pending.
     */
    public void cancelTask() {
        if (task != null) {
            task.cancel(true);
            task.setListener(null);
            task = null;
        }
    }

    /**
     * Reached only from setStart or setEnd once both markers exist, which updatePolyline and the
     * bounds below need. Removing the old line first means repeated endpoint changes leave one
     * line on the map.
     */
    void fitCamera() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }

        // Cancelling before the redraw stops an earlier request from drawing over the new one.
        cancelTask();
        updatePolyline();

        if (fitMode == FitMode.ALWAYS || fitMode == FitMode.ON_COMPLETE) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(startMarker.getPosition());
            builder.include(endMarker.getPosition());
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        }
    }

    /**
     * Stops any pending request and makes later setStart or setEnd calls throw; markers and line
     * stay on the map.
     */
    public void invalidate() {
        cancelTask();
        invalidated = true;
    }

    /**
     * modeId is upper-cased and compared with fixed identifiers to pick a type; types 0 and 1 draw
     * a dotted line, 2 and 3 request directions, and 4, 5 or an unmatched id (type -1) draw a
     * straight line.
     */
    protected void updatePolyline() {
        int type = -1;
        switch (modeId.toUpperCase()) {
            case "29FCA4B7-6EE2-4CF6-BCEB-8EF6417D2A26":
                type = 3;
                break;
            case "B2A5C2C4-7F45-44EE-8DF0-884FE073B4AB":
                type = 0;
                break;
            case "4E958E0F-EEF4-4D94-BB87-0335AFE279AC":
                type = 4;
                break;
            case "ECF6C6CD-DE91-4466-88AC-0AEE01147384":
                type = 1;
                break;
            case "91C4A281-C6AD-435D-B75C-AB8A005DBFDA":
                type = 5;
                break;
            case "49FBBE28-8BCF-4476-AA82-843D1FE1A58D":
                type = 2;
                break;
        }

        if (type == 0 || type == 1) {
            drawRoute();
        } else if (type == 2 || type == 3) {
        // The request's result comes back through this object's onRouteReady.
        task = new DirectionsTask(
                startMarker.getPosition(),
                endMarker.getPosition(),
                apiKey
        );
        task.setListener(this);
        task.execute();
        } else {
            drawFallbackLine();
        }
    }

    /**
     * Rejects calls after invalidate, then swaps the end marker; the redraw and camera rules
     * mirror setStart.
     */
    public void setEnd(LatLng end) {
        if (invalidated) {
            throw new IllegalStateException(DirectionsPolyline.class.getSimpleName() + " has been invalidated" );
        }

        if (endMarker != null)
            endMarker.remove();

        endMarker = map.addMarker(MapHelper.startMarkerOptions(end));
        // With both endpoints known, redraw and fit; with only this one, only ALWAYS moves the
        // camera.
        if (startMarker != null) {
            fitCamera();
        } else if (fitMode == FitMode.ALWAYS){
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(end, 15));
        }
    }

    public void setStart(LatLng start) {
        if (invalidated) {
            throw new IllegalStateException(DirectionsPolyline.class.getSimpleName() + " has been invalidated" );
        }

        if (startMarker != null)
            startMarker.remove();

        startMarker = map.addMarker(MapHelper.endMarkerOptions(start));
        if (endMarker != null) {
            fitCamera();
        } else if (fitMode == FitMode.ALWAYS){
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 15));
        }
    }

    public void setListener(DirectionsListener listener) { this.listener = listener; }

    /**
     * Only lines drawn after the change pick up the new values.
     */
    void setColor(int color) { this.color = color; }
    void setWidth(int width) { this.width = width; }

    public void setFitMode(FitMode fitMode) { this.fitMode = fitMode; }

    /**
     * Straight line between the two marker positions, so both markers must exist.
     */
    void drawFallbackLine() {
        final PolylineOptions options = MapHelper.buildRoute(width, color, startMarker.getPosition(), endMarker.getPosition());
        polyline = map.addPolyline(options);
    }

    void drawRoute() {
        final PolylineOptions options = MapHelper.buildDottedRoute(width, color,  startMarker.getPosition(), endMarker.getPosition());
        polyline = map.addPolyline(options);
    }
}
