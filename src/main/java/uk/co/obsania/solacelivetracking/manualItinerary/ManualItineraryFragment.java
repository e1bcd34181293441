package uk.co.obsania.solacelivetracking.manualItinerary;

import app.booking.PlaceDetails;
import app.booking.Reservation;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import app.dialog.DateInputDialogFragment;
import app.geofence.DirectionsPolyline;
import app.geofence.MapHelper;
import maps.MapController;
import app.model.ItineraryType2;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Airport;

/**
 * Form that edits the Reservation supplied by the host through ItineraryCallbacks. It sets the
 * departure and arrival place and date and draws the route between the two places on the map.
 * Submit is shown only once all four values are set.
 */
public class ManualItineraryFragment extends Fragment
        implements MapController.MapControllerListener, DateInputDialogFragment.DateInputListener, PlaceSelectionListener, DirectionsPolyline.DirectionsListener
{
    /**
     * Callbacks for input forced by the container {@link Activity}
     */
    public interface ItineraryCallbacks
    {
        /**
         * Opens the Google Places search. The chosen place comes back to this fragment through {@link ManualItineraryFragment#onPlaceSelected(Place)}
         */
        void openPlaceSearch();

        /**
         * @return The Reservation object to be modified by this fragment
         */
        Reservation getItinerary();

        /**
         * Called when the itinerary form is submitted
         */
        void submitItinerary();

        /**
         * Opens the airport search view. When an airport is selected return it to this fragment using {@link ManualItineraryFragment#onAirportSelected(Airport)}.
         * Used instead of openPlaceSearch when the itinerary's type id equals the fixed id
         * checked in openLocationSearch.
         */
        void openAirportSearch();
    }

    private static final String TAG = "ManualItineraryFragment";

    // Layout
    private MapView mapView;
    private TextView mapTextView;
    // ItineraryType
    private ImageView iconView;
    private TextView itineraryTypeTextView;
    // DeparturePlace
    private LinearLayout departureLocationLayout;
    private TextView departureLocationText;
    // DepartureDate
    private LinearLayout departureDateTimeLayout;
    private TextView departureDateTimeText;
    // ArrivalPlace
    private LinearLayout arrivalLocationLayout;
    private TextView arrivalLocationText;
    // ArrivalDate
    private LinearLayout arrivalDateTimeLayout;
    private TextView arrivalDateTimeText;
    // Submit
    private Button submitButton;

    // Map
    private GoogleMap googleMap;
    private DirectionsPolyline routeRenderer;

    /**
     * Map actions requested while googleMap is still null. onMapReady runs them in the order they
     * were added, then empties the queue.
     */
    private ArrayDeque<Runnable> pendingMapActions = new ArrayDeque<>();

    // Data
    private Reservation itinerary;
    // Listeners
    private ItineraryCallbacks listener;
    /**
     * Which leg the next date or place selection applies to. The four click handlers set it before
     * opening a picker. It stays null until the first click, and while it is null, selections are
     * ignored.
     */
    private LegType currentLeg;

    /**
     * Converts a local {@link Date} to UTC
     * @param localDate The local {@link Date} to be converted
     * @return The converted {@link Date}
     */
    private static Date localToGmt(Date localDate)
    {
        // Formats the wall-clock fields in the default zone and reparses the same digits as GMT.
        // For example, 14:30 in a UTC+2 zone becomes 14:30 GMT, which is two hours later as an
        // instant. The format has no milliseconds, so they are dropped.
        final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        String dateString = sdf.format(localDate);

        sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        try
        {
            return sdf.parse(dateString);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // Reached only if parsing the string just produced fails; the stack trace is printed
        // first.
        throw new IllegalStateException();
    }

    /**
     * Checks if {@code lhs} and {@code rhs} are within {@code distanceMeters} of each other
     * @param lhs One {@link PlaceDetails} object
     * @param rhs The other {@link PlaceDetails} object
     * @param distanceMeters The max acceptable distance that the locations can be away from each other
     * @return {@code true} if the locations are within {@code distanceMeters}, {@code false} otherwise
     */
    private boolean isSameLocation(@NonNull PlaceDetails lhs, PlaceDetails rhs, long distanceMeters)
    {
        // The provider name is left empty because only the coordinates are used by distanceTo.
        Location lhsLoc = new Location("");
        lhsLoc.setLatitude(lhs.getLatLng().latitude);
        lhsLoc.setLongitude(lhs.getLatLng().longitude);

        Location rhsLoc = new Location("");
        rhsLoc.setLatitude(rhs.getLatLng().latitude);
        rhsLoc.setLongitude(rhs.getLatLng().longitude);

        // The comparison is inclusive, so points exactly distanceMeters apart count as the same
        // location.
        return (lhsLoc.distanceTo(rhsLoc) <= distanceMeters);
    }

    /**
     * Sets the route start to the departure location
     */
    private void showDepartureOnMap()
    {
        // Needs a departure place. It is only queued from updateDepartureLocation, which runs
        // after a place has been set.
        routeRenderer.setStart(itinerary.getDeparturePlace().getLatLng());
    }

    /**
     * Sets the route end to the arrival location
     */
    private void showArrivalOnMap()
    {
        routeRenderer.setEnd(itinerary.getArrivalPlace().getLatLng());
    }

    /**
     * Handles user map click events
     * @param latLng The location clicked
     */
    private static void onMapClick(final LatLng latLng)
    {
        // Map clicks are ignored
    }

    /**
     * {@link #googleMap} is now initialized; map events can now be handled
     * @param map The initialized map
     */
    @Override
    public void onMapReady(GoogleMap map)
    {
        googleMap = map;

        // Configure the map
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // The handler is a no-op, so taps on the map change nothing.
        googleMap.setOnMapClickListener(ManualItineraryFragment::onMapClick);

        // The renderer is created only here, so it is null until the map is ready. It must exist
        // before the queued actions below run, because they call setStart and setEnd on it.
        routeRenderer = new DirectionsPolyline(getContext(), googleMap, itinerary.getItineraryTypeId());
        routeRenderer.setListener(this);
        routeRenderer.setFitMode(DirectionsPolyline.FitMode.ALWAYS);

        // Process deferred actions
        for (Runnable action : pendingMapActions)
        {
            action.run();
        }
        // googleMap is already set, so an action that calls runWhenMapReady runs immediately
        // instead of adding to the deque while it is being iterated.
        pendingMapActions.clear();
    }

    /**
     * Called when the route fails to load
     */
    @Override
    public void onRouteEmpty()
    {
        // This message is hidden again whenever either location is updated.
        mapTextView.setVisibility(View.VISIBLE);
        mapTextView.setText("Failed to load route");
    }

    /**
     * Converts a GMT {@link Date} to local time
     * @param gmtDate The GMT {@link Date} to be converted
     * @return The converted {@link Date}
     */
    private static Date gmtToLocal(Date gmtDate)
    {
        // The reverse of localToGmt: it reads the GMT wall-clock fields and reparses them in the
        // default zone. A round trip through both methods gives back the picked time to the
        // second.
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        String dateString = sdf.format(gmtDate);

        sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

        try
        {
            return sdf.parse(dateString);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            throw new IllegalStateException();
        }
    }

    private void updateArrivalDate()
    {
        arrivalDateTimeText.setText(MapHelper.formatDate(itinerary.getArrivalDateTime()));
        arrivalDateTimeText.setTextColor(Color.BLUE);

        // Rechecked here because this may be the last of the four values to be filled.
        updateSubmitVisibility();
    }

    private void updateArrivalLocation()
    {
        // Clears any earlier "Failed to load route" message before the route is redrawn.
        mapTextView.setVisibility(View.INVISIBLE);
        arrivalLocationText.setText(itinerary.getArrivalPlace().getName());
        arrivalLocationText.setTextColor(Color.BLUE);

        runWhenMapReady(this::showArrivalOnMap);

        updateSubmitVisibility();
    }

    private void onArrivalDateClick(View view)
    {
        currentLeg = LegType.ARRIVAL;

        Date currentDate;

        if (itinerary.getArrivalDateTime() != null)
        {
            // Stored dates are GMT-shifted, so they are converted back to make the picker show the
            // wall-clock time the user chose. With no stored date, the picker starts at the
            // current time.
            currentDate = gmtToLocal(itinerary.getArrivalDateTime());
        }
        else
        {
            currentDate = new Date();
        }

        showDatePicker(currentDate);
    }

    private void onArrivalLocationClick(View view)
    {
        currentLeg = LegType.ARRIVAL;
        openLocationSearch();
    }

    private void updateDepartureDate()
    {
        departureDateTimeText.setText(MapHelper.formatDate(itinerary.getDepartureDateTime()));
        departureDateTimeText.setTextColor(Color.BLUE);

        updateSubmitVisibility();
    }

    /**
     * Updates the map and text field with the chosen departure location
     */
    private void updateDepartureLocation()
    {
        mapTextView.setVisibility(View.INVISIBLE);
        departureLocationText.setText(itinerary.getDeparturePlace().getName());
        departureLocationText.setTextColor(Color.BLUE);

        runWhenMapReady(this::showDepartureOnMap);

        updateSubmitVisibility();
    }

    /**
     * Runs the specified action now if the map is ready, otherwise runs the action when the map is initialized.
     * @param action The {@link Runnable} to execute
     */
    private void runWhenMapReady(@NonNull Runnable action)
    {
        // Readiness is judged only by googleMap being non-null.
        if (googleMap != null)
        {
            action.run();
        }
        else
        {
            pendingMapActions.add(action);
        }
    }

    private void onDepartureDateClick(View view)
    {
        currentLeg = LegType.DEPARTURE;

        Date currentDate;

        if (itinerary.getDepartureDateTime() != null)
        {
            currentDate = gmtToLocal(itinerary.getDepartureDateTime());
        }
        else
        {
            currentDate = new Date();
        }

        showDatePicker(currentDate);
    }

    /**
     * Opens the appropriate location search view (airport or Google Places)
     */
    private void openLocationSearch()
    {
        // Any other type id gets the Google Places search. onAttach guarantees it is non-null.
        if ("4e958e0f-eef4-4d94-bb87-0335afe279ac".equals(itinerary.getItineraryTypeId()))
        {
            listener.openAirportSearch();
        }
        else
        {
            listener.openPlaceSearch();
        }
    }

    /**
     * Handles clicks on {@link #departureLocationLayout}
     */
    private void onDepartureLocationClick(View view)
    {
        currentLeg = LegType.DEPARTURE;
        openLocationSearch();
    }

    private void showDatePicker(@NonNull Date date)
    {
        // Shadows the class TAG; used as the dialog's fragment tag.
        final String TAG = "dateInputDialog";

        DateInputDialogFragment dateInput = DateInputDialogFragment.newInstance(date);
        dateInput.setListener(this);
        dateInput.show(getActivity().getSupportFragmentManager(), TAG);
    }

    private void onSubmitClick(View view)
    {
        listener.submitItinerary();
    }

    private void updateSubmitVisibility()
    {
        // Departure and arrival place and date must all be non-null. INVISIBLE keeps
        // the button's layout space reserved.
        boolean enable = true;

        if (itinerary.getDeparturePlace() == null)
        {
            enable = false;
        }
        if (itinerary.getDepartureDateTime() == null)
        {
            enable = false;
        }
        if (itinerary.getArrivalPlace() == null)
        {
            enable = false;
        }
        if (itinerary.getArrivalDateTime() == null)
        {
            enable = false;
        }

        if (enable)
        {
            submitButton.setVisibility(View.VISIBLE);
        }
        else
        {
            submitButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDateSelected(Date date)
    {
        // Stored as GMT-shifted wall-clock time. If currentLeg is null, the date is dropped.
        Date gmtDate = localToGmt(date);

        if (currentLeg == LegType.DEPARTURE)
        {
            itinerary.setDepartureDateTime(gmtDate);
            updateDepartureDate();
        }
        else if (currentLeg == LegType.ARRIVAL)
        {
            itinerary.setArrivalDateTime(gmtDate);
            updateArrivalDate();
        }
    }

    /**
     * Action from {@link ManualItineraryFragment.ItineraryCallbacks#openAirportSearch()}
     */
    public void onAirportSelected(@NonNull Airport airport)
    {
        // An airport has no place id, address or locale, and its place type list is left empty.
        PlaceDetails place = new PlaceDetails();
        place.setId(null);
        place.setName(airport.getName());
        place.setLatLng(new LatLng(airport.getLatitudeDeg(), airport.getLongitudeDeg()));
        place.setAddress(null);
        place.setPlaceTypes(new ArrayList<>());
        place.setLocale(null);

        // Passes the country id as a string, or null when the airport has none.
        applyLocation(place, airport.getCountryId() != null ? airport.getCountryId().toString() : null);
    }

    /**
     * A choice within 10 m of the other leg's place is rejected with a toast, and the itinerary is
     * left unchanged. The country id is stored as departureCountryId for departure and as
     * arrivalCountryId for arrival; a null value overwrites the stored one.
     */
    private void applyLocation(@NonNull PlaceDetails place, String countryId)
    {
        if (currentLeg == LegType.DEPARTURE)
        {
            // Both itinerary selections cannot be the same
            if (itinerary.getArrivalPlace() != null &&
                    isSameLocation(place, itinerary.getArrivalPlace(), 10))
            {
                Toast.makeText(getContext(),
                        place.getName() + " is in the same location as " + itinerary.getArrivalPlace().getName(),
                        Toast.LENGTH_SHORT).show();
            }
            else
            {
                itinerary.setDeparturePlace(place);
                itinerary.setDepartureCountryId(countryId);
                updateDepartureLocation();
            }
        }
        else if (currentLeg == LegType.ARRIVAL)
        {
            if (itinerary.getDeparturePlace() != null &&
                    isSameLocation(place, itinerary.getDeparturePlace(), 10))
            {
                Toast.makeText(getContext(),
                        place.getName() + " is in the same location as " + itinerary.getDeparturePlace().getName(),
                        Toast.LENGTH_SHORT).show();
            }
            else
            {
                itinerary.setArrivalPlace(place);
                itinerary.setArrivalCountryId(countryId);
                updateArrivalLocation();
            }
        }
    }

    @Override
    public void onCancelled()
    {
    }

    /**
     * {@link PlaceSelectionListener}
     */
    @Override
    public void onError(Status status)
    {
        Log.d(TAG, PlaceSelectionListener.class.getSimpleName() + " error: " + status);
    }

    /**
     * {@link PlaceSelectionListener}
     */
    @Override
    public void onPlaceSelected(Place place)
    {
        // Places results carry no country id, so the stored id becomes null.
        applyLocation(PlaceDetails.fromPlace(place), null);
    }

    /**
     * Inflates the layout, sets up {@link #departureLocationLayout}, {@link #arrivalLocationLayout},
     * {@link #departureDateTimeLayout}, and {@link #arrivalDateTimeLayout} for input
     * and sets the default visibility
     * @return The inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // itinerary was set in onAttach, which runs first, so it is non-null here.
        View root = inflater.inflate(R.layout.fragment_travel, container, false);
        bindViews(root);

        // Initialize listeners
        departureLocationLayout.setOnClickListener(this::onDepartureLocationClick);
        departureDateTimeLayout.setOnClickListener(this::onDepartureDateClick);
        arrivalLocationLayout.setOnClickListener(this::onArrivalLocationClick);
        arrivalDateTimeLayout.setOnClickListener(this::onArrivalDateClick);

        submitButton.setOnClickListener(this::onSubmitClick);

        mapView.onCreate(savedInstanceState);

        new MapController(mapView, this);

        iconView.setImageDrawable(MapHelper.loadTypeIcon(getContext(), itinerary.getItineraryTypeId()));

        // Fallback label used when the type id matches no ItineraryType2 row. The Realm is closed
        // by try-with-resources.
        String itineraryTypeName = "Unknown travel type";

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig()))
        {
            ItineraryType2 itineraryType = null;

            if (itinerary.getItineraryTypeId() != null)
            {
                itineraryType = realm.where(ItineraryType2.class)
                        .equalTo("itineraryTypeId", itinerary.getItineraryTypeId())
                        .findFirst();
            }

            if (itineraryType != null)
            {
                itineraryTypeName = itineraryType.getItineraryTypeName();
            }
        }

        itineraryTypeTextView.setText("Travelling by " + itineraryTypeName);

        // Starts hidden. The update calls below show it again if the Reservation is already
        // complete.
        submitButton.setVisibility(View.INVISIBLE);

        mapTextView.setVisibility(View.VISIBLE);

        // Re-applies values already held by the Reservation, for example when the view is
        // recreated. Each call re-evaluates submit visibility.
        if (itinerary.getDeparturePlace() != null)
        {
            updateDepartureLocation();
        }
        if (itinerary.getDepartureDateTime() != null)
        {
            updateDepartureDate();
        }
        if (itinerary.getArrivalPlace() != null)
        {
            updateArrivalLocation();
        }
        if (itinerary.getArrivalDateTime() != null)
        {
            updateArrivalDate();
        }

        return root;
    }

    /**
     * Gets the inflated views from {@code root} and stores them in corresponding fields
     * @param root The {@link View} containing the inflated child {@link View}s
     */
    private void bindViews(View root)
    {
        mapView = root.findViewById(R.id.map);
        mapTextView = root.findViewById(R.id.mapTextView);

        iconView = root.findViewById(R.id.imageView);
        itineraryTypeTextView = root.findViewById(R.id.itineraryTypeTextView);

        departureLocationLayout = root.findViewById(R.id.departureLocationLinearLayout);
        departureLocationText = root.findViewById(R.id.departureLocationTextView);

        departureDateTimeLayout = root.findViewById(R.id.departureDateTimeLinearLayout);
        departureDateTimeText = root.findViewById(R.id.departureDateTimeTextView);

        arrivalLocationLayout = root.findViewById(R.id.arrivalLocationLinearLayout);
        arrivalLocationText = root.findViewById(R.id.arrivalLocationTextView);

        arrivalDateTimeLayout = root.findViewById(R.id.arrivalDateTimeLinearLayout);
        arrivalDateTimeText = root.findViewById(R.id.arrivalDateTimeTextView);

        submitButton = root.findViewById(R.id.button);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause()
    {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop()
    {
        mapView.onStop();
        super.onStop();
    }

    /**
     * Releases the map and {@link #routeRenderer} of the destroyed view, so that a recreated view
     * gets its own once its map is ready
     */
    @Override
    public void onDestroyView()
    {
        mapView.onDestroy();
        if (routeRenderer != null)
        {
            routeRenderer.invalidate();
            routeRenderer = null;
        }
        googleMap = null;
        pendingMapActions.clear();
        super.onDestroyView();
    }

    /**
     * Releases {@link #routeRenderer} resources
     */
    @Override
    public void onDestroy()
    {
        // Null if the map never became ready or the view was already destroyed.
        if (routeRenderer != null)
        {
            routeRenderer.invalidate();
        }
        super.onDestroy();
    }

    /**
     * Resets the listener
     */
    @Override
    public void onDetach()
    {
        listener = null;
        super.onDetach();
    }

    /**
     * Gets {@link #itinerary} from the {@link ManualItineraryFragment.ItineraryCallbacks#getItinerary()} callback
     * @param context The {@link Activity} implementing {@link ManualItineraryFragment.ItineraryCallbacks}
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // The host must implement ItineraryCallbacks, and it must supply a Reservation with a
            // non-null itinerary type id; otherwise IllegalStateException is thrown.
            listener = (ItineraryCallbacks) context;
        }
        catch (ClassCastException e)
        {
            throw new IllegalStateException(Context.class.getSimpleName() + " must implement " +
                    ItineraryCallbacks.class.getSimpleName() + " to use " + this.getClass().getSimpleName());
        }

        itinerary = listener.getItinerary();
        if (itinerary == null || itinerary.getItineraryTypeId() == null)
        {
            throw new IllegalStateException(Reservation.class.getSimpleName() +
                    " provided by " + ItineraryCallbacks.class.getSimpleName() +
                    " was null or null " + "travel type");
        }
    }

    /**
     * The leg of the itinerary that a date or place selection fills.
     */
    public enum LegType
    {
        DEPARTURE(0),
        ARRIVAL(1);

        private final int value;

        LegType(int value)
        {
            this.value = value;
        }
    }
}
