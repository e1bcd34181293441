/*
 * Places departure and arrival markers on a Google map and, once both exist, draws a route between
 * them. The route is a straight line, a geodesic, or a road route fetched asynchronously through
 * GetGoogleRouteTask. The two setters can be called in either order, and whichever completes the
 * pair triggers drawPath. drawPath clears the old line, cancels any pending fetch, picks the line
 * kind from the itinerary type and moves the camera according to mCameraUpdateType. A fetched
 * route arrives later through onRouteTaskFinished. After invalidate, the setters throw and any
 * pending fetch is cancelled.
 */
package uk.co.obsania.solacelivetracking.util;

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

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.task.GetGoogleRouteTask;

/**
 * Draw the route on a {@link Polyline} to a {@link GoogleMap} given departure and arrival
 * {@link LatLng}.
 *
 * Uses the Google Directions API for some itinerary types.
 */
public class ItineraryMapManager implements GetGoogleRouteTask.GoogleRouteTaskCallback {
    private final static float DEFAULT_ZOOM = 15;

    private final static int PADDING_DP = 10;
    private final static int POLYLINE_WIDTH_DP = 3;
    private final static int POLYLINE_COLOR = R.color.purpleColour;

    final GoogleMap mGoogleMap;
    private Marker mDepartureMarker;
    private Marker mArrivalMarker;

    final String mItineraryTypeId;
    Polyline mPolyline;
    /**
     * These are package-visible so subclasses can draw with them. They are set from dp in the
     * constructor and can be changed through the setters. They are read only when a line is drawn,
     * so a change affects later lines only.
     */
    int polylineWidthPx;
    int polylineColor;
    private final int mapPaddingPx;

    private final String googleDirectionsAPIKey;


    /**
     * Cancelled and cleared at the start of each drawPath, then set again only for types that
     * fetch a road route.
     */
    private GetGoogleRouteTask mGoogleRouteTask = null;
    /**
     * Set once by invalidate and never cleared; after that, both setters throw
     * IllegalStateException.
     */
    private boolean mInvalidated = false;

    private CameraUpdateType mCameraUpdateType = CameraUpdateType.ON_COMPLETE;

    private ItineraryMapManagerListener mListener = null;

    public ItineraryMapManager(Context context, GoogleMap googleMap, String itineraryTypeId) {
        this.mGoogleMap = googleMap;
        this.mItineraryTypeId = itineraryTypeId;

        polylineWidthPx = (int)Utilities.dpToPx(context,POLYLINE_WIDTH_DP);
        polylineColor = ContextCompat.getColor(context, POLYLINE_COLOR);
        mapPaddingPx = (int)Utilities.dpToPx(context,PADDING_DP);

        googleDirectionsAPIKey = context.getString(R.string.GOOGLE_DIRECTIONS_API_KEY);
    }

    public void setDepartureLatLng(LatLng latLng) {
        if (mInvalidated) {
            throw new IllegalStateException(ItineraryMapManager.class.getSimpleName() + " has been " +
                    "invalidated");
        }
        // Removing the old marker first keeps exactly one departure marker on the map when the
        // point is moved.
        if (mDepartureMarker != null) {
            mDepartureMarker.remove();
        }

        mDepartureMarker = mGoogleMap.addMarker(ItineraryUtil.getDepartureMarkerOptions(latLng));

        // Draws only once the other marker exists. With just this one marker, the camera centres
        // on it at zoom 15 only under ALWAYS, so ON_COMPLETE and NEVER leave the camera still.
        if (mArrivalMarker != null) {
            this.drawPath();
        } else if(mCameraUpdateType == CameraUpdateType.ALWAYS) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
        }
    }

    public void setArrivalLatLng(LatLng latLng) {
        if (mInvalidated) {
            throw new IllegalStateException(ItineraryMapManager.class.getSimpleName() + " has been " +
                    "invalidated");
        }
        if (mArrivalMarker != null) {
            mArrivalMarker.remove();
        }

        mArrivalMarker = mGoogleMap.addMarker(ItineraryUtil.getArrivalMarkerOptions(latLng));

        // Mirrors the departure case. For example, under ALWAYS, setting departure alone zooms to
        // it, and setting arrival next draws the path and fits both points.
        if (mDepartureMarker != null) {
            this.drawPath();
        } else if(mCameraUpdateType == CameraUpdateType.ALWAYS) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
        }
    }

    void drawPath() {
        // The previous line must be removed first, or each redraw would leave a stale line on the
        // map.
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }

        // Cancelling before loadRoute stops an older fetch from drawing a route for points that
        // have since moved.
        this.cancelRouteTaskIfRunning();

        this.loadRoute();

        // The camera fits both marker positions with mapPaddingPx straight away, not after a
        // fetched route arrives. The setters only call drawPath once both markers exist.
        if ((mCameraUpdateType == CameraUpdateType.ALWAYS) || (mCameraUpdateType == CameraUpdateType.ON_COMPLETE)) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(mDepartureMarker.getPosition());
            builder.include(mArrivalMarker.getPosition());
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), mapPaddingPx));
        }
    }

    protected void loadRoute() {
        int bhv;
        // Each known type ID, upper-cased before matching, maps to a behaviour code. Codes 0 and 1
        // draw a straight line at once, and 2 and 3 start a directions fetch. Everything else,
        // including unknown IDs (-1), falls through to a geodesic.
        switch(mItineraryTypeId.toUpperCase()){
            case "ECF6C6CD-DE91-4466-88AC-0AEE01147384":
                bhv = 1;
                break;
            case "4E958E0F-EEF4-4D94-BB87-0335AFE279AC":
                bhv = 4;
                break;
            case "B2A5C2C4-7F45-44EE-8DF0-884FE073B4AB":
                bhv = 0;
                break;
            case "49FBBE28-8BCF-4476-AA82-843D1FE1A58D":
                bhv = 2;
                break;
            case "91C4A281-C6AD-435D-B75C-AB8A005DBFDA":
                bhv = 5;
                break;
            case "29FCA4B7-6EE2-4CF6-BCEB-8EF6417D2A26":
                bhv = 3;
                break;
            default:
                bhv = -1;
        }

        if((bhv == 0) || (bhv == 1)){
            this.showStraightLine();
        } else if((bhv == 2) || (bhv == 3)){
            // The fetch is given the marker positions as they are now and reports back through
            // this object's onRouteTaskFinished callback.
            mGoogleRouteTask = new GetGoogleRouteTask(mDepartureMarker.getPosition(),
                    mArrivalMarker.getPosition(), googleDirectionsAPIKey);
            mGoogleRouteTask.setCallback(this);
            mGoogleRouteTask.execute();
        } else {
            this.showGeodesic();
        }
    }

    void setPolylineColor(int color) {
        this.polylineColor = color;
    }

    void setPolylineWidthPx(int widthPx) {
        this.polylineWidthPx = widthPx;
    }

    /**
     * Draws a geodesic straight line between departure and destination
     */
    void showGeodesic() {
        PolylineOptions options = ItineraryUtil.getGeodesicPolylineOptions(
                this.polylineWidthPx, this.polylineColor,
                mDepartureMarker.getPosition(), mArrivalMarker.getPosition());
        mPolyline = this.mGoogleMap.addPolyline(options);
    }

    /**
     * Draws a straight line between departure and destination
     */
    void showStraightLine() {
        PolylineOptions options = ItineraryUtil.getStraightLinePolylineOptions(
                this.polylineWidthPx, this.polylineColor,
                mDepartureMarker.getPosition(), mArrivalMarker.getPosition());
        mPolyline = this.mGoogleMap.addPolyline(options);
    }

    /**
     * A null or empty point list counts as a failure and is reported to the listener if one is
     * set; no fallback line is drawn.
     */
    private void onRouteReady(List<LatLng> routePoints) {
        if ((routePoints != null) && (routePoints.size() > 0)) {
            PolylineOptions options = ItineraryUtil.getRoutePolylineOptions(
                    this.polylineWidthPx, this.polylineColor, routePoints
            );
            mPolyline = this.mGoogleMap.addPolyline(options);
        } else {
            if (mListener != null) {
                mListener.onFailedToLoadRoute();
            }
        }
    }

    public CameraUpdateType getCameraUpdateType() {
        return mCameraUpdateType;
    }

    public void setCameraUpdateType(CameraUpdateType cameraUpdateType) {
        this.mCameraUpdateType = cameraUpdateType;
    }

    public void cancelRouteTaskIfRunning() {
        if (mGoogleRouteTask != null) {
            mGoogleRouteTask.cancel(true);
            // Clearing the callback as well as cancelling means a task that still finishes cannot
            // call back into this object and add a line.
            mGoogleRouteTask.setCallback(null);
            mGoogleRouteTask = null;
        }
    }

    /**
     * Will prevent this from adding anything else to the map. Any currently running tasks will be
     * cancelled.
     */
    public void invalidate() {
        this.cancelRouteTaskIfRunning();
        this.mInvalidated = true;
    }

    @Override
    public void onRouteTaskFinished(List<LatLng> routePoints) {
        this.onRouteReady(routePoints);
    }

    public ItineraryMapManagerListener getItineraryMapManagerListener() {
        return mListener;
    }

    public void setItineraryMapManagerListener(ItineraryMapManagerListener listener) {
        this.mListener = listener;
    }


    /**
     * Types of behaviours for changing the Google Map camera
     */
    public enum CameraUpdateType {
        /**
         * Camera will always update when a marker is updated
         */
        ALWAYS(0),
        /**
         * Camera will update once all markers have been set
         */
        ON_COMPLETE(1),
        /**
         * Camera will never change
         */
        NEVER(2),
        ;

        private final int value;

        CameraUpdateType(int value) {
            this.value = value;
        }
    }

    /**
     * Passes events from the itinerary map manager back to the activity
     */
    public interface ItineraryMapManagerListener {
        /**
         * Called when the route could not be loaded
         */
        void onFailedToLoadRoute();
    }
}
