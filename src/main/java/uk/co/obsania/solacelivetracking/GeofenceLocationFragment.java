package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.geofence.GeofenceViewModel;
import app.geofence.data.RealmGeofenceRepository;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import maps.MapController;

import uk.co.obsania.solacelivetracking.api.InsertGeofenceLocationsTask;
import uk.co.obsania.solacelivetracking.model.GeofenceLocation;

/**
 * Adds a location to the geofence held in the activity-scoped GeofenceViewModel, or edits the one
 * selected in GeofenceLocationListFragment. A place from the place search is the centre, shown on
 * the map with the radius. In create mode the location stays with the new geofence until that is
 * saved; otherwise it is sent to geofence/locations at once, POST when new and PUT when edited.
 */
public class GeofenceLocationFragment extends Fragment implements MapController.MapControllerListener, PlaceSelectionListener, TaskCallback {

    /**
     * ActivityGeofence receives the place search result under this code and hands the place on.
     */
    private static final int AUTOCOMPLETE_REQUEST_CODE = 829;
    private static final int CIRCLE_FILL_COLOR = 0x21000000;
    private static final int DEFAULT_RADIUS = 100;

    private GeofenceViewModel viewModel;
    private GeofenceLocation location;
    private boolean isNewLocation;
    private Place pendingPlace;

    // The chosen place, written to the location only when it is saved.
    private String placeName;
    private double latitude, longitude;

    private MapView mapView;
    private GoogleMap googleMap;
    private TextView placeSearchText;
    private EditText nameEditText, radiusEditText;
    private LoadingView loadingView;
    private TaskManager taskManager;

    private void bindViews(View view) {
        placeSearchText = view.findViewById(R.id.placeSearchTextView);
        nameEditText = view.findViewById(R.id.nameEditText);
        radiusEditText = view.findViewById(R.id.radiusEditText);
        mapView = view.findViewById(R.id.mapView);
        loadingView = view.findViewById(R.id.loadingView);
    }

    private void openPlaceSearch(View view) {
        Places.initialize(requireContext(), getString(R.string.google_api_key), Locale.getDefault());
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN,
                Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG))
                .build(requireContext());
        requireActivity().startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    /**
     * Shows the chosen place and draws it on the map once the map is ready.
     */
    private void showPlace() {
        placeSearchText.setText(placeName);
        if (googleMap == null || placeName == null) {
            return;
        }
        LatLng centre = new LatLng(latitude, longitude);
        googleMap.clear();
        googleMap.addCircle(new CircleOptions().center(centre).radius(readRadius())
                .strokeColor(Color.BLACK).fillColor(CIRCLE_FILL_COLOR).strokeWidth(1.0F));
        googleMap.addMarker(new MarkerOptions().position(centre).title(placeName));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centre, 15));
    }

    /**
     * The radius in metres as typed; 0 when the field is empty.
     */
    private int readRadius() {
        String text = radiusEditText.getText().toString().trim();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    private void onSaveClicked(View view) {
        String name = nameEditText.getText().toString().trim();
        if (name.isEmpty()) {
            nameEditText.setError("Location name required");
            return;
        }
        if (readRadius() <= 0) {
            radiusEditText.setError("Radius must be more than 0 metres");
            return;
        }
        if (placeName == null) {
            Toast.makeText(requireContext(), "Search for the location's place first", Toast.LENGTH_SHORT).show();
            return;
        }

        location.setName(name);
        location.setRadius(readRadius());
        location.setPlaceName(placeName);
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        if (((ActivityGeofence) requireActivity()).isCreateMode()) {
            // The geofence is not on the server yet; InsertGeofenceTask sends its locations later.
            viewModel.saveLocation(location);
            close();
            return;
        }

        loadingView.setTextView("Saving location");
        AppUtils.animateLoadingView(true, loadingView);
        ArrayList<GeofenceLocation> locations = new ArrayList<>();
        locations.add(location);
        try {
            taskManager.startTask(new InsertGeofenceLocationsTask(requireContext(), locations,
                    viewModel.getCurrentGeofenceData().getValue(), (RealmGeofenceRepository) viewModel.repository,
                    false, "geofence/locations", null, !isNewLocation));
        } catch (Exception e) {
            AppUtils.animateLoadingView(false, loadingView);
            Toast.makeText(requireContext(), "Unable to send the location to the server", Toast.LENGTH_SHORT).show();
        }
    }

    private void close() {
        AppUtils.hideKeyboard(requireActivity());
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onPlaceSelected(Place place) {
        // ActivityGeofence hands the place to a new instance before it is attached, so it is kept
        // until the view model can be reached. The editor on screen picks it up from there.
        if (viewModel == null) {
            pendingPlace = place;
            return;
        }
        LatLng latLng = place.getLatLng();
        viewModel.setSelectedLocation(new GeofenceLocation(0, null, place.getName(), latLng.latitude, latLng.longitude, true, null));
    }

    @Override
    public void onError(Status status) {
        Log.d("GeofenceLocationFragment", PlaceSelectionListener.class.getSimpleName() + " error: " + status);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        showPlace();
    }

    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception error) {
        AppUtils.animateLoadingView(false, loadingView);
        if (error != null) {
            Toast.makeText(requireContext(), "Unable to save geofence location to the server", Toast.LENGTH_SHORT).show();
            return;
        }
        viewModel.addLocation(location);
        close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(requireActivity()).get(GeofenceViewModel.class);
        if (pendingPlace != null) {
            onPlaceSelected(pendingPlace);
            pendingPlace = null;
        }
        // The instance ActivityGeofence adds without a container only hands the place on.
        if (container == null) {
            return null;
        }

        // A location selected in the list is edited; otherwise a new one is made for this geofence.
        location = viewModel.getSelectedLocation().getValue();
        isNewLocation = location == null;
        if (isNewLocation) {
            String geofenceId = viewModel.getGeofenceId() != null ? viewModel.getGeofenceId() : viewModel.getCurrentGeofenceData().getValue().getId();
            location = new GeofenceLocation(DEFAULT_RADIUS, null, null, 0, 0, true, geofenceId);
        } else {
            placeName = location.getPlaceName();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        // Each place published to the selection moves the centre; clearing it changes nothing.
        viewModel.getSelectedLocation().observe(getViewLifecycleOwner(), selected -> {
            if (selected != null) {
                placeName = selected.getPlaceName();
                latitude = selected.getLatitude();
                longitude = selected.getLongitude();
                showPlace();
            }
        });
        taskManager = new TaskManager(requireContext());
        taskManager.setCallback(this);

        return inflater.inflate(R.layout.fragment_geofence_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        nameEditText.setText(location.getName());
        radiusEditText.setText(String.valueOf(location.getRadius()));
        placeSearchText.setOnClickListener(this::openPlaceSearch);
        view.findViewById(R.id.btnSave).setOnClickListener(this::onSaveClicked);
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> close());

        mapView.onCreate(savedInstanceState);
        new MapController(mapView, this);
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
        // The next add starts from an empty selection.
        viewModel.clearSelectedLocation();
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }
}
