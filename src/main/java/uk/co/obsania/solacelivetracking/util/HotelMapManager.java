/*
 * Keeps a single hotel marker on a Google map and, depending on the chosen camera policy, moves
 * the camera to it. The constructor reads the colour and directions key from resources once and
 * converts the dp sizes to pixels. Each call to setHotelLatLng then replaces the marker.
 */
package uk.co.obsania.solacelivetracking.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.task.GetGoogleRouteTask;

/**
 * Used to manage the hotel marker shown on a {@link GoogleMap}
 */
public class HotelMapManager {

    /**
     * Google Maps zoom level used when the camera jumps to the hotel; 15 frames the few streets
     * around it.
     */
    private static final float DEFAULT_ZOOM = 15;
    private static final int POLYLINE_COLOR = R.color.purpleColour;
    private static final int POLYLINE_WIDTH_DP = 3;
    private static final int PADDING_DP = 10;

    final GoogleMap mGoogleMap;
    int polylineWidthPx;
    int polylineColor;

    private final String googleDirectionsAPIKey;
    private final int mapPaddingPx;

    private Marker mHotelMarker;
    private GetGoogleRouteTask mGoogleRouteTask = null;

    private boolean mInvalidated = false;
    private CameraUpdateType mCameraUpdateType = CameraUpdateType.ON_COMPLETE;

    public HotelMapManager(Context context, GoogleMap googleMap) {
        mGoogleMap = googleMap;
        polylineWidthPx = (int) Utilities.dpToPx(context, POLYLINE_WIDTH_DP);
        polylineColor = ContextCompat.getColor(context, POLYLINE_COLOR);
        mapPaddingPx = (int) Utilities.dpToPx(context, PADDING_DP);

        googleDirectionsAPIKey = context.getString(R.string.GOOGLE_DIRECTIONS_API_KEY);
    }

    public void setHotelLatLng(LatLng hotelLatLng) {
        // Once the manager is marked invalidated, no further markers may be placed.
        if(mInvalidated) {
            throw new IllegalStateException(HotelMapManager.class.getSimpleName() + " has been invalidated");
        }

        // Removing the old marker first keeps exactly one hotel marker on the map after repeated
        // calls.
        if(mHotelMarker != null) {
            mHotelMarker.remove();
        }

        mHotelMarker = mGoogleMap.addMarker(ItineraryUtil.getDepartureMarkerOptions(hotelLatLng));

        // Only ALWAYS moves the camera here; with the default ON_COMPLETE or with NEVER, this
        // method leaves the camera where it is.
        if (mCameraUpdateType == CameraUpdateType.ALWAYS) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(hotelLatLng, DEFAULT_ZOOM));
        }
    }

    public CameraUpdateType getCameraUpdateType() {
        return mCameraUpdateType;
    }

    public void setCameraUpdateType(CameraUpdateType cameraUpdateType) {
        this.mCameraUpdateType = cameraUpdateType;
    }

    public enum CameraUpdateType {
        /**
         * Each constant stores an int value, but nothing reads it.
         */
        ALWAYS(0),
        ON_COMPLETE(1),
        NEVER(2);

        private final int value;

        CameraUpdateType(int value) {
            this.value = value;
        }
    }
}
