/*
 * Static factories that turn alerts, itinerary items, hotel stays, vessels and premises into map
 * cluster items, each carrying its source object, a position, a marker icon and the same anchor.
 * Most icons come from a drawable id looked up through Utilities, where a zero id is taken as no
 * match and the blue pin is used instead. Vessels get an arrow bitmap tinted with a colour read
 * from Realm, and premises use a caller-supplied bitmap cache or a blue default marker. The class
 * keeps no state, so the methods can be called in any order.
 */
package uk.co.obsania.solacelivetracking.home;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import io.realm.Realm;

import java.util.Calendar;
import java.util.HashMap;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.map.clusterItem.AlertClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.ItineraryClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.PremiseClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.VesselClusterItem;
import uk.co.obsania.solacelivetracking.model.Alert;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;
import uk.co.obsania.solacelivetracking.model.Premise;
import uk.co.obsania.solacelivetracking.model.VesselData;
import uk.co.obsania.solacelivetracking.realm.RealmColour;
import uk.co.obsania.solacelivetracking.util.Utilities;

public class AnnotationManager {
    /**
     * Places the marker at the alert's coordinates with its title and description, and picks the
     * icon from the alert's category and risk ids.
     */
    public static AlertClusterItem getAlertsClusterItem(Alert alert, Resources resources, String packageName) {
        // get the lat/lon and create the cluster item
        AlertClusterItem item = new AlertClusterItem(new LatLng(alert.getLatitude(), alert.getLongitude()), alert.getTitle(), alert.getDescription());
        item.setAlert(alert);

        // setup the marker drawable
        int drawableId = Utilities.resourceIdForMarkerDrawable(resources, packageName, alert.getCategoryId(), alert.getRiskId());
        // A category and risk pair with no matching drawable yields 0 and falls back to the
        // generic blue pin.
        if(drawableId != 0) {
            item.setIcon(BitmapDescriptorFactory.fromResource(drawableId));
        } else {
            item.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.blue_pin));
        }

        // set the anchor location
        item.setAnchor(0.1f, 0.9f);

        // return the cluster item
        return item;
    }

    /**
     * Places the marker at the arrival coordinates, using the user id as both title and snippet;
     * the icon depends on whether the arrival time has passed.
     */
    public static ItineraryClusterItem getItineraryClusterItem(ItineraryItem itineraryItem, Resources resources, String packageName) {
        // get the lat/lon and create the cluster item
        ItineraryClusterItem item = new ItineraryClusterItem(new LatLng(itineraryItem.getArrivalLatitude(), itineraryItem.getArrivalLongitude()), itineraryItem.getUserId(), itineraryItem.getUserId());
        item.setItineraryItem(itineraryItem);

        // setup the marker drawable
        Calendar current = Calendar.getInstance();
        Calendar arrivalDate = Calendar.getInstance();
        arrivalDate.setTime(itineraryItem.getArrivalDateTime_local());
        String persistentId = "c3454266-171c-45ca-82f7-c1e7bf63966e"; // arrival
        // Calendar.before is strict, so once the current time reaches the arrival time the second
        // id is used; e.g. with arrival at 14:00, a current time of 14:00 picks the second id and
        // 13:59 keeps the first.
        if(!current.before(arrivalDate)) {
            persistentId = "7b44da94-deB5-42d9-a781-12a100e74be8"; // departure
        }
        int drawableId = Utilities.resourceIdForMarkerDrawable(resources, packageName, persistentId);
        if(drawableId != 0) {
            item.setIcon(BitmapDescriptorFactory.fromResource(drawableId));
        } else {
            item.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.blue_pin));
        }

        // set the anchor location
        item.setAnchor(0.1f, 0.9f);

        // return the cluster item
        return item;
    }

    /**
     * Places the hotel marker at the departure coordinates rather than the arrival ones, with its
     * icon chosen from the status string Utilities.getHotelStatus derives from the item.
     */
    public static ItineraryClusterItem getHotelClusterItem(ItineraryItem itineraryItem, Resources resources, String packageName) {
        // get the lat/lon and create the cluster item
        ItineraryClusterItem item = new ItineraryClusterItem(new LatLng(itineraryItem.getDepartureLatitude(), itineraryItem.getDepartureLongitude()), itineraryItem.getUserId(), itineraryItem.getUserId());
        item.setItineraryItem(itineraryItem);

        // setup the marker drawable
        Calendar current = Calendar.getInstance();
        Calendar arrivalDate = Calendar.getInstance();
        arrivalDate.setTime(itineraryItem.getArrivalDateTime_local());
        current.before(arrivalDate);
        String hotelStatus = Utilities.getHotelStatus(itineraryItem);
        int drawableId = Utilities.drawableIdForHotelTypeDrawable(hotelStatus);
        if(drawableId != 0) {
            item.setIcon(BitmapDescriptorFactory.fromResource(drawableId));
        } else {
            item.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.blue_pin));
        }

        // set the anchor location
        item.setAnchor(0.1f, 0.9f);

        // return the cluster item
        return item;
    }

    /**
     * Uses the same time-based icon rule as the other getItineraryClusterItem overload, but places
     * the marker at a caller-supplied location instead of the item's arrival coordinates.
     */
    public static ItineraryClusterItem getItineraryClusterItem(ItineraryItem itineraryItem, LatLng location, Resources resources, String packageName) {
        // get the lat/lon and create the cluster item
        ItineraryClusterItem item = new ItineraryClusterItem(location, itineraryItem.getUserId(), itineraryItem.getUserId());
        item.setItineraryItem(itineraryItem);

        // setup the marker drawable
        Calendar current = Calendar.getInstance();
        Calendar arrivalDate = Calendar.getInstance();
        arrivalDate.setTime(itineraryItem.getArrivalDateTime_local());
        String persistentId = "c3454266-171c-45ca-82f7-c1e7bf63966e"; // arrival
        if(!current.before(arrivalDate)) {
            persistentId = "7b44da94-deB5-42d9-a781-12a100e74be8"; // departure
        }
        int drawableId = Utilities.resourceIdForMarkerDrawable(resources, packageName, persistentId);
        if(drawableId != 0) {
            item.setIcon(BitmapDescriptorFactory.fromResource(drawableId));
        } else {
            item.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.blue_pin));
        }

        // set the anchor location
        item.setAnchor(0.1f, 0.9f);

        // return the cluster item
        return item;
    }

    /**
     * Coordinates and heading arrive as strings and are parsed here, so a null or non-numeric
     * value throws NullPointerException or NumberFormatException before any marker is built.
     */
    public static VesselClusterItem getVesselClusterItem(VesselData vesselData, Resources resources) {
        // get the lat/lon and create the cluster item
        VesselClusterItem item = new VesselClusterItem(new LatLng(Double.parseDouble(vesselData.getLatitude()), Double.parseDouble(vesselData.getLongitude())), vesselData.getVesselName(), vesselData.getVesselType());
        item.setVesselData(vesselData);
        // The parsed heading becomes the marker's rotation.
        item.setRotation(Float.parseFloat(vesselData.getHeading()));
        // An anchor of (0.1, 0.9) pins the icon at a point near its bottom-left corner, the same
        // anchor every factory here uses.
        item.setAnchor(0.1f, 0.9f);

        // get the colour from realm
        String red = "49";
        String green = "58";
        String blue = "73";

        // try-with-resources closes the Realm instance after the lookup; only the first
        // RealmColour with a matching colourId is used, and its channels become lowercase hex,
        // e.g. 200 becomes "c8", otherwise the default strings above are used as they are.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            RealmColour realmColour = realm.where(RealmColour.class).equalTo("colourId", vesselData.getColourId()).findFirst();
            if(realmColour != null) {
                red = Integer.toHexString(realmColour.getColourRed());
                green = Integer.toHexString(realmColour.getColourGreen());
                blue = Integer.toHexString(realmColour.getColourBlue());
            }
        }

        // get the bitmap
        Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.vessel_arrow);
        // The Canvas needs a mutable bitmap, so it draws into a mutable ARGB_8888 copy rather than
        // into the decoded resource.
        Bitmap arrow = bmp.copy(Bitmap.Config.ARGB_8888, true);

        // the canvas to draw with
        Canvas canvas = new Canvas(arrow);
        Paint paint = new Paint();
        // Single-digit hex channels are left-padded so the colour string has six digits; e.g. red
        // 5 gives "5", padded to "05", and with green 255 ("ff") and blue 0 ("00") the string
        // becomes "#FF05ff00".
        if(red.length() == 1) {
            red = "0" + red;
        }
        if(green.length() == 1) {
            green = "0" + green;
        }
        if(blue.length() == 1) {
            blue = "0" + blue;
        }
        // In the lighting filter below, the multiply mask 0xFF000000 zeroes every source RGB
        // channel and this colour is added in, so each pixel takes the vessel colour while keeping
        // the arrow's own alpha.
        int colorFilter = Color.parseColor(String.format("#FF%s%s%s", red, green, blue));

        // add the color to the paint
        paint.setColorFilter(new LightingColorFilter(0xFF000000, colorFilter));

        // draw on the canvas
        canvas.drawBitmap(arrow, 0, 0, paint);

        // create the new bitmap to pass to the renderer
        item.setIcon(BitmapDescriptorFactory.fromBitmap(arrow));

        // return the cluster item
        return item;
    }

    /**
     * A null description, or one that is just "$", is shown as an empty string.
     */
    public static PremiseClusterItem getPremiseClusterItem(Premise premise, HashMap<String, Bitmap> premiseIconMap, int premiseIconSize) {
        // make sure the description has a value
        String description = (premise.getPremiseDescription() != null && !premise.getPremiseDescription().equals("$")) ? premise.getPremiseDescription() : "";

        // the new premise cluster item to be returned
        PremiseClusterItem item = new PremiseClusterItem(new LatLng(premise.getLatitude(), premise.getLongitude()), premise.getPremiseName(), description);
        item.setPremise(premise);

        // the bitmap descriptor used for the pin
        BitmapDescriptor bitmapDescriptor = null;
        // The icon is looked up in the caller's cache by premise group id and scaled to a
        // premiseIconSize square without filtering; with no group id or no cached bitmap, the blue
        // default marker is used.
        if(premise.getPremiseGroupId() != null) {
            Bitmap downloaded = premiseIconMap.get(premise.getPremiseGroupId());
            if (downloaded != null) {
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(downloaded, premiseIconSize, premiseIconSize, false));
            }
        }

        // setup the marker drawable
        item.setIcon((bitmapDescriptor != null) ? bitmapDescriptor : getDefaultPremiseIcon());

        // set the anchor location
        item.setAnchor(0.1f, 0.9f);

        // return the cluster item
        return item;
    }

    /**
     * Returns the map library's default marker tinted with its blue hue.
     */
    private static BitmapDescriptor getDefaultPremiseIcon() {
        return(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
    }
}
