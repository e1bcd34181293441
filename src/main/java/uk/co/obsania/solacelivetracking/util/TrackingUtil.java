/*
 * Draws a tracked journey on a Google Map and moves the camera onto it. An empty list draws
 * nothing, and a single location gets one red marker at a fixed zoom. Two or more locations are
 * joined by a polyline in list order, with a green start marker and a red finish marker, and the
 * camera is then fitted around all points.
 */
package uk.co.obsania.solacelivetracking.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.TrackingLocation;

public class TrackingUtil {
    /**
     * Padding is in pixels around the fitted bounds. The zoom applies only to the single-point
     * case.
     */
    private static final int DEFAULT_PADDING = 40;
    private static final float DEFAULT_SINGLE_ZOOM = 15;

    public static void showLocationsOnMap(Context context, GoogleMap googleMap, List<TrackingLocation> trackingLocations) {

        if (trackingLocations.size() == 0) {
            return;
        }

        if (trackingLocations.size() == 1) {
            // With one element this is index 0, the only location.
            TrackingLocation trackingLocation = trackingLocations.get(trackingLocations.size() - 1);
            googleMap.addMarker(new MarkerOptions()
                    .position(trackingLocation.getLatLng())
                    .draggable(false)
                    .title("Start and finish")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(trackingLocation.getLatLng(), DEFAULT_SINGLE_ZOOM));
            return;
        }

        PolylineOptions options = getPolylineOptions(context);
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        int i = 0;

        // i tracks the position so that the first and last points get markers. For A, B, C, A is
        // green, C is red, and the line runs A to B to C. With two points, each gets one marker.
        for (TrackingLocation trackingLocation : trackingLocations) {
            LatLng position = trackingLocation.getLatLng();
            options.add(position);
            boundsBuilder.include(position);

            if(i == 0){
                googleMap.addMarker(new MarkerOptions()
                        .position(position)
                        .draggable(false)
                        .title("Start")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            }

            if(i == trackingLocations.size()-1){
                googleMap.addMarker(new MarkerOptions()
                        .position(position)
                        .draggable(false)
                        .title("Finish")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            }

            i++;
        }
        googleMap.addPolyline(options);

        // newLatLngBounds with padding needs the map view to have been laid out, so this call must
        // run after layout.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), DEFAULT_PADDING));
    }

    /**
     * Line width is 5 dp, turned into pixels by Utilities.dpToPx, with rounded ends and the app's
     * primary colour.
     */
    private static PolylineOptions getPolylineOptions(Context context) {
        return new PolylineOptions()
                .width(Utilities.dpToPx(context, 5.0F))
                .startCap(new RoundCap())
                .endCap(new RoundCap())
                .color(ContextCompat.getColor(context, R.color.colorPrimary));
    }
}
