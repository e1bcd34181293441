/*
 * Draws a single itinerary line between departure and arrival points held in plain fields. It
 * reuses the parent's map and polyline state but places no markers, starts no directions request
 * and does not move the camera. Setting the arrival point triggers drawing, so the departure point
 * has to be set first. The line style is switched to red at 2 dp in the constructor, before
 * anything is drawn.
 */
package uk.co.obsania.solacelivetracking.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import uk.co.obsania.solacelivetracking.R;

public class ItineraryInfoMapManager extends ItineraryMapManager {
    private final static int POLYLINE_COLOR = R.color.red;
    private final static int POLYLINE_WIDTH_DP = 2;

    private LatLng mDepartureLatLng;
    private LatLng mArrivalLatLng;

    public ItineraryInfoMapManager(Context context, GoogleMap googleMap, String itineraryTypeId) {
        super(context, googleMap, itineraryTypeId);

        //super() sets the general defaults, now lets tweak them to our liking.
        this.setPolylineColor(ContextCompat.getColor(context, POLYLINE_COLOR));
        this.setPolylineWidthPx((int) Utilities.dpToPx(context, POLYLINE_WIDTH_DP));
    }

    @Override
    protected void loadRoute() {
        // Maps the upper-cased type ID to a behaviour code using its own table, which differs from
        // the parent's. Codes 0 to 3 give a straight line and 4 and 5 a geodesic. Any other code,
        // including the default -1, draws nothing.
        int bhv;
        switch(mItineraryTypeId.toUpperCase()){
            case "ECF6C6CD-DE91-4466-88AC-0AEE01147384":
                bhv = 1;
                break;
            case "4E958E0F-EEF4-4D94-BB87-0335AFE279AC":
                bhv = 4;
                break;
            case "B2A5C2C4-7F45-44EE-8DF0-884FE073B4AB":
                bhv = 2;
                break;
            case "49FBBE28-8BCF-4476-AA82-843D1FE1A58D":
                bhv = 0;
                break;
            case "91C4A281-C6AD-435D-B75C-AB8A005DBFDA":
                bhv = 5;
                break;
            case "6dc4e5e2-5ff2-4405-gdf0-b1e01db2268d":
                bhv = 6;
                break;
            case "29FCA4B7-6EE2-4CF6-BCEB-8EF6417D2A26":
                bhv = 1;
                break;
            default:
                bhv = -1;
        }

        if((bhv == 0) || (bhv == 1) || (bhv == 2) || (bhv == 3)){
            showStraightLine();
        } else if((bhv == 4) || (bhv == 5)){
            showGeodesic();
        }
    }

    @Override
    public void setDepartureLatLng(LatLng latLng) {
        this.mDepartureLatLng = latLng;
    }

    public LatLng getDepartureLatLng() {
        return mDepartureLatLng;
    }

    @Override
    public void setArrivalLatLng(LatLng latLng) {
        this.mArrivalLatLng = latLng;

        this.loadRoute();
    }

    public LatLng getArrivalLatLng() {
        return mArrivalLatLng;
    }

    @Override
    void drawPath() {
        this.loadRoute();
    }

    @Override
    void showGeodesic() {
        PolylineOptions options = ItineraryUtil.getGeodesicPolylineOptions(
                this.polylineWidthPx, this.polylineColor,
                mDepartureLatLng, mArrivalLatLng);
        mPolyline = this.mGoogleMap.addPolyline(options);
    }

    @Override
    void showStraightLine() {
        PolylineOptions options = ItineraryUtil.getStraightLinePolylineOptions(
                this.polylineWidthPx, this.polylineColor,
                mDepartureLatLng, mArrivalLatLng);
        mPolyline = this.mGoogleMap.addPolyline(options);
    }

    public void removePolyline(){
        if(mPolyline != null) mPolyline.remove();
    }
}
