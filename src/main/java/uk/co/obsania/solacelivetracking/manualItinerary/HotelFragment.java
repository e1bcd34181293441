/*
 * Lets the user pick a hotel through the host's place search and choose check-in and check-out
 * dates. It shows a route to the hotel on an embedded map, and every value is written straight
 * into the Booking the host returns at attach. Map work waits in pendingActions until onMapReady
 * supplies the GoogleMap, and then runs in order. The queue and map references are dropped when
 * the view is destroyed. Dates are shown to the picker as local wall-clock times and stored after
 * being shifted to GMT. The confirm button stays hidden until a place and a correctly ordered date
 * pair are set.
 */
package uk.co.obsania.solacelivetracking.manualItinerary;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.booking.Booking;
import app.booking.PlaceDetails;
import app.dialog.DateInputDialogFragment;
import app.geofence.DirectionsRouteDrawer;
import app.geofence.MapHelper;
import maps.MapController;
import app.model.LoginSessionSettings;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import com.jalverex.android.task.TaskManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.obsania.solacelivetracking.R;

public class HotelFragment extends Fragment implements MapController.MapControllerListener, DateInputDialogFragment.DateInputListener, PlaceSelectionListener {

    private static final String TAG = "HotelFragment";

    private final String label = "";
    /**
     * Held per instance. Each attach creates it, and onDetach cancels the task of this fragment's
     * manager.
     */
    private TaskManager taskManager;

    private HotelFragmentCallbacks callbacks;

    private MapView mapView;

    private TextView mapText;
    private LinearLayout hotelNameLayout;
    private TextView hotelNameText;

    private LinearLayout checkInLayout;
    private TextView checkInText;

    private LinearLayout checkOutLayout;
    private TextView checkOutText;

    private Button confirmButton;

    private GoogleMap googleMap;
    private DirectionsRouteDrawer routeDrawer;
    /**
     * Actions that need the map, run in insertion order once the map is ready.
     */
    private ArrayDeque<Runnable> pendingActions = new ArrayDeque<>();

    /**
     * The host's Booking itself, so every setter here changes the object the host holds.
     */
    private Booking hotel;

    private void bindViews(View view) {
        mapView = (MapView) view.findViewById(R.id.map);

        mapText = (TextView) view.findViewById(R.id.mapTextView);

        hotelNameLayout = (LinearLayout) view.findViewById(R.id.hotelNameLinearLayout);
        hotelNameText = (TextView) view.findViewById(R.id.hotelNameTextView);

        checkInLayout = (LinearLayout) view.findViewById(R.id.checkInLinearLayout);
        checkInText = (TextView) view.findViewById(R.id.checkInTextView);

        checkOutLayout = (LinearLayout) view.findViewById(R.id.checkOutLinearLayout);
        checkOutText = (TextView) view.findViewById(R.id.checkOutTextView);

        confirmButton = (Button) view.findViewById(R.id.button);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            callbacks = (HotelFragmentCallbacks) context;
        } catch (ClassCastException e) {
            throw new IllegalStateException(Context.class.getSimpleName() + " must implement " + HotelFragmentCallbacks.class.getSimpleName() + " to use " + getClass().getSimpleName());
        }

        // Created on each attach so onDetach can cancel any task still running on this manager.
        taskManager = new TaskManager(context);
        hotel = callbacks.getHotel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel, container, false);
        bindViews(view);

        hotelNameLayout.setOnClickListener((View v) -> onHotelNameClicked(v));
        checkInLayout.setOnClickListener((View v) -> onCheckInClicked(v));
        checkOutLayout.setOnClickListener((View v) -> onCheckOutClicked(v));
        confirmButton.setOnClickListener((View v) -> onCompleteClicked(v));

        // MapView needs its lifecycle forwarded. This call and the onStart through onDestroyView
        // overrides do that.
        mapView.onCreate(savedInstanceState);
        new MapController(mapView, this);

        // Starts hidden. The show calls below re-check it as each stored value is displayed, so a
        // fully filled booking shows the button at once.
        confirmButton.setVisibility(View.INVISIBLE);
        mapText.setVisibility(View.VISIBLE);

        if (hotel.getPlace() != null) {
            showHotelName();
        }
        if (hotel.getStartDateTime() != null) {
            showCheckIn();
        }
        if (hotel.getEndDateTime() != null) {
            showCheckOut();
        }

        return view;
    }

    private void onHotelNameClicked(View view) {
        openPlaceSearch();
    }

    private void openPlaceSearch() {
        callbacks.openPlaceSearch();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.setOnMapClickListener(latlng -> ignoreMapClick(latlng));

        // The route drawer must exist before the queue runs, because queued updateMap calls use it.
        this.routeDrawer = new DirectionsRouteDrawer(getContext(), googleMap);
        routeDrawer.setCameraMode(DirectionsRouteDrawer.CameraFollowMode.ALWAYS);

        // Run the actions that were queued before the map was ready
        for (Runnable r : pendingActions) {
            r.run();
        }

        pendingActions.clear();
    }

    private void onCheckInClicked(View view) {
        // dateMode records which field the shared date dialog is for, and onDateSelected reads it
        // when the dialog reports back.
        dateMode = DateMode.CHECKIN;
        // Stored dates are in shifted GMT form, so they are converted back to local wall-clock
        // time for the picker. With no date yet, the picker opens at the current time.
        showDatePicker(hotel.getStartDateTime() != null ? toLocalTime(hotel.getStartDateTime()) : new Date());
    }

    private void onCheckOutClicked(View view) {
        dateMode = DateMode.CHECKOUT;
        showDatePicker(hotel.getEndDateTime() != null ? toLocalTime(hotel.getEndDateTime()) : new Date());
    }

    private void showDatePicker(Date date) {
        DateInputDialogFragment f = DateInputDialogFragment.newInstance(date);
        f.setListener(this);
        f.show(getActivity().getSupportFragmentManager(), "dateInputDialog");
    }

    public enum DateMode {
        CHECKIN(0),
        CHECKOUT(1);

        private final int value;

        DateMode(int value) {
            this.value = value;
        }
    }
    private DateMode dateMode;

    @Override
    public void onDateSelected(Date date) {
        // If dateMode was never set, neither branch runs and the picked date is discarded.
        date = toGmtTime(date);
        if (dateMode == DateMode.CHECKIN) {
            hotel.setStartDateTime(date);
            showCheckIn();
        } else if (dateMode == DateMode.CHECKOUT) {
            hotel.setEndDateTime(date);
            showCheckOut();
        }
    }

    @Override
    public void onCancelled() {
        // Nothing to do
    }

    private void showHotelName() {
        mapText.setVisibility(View.INVISIBLE);
        hotelNameText.setText(hotel.getPlace().getName());
        hotelNameText.setTextColor(Color.BLUE);
        // The route is drawn once the map exists. Until then, the call waits in pendingActions.
        runWhenMapReady(() -> updateMap());
        updateCompleteButton();
    }

    private void showCheckIn() {
        checkInText.setText(MapHelper.formatDate(hotel.getStartDateTime()));
        checkInText.setTextColor(Color.BLUE);
        updateCompleteButton();
    }

    private void showCheckOut() {
        checkOutText.setText(MapHelper.formatDate(hotel.getEndDateTime()));
        checkOutText.setTextColor(Color.BLUE);
        updateCompleteButton();
    }

    private void updateCompleteButton() {
        boolean hasPlace = (hotel.getPlace() != null);
        boolean hasStartDate = (hotel.getStartDateTime() != null);
        boolean hasEndDate = (hotel.getEndDateTime() != null);
        // Start must be strictly before end. Equal check-in and check-out times, or any missing
        // value, keep the button hidden.
        boolean isValidTimes = hasStartDate && hasEndDate && hotel.getStartDateTime().before(hotel.getEndDateTime());
        if (hasPlace && hasStartDate && hasEndDate && isValidTimes) {
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.INVISIBLE);
        }
    }

    private void updateMap() {
        // Only reached through runWhenMapReady, so routeDrawer has been created.
        routeDrawer.drawRouteTo(hotel.getPlace().getLatLng());
    }

    private void onCompleteClicked(View view) {
        callbacks.onCompleteRequested();
    }

    /**
     * Copies the place's name and coordinates onto the booking, together with the session user id.
     * showHotelName then refreshes the name, the map route and the button.
     */
    private void applyPlace(PlaceDetails place, String placeApiKey) {
        hotel.setPlace(place);
        hotel.setPremiseName(place.getName());
        hotel.setLatLng(place.getLatLng());
        hotel.setUserId(LoginSessionSettings.getSessionUuid());
        showHotelName();
    }
    @Override
    public void onError(Status status) {
        Log.d(TAG, PlaceSelectionListener.class.getSimpleName() + " error: " + status);
    }

    @Override
    public void onPlaceSelected(Place place) {
        applyPlace(PlaceDetails.fromPlace(place), null);
    }

    private static void ignoreMapClick(LatLng latlng) {
        // Do nothing
    }

    /**
     * Runs at once when the map is ready, and otherwise queues the action for onMapReady.
     * onDestroyView clears both the map and the queue, so actions queued for a destroyed view
     * never run.
     */
    private void runWhenMapReady(Runnable r) {
        if (googleMap != null) {
            r.run();
        } else {
            pendingActions.add(r);
        }
    }

    /**
     * Reads the date's GMT wall-clock fields and reads them again as local time. In a zone two
     * hours ahead of GMT, an instant shown as 10:00 GMT becomes 10:00 local, which is 08:00 GMT.
     * Milliseconds are lost because the pattern stops at seconds.
     */
    private static Date toLocalTime(Date date) {
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        String timeStr = f.format(date);
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        throw new IllegalStateException();
    }

    /**
     * The reverse of toLocalTime: local wall-clock fields are read again as GMT. In a zone two
     * hours ahead, 10:00 local (08:00 GMT) becomes 10:00 GMT, so a round trip through both methods
     * returns the original instant to the second.
     */
    private static Date toGmtTime(Date date) {
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String timeStr = f.format(date);

        try {
            f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            return f.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        throw new IllegalStateException();
    }

    @Override
    public void onStart() {
        super.onStart();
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
        // With the map, drawer and queue cleared here, a recreated view starts with an empty queue
        // and waits for its own onMapReady.
        mapView.onDestroy();
        googleMap = null;
        routeDrawer = null;
        pendingActions.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        callbacks = null;

        if (taskManager.isTaskRunning()) {
            taskManager.getTask().cancel(true);
        }

        super.onDetach();
    }

    /**
     * The host must implement this, or onAttach throws IllegalStateException. getHotel must return
     * a booking, because onCreateView reads it without a null check.
     */
    public interface HotelFragmentCallbacks {
        Booking getHotel();
        void openPlaceSearch();
        void onCompleteRequested();
    }

}
