/*
 * Shows one itinerary item, passed in as a Parcelable argument, as text details plus a map with
 * its route. onCreate reads the item and throws if it is absent. onCreateView binds the text and
 * creates the MapView, and onMapReady then draws the route from the departure point, adding an
 * arrival point only for non-hotel items. Hotel items relabel departure and arrival as check-in
 * and check-out and use a tinted hotel icon. The lifecycle overrides forward events to the
 * MapView, which relies on onCreateView having assigned it first.
 */
package uk.co.obsania.solacelivetracking;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import app.geofence.AppUtils;
import app.geofence.DirectionsPolyline;
import app.geofence.MapHelper;

import app.model.ItineraryItemRecord;
import app.model.ItineraryType2;

import maps.MapController;


import uk.co.obsania.solacelivetracking.model.ItineraryItem;

public class ItineraryItemDetailFragment extends Fragment implements MapController.MapControllerListener {

    /**
     * The system needs an empty constructor to recreate the fragment; newInstance supplies the
     * item through the arguments.
     */
    public ItineraryItemDetailFragment() {
    }

    /**
     * Set in onCreate from the arguments, and never null after it, because onCreate throws
     * otherwise.
     */
    private ItineraryItem itineraryItem;

    /**
     * Made visible only to report a route failure; onMapReady sets it to INVISIBLE, which keeps
     * its layout space.
     */
    private TextView routeLoadingText;
    /**
     * Kept so onDestroy can invalidate it; null until onMapReady runs.
     */
    private DirectionsPolyline routeDrawer;
    private MapView mapView;

    /**
     * A null value hides both the label and the value; a non-null value shows the value but leaves
     * the label at its layout visibility.
     */
    private void setOptionalText(TextView titleText, TextView detailText, String text) {
        if (text != null) {
            detailText.setText(text);
            detailText.setVisibility(View.VISIBLE);
        } else {
            detailText.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
        }
    }

    private void bindItineraryDetails(View view, Bundle savedInstanceState) {
        // Find all views
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView travellerTextView = view.findViewById(R.id.travellerTextView);
        TextView itineraryTypeTextView = view.findViewById(R.id.itineraryTypeTextView);
        TextView departureTitleTextView = view.findViewById(R.id.departureTitleText);
        TextView departureTextView = view.findViewById(R.id.departureTextView);
        TextView departureDateTimeTextView = view.findViewById(R.id.departureDateTimeTextView);
        TextView arrivalTitleTextView = view.findViewById(R.id.arrivalTitleText);
        TextView arrivalTextView = view.findViewById(R.id.arrivalTextView);
        TextView arrivalDateTimeTextView = view.findViewById(R.id.arrivalDateTimeTextView);
        TextView bookingReferenceTitleTextView = view.findViewById(R.id.bookingReferenceTextView);
        TextView bookingReferenceTextView = view.findViewById(R.id.bookingReferenceDetailsTextView);
        TextView flightNumberTitleTextView = view.findViewById(R.id.flightNumberTextView);
        TextView flightNumberTextView = view.findViewById(R.id.flightNumberDetailsTextView);
        TextView ticketNumberTitleTextView = view.findViewById(R.id.ticketNumberTextView);
        TextView ticketNumberTextView = view.findViewById(R.id.ticketNumberDetailsTextView);
        TextView companyTitleTextView = view.findViewById(R.id.companyTextView);
        TextView companyTextView = view.findViewById(R.id.companyDetailsTextView);
        TextView vehicleTitleTextView = view.findViewById(R.id.vehicleTextView);
        TextView vehicleTextView = view.findViewById(R.id.vehicleDetailsTextView);

        // Get icon image
        if (!itineraryItem.isHotel()) {
            // Non-hotel items get an icon chosen by their itinerary type id.
            Drawable transportIcon = MapHelper.loadTypeIcon(getContext(), itineraryItem.getItineraryTypeId());
            imageView.setImageDrawable(transportIcon);
        } else {
            // The hotel drawable is tinted with the secondary colour using SRC_IN, which keeps the
            // icon's shape and replaces its colours.
            Drawable hotelIcon = AppCompatResources.getDrawable(getContext(), R.drawable.hotel);
            hotelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorSecondary), PorterDuff.Mode.SRC_IN);
            imageView.setImageDrawable(hotelIcon);
        }

        // Bind traveller name and type
        String travellerName = AppUtils.emptyToNull(itineraryItem.getTravellerName()) != null ?
                AppUtils.emptyToNull(itineraryItem.getTravellerName()) : "Unknown travel"
                + getString(R.string.traveller_suffix);
        // The fallback stays when the type id is null, no matching record exists, or Realm fails
        // to open or query; try-with-resources closes the Realm instance in every case.
        String itineraryType = "Unknown travel type";
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            ItineraryType2 type = itineraryItem.getItineraryTypeId() != null ? realm.where(ItineraryType2.class).equalTo("itineraryTypeId", itineraryItem.getItineraryTypeId()).findFirst() : null;
            itineraryType = type != null ? type.getItineraryTypeName() : "Unknown travel type";
        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
        }
        travellerTextView.setText(travellerName);
        // The suffix resource goes between "Travel" and " by ", followed by the type name or its
        // fallback.
        itineraryTypeTextView.setText("Travel" + getString(R.string.travelling_suffix) + " by " + itineraryType);

        // Bind date fields
        if (!itineraryItem.isHotel()) {
            departureTextView.setText(itineraryItem.getDepartureLocation());
            departureDateTimeTextView.setText("On " + MapHelper.formatDate(itineraryItem.getDepartureDateTime_local()));
            arrivalTextView.setText(itineraryItem.getArrivalLocation());
            arrivalDateTimeTextView.setText("On " + MapHelper.formatDate(itineraryItem.getArrivalDateTime_local()));
        }

        // Departure / Arrival summaries
        departureTitleTextView.setText(itineraryItem.isHotel() ? "CHECK IN" : "DEPARTING");
        // Runs for hotels as well, so a hotel's departure fields hold its location and check-in
        // time.
        departureTextView.setText(itineraryItem.getDepartureLocation());
        departureDateTimeTextView.setText("On " + MapHelper.formatDate(itineraryItem.getDepartureDateTime_local()));
        if (!itineraryItem.isHotel()) {
            arrivalTitleTextView.setText("ARRIVING");
            arrivalTextView.setText(itineraryItem.getArrivalLocation());
        } else {
            arrivalTitleTextView.setText("CHECK OUT");
            // A hotel has no separate arrival place, so only its check-out time is shown under
            // this label.
            arrivalTextView.setVisibility(View.GONE);
        }
        // Set for both kinds; for a hotel this is the check-out time.
        arrivalDateTimeTextView.setText("On " + MapHelper.formatDate(itineraryItem.getArrivalDateTime_local()));

        // Optional fields
        setOptionalText(bookingReferenceTitleTextView, bookingReferenceTextView, AppUtils.emptyToNull(itineraryItem.getBookingReference()));
        setOptionalText(flightNumberTitleTextView, flightNumberTextView, AppUtils.emptyToNull(itineraryItem.getFlightNumber()));
        setOptionalText(ticketNumberTitleTextView, ticketNumberTextView, AppUtils.emptyToNull(itineraryItem.getTicketNumber()));
        setOptionalText(companyTitleTextView, companyTextView, AppUtils.emptyToNull(itineraryItem.getCompany()));
        setOptionalText(vehicleTitleTextView, vehicleTextView, AppUtils.emptyToNull(itineraryItem.getVehicle()));

        // Map view
        mapView = view.findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before any other call; later
        // lifecycle events are forwarded by the overrides below.
        mapView.onCreate(savedInstanceState);
        // Passes this fragment as the MapController listener without keeping the controller; the
        // map setup continues in onMapReady.
        new MapController(mapView, this);
    }

    /**
     * Called through the route drawer's listener when the route cannot be loaded.
     */
    private void showRouteError() {
        routeLoadingText.setVisibility(View.VISIBLE);
        routeLoadingText.setText("Failed to load route");
    }

    public static ItineraryItemDetailFragment newInstance(ItineraryItem itineraryItem) {
        ItineraryItemDetailFragment fragment = new ItineraryItemDetailFragment();
        Bundle args = new Bundle();
        // Same key that onCreate reads; changing one without the other makes onCreate throw.
        args.putParcelable("com.solaceglobal.itineraryItem", itineraryItem);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returning false leaves marker taps unconsumed, so the map keeps its default marker
     * behaviour.
     */
    private static boolean isMarkerClickHandled(Marker marker) {
        return false;
    }

    /**
     * Target for map clicks that does nothing, so taps on the map have no effect.
     */
    private static void ignoreLatLng(LatLng latLng) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map can become ready after the fragment has detached; without a context the route
        // drawer cannot be built, so nothing is drawn.
        if (getContext() == null) {
            return;
        }

        // Ignore map clicks and leave marker clicks unhandled
        googleMap.setOnMapClickListener(ItineraryItemDetailFragment::ignoreLatLng);
        googleMap.setOnMarkerClickListener(m -> ItineraryItemDetailFragment.isMarkerClickHandled(m));
        // Hides the toolbar that Google Maps can show after a marker tap.
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // Draw the route from departure (and to arrival unless it is a hotel)
        routeDrawer = new DirectionsPolyline(getContext(), googleMap, itineraryItem.getItineraryTypeId());
        routeDrawer.setListener(() -> showRouteError());
        // Cleared before setStart and setEnd run, so an error reported during or after them is not
        // overwritten.
        routeLoadingText.setVisibility(View.INVISIBLE);
        routeDrawer.setStart(new LatLng(itineraryItem.getDepartureLatitude(), itineraryItem.getDepartureLongitude()));
        // Hotels get only a start point; transport items also get the arrival point as the end.
        if (!itineraryItem.isHotel()) {
            routeDrawer.setEnd(new LatLng(itineraryItem.getArrivalLatitude(), itineraryItem.getArrivalLongitude()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            itineraryItem = args.getParcelable("com.solaceglobal.itineraryItem");
        }

        if (itineraryItem == null) {
            // Fails at creation, so the rest of the fragment can use itineraryItem without null
            // checks.
            throw new IllegalStateException(ItineraryItemRecord.class.getSimpleName() + " no provided as argument");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.itinerary_item_detail, container, false);

        routeLoadingText = view.findViewById(R.id.loadingRouteTextView);

        bindItineraryDetails(view, savedInstanceState);

        return view;
    }

    @Override
    public void onDestroy() {
        // Null when onMapReady never ran, for example when the fragment detached first.
        if (routeDrawer != null) {
            routeDrawer.invalidate();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The MapView is called after super on the way up and before super on the way down in
        // onPause, onStop and onDestroyView.
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Destroyed with the view rather than in onDestroy, because each onCreateView creates a
        // new MapView.
        mapView.onDestroy();
        super.onDestroyView();
    }
}
