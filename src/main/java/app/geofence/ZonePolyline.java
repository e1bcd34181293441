/*
 * Keeps plain start and end points instead of markers and draws a red, 2 dp line between them.
 * Only setEnd draws: updatePolyline clears the previous line, then picks a dotted or straight line
 * by modeId using its own type numbers. Because setStart and setEnd are overridden, no markers are
 * added and the invalidate check does not apply.
 */
package app.geofence;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import uk.co.obsania.solacelivetracking.R;

/**
 * Red polyline between two stored points, drawn without markers or camera fitting.
 */
public class ZonePolyline extends DirectionsPolyline {

    private LatLng start;
    private LatLng end;

    public ZonePolyline(Context context, GoogleMap map, String modeId) {
        super(context, map, modeId);
        // Replaces the parent's purple 3 dp style before anything is drawn.
        setColor(ContextCompat.getColor(context, R.color.red));
        setWidth((int) AppUtils.dpToPxScaled(context, 2));
    }

    /** Only redraws the polyline, without moving the camera. */
    @Override
    void fitCamera() {
        updatePolyline();
    }

    @Override
    protected void updatePolyline() {

        int type = -1;
        // Types 0 to 3 give a dotted line and 4 or 5 a straight one; type 6 and an unmatched id
        // (type -1) draw nothing, though the old line is still cleared first.
        switch (modeId.toUpperCase()) {
            case "29FCA4B7-6EE2-4CF6-BCEB-8EF6417D2A26":
                type = 1;
                break;
            case "B2A5C2C4-7F45-44EE-8DF0-884FE073B4AB":
                type = 2;
                break;
            case "4E958E0F-EEF4-4D94-BB87-0335AFE279AC":
                type = 4;
                break;
            case "ECF6C6CD-DE91-4466-88AC-0AEE01147384":
                type = 3;
                break;
            case "91C4A281-C6AD-435D-B75C-AB8A005DBFDA":
                type = 5;
                break;
            case "6dc4b5e2-5ff2-4405-b210-b1e01db2268d":
                type = 6;
                break;
            case "49FBBE28-8BCF-4476-AA82-843D1FE1A58D":
                type = 0;
                break;
        }

        // Clearing before drawing means each setEnd leaves at most one line from this object.
        clearPolyline();

        if (
                type == 0 ||
                type == 1 ||
                type == 2 ||
                type == 3
        ) {
            drawRoute();
        } else if (
                type == 4 ||
                type == 5
        ) {
            drawFallbackLine();
        }
    }

    @Override
    void drawFallbackLine() {
        // Built from the stored points, since this class never adds markers.
        final PolylineOptions options = MapHelper.buildRoute(width, color, start, end);
        polyline = map.addPolyline(options);
    }

    @Override
    void drawRoute() {
        final PolylineOptions options = MapHelper.buildDottedRoute(width, color,  start, end);
        polyline = map.addPolyline(options);
    }

    /**
     * Draws at once from the stored start, so setStart must come first; each call replaces the
     * earlier line.
     */
    @Override
    public void setEnd(LatLng end) {
        this.end = end;
        updatePolyline();
    }

    @Override
    public void setStart(LatLng start) {
        // Only stores the point; the line updates on the next setEnd.
        this.start = start;
    }

    public LatLng getEnd() {
        return end;
    }

    public LatLng getStart() {
        return start;
    }

    /**
     * Removes the current line from the map; the field is not reset.
     */
    public void clearPolyline() {
        if (polyline != null) {
            polyline.remove();
        }
    }
}
