/*
 * Lets the user choose a home map region. A switch shows or hides a map and a button. The map
 * opens on the region passed in the arguments, or on a fallback region, and the button outlines
 * the visible area in red. The map arrives asynchronously in onMapReady, which stores it in
 * googleMap; each map use checks that field, and onDestroyView clears it along with the drawn
 * polyline. Lifecycle calls are forwarded to the MapView, and each onPause hands the callback
 * either the camera's centre and zoom, when the switch is on and the map is ready, or null.
 */
package uk.co.obsania.solacelivetracking;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import uk.co.obsania.solacelivetracking.map.OnMapAndViewReadyListenerV2;
import uk.co.obsania.solacelivetracking.model.MapRegion;

public class MapRegionFragment extends Fragment implements OnMapAndViewReadyListenerV2.OnGlobalLayoutAndMapReadyListener {
    /**
     * Bundle key under which newInstance stores the region and onCreate reads it back.
     */
    private static final String MAP_REGION_KEY = "com.solaceglobal.mapRegion";

    /**
     * Fallback centre and zoom that onCreate uses when no region argument was given.
     */
    private static final double DEFAULT_LATITUDE = 51.50737;
    private static final double DEFAULT_LONGITUDE = -0.127704;
    private static final float DEFAULT_ZOOM = 3;

    /**
     * Region the camera is moved to in onMapReady; after onCreate it is never null.
     */
    private MapRegion mapRegion = null;
    private GoogleMap googleMap;
    /**
     * Outline drawn by the last buttonClicked call, kept so the next call can remove it before
     * drawing a new one.
     */
    private Polyline polyline = null;

    private LinearLayout linearLayout;
    private TextView headerTitleTextView;
    private TextView headerDetailTextView;
    private Switch cellSwitch;
    private TextView textView;
    private MapView mapView;
    private Button button;

    /**
     * Receives the region reported from onPause; null means the custom region switch was off or
     * the map was not ready.
     */
    public interface MapRegionCallback {
        void onMapRegionDetermined(MapRegion mapRegion);
    }
    private MapRegionCallback callback = null;

    /**
     * Creates a separate fragment and attaches the region as an argument only when it is non-null,
     * so a null region leaves the new fragment without arguments and onCreate then uses the
     * fallback.
     */
    public MapRegionFragment newInstance(MapRegion mapRegion) {
        MapRegionFragment fragment = new MapRegionFragment();

        if (mapRegion != null) {
            Bundle args = new Bundle();
            args.putParcelable(MAP_REGION_KEY, mapRegion);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A Parcelable argument survives recreation of the fragment, which is why the region is
        // read from the arguments rather than kept only in a field.
        Bundle args = getArguments();
        if (args != null) {
            mapRegion = args.getParcelable(MAP_REGION_KEY);
        }

        if (mapRegion == null) {
            mapRegion = new MapRegion(DEFAULT_LATITUDE, DEFAULT_LONGITUDE, DEFAULT_ZOOM);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_map_region, container, false);
        connectIds(view);

        headerTitleTextView.setText("Home Region");
        headerDetailTextView.setText("Update your map home region");

        // setChecked runs before the listener is attached, so the explicit call below is what
        // applies the hidden starting state to the map and button.
        cellSwitch.setChecked(false);
        cellSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> cellSwitchCheckedChanged(buttonView, isChecked));
        cellSwitchCheckedChanged(cellSwitch, cellSwitch.isChecked());

        mapView.setClickable(false);
        // The MapView needs its own onCreate before use; the lifecycle methods below forward the
        // other calls to it in the same way.
        mapView.onCreate(null);
        // The helper is given this fragment as its listener, and the map reaches the fragment
        // through onMapReady.
        new OnMapAndViewReadyListenerV2(mapView, this);

        button.setOnClickListener(v -> buttonClicked(v));

        return view;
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
        super.onPause();
        mapView.onPause();
        if (callback == null) return;

        // report the visible region only when the user enabled a custom home region
        if (cellSwitch.isChecked() && googleMap != null) {
            callback.onMapRegionDetermined(currentMapRegion(googleMap));
        } else {
            callback.onMapRegionDetermined(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroyView() {
        // Clearing the map and polyline makes buttonClicked and onPause treat the map as not ready
        // until a new view receives its own map.
        mapView.onDestroy();
        googleMap = null;
        polyline = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.callback = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private void connectIds(View view) {
        linearLayout = view.findViewById(R.id.linearLayout);
        headerTitleTextView = view.findViewById(R.id.titleTextView);
        headerDetailTextView = view.findViewById(R.id.descriptionTextView);
        cellSwitch = view.findViewById(R.id.cellSwitch);
        textView = view.findViewById(R.id.textView);
        mapView = view.findViewById(R.id.map);
        button = view.findViewById(R.id.button);
    }

    private void buttonClicked(View buttonView) {
        // Clicks before onMapReady, or after the view is destroyed, draw nothing.
        if (googleMap == null) return;

        if (polyline != null) {
            polyline.remove();
        }

        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        LatLng northeast = latLngBounds.northeast;
        // The bounds hold only the north-east and south-west corners, so the other two mix their
        // coordinates; for example, south-west (10, 20) and north-east (30, 40) give south-east
        // (10, 40) and north-west (30, 20).
        LatLng southeast = new LatLng(latLngBounds.southwest.latitude, latLngBounds.northeast.longitude);
        LatLng southwest = latLngBounds.southwest;
        LatLng northwest = new LatLng(latLngBounds.northeast.latitude, latLngBounds.southwest.longitude);

        // Ending on the north-east corner again closes the path into a rectangle.
        PolylineOptions polylineOptions = new PolylineOptions()
                .add(northeast)
                .add(southeast)
                .add(southwest)
                .add(northwest)
                .add(northeast)
                .color(Color.RED)
                .width(10);

        polyline = googleMap.addPolyline(polylineOptions);
    }

    private void cellSwitchCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // INVISIBLE hides the map and button but keeps their space, so the layout does not shift
        // when the switch changes.
        int visibility = isChecked ? View.VISIBLE : View.INVISIBLE;
        mapView.setVisibility(visibility);
        button.setVisibility(visibility);
    }

    /**
     * Reports the camera target and zoom, not the visible bounds that the button outlines.
     */
    public MapRegion currentMapRegion(GoogleMap googleMap) {
        CameraPosition cameraPosition = googleMap.getCameraPosition();
        return new MapRegion(cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // With rotation off the map stays north-up, so the rectangle built from the visible bounds
        // follows the screen edges.
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.moveCamera(mapRegion.cameraUpdate());

        // The map must be stored before buttonClicked, which returns at once while googleMap is
        // null; that call then draws the starting outline.
        this.googleMap = googleMap;
        buttonClicked(button);
    }

    public MapRegionCallback getCallback() {
        return callback;
    }

    public void setCallback(MapRegionCallback callback) {
        this.callback = callback;
    }
}
