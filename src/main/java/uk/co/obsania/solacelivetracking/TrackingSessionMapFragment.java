/*
 * Shows the route of one stored tracking session on a map. The session travels as a parcelable
 * argument from newInstance to onCreate, and onCreateView creates the map view and passes this
 * fragment as the listener to MapController, whose onMapReady callback does the drawing.
 * onMapReady reads from Realm every location record whose groupId equals the session id, turns
 * each into a TrackingLocation and hands the list to RouteMapRenderer. The remaining lifecycle
 * methods forward each call to the MapView.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.RouteMapRenderer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import maps.MapController;

import app.model.LocationUpdateRecord;

import uk.co.obsania.solacelivetracking.db.SolaceDB;


import uk.co.obsania.solacelivetracking.model.TrackingLocation;
import uk.co.obsania.solacelivetracking.model.TrackingSession;

public class TrackingSessionMapFragment extends Fragment implements MapController.MapControllerListener, GoogleMap.OnMarkerClickListener {

    private TrackingSession trackingSession;

    private MapView mapView;
    private GoogleMap googleMap;

    public TrackingSessionMapFragment() {

    }

    public static TrackingSessionMapFragment newInstance(TrackingSession session) {
        TrackingSessionMapFragment fragment = new TrackingSessionMapFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate, or the session comes back null and no
        // route is drawn.
        args.putParcelable("com.example.trackingSession", session);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true marks the click as handled, so the map skips its default marker
        // behaviour, such as opening an info window or moving the camera.
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);

        // The session is null when the fragment was created without arguments, for example through
        // the empty constructor instead of newInstance.
        if (trackingSession == null) {
            Log.w(TAG, "No trackingSession found in " + getClass().getSimpleName());
            return;
        }

        List<TrackingLocation> trackingLocations = new ArrayList<>();

        // The list is filled inside the block while the Realm is still open, and
        // try-with-resources closes the Realm afterwards.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            for (LocationUpdateRecord u : realm.where(LocationUpdateRecord.class)
                    .equalTo("groupId", trackingSession.getTrackingSessionId()).findAll()) {
                TrackingLocation location = new TrackingLocation(u);
                trackingLocations.add(location);
            }

        } catch (RealmException | RealmFileException e) { e.printStackTrace(); }

        // An empty list means either that no record had this groupId or that the query failed, and
        // both cases end in the same toast.
        if (trackingLocations.size() == 0) {
            Toast.makeText(getContext(), "No trackingLocations", Toast.LENGTH_SHORT).show();
        } else {
            RouteMapRenderer.drawRoute(getContext(), googleMap, trackingLocations);
        }
    }

    /********************************
     * Lifecycle
     *******************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            trackingSession = getArguments().getParcelable("com.example.trackingSession");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_tracking_session, container, false);

        mapView = v.findViewById(R.id.map);
        // The saved state is forwarded so the map view can restore itself, and it is null on a
        // first creation.
        mapView.onCreate(savedInstanceState);
        new MapController(mapView, this);

        return v;
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    private static final String TAG = "TrackingSessionMapFragment";
}
