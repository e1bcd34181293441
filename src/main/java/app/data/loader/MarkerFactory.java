/*
 * Builds map cluster items for alerts, itinerary legs, premises and vessels through static methods
 * that keep no state between calls. Each method places the item at the record's coordinates,
 * attaches the source record, picks an icon and falls back to a blue pin or blue default marker
 * when no icon resolves, then anchors it at (0.1, 0.9). Itinerary icons depend on whether the
 * arrival time is still ahead of the current time. The vessel marker reads its colour from the
 * Realm database and tints a bundled arrow bitmap with it.
 */
package app.data.loader;

import app.geofence.AppUtils;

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


import app.model.Colour2;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.map.clusterItem.AlertClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.ItineraryClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.PremiseClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.VesselClusterItem;
import uk.co.obsania.solacelivetracking.model.Alert;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;
import uk.co.obsania.solacelivetracking.model.Premise;
import uk.co.obsania.solacelivetracking.model.VesselData;

public class MarkerFactory {
    /**
     * The icon resource comes from the alert's category and risk ids; a result of 0 means none was
     * found, so the blue pin is used instead.
     */
    public static AlertClusterItem alertMarker(Alert alert, Resources resources, String packageName){
        AlertClusterItem alertItem = new AlertClusterItem(new LatLng(alert.getLatitude(), alert.getLongitude()),
                alert.getTitle(),
                alert.getDescription());
        alertItem.setAlert(alert);

        int alertResource = AppUtils.getTypedMarkerDrawableRes(resources, packageName, alert.getCategoryId(), alert.getRiskId());
        BitmapDescriptor image = BitmapDescriptorFactory.fromResource(alertResource !=0?alertResource:R.drawable.blue_pin);
        alertItem.setIcon(image);
        // Anchor fractions place the bitmap's point 10% from its left and 90% down onto the
        // coordinate; every method here uses the same pair.
        alertItem.setAnchor(0.1f, 0.9f);

        return alertItem;
    }

    private static BitmapDescriptor defaultIcon(){
        return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE);
    }

    public static ItineraryClusterItem departureMarker(ItineraryItem itineraryItem,
                                                           Resources resources, String packageName){
        // The user id fills both the title and the snippet.
        ItineraryClusterItem clusterItem = new ItineraryClusterItem(new LatLng(itineraryItem.getDepartureLatitude(), itineraryItem.getDepartureLongitude()),
                itineraryItem.getUserId(),
                itineraryItem.getUserId());
        clusterItem.setItineraryItem(itineraryItem);
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(itineraryItem.getArrivalDateTime_local());
        startDate.before(endDate);

        // The icon depends only on the itinerary status. The resources and packageName arguments
        // are not used here.
        int hotelRes = AppUtils.getHotelMarkerRes(AppUtils.getItineraryStatus(itineraryItem));

        BitmapDescriptor image = BitmapDescriptorFactory.fromResource(hotelRes !=0?hotelRes:R.drawable.blue_pin);
        clusterItem.setIcon(image);
        clusterItem.setAnchor(0.1f, 0.9f);
        return clusterItem;
    }

    public static ItineraryClusterItem arrivalMarker(ItineraryItem itineraryItem,
                                                           Resources resources, String packageName){
        // Placed at the arrival coordinates, unlike departureMarker, which uses the departure
        // ones.
        ItineraryClusterItem clusterItem = new ItineraryClusterItem(new LatLng(itineraryItem.getArrivalLatitude(), itineraryItem.getArrivalLongitude()),
                itineraryItem.getUserId(),
                itineraryItem.getUserId());
        clusterItem.setItineraryItem(itineraryItem);
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar.getInstance holds the current time, so the comparison asks whether the arrival
        // instant is still in the future; an arrival equal to now takes the else branch.
        endDate.setTime(itineraryItem.getArrivalDateTime_local());
        String iconId;
        if (startDate.before(endDate)) {
            iconId = "c3454266-171c-45ca-82f7-c1e7bf63966e";
        }else{
            iconId = "7b44da94-deB5-42d9-a781-12a100e74be8";
        }
        // The chosen id is resolved to a drawable by name lookup in the given package; 0 means no
        // match and leads to the blue pin.
        int itineraryPinRes = AppUtils.getMarkerDrawableRes(resources, packageName, iconId);

        BitmapDescriptor image = BitmapDescriptorFactory.fromResource(itineraryPinRes !=0?itineraryPinRes:R.drawable.blue_pin);
        clusterItem.setIcon(image);
        clusterItem.setAnchor(0.1f, 0.9f);
        return clusterItem;
    }

    /**
     * Same icon rule as arrivalMarker, but placed at a position the caller supplies; the two id
     * strings appear in both methods and must be changed together.
     */
    public static ItineraryClusterItem itineraryMarkerAt(ItineraryItem itineraryItem,
                                                             LatLng latLng,
                                                             Resources resources, String packageName){
        ItineraryClusterItem clusterItem = new ItineraryClusterItem(latLng,
                itineraryItem.getUserId(),
                itineraryItem.getUserId());
        clusterItem.setItineraryItem(itineraryItem);
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(itineraryItem.getArrivalDateTime_local());
        String iconId;
        if (startDate.before(endDate)) {
            iconId = "c3454266-171c-45ca-82f7-c1e7bf63966e";
        }else{
            iconId = "7b44da94-deB5-42d9-a781-12a100e74be8";
        }
        int itineraryPinRes = AppUtils.getMarkerDrawableRes(resources, packageName, iconId);
        BitmapDescriptor image = BitmapDescriptorFactory.fromResource(itineraryPinRes !=0?itineraryPinRes:R.drawable.blue_pin);
        clusterItem.setIcon(image);
        clusterItem.setAnchor(0.1f, 0.9f);
        return clusterItem;
    }

    public static PremiseClusterItem premiseMarker(
            Premise premise,
            HashMap<String, Bitmap> icons,
            int desiredDimensions
    ){
        String description;
        // A null description or the single character "$" both give an empty snippet.
        if (premise.getPremiseDescription() == null ||
                premise.getPremiseDescription().equals("$")  ){
            description = "";
        }else{
            description = premise.getPremiseDescription();
        }
        PremiseClusterItem premiseCluster = new PremiseClusterItem(
                new LatLng(
                        premise.getLatitude(),
                        premise.getLongitude()),
                premise.getPremiseName(),
                description);
        premiseCluster.setPremise(premise);
        BitmapDescriptor image = null;

        // Icons are keyed by premise group id; a premise with no group id, or a group missing from
        // the map, gets the blue default marker.
        if (premise.getPremiseGroupId() != null) {
            Bitmap bitmap = icons.get(premise.getPremiseGroupId());
            if (bitmap != null){
                // Scaled to a square of desiredDimensions pixels with filtering off, so the bitmap
                // held in the map is left as it is.
                bitmap = Bitmap.createScaledBitmap(bitmap, desiredDimensions, desiredDimensions, false);
                image = BitmapDescriptorFactory.fromBitmap(bitmap);
            }
        }
        if (image == null){
            image = defaultIcon();
        }


        premiseCluster.setIcon(image);
        premiseCluster.setAnchor(0.1f, 0.9f);

        return premiseCluster;
    }

    public static VesselClusterItem vesselMarker(VesselData vessel, Resources resources){

        // Latitude, longitude and heading are stored as strings; a malformed value throws
        // NumberFormatException and a null coordinate throws from parseDouble.
        VesselClusterItem clusterItem = new VesselClusterItem(new LatLng(Double.parseDouble(vessel.getLatitude()), Double.parseDouble(vessel.getLongitude())),
            vessel.getVesselName(),
            vessel.getVesselType());
        clusterItem.setVesselData(vessel);
        if (vessel.getHeading() != null) {
            // The heading becomes the marker rotation in degrees; without one the rotation is left
            // at its default.
            clusterItem.setRotation(Float.parseFloat(vessel.getHeading()));
        }
        clusterItem.setAnchor(0.1f, 0.9f);

        // Fallback channels used when no Colour2 row matches; they are already hex text and skip
        // the conversion below.
        String vesselColourR = "49";
        String vesselColourG = "58";
        String vesselColourB = "73";
        // try-with-resources closes this Realm instance once the lookup is done.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {

            Colour2 vesselColour = realm.where(Colour2.class)
                    .equalTo("colourId",vessel.getColourId()).findFirst();
            if(vesselColour != null) {
                vesselColourR = Integer.toHexString(vesselColour.getRed());
                vesselColourG = Integer.toHexString(vesselColour.getGreen());
                vesselColourB = Integer.toHexString(vesselColour.getBlue());
            }
        }


        // decodeResource gives an immutable bitmap, and a Canvas needs a mutable one, hence the
        // ARGB_8888 copy.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.vessel_arrow).copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        // toHexString drops leading zeros, so single digits are padded: a red of 5 becomes "5",
        // then "05", giving two hex digits per channel in the #AARRGGBB string.
        vesselColourR = vesselColourR.length() ==1?"0"+vesselColourR:vesselColourR;
        vesselColourG = vesselColourG.length() ==1?"0"+vesselColourG:vesselColourG;
        vesselColourB = vesselColourB.length() ==1?"0"+vesselColourB:vesselColourB;
        int replaceColour = Color.parseColor(String.format("#FF%s%s%s",vesselColourR , vesselColourG,vesselColourB) );

        // Tint the arrow with the vessel's colour
        p.setColorFilter(new LightingColorFilter(Color.BLACK, replaceColour));
        // The bitmap is drawn through the filter onto its own canvas, so the tint is written into
        // the same pixels that become the icon.
        canvas.drawBitmap(bitmap, 0, 0, p);



        BitmapDescriptor image = BitmapDescriptorFactory.fromBitmap(bitmap);
        clusterItem.setIcon(image);
        return clusterItem;
    }

}
