/*
 * Builds Google Maps marker and polyline options for an itinerary's departure, arrival and route.
 * It also formats dates for display and resolves an itinerary type to an icon drawable. Every
 * polyline starts from the same width and colour settings, then gets either two end points or a
 * full list of points. Dates are formatted in UTC and then rewritten so the day number carries a
 * suffix. Icon lookups can share a map, owned by the caller, that caches drawables across calls.
 */
package uk.co.obsania.solacelivetracking.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.obsania.solacelivetracking.R;

public class ItineraryUtil {

    /**
     * Departure is marked green and arrival red. Both markers stay fixed in place because
     * draggable is off.
     */
    public static MarkerOptions getDepartureMarkerOptions(LatLng latLng){
        return new MarkerOptions()
                .draggable(false)
                .position(latLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
    }

    public static MarkerOptions getArrivalMarkerOptions(LatLng latLng){
        return new MarkerOptions()
                .draggable(false)
                .position(latLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
    }

    /**
     * Sets only colour and width. Callers add the points and any geodesic flag or pattern, so
     * every line from this class has the same look.
     */
    private static PolylineOptions getSharedPolylineOptions(int lineWidth, int lineColor){
        return new PolylineOptions()
                .color(lineColor)
                .width(lineWidth);
    }

    /**
     * With geodesic set to true, the map draws the two-point segment as the shortest path over the
     * globe, which shows as a curve on the flat map.
     */
    public static PolylineOptions getGeodesicPolylineOptions(int lineWidth, int lineColor, LatLng departure, LatLng arrival) {
        return getSharedPolylineOptions(lineWidth, lineColor).add(departure)
                .add(arrival)
                .geodesic(true);
    }

    /**
     * Left non-geodesic, so the segment is straight on the map projection. Its pattern holds one
     * Dash whose length in pixels equals the line width; for example, a width of 8 gives dashes 8
     * px long.
     */
    public static PolylineOptions getStraightLinePolylineOptions(int lineWidth, int lineColor, LatLng departure, LatLng arrival) {
        List<PatternItem> pattern = new ArrayList<>();
        pattern.add(new Dash(lineWidth));

        return getSharedPolylineOptions(lineWidth, lineColor).add(departure)
                .add(arrival)
                .pattern(pattern);
    }

    /**
     * Points are joined in list order, and an empty list gives options with no points.
     */
    public static PolylineOptions getRoutePolylineOptions(int lineWidth, int lineColor, List<LatLng> points){
        return getSharedPolylineOptions(lineWidth, lineColor).addAll(points);

    }

    public static String formatDateString(Date date){
        if(date == null){
            return "N/A";
        }

        // The time zone is pinned to UTC, so the shown day and time do not follow the device zone.
        // Month names follow the device locale.
        SimpleDateFormat serverFormatter = new SimpleDateFormat("dd MMMM yyyy 'at' HH:mm", Locale.getDefault());
        serverFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String serverFormatted = serverFormatter.format(date);
        return dateStringToDisplay(serverFormatted);
    }

    /**
     * Expects a string whose text up to the first space is a whole number. With no space,
     * substring(0, -1) throws, and a non-numeric prefix makes parseInt throw. The number is
     * reparsed, so a zero-padded day such as "05" becomes 5 before the value from
     * Utilities.getIntegerSuffix is appended. Everything after the first space is copied
     * unchanged.
     */
    public static String dateStringToDisplay(String s){
        String dateStr = s.substring(0, s.indexOf(' '));
        int date = Integer.parseInt(dateStr);
        StringBuilder sb = new StringBuilder();
        sb.append(date);
        sb.append(Utilities.getIntegerSuffix(date));
        sb.append(' ').append(s.substring(s.indexOf(' ') + 1));
        return sb.toString();
    }

    public static Drawable getItineraryTypeDrawable(Context context, String itineraryTypeId) {
        return getItineraryTypeDrawable(context, itineraryTypeId, null);
    }

    /**
     * Resolves the icon in three steps: first the cache map if one is given, then a drawable
     * resource named ic_itinerary_type_ plus the lowercased GUIDHelper.toGUID result of the
     * lowercased id, then the question-mark drawable. Cache keys are the lowercased id, so ids
     * that differ only in case share one entry. The map is modified in place. The fallback icon is
     * never stored in it, so unknown types repeat the resource lookup on each call.
     */
    public static Drawable getItineraryTypeDrawable(Context context, String itineraryTypeId, HashMap<String, Drawable> itineraryTypeDrawables) {
        Drawable drawable = null;
        String itineraryTypeName;
        String guid;
        int drawableId;

        if(itineraryTypeId != null){
            itineraryTypeName = itineraryTypeId.toLowerCase();
            if(itineraryTypeDrawables != null){
                drawable = itineraryTypeDrawables.get(itineraryTypeName);
                if(drawable != null){
                    return drawable;
                }
            }


            guid = GUIDHelper.toGUID(itineraryTypeName).toLowerCase();
            // getIdentifier returns 0 when no drawable of that name is packaged, which is why the
            // check below tests for 0 before loading.
            drawableId = context.getResources().getIdentifier("ic_itinerary_type_" + guid, "drawable", context.getPackageName());

            if(drawableId != 0){
                drawable = AppCompatResources.getDrawable(context, drawableId);
            }

            if(drawable != null){
                if(itineraryTypeDrawables != null){
                    itineraryTypeDrawables.put(itineraryTypeName, drawable);
                }

                return drawable;
            }
        }

        // Reached for a null id, or when no matching resource was found.
        return AppCompatResources.getDrawable(context, R.drawable.ic_question_mark);
    }
}
