/*
 * Draws a recorded route on a Google map and moves the camera to show it. With one location it
 * places a single red marker and zooms to level 15 on it. With more, it draws a polyline through
 * every point in list order, adds a green start and a red finish marker, and fits the camera to
 * the bounds of all the points. The list must not be null; an empty list leaves the map unchanged.
 */
package app.geofence;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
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

public class RouteMapRenderer
{
    private static PolylineOptions createPolylineOptions(Context context)
    {
        // Round caps give both ends of the route a rounded tip; the colour comes from the app's
        // primary colour resource.
        return new PolylineOptions()
                .width(AppUtils.dpToPxScaled(context, 5.0F))
                .startCap(new RoundCap())
                .endCap(new RoundCap())
                .color(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public static void drawRoute(Context context, GoogleMap map, List<TrackingLocation> locations)
    {
        if(locations.size() == 0)
            return;

        CameraUpdate update;

        if(locations.size() == 1)
        {
            // With a single element, size() - 1 is index 0, the only point.
            TrackingLocation l = locations.get(locations.size() - 1);

            map.addMarker(new MarkerOptions()
                    .position(l.getLatLng())
                    .draggable(false)
                    .title("Start and finish")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

            update = CameraUpdateFactory.newLatLngZoom(l.getLatLng(), 15);
        }
        else
        {
            PolylineOptions polylineOptions = createPolylineOptions(context);
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            // c is the running index, so the first and last points get markers; with two points,
            // index 0 gets Start and index 1 gets Finish.
            int c = 0;
            for(TrackingLocation location : locations)
            {
                LatLng latLng = location.getLatLng();

                polylineOptions.add(latLng);
                // Every point is included, so the bounds cover the whole route, not just its ends.
                boundsBuilder.include(latLng);

                if(c == 0)
                {
                    //Add a start marker
                    map.addMarker(new MarkerOptions()
                            .position(latLng)
                            .draggable(false)
                            .title("Start")
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                }

                if(c == locations.size() - 1)
                {
                    //Add a finish marker
                    map.addMarker(new MarkerOptions()
                            .position(latLng)
                            .draggable(false)
                            .title("Finish")
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                }

                c++;
            }

            map.addPolyline(polylineOptions);

            LatLngBounds bounds = boundsBuilder.build();
            // Padding is 40 pixels around the bounds; this form of newLatLngBounds needs the map
            // view to have been laid out already.
            update = CameraUpdateFactory.newLatLngBounds(bounds, 40);
        }

        // moveCamera jumps straight to the view with no animation.
        map.moveCamera(update);
    }
}
