package app.geofence;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.TrackingLocation;

import v3.p_2;
import v3.q_2;

public class RouteMapRenderer
{
    private static p_2 createPolylineOptions(Context context)
    {
        return new p_2()
                .I(AppUtils.dpToPxScaled(context, 5.0F))
                .H(new q_2())
                .o(new q_2())
                .k(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public static void drawRoute(Context context, t3.c_2 map, List<TrackingLocation> locations)
    {
        // An empty list leaves the map untouched.
        if(locations.size() == 0)
            return;

        t3.a_2 update;

        // With one location the start and finish are the same point, so it gets a single marker.
        if(locations.size() == 1)
        {
            TrackingLocation l = locations.get(locations.size() - 1);

            map.c(new v3.k_2()
                    .G(l.getLatLng())
                    .g(false)
                    .J("Start and finish")
                    .C(v3.b_2.a(0.0F)));

            update = t3.b_2.c(l.getLatLng(), 15);
        }
        else
        {
            p_2 polylineOptions = createPolylineOptions(context);
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            // c is the index in the list, used to pick out the first and last points. With two or
            // more locations they are never the same iteration.
            int c = 0;
            for(TrackingLocation location : locations)
            {
                LatLng latLng = location.getLatLng();

                polylineOptions.e(latLng);
                // The bounds builder always receives at least two points here, so build() has
                // points to work with.
                boundsBuilder.include(latLng);

                if(c == 0)
                {
                    //Add a start marker
                    map.c(new v3.k_2()
                            .G(latLng)
                            .g(false)
                            .J("Start")
                            .C(v3.b_2.a(120.0F)));
                }

                if(c == locations.size() - 1)
                {
                    //Add a finish marker
                    map.c(new v3.k_2()
                            .G(latLng)
                            .g(false)
                            .J("Finish")
                            .C(v3.b_2.a(0.0F)));
                }

                c++;
            }

            map.e(polylineOptions);

            LatLngBounds bounds = boundsBuilder.build();
            update = t3.b_2.b(bounds, 40);
        }

        // Runs for both the single-point and the multi-point path, after everything has been
        // added.
        map.l(update);
    }
}
