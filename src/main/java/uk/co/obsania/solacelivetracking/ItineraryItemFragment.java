/*
 * Shows one itinerary item that is passed in as a Parcelable argument: a header icon, a traveller
 * line, departure and arrival blocks (check-in and check-out for hotels), optional booking detail
 * rows and a route map. onCreate reads the item and requires it, and onCreateView inflates the
 * layout and calls setupUI, which fills each view, looks up the travel type name in Realm and
 * creates the MapView. The other lifecycle callbacks forward to that MapView, so they depend on
 * onCreateView having run first. When onMapReady fires, an ItineraryMapManager is built and given
 * the departure point, plus the arrival point for items that are not hotels; onDestroy invalidates
 * that manager.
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

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.map.OnMapAndViewReadyListenerV2;
import uk.co.obsania.solacelivetracking.model.ItineraryItem;
import uk.co.obsania.solacelivetracking.realm.RealmItineraryItem;
import uk.co.obsania.solacelivetracking.realm.RealmItineraryType;
import uk.co.obsania.solacelivetracking.util.ItineraryMapManager;
import uk.co.obsania.solacelivetracking.util.ItineraryUtil;
import uk.co.obsania.solacelivetracking.util.Utilities;

/**
 * A fragment representing a single itinerary detail screen.
 */
public class ItineraryItemFragment extends Fragment implements OnMapAndViewReadyListenerV2.OnGlobalLayoutAndMapReadyListener {
    // The fragment argument key under which the itinerary item is passed.
    private static final String ITINERARY_ITEM_INTENT_KEY = "com.solaceglobal.itineraryItem";

    /**
     * Set only from the fragment arguments in onCreate, and never null after onCreate returns
     * because a missing item throws.
     */
    private ItineraryItem mItineraryItem;
    /**
     * Created in onMapReady, so it stays null until the map is ready.
     */
    private ItineraryMapManager mMapManager;
    /**
     * Hidden once the map is ready, and shown again with a failure message if the map manager
     * reports that the route could not be loaded.
     */
    private TextView mLoadingRouteTextView;
    /**
     * Assigned in setupUI during onCreateView; onStart through onDestroyView use it without a null
     * check, so they rely on the view having been created.
     */
    private MapView mMapView;

    /**
     * Empty public constructor for the framework's recreation of the fragment; newInstance is the
     * way to supply the item.
     */
    public ItineraryItemFragment() {
    }

    /**
     * The item goes into the argument bundle rather than a field, so the framework restores it
     * with the arguments when it recreates the fragment.
     */
    public static ItineraryItemFragment newInstance(ItineraryItem item) {
        ItineraryItemFragment fragment = new ItineraryItemFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ITINERARY_ITEM_INTENT_KEY, item);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // load the item from the args
            mItineraryItem = args.getParcelable(ITINERARY_ITEM_INTENT_KEY);
        }

        // Failing fast here stops setupUI and onMapReady from using a null item later.
        if (mItineraryItem == null) {
            // No item was passed, so the fragment cannot be initialised
            throw new IllegalStateException(RealmItineraryItem.class.getSimpleName() + " no provided as argument");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.itinerary_item_detail, container, false);
        mLoadingRouteTextView = rootView.findViewById(R.id.loadingRouteTextView);

        // Passes the saved state through so setupUI can hand it to MapView.onCreate.
        setupUI(rootView, savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // onDestroy can run without onMapReady ever having fired, which leaves the manager null.
        if (mMapManager != null) {
            mMapManager.invalidate();
        }
        super.onDestroy();
    }

    /**
     * A MapView needs each lifecycle event forwarded from its host, so each override from here on
     * pairs one fragment callback with the matching MapView call.
     */
    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // On the way down the MapView is paused before the fragment's own onPause, the reverse of
        // the start-up order.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mMapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed with the view rather than in onDestroy, because each run of
        // onCreateView creates a new MapView.
        mMapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Fills the views from mItineraryItem. Hotel items get check-in and check-out labels, a hidden
     * arrival location and a tinted hotel icon in place of the type drawable. The method ends by
     * creating the MapView and registering for the map-ready callback.
     */
    private void setupUI(View v, Bundle savedInstanceState) {
        ImageView imageView = v.findViewById(R.id.imageView);

        TextView travellerTextView = v.findViewById(R.id.travellerTextView);
        TextView itineraryTypeTextView = v.findViewById(R.id.itineraryTypeTextView);

        TextView departureTitleTextView = v.findViewById(R.id.departureTitleText);
        TextView departureTextView = v.findViewById(R.id.departureTextView);
        TextView departureDateTimeTextView = v.findViewById(R.id.departureDateTimeTextView);

        TextView arrivalTitleTextView = v.findViewById(R.id.arrivalTitleText);
        TextView arrivalTextView = v.findViewById(R.id.arrivalTextView);
        TextView arrivalDateTimeTextView = v.findViewById(R.id.arrivalDateTimeTextView);

        TextView bookingReferenceTextView = v.findViewById(R.id.bookingReferenceTextView);
        TextView bookingReferenceDetailsTextView = v.findViewById(R.id.bookingReferenceDetailsTextView);

        TextView flightNumberTextView = v.findViewById(R.id.flightNumberTextView);
        TextView flightNumberDetailsTextView = v.findViewById(R.id.flightNumberDetailsTextView);

        TextView ticketNumberTextView = v.findViewById(R.id.ticketNumberTextView);
        TextView ticketNumberDetailsTextView = v.findViewById(R.id.ticketNumberDetailsTextView);

        TextView companyTextView = v.findViewById(R.id.companyTextView);
        TextView companyDetailsTextView = v.findViewById(R.id.companyDetailsTextView);

        TextView vehicleTextView = v.findViewById(R.id.vehicleTextView);
        TextView vehicleDetailsTextView = v.findViewById(R.id.vehicleDetailsTextView);

        if (!mItineraryItem.isHotel()) {
            imageView.setImageDrawable(ItineraryUtil.getItineraryTypeDrawable(getContext(), mItineraryItem.getItineraryTypeId()));
        }
        else {
            // SRC_IN keeps the icon's shape and replaces its colours with colorSecondary.
            Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.hotel);
            drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorSecondary), PorterDuff.Mode.SRC_IN);
            imageView.setImageDrawable(drawable);
        }

        // When the name is null or only whitespace, it falls back to a fixed label followed by the
        // traveller_suffix string.
        String travellerText = Utilities.treatWhitespaceAsNull(mItineraryItem.getTravellerName()) != null
            ? Utilities.treatWhitespaceAsNull(mItineraryItem.getTravellerName())
            : "Unknown travel" + getString(R.string.traveller_suffix);

        // Preset so that the fallback label stays if opening Realm or running the query throws.
        String itineraryTypeText = "Unknown travel type";
        // try-with-resources closes the Realm instance after the lookup; the type name is read
        // into a String while the instance is still open.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            RealmItineraryType realmItineraryType = null;
            // A null type id skips the query, so the fallback label is used.
            if (mItineraryItem.getItineraryTypeId() != null) {
                realmItineraryType = realm.where(RealmItineraryType.class)
                    .equalTo("itineraryTypeId", mItineraryItem.getItineraryTypeId())
                    .findFirst();
            }

            itineraryTypeText = realmItineraryType != null
                ? realmItineraryType.getItineraryTypeName()
                : "Unknown travel type";

        } catch (RealmException | RealmFileException e) {
            // Failures are only logged, and the screen still shows with the default type text.
            e.printStackTrace();
        }

        travellerTextView.setText(travellerText);
        // For a type named Train this gives Travel, then the travelling_suffix string, then " by
        // Train".
        itineraryTypeTextView.setText("Travel" + getString(R.string.travelling_suffix) + " by " + itineraryTypeText);

        if (!mItineraryItem.isHotel()) {
            departureTextView.setText(mItineraryItem.getDepartureLocation());
            departureDateTimeTextView.setText("On " + ItineraryUtil.formatDateString(mItineraryItem.getDepartureDateTime_local()));
            arrivalTextView.setText(mItineraryItem.getArrivalLocation());
            arrivalDateTimeTextView.setText("On " + ItineraryUtil.formatDateString(mItineraryItem.getArrivalDateTime_local()));
        }

        // The departure location and date are set here for hotels as well; only the title differs
        // by item kind.
        if (!mItineraryItem.isHotel()) {
            departureTitleTextView.setText("DEPARTING");
        }
        else {
            departureTitleTextView.setText("CHECK IN");
        }
        departureTextView.setText(mItineraryItem.getDepartureLocation());
        departureDateTimeTextView.setText("On " + ItineraryUtil.formatDateString(mItineraryItem.getDepartureDateTime_local()));

        if (!mItineraryItem.isHotel()) {
            arrivalTitleTextView.setText("ARRIVING");
            arrivalTextView.setText(mItineraryItem.getArrivalLocation());
        }
        else {
            arrivalTitleTextView.setText("CHECK OUT");
            // A hotel has a single location, so the arrival location view is removed from the
            // layout while the check-out date is still shown.
            arrivalTextView.setVisibility(View.GONE);
        }
        arrivalDateTimeTextView.setText("On " + ItineraryUtil.formatDateString(mItineraryItem.getArrivalDateTime_local()));

        // Each value goes through treatWhitespaceAsNull, so a null result hides both the title and
        // the detail view of that row.
        setupDetailTextView(bookingReferenceTextView, bookingReferenceDetailsTextView, Utilities.treatWhitespaceAsNull(mItineraryItem.getBookingReference()));
        setupDetailTextView(flightNumberTextView, flightNumberDetailsTextView, Utilities.treatWhitespaceAsNull(mItineraryItem.getFlightNumber()));
        setupDetailTextView(ticketNumberTextView, ticketNumberDetailsTextView, Utilities.treatWhitespaceAsNull(mItineraryItem.getTicketNumber()));
        setupDetailTextView(companyTextView, companyDetailsTextView, Utilities.treatWhitespaceAsNull(mItineraryItem.getCompany()));
        setupDetailTextView(vehicleTextView, vehicleDetailsTextView, Utilities.treatWhitespaceAsNull(mItineraryItem.getVehicle()));

        // MapView.onCreate must get the saved state before the view is used.
        mMapView = v.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        // The listener object is not kept; this fragment receives the ready map through its
        // onMapReady.
        new OnMapAndViewReadyListenerV2(mMapView, this);
    }

    private void setupDetailTextView(TextView titleTextView, TextView detailTextView, String text) {
        if (text != null) {
            detailTextView.setText(text);
            detailTextView.setVisibility(View.VISIBLE);
        }
        else {
            detailTextView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The callback can arrive after the fragment has detached, when getContext returns null
        // and the manager cannot be built.
        if (getContext() == null) {
            return;
        }

        // The empty click listener ignores map taps, and returning false from the marker listener
        // keeps the default marker behaviour.
        googleMap.setOnMapClickListener(latLng -> {
            // not required for this map
        });
        googleMap.setOnMarkerClickListener(marker -> false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        mMapManager = new ItineraryMapManager(
            getContext(),
            googleMap,
            mItineraryItem.getItineraryTypeId()
        );

        // Runs when the manager reports a route failure and replaces the hidden loading text with
        // a failure message.
        mMapManager.setItineraryMapManagerListener(() -> {
            mLoadingRouteTextView.setText("Failed to load route");
            mLoadingRouteTextView.setVisibility(View.VISIBLE);
        });
        // Hidden just after the manager is created, so the loading text shows only before the map
        // is ready or after a failure.
        mLoadingRouteTextView.setVisibility(View.INVISIBLE);

        // The departure point is always set; for hotels it is the only point, because the arrival
        // coordinates are skipped below.
        mMapManager.setDepartureLatLng(new LatLng(
            mItineraryItem.getDepartureLatitude(),
            mItineraryItem.getDepartureLongitude()
        ));
        if (!mItineraryItem.isHotel()) {
            mMapManager.setArrivalLatLng(new LatLng(
                mItineraryItem.getArrivalLatitude(),
                mItineraryItem.getArrivalLongitude()
            ));
        }
    }
}
