package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.geofence.GeofenceViewModel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import maps.MapController;


import uk.co.obsania.solacelivetracking.api.SyncGeofenceEventDataApi;
import uk.co.obsania.solacelivetracking.model.GeofenceEvent;
import uk.co.obsania.solacelivetracking.model.GeofenceLocation;

/**
 * Fragment for displaying the details of a selected geofence event
 */
public class GeofenceEventFragment extends Fragment implements MapController.MapControllerListener, TaskCallback {

    private GeofenceViewModel viewModel;
    private GeofenceEvent event;

    private MapView mapView;
    private GoogleMap googleMap;
    private Bundle mapState;

    private Circle circle;
    private CircleOptions circleOptions;

    /**
     * ARGB colour: alpha 0x21 (33 of 255, about 13%) over black, so the geofence area is only
     * lightly shaded.
     */
    private static final int CIRCLE_FILL_COLOR = 0x21000000;

    private View leftView;
    private ImageView eventIcon;
    private ConstraintLayout imageViewContainer;
    private TextView timeTextView, messageTextView, typeTextView,
            userNameTextView, geofenceNameTextView, locationNameTextView, placeNameTextView;
    private Button viewGeofenceButton;

    private LoadingView loadingView;

    public GeofenceEventFragment() {
        // Required empty public constructor
    }

    /******************************
     * User Interaction
     ******************************/

    /**
     * Displays the location details on the screen
     * Draws a shape for the geofence and a marker to represent the location
     *
     * @param location The center location of the geofence
     * @param radius The radius of the geofence
     */
    private void showLocation(LatLng location, int radius) {
        // Order matters, because applyZoom reads the circle and circleOptions that addCircle sets.
        addCircle(location, radius);
        addMarker(location);
        applyZoom();
    }

    /******************************
     * UI
     ******************************/

    /**
     * Binds the {@link GeofenceEvent} data onto the UI
     */
    private void bindEventDetails() {

        // Enter events get the blue strip and the enter icon, and every other event is treated as
        // an exit.
        int leftBgColor;
        int iconRes;
        if (event.getIsEnter()) {
            // requireContext throws if the fragment is detached, so binding must only happen while
            // attached.
            leftBgColor = requireContext().getResources().getColor(R.color.blue, requireContext().getTheme());
            iconRes = R.drawable.ic_enter;
        } else {
            leftBgColor = requireContext().getResources().getColor(R.color.darkGray, requireContext().getTheme());
            iconRes = R.drawable.ic_exit;
        }

        // change bg color
        leftView.setBackgroundColor(leftBgColor);
        // change icon
        eventIcon.setImageResource(iconRes);

        // change the shapes color
        LayerDrawable layerDrawable = (LayerDrawable) imageViewContainer.getBackground();
        // The container background must be a LayerDrawable with a GradientDrawable layer of id
        // main, or these casts fail.
        GradientDrawable iconDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.main);
        // change bg color
        iconDrawable.setColor(requireContext().getResources().getColor(R.color.blueDark, requireContext().getTheme()));

        // Date format dd/MM/yyyy - HH:mm:ss

        String dateString = "N/A";
        // A missing creation date shows "N/A". The pattern uses the device locale, a two-digit day
        // and month, and 24-hour time.
        if (event.getCreatedOn() != null) {
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault());
            dateString = format.format(event.getCreatedOn());
        }

        timeTextView.setText(dateString);
        messageTextView.setText(event.getAdminNotificationText());

        String type = event.getIsEnter() ? "Enter" : "Exit";
        typeTextView.setText(getString(R.string.geofenceEventViewTypeText, type));
        userNameTextView.setText(getString(R.string.geofenceEventViewUserText, event.getUserName()));
        geofenceNameTextView.setText(getString(R.string.geofenceEventViewGeofenceNameText, event.getGeofenceName()));
        locationNameTextView.setText(getString(R.string.geofenceEventViewLocationNameText, event.getGeofenceLocationName()));

        // With no geofence location the place name reads "Unknown", and onMapReady shows a toast
        // in the same case.
        if (event.getGeofenceLocation() != null) {
            placeNameTextView.setText(getString(R.string.geofenceEventViewPlaceNameText, event.getGeofenceLocation().getPlaceName()));
        } else {
            placeNameTextView.setText(getString(R.string.geofenceEventViewPlaceNameText, "Unknown"));
        }

        viewGeofenceButton.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), ActivityGeofence.class);
            intent.putExtra("geofenceId", event.getGeofenceId());
            intent.putExtra("createMode", false);
            startActivity(intent);
        });

        // A new MapController is made on every bind, with this fragment as listener, so onMapReady
        // only follows binding.
        new MapController(mapView, this);
    }

    /**
     * Binds the UI with views by id
     *
     * @param view The root view
     */
    private void bindViews(View view) {
        mapView = view.findViewById(R.id.mapView);

        leftView = view.findViewById(R.id.leftView);
        imageViewContainer = view.findViewById(R.id.imageViewContainer);
        eventIcon = view.findViewById(R.id.eventIcon);
        timeTextView = view.findViewById(R.id.timeTextView);
        messageTextView = view.findViewById(R.id.messageTextView);
        typeTextView = view.findViewById(R.id.typeTextView);
        userNameTextView = view.findViewById(R.id.userNameTextView);
        geofenceNameTextView = view.findViewById(R.id.geofenceNameTextView);
        locationNameTextView = view.findViewById(R.id.locationNameTextView);
        placeNameTextView = view.findViewById(R.id.placeNameTextView);
        viewGeofenceButton = view.findViewById(R.id.viewGeofenceBtn);
    }

    /**
     * Adds a circle representing the geofence to the map
     *
     * @param location The center location of the geofence
     * @param radius The radius of the geofence
     */
    private void addCircle(LatLng location, int radius) {
        circleOptions = new CircleOptions();
        circleOptions.center(location);
        circleOptions.radius(radius);
        circleOptions.strokeColor(Color.BLACK);
        circleOptions.fillColor(CIRCLE_FILL_COLOR);
        circleOptions.strokeWidth(1.0F);
        circleOptions.visible(true);
        circle = googleMap.addCircle(circleOptions);
    }

    /**
     * Calculates the zoom level to set to the camera, based on the circle radius
     *
     * @param circle The circle drawn on the map
     * @return An integer representing zoom level
     */
    private int calculateZoom(Circle circle) {
        // Worked example: a radius of 1000 gives (1000 + 500) / 500 = 3, and log2 3 is about 1.58, so
        // 16 - 1.58 = 14.42, truncated to 14. Each doubling of the radius lowers the zoom by one, and a
        // null circle falls back to 11.
        return circle != null ? (int)(16 - Math.log((circle.getRadius() + circle.getRadius() / 2.0) / 500) / Math.log(2)) : 11;
    }

    /**
     * Shows a geofence location on the map with a circle to represent the geofence
     *
     * @param location The GeofenceLocation
     */
    private void showGeofenceLocation(GeofenceLocation location) {
        LatLng geofenceLocation = new LatLng(location.getLatitude(), location.getLongitude());
        showLocation(geofenceLocation, location.getRadius());
    }

    /**
     * Positions the map camera above the geofence and zooms in accordingly
     */
    private void applyZoom() {
        // This must run after addCircle, since both circle and circleOptions come from it.
        int ZOOM = calculateZoom(circle);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(circleOptions.getCenter(), ZOOM));
    }

    /**
     * Adds a marker onto the map
     *
     * @param target The target location
     */
    private void addMarker(LatLng target) {
        // The drawable is chosen by AppUtils from the package name and the two identifier strings.
        int res = AppUtils.getTypedMarkerDrawableRes(getResources(), getContext().getPackageName(),
                "04c0d6ba-dcf2-4330-a5b6-9162fec1eabe", "dd673d24-5eaf-4463-8e8d-814dd031a752");
        MarkerOptions markerOptions = new MarkerOptions().position(target).icon(BitmapDescriptorFactory.fromResource(res));
        googleMap.addMarker(markerOptions);
    }

    /******************************
     * Events
     ******************************/

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map can become ready after the user has left this screen. Nothing is drawn then.
        if (getContext() == null) {
            return;
        }

        // The map is stored first because addCircle and addMarker draw through this field.
        this.googleMap = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        if (event.getGeofenceLocation() != null) {
            // show the geofence the event occurred on
            GeofenceLocation geofenceLocation = event.getGeofenceLocation();
            showGeofenceLocation(geofenceLocation);
        } else {
            Toast.makeText(requireContext(), "Unable to fetch geofence event location data from the server", Toast.LENGTH_SHORT).show();
        }
    }

    /******************************
     * Lifecycle
     ******************************/

    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception error) {

        // This local shadows the field, so this.event still holds the previous event for the
        // reload below.
        GeofenceEvent event = null;
        // On failure the event is reloaded by the old id, and on success the synced event becomes
        // the selection. Any other task leaves the selection unchanged.
        if (error != null) {
            // on error, reload the event by its id
            event = viewModel.loadEvent(this.event.getId());
            viewModel.setSelectedEvent(event);
        } else if (task instanceof SyncGeofenceEventDataApi) {
            // updated the selected event
            event = ((SyncGeofenceEventDataApi) task).getGeofenceEvent();
            viewModel.setSelectedEvent(event);
        }

        // update the event field var
        event = viewModel.getSelectedEvent().getValue();
        // The field is re-read from the shared selection, so it matches that selection whichever
        // branch ran.
        this.event = event;

        // The sync can finish after the user has left this screen. Nothing is bound then.
        if (getContext() == null) {
            return;
        }

        // This needs the views bound in onViewCreated and a non-null selected event.
        bindEventDetails();

        // animate the views
        AppUtils.animateLoadingView(false, loadingView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is scoped to the activity, so the selected event is shared with whichever
        // screen set it.
        viewModel = new ViewModelProvider(requireActivity()).get(GeofenceViewModel.class);

        // initialize the local field for the geofence "Event" data
        event = viewModel.getSelectedEvent().getValue();

        // The event is dereferenced for its id below, so a selection must exist before this view
        // is created.
        TaskManager manager = new TaskManager(requireContext());
        manager.setCallback(this);

        // sync the event data with the server
        manager.startTask(new SyncGeofenceEventDataApi(requireContext(), event.getId()));

        // The sync result arrives in onAsyncTaskFinished, which then fills in the layout inflated
        // here.
        return inflater.inflate(R.layout.fragment_geofence_event_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The state is passed to the map view as soon as it is bound, so the map has been
        // created before the lifecycle calls below are forwarded to it. It is null on a first
        // creation.
        this.mapState = savedInstanceState;

        bindViews(view);
        mapView.onCreate(mapState);

        loadingView = view.findViewById(R.id.loadingView);

        // animate the views
        AppUtils.animateLoadingView(true, loadingView);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }
}
