package app.geofence;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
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

/**
 * Static helpers for dates, map markers, route lines and itinerary type icons.
 */
public class MapHelper {

    /**
     * Use this function to add ordinal suffixes to the day of the month on any date strings
     * @param dateString The date string without an ordinal suffix
     * @return The date string with an ordinal suffix
     */
    public static String withOrdinalSuffix(String dateString) {
        // The text must start with a day number followed by a space. With no space, indexOf gives
        // -1 and substring throws; a non-numeric prefix makes parseInt throw.
        int firstSpaceIndex = dateString.indexOf(' ');
        // Parsing drops leading zeros, so a "05" day becomes "5" before the suffix from
        // AppUtils.getOrdinalSuffix is added.
        int dayNumber = Integer.parseInt(dateString.substring(0, firstSpaceIndex));
        String ordinal = AppUtils.getOrdinalSuffix(dayNumber);
        String dayNumberWithOrdinal = dayNumber + ordinal;
        return dayNumberWithOrdinal + " " + dateString.substring(firstSpaceIndex+1);
    }

    /**
     * Use this function to get a standard date string representation of a datetime
     * @param dateTime The datetime to convert to a string
     * @return The datetime converted to the format dd MMMM yyyy 'at' HH:mm (UTC), with an ordinal suffix on the day
     */
    public static  String formatDate(Date dateTime) {
        if(dateTime == null) {
            return "N/A";
        }
        // A new formatter is created per call because SimpleDateFormat is not thread-safe. The
        // pattern must start with "dd " for withOrdinalSuffix, and month names follow the device
        // locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy 'at' HH:mm", Locale.getDefault());
        // Always UTC, whatever the device time zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateString = simpleDateFormat.format(dateTime);
        return withOrdinalSuffix(dateString);
    }

    /**
     * Use this function to create a base marker options object for the start of an itinerary
     * @param location The location coordinates
     * @return A base marker options object
     */
    public static MarkerOptions startMarkerOptions(LatLng location) {
        return new MarkerOptions().draggable(false).position(location).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
    }

    /**
     * Use this function to create a base marker options object for the end of an itinerary
     * @param location The location coordinates
     * @return A base marker options object
     */
    public static MarkerOptions endMarkerOptions(LatLng location) {
        return new MarkerOptions().draggable(false).position(location).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
    }

    /**
     * Use this function to create route polyline options
     * @param start Where the route will start from
     * @param end The destination of the route
     * @return Polyline options for the route
     */
    public static PolylineOptions buildRoute(int width, int color, LatLng start, LatLng end) {
        return newRouteOptions(width, color).add(start).add(end).geodesic(true);
    }

    /**
     * Same as loadTypeIconCached without a cache, so each call looks the resource up again.
     */
    public static Drawable loadTypeIcon(Context context, String typeName) {
        return loadTypeIconCached(context, typeName, null);
    }

    /**
     * Use this function to load an icon for an itinerary stop from a type
     * @param context The activity context
     * @param typeName The name of the type
     * @param drawableMap Optional cache of icons keyed by the lower case type name
     * @return A drawable that contains the icon
     */
    public static Drawable loadTypeIconCached(Context context, String typeName, HashMap<String, Drawable> drawableMap) {
        if(typeName != null) {
            // Lower-cased first so that both the cache key and the resource name ignore case.
            typeName = typeName.toLowerCase();
            Drawable drawable = null;

            if (drawableMap != null) {
                drawable = drawableMap.get(typeName);
                if (drawable != null) return drawable;
            }

            String drawableResName = "ic_itinerary_type_" + GuidUtils.toUpperCaseNoDashes(typeName).toLowerCase();
            // getIdentifier returns 0 when no drawable has this name.
            int resId = context.getResources().getIdentifier(drawableResName, "drawable", context.getPackageName());

            if (resId != 0) {
                drawable = AppCompatResources.getDrawable(context, resId);
            }

            // Only found icons are cached. The question-mark fallback is never stored, so an
            // unknown type repeats the lookup on every call.
            if (drawable != null) {
                if (drawableMap != null) {
                    drawableMap.put(typeName, drawable);
                }
                return drawable;
            }
        }

        // Used for a null type name, an unknown resource name, or a null load result.
        return AppCompatResources.getDrawable(context, R.drawable.ic_question_mark);
    }

    /**
     * Use this function to create route polyline options
     * @param locations The locations that will make up the route
     * @return Polyline options for the route
     */
    public static PolylineOptions buildRouteFromPoints(int width, int color, List<LatLng> locations) {
        return newRouteOptions(width, color).addAll(locations);
    }

    private static PolylineOptions newRouteOptions(int width, int color) {
        return new PolylineOptions().color(color).width(width);
    }

    /**
     * Use this function to build a route with a patterned line
     * @param start Where the route will start from
     * @param end The destination of the route
     * @return Polyline options for the route
     */
    public static PolylineOptions buildDottedRoute(int width, int color, LatLng start, LatLng end) {
        List<PatternItem> pattern = new ArrayList<>();
        pattern.add(new Dash(width));
        pattern.add(new Gap(width));
        return newRouteOptions(width, color).add(start).add(end).pattern(pattern);
    }
}
