/*
 * Runs the home screen around a map that arrives asynchronously: until onMapReady sets googleMap
 * and clusterManager, map work is skipped, and an alert zoom waits in pendingZoomAlertId. A
 * background sync refreshes the stored data, which DataLoadTask turns into clustered markers,
 * while a location fix fills the alert list. Menu actions arrive as strings in onItemClick and fan
 * out to activities, back-stack fragments, action sheets, check-ins and calls queued behind a
 * token refresh, or the SOS and real-time tracking services. Those two services are bound from
 * onStart to onStop through TrackingConnection, and menuExpanded decides whether the bottom sheet
 * may show.
 */
package uk.co.obsania.solacelivetracking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import io.realm.Realm;
import io.realm.Sort;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.json.JSONObject;

import app.data.loader.AlertAdapter;
import app.data.loader.AnnotationController;
import app.data.loader.DataLoadTask;
import app.geofence.ActionSheetDialogFragment;
import app.geofence.AppUtils;
import app.geofence.PermissionHelper;
import app.model.Alert2;
import app.model.Country2;
import app.model.LoginSessionSettings;
import app.prefs.AppPreferences;
import app.prefs.MapConstants;
import app.sync2.SyncManager;
import app.ticks.CountryReportAdapter;
import app.ticks.ItineraryAdapter;

import location.LocationTracker;
import location.TrackingCallback;

import security.task.CheckInLocator;
import security.task.NearbyAlertsTask;

import uk.co.obsania.solacelivetracking.androidService.BaseTrackingService;
import uk.co.obsania.solacelivetracking.androidService.RealTimeTrackingService;
import uk.co.obsania.solacelivetracking.androidService.SOSTrackingService;
import uk.co.obsania.solacelivetracking.api.SolaceSecureAPI;
import uk.co.obsania.solacelivetracking.api.SyncItineraryApi;
import uk.co.obsania.solacelivetracking.api.TokenManager;
import uk.co.obsania.solacelivetracking.api.task.MessageApiAsyncTask;
import uk.co.obsania.solacelivetracking.bespoke.discovery.ActivityImportantContacts;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.map.CustomClusterRenderer;
import uk.co.obsania.solacelivetracking.map.clusterItem.AbstractClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.AlertClusterItem;
import uk.co.obsania.solacelivetracking.map.clusterItem.ItineraryClusterItem;
import uk.co.obsania.solacelivetracking.model.Country;
import uk.co.obsania.solacelivetracking.model.Customer;
import uk.co.obsania.solacelivetracking.model.Itinerary;
import uk.co.obsania.solacelivetracking.model.Media;
import uk.co.obsania.solacelivetracking.model.TrackingLocation;

/**
 * The home screen: a map of the stored alerts, vessels, premises and itinerary stops with their
 * info windows, a bottom sheet of the alerts near the user, and the action menu of
 * CustomUIFragment, whose actions it runs. The country and itinerary lists, the documents and the
 * itinerary item details open on top of the map.
 */
public class ActivityHome extends CustomThemeActivity implements CustomUIFragment.CustomUIListener,
        SosFragment.SosActionListener, TermsFragment.TermsListener,
        TrackingDialogFragment.TrackingSelectionListener, AnnotationController.AnnotationCallbacks {

    /**
     * Boolean extras read only in onCreate on a fresh start: EXTRA_SYNC starts a sync, and
     * EXTRA_CHECK_TERMS shows TermsFragment unless the terms already count as accepted.
     */
    static final String EXTRA_SYNC = "com.solaceglobal.activityHome.sync";
    static final String EXTRA_CHECK_TERMS = "com.solaceglobal.activityHome.checkTerms";
    /**
     * Read by handleIntent, so these act both on a fresh start and on each intent delivered later
     * through onNewIntent.
     */
    private static final String EXTRA_ZOOM_ALERT = "com.solaceglobal.activityHome.zoomAlert";
    private static final String EXTRA_SHOW_TRACKING_DIALOG = "com.solaceglobal.activityHome.showTrackingDialog";

    /**
     * Fragment tags used to find the menu again after a re-creation and to remove the terms and
     * SOS countdown fragments once they are done.
     */
    private static final String TAG_CUSTOM_UI = "com.solaceglobal.activityHome.customUI";
    private static final String TAG_TERMS = "com.solaceglobal.activityHome.terms";
    private static final String TAG_SOS = "com.solaceglobal.activityHome.sos";

    /**
     * 1 is the code CheckInLocator and DocumentsFragment request their permissions with.
     */
    private static final int REQUEST_CHECK_IN = 1;
    /**
     * onRequestPermissionsResult switches on these codes to repeat the step that asked for the
     * permission; REQUEST_SETTINGS instead marks the settings screen's result in onActivityResult.
     */
    private static final int REQUEST_SOS = 2;
    private static final int REQUEST_TRACKING = 3;
    private static final int REQUEST_LOCATION = 4;
    private static final int REQUEST_SETTINGS = 5;

    /**
     * One minute between SOS locations; startTracking takes milliseconds, as
     * onTimeIntervalSelected's seconds * 1000 shows.
     */
    private static final int SOS_INTERVAL_MILLIS = 60000;
    /**
     * Turns the alert radius, stored in miles, into metres; a 5 mile setting gives 5 * 1609.344 =
     * 8046.72 m for NearbyAlertsTask.
     */
    private static final double METRES_PER_MILE = 1609.344;
    private static final float ALERT_ZOOM = 12f;

    BottomSheetBehavior<LinearLayout> bottomSheet;
    private LinearLayout bottomSheetView;
    /**
     * The layout's own peek height, read once in onCreate, so onBottomRowMeasured always adds the
     * bottom row's height to this base and never to an already increased value.
     */
    private int sheetPeekHeight;
    private ConstraintLayout mapLayout;
    private RecyclerView alertsView;
    /**
     * Shared by the country and itinerary lists; it is visible only while one of them shows, and
     * onBackPressed hides it and drops its adapter.
     */
    private RecyclerView listView;
    private CustomUIFragment customUIFragment;
    /**
     * CustomUIFragment starts with its menu expanded.
     */
    private boolean menuExpanded = true;

    /**
     * Null until onMapReady, which sets clusterManager and renderer at the same time; loadMapData
     * checks clusterManager and the other callers check googleMap before using any of them.
     */
    private GoogleMap googleMap;
    private ClusterManager<AbstractClusterItem> clusterManager;
    private CustomClusterRenderer renderer;
    private AnnotationController annotationController;
    /**
     * The load in progress, if any: a new load cancels it, onDataLoaded clears it, and onDestroy
     * cancels it.
     */
    private DataLoadTask dataLoadTask;
    /**
     * An alert id from an intent that arrived before the map; onMapReady zooms to it and clears
     * it.
     */
    private String pendingZoomAlertId;

    private SyncManager syncManager;
    private LocationTracker locationTracker;
    /**
     * One connection per service, so the SOS and real-time sessions are bound, started and stopped
     * separately and each can be tracking while the other is not.
     */
    private final TrackingConnection realTimeTracking = new TrackingConnection(RealTimeTrackingService.class);
    private final TrackingConnection sosTracking = new TrackingConnection(SOSTrackingService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mapLayout = findViewById(R.id.mapLayout);
        bottomSheetView = findViewById(R.id.bottomSheet);
        alertsView = findViewById(R.id.alertsRecyclerView);
        alertsView.setLayoutManager(new LinearLayoutManager(this));
        listView = findViewById(R.id.listRecyclerView);
        listView.setLayoutManager(new LinearLayoutManager(this));

        // The sheet can be hidden and starts hidden; it shows only after the menu collapses,
        // through showBottomSheet.
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        bottomSheet.addBottomSheetCallback(new BottomSheetStateCallback(this));
        bottomSheet.setHideable(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetPeekHeight = bottomSheet.getPeekHeight();

        // Info windows for tapped markers are drawn inside mapLayout, and their premise and media
        // buttons call back into this activity.
        annotationController = new AnnotationController(mapLayout, this);
        annotationController.setClickListener(this::onAnnotationSelected);
        locationTracker = new LocationTracker(this);
        syncManager = new SyncManager(this);
        // The sync runs on its own thread, so onSyncFinished posts its work to the UI thread
        // before touching any view.
        syncManager.setListener(this::onSyncFinished);

        // After a re-creation the fragment manager restores the menu fragment itself, so it is
        // looked up by tag instead of being added a second time.
        if (savedInstanceState == null) {
            customUIFragment = new CustomUIFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.customUIContainer, customUIFragment, TAG_CUSTOM_UI).commit();
        } else {
            customUIFragment = (CustomUIFragment) getSupportFragmentManager().findFragmentByTag(TAG_CUSTOM_UI);
        }

        // The map arrives later through onMapReady; until then googleMap stays null.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this::onMapReady);
        }
        applyThemeColors();

        // Extras are acted on only on a fresh start, so a rotation does not sync, show the terms
        // or zoom again.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent.getBooleanExtra(EXTRA_SYNC, false)) {
                startSync();
            }
            if (intent.getBooleanExtra(EXTRA_CHECK_TERMS, false) && !isTermsAccepted()) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, new TermsFragment(), TAG_TERMS).commit();
            }
            handleIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent for any later read.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound here and unbound in onStop, so service references exist only while the screen is
        // started; isTracking reads false until a connection arrives.
        realTimeTracking.bind();
        sosTracking.bind();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The menu is rebuilt on every return, and the bottom row is measured again so the map and
        // sheet padding follow its current height.
        customUIFragment.refreshMenu();
        customUIFragment.onLayoutReady(this::onBottomRowMeasured);
    }

    @Override
    protected void onStop() {
        // The SOS service's listener points at this activity, so it is cleared before the
        // connection goes; onServiceConnected sets it again if SOS is still running on return.
        if (sosTracking.service != null) {
            sosTracking.service.setDataListener(null);
        }
        // Unbinding does not stop a service that was started with startService, so tracking
        // continues while this screen is stopped.
        realTimeTracking.unbind();
        sosTracking.unbind();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // cancel(false) lets a running load finish its current step instead of interrupting its
        // thread.
        if (dataLoadTask != null) {
            dataLoadTask.cancel(false);
        }
        locationTracker.clearAll();
        super.onDestroy();
    }

    /**
     * Back closes the country or itinerary list, then an info window, before the screen.
     */
    @Override
    public void onBackPressed() {
        // Only with an empty back stack; otherwise the default handling pops the top fragment
        // first.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (listView.getVisibility() == View.VISIBLE) {
                listView.setVisibility(View.GONE);
                listView.setAdapter(null);
                return;
            }
            // hideIfShown reports whether a window was open; closing one brings the sheet back if
            // the menu is collapsed.
            if (annotationController.hideIfShown()) {
                showBottomSheet();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Filters changed in the settings are applied by the server, so they need a new sync
        if (requestCode == REQUEST_SETTINGS && resultCode == RESULT_OK) {
            // The map type and clustering choice may have changed as well; before onMapReady they
            // are skipped, because onMapReady applies them anyway.
            if (googleMap != null) {
                applyMapSettings();
            }
            startSync();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = PermissionHelper.isGranted(grantResults);

        switch (requestCode) {
            case REQUEST_CHECK_IN:
                // Code 1 is shared, so the first permission tells the callers apart: a storage
                // request goes to a DocumentsFragment in the container, if one is there, and any
                // other request is taken as the check-in's location request.
                if (permissions.length > 0 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (fragment instanceof DocumentsFragment) {
                        ((DocumentsFragment) fragment).onPermissionResult(this, granted);
                    }
                } else if (granted) {
                    // A granted check-in permission runs the check-in again behind a token
                    // refresh, queued before the refresh starts.
                    TokenManager tokenManager = TokenManager.getInstance(getApplicationContext());
                    tokenManager.addToQueue(new CheckInRetryCallback(this));
                    tokenManager.runTokenRefresh();
                }
                break;
            case REQUEST_SOS:
                // Each remaining code repeats the step that asked for its permission; a denial
                // does nothing here.
                if (granted) sos();
                break;
            case REQUEST_TRACKING:
                if (granted) trackingPrompt();
                break;
            case REQUEST_LOCATION:
                if (granted && googleMap != null) enableMyLocation();
                break;
        }
    }

    private void handleIntent(Intent intent) {
        // When the map is not ready the zoom waits in pendingZoomAlertId, which onMapReady
        // performs and clears.
        String alertId = intent.getStringExtra(EXTRA_ZOOM_ALERT);
        if (alertId != null) {
            if (googleMap != null) {
                zoomToAlert(alertId);
            } else {
                pendingZoomAlertId = alertId;
            }
        }
        if (intent.getBooleanExtra(EXTRA_SHOW_TRACKING_DIALOG, false)) {
            trackingPrompt();
        }
    }

    // sync ====================================================================================

    /**
     * SyncManager blocks while it runs, so it runs off the main thread.
     */
    private void startSync() {
        new Thread(syncManager::start).start();
    }

    private void onSyncFinished(SyncManager manager, Exception error) {
        runOnUiThread(() -> {
            // The activity may be closing by the time the result is posted, and then nothing is
            // refreshed.
            if (isFinishing()) return;
            if (error != null) {
                Toast.makeText(this, "Sync failed, the map may be out of date", Toast.LENGTH_SHORT).show();
            }
            // Theme colours are reapplied only when the sync reports a change, while the menu,
            // markers and nearby alerts are refreshed after every sync, failed ones included.
            if (manager.changed) {
                applyThemeColors();
            }
            customUIFragment.refreshMenu();
            loadMapData();
            loadNearbyAlerts();
        });
    }

    private boolean isTermsAccepted() {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // Only the first stored settings record is read; with none the terms count as not
            // accepted.
            LoginSessionSettings settings = realm.where(LoginSessionSettings.class).findFirst();
            return settings != null && settings.isRememberMe();
        }
    }

    // map =====================================================================================

    private void onMapReady(GoogleMap map) {
        googleMap = map;
        // The cluster manager takes marker taps and reclusters on each camera idle; taps on the
        // map away from markers close the info window.
        clusterManager = new ClusterManager<>(this, map);
        renderer = new CustomClusterRenderer(this, map, clusterManager);
        clusterManager.setRenderer(renderer);
        clusterManager.setOnClusterItemClickListener(this::onClusterItemClick);
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        map.setOnMapClickListener(latLng -> onMapClicked());

        // Needs renderer, set above, because applyMapSettings switches clustering on it.
        applyMapSettings();
        // When requestPermissionIfNeeded gives true, the location dot and nearby alerts are
        // enabled now; a later grant arrives as REQUEST_LOCATION and calls this again.
        enableMyLocation();
        loadMapData();

        // Performs a zoom that an intent asked for before the map existed.
        if (pendingZoomAlertId != null) {
            zoomToAlert(pendingZoomAlertId);
            pendingZoomAlertId = null;
        }
    }

    private void applyMapSettings() {
        AppPreferences preferences = new AppPreferences(this);
        // The stored map type is an index into MapConstants.MAP_TYPE_IDS.
        googleMap.setMapType(MapConstants.MAP_TYPE_IDS[preferences.getMapType()]);
        renderer.setClusteringEnabled(preferences.isClustering());
    }

    @SuppressLint("MissingPermission")
    private void enableMyLocation() {
        if (PermissionHelper.requestPermissionIfNeeded(this, Manifest.permission.ACCESS_FINE_LOCATION,
                getString(R.string.app_name) + " uses your location to show the alerts near you", bottomSheetView, REQUEST_LOCATION)) {
            googleMap.setMyLocationEnabled(true);
            loadNearbyAlerts();
        }
    }

    private void loadMapData() {
        // Before onMapReady there is nowhere to put markers; onMapReady calls this again once
        // there is.
        if (clusterManager == null) return;
        // Only the newest load is kept; an older one is asked to stop without interrupting its
        // thread.
        if (dataLoadTask != null) {
            dataLoadTask.cancel(false);
        }
        dataLoadTask = new DataLoadTask(this, this::onDataLoaded, false);
        dataLoadTask.execute();
    }

    private void onDataLoaded(List<AbstractClusterItem> points, boolean filterByItem) {
        dataLoadTask = null;
        // null when the stored data could not be read
        if (points == null) return;
        // Markers are replaced, not merged, and cluster() regroups them at once instead of waiting
        // for the next camera idle.
        clusterManager.clearItems();
        clusterManager.addItems(points);
        clusterManager.cluster();
    }

    private void zoomToAlert(String alertId) {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // Looked up by alertId in the local store; an alert that is not stored leaves the
            // camera where it is.
            Alert2 alert = realm.where(Alert2.class).equalTo("alertId", alertId).findFirst();
            if (alert != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(alert.getLatitude(), alert.getLongitude()), ALERT_ZOOM));
            }
        }
    }

    /**
     * The info window slides in where the bottom sheet sits, so the sheet hides while it shows.
     */
    private boolean onClusterItemClick(AbstractClusterItem item) {
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The result goes back to the cluster manager, where true means the click was handled and
        // its default marker behaviour is skipped.
        return annotationController.onClusterItemClick(item);
    }

    private void onMapClicked() {
        // The sheet comes back even when no window was open, as long as the menu is collapsed.
        annotationController.hideIfShown();
        showBottomSheet();
    }

    private void showBottomSheet() {
        // While the menu is expanded the sheet is left as it is; onMenuExpandedChanged hides it in
        // that state.
        if (!menuExpanded) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void onAnnotationSelected(ClusterItem item) {
        // Alerts open their detail screen and itinerary stops open a detail fragment on the back
        // stack; other items do nothing.
        if (item instanceof AlertClusterItem) {
            openAlert(((AlertClusterItem) item).getAlert().getAlertId());
        } else if (item instanceof ItineraryClusterItem) {
            showFragment(ItineraryItemDetailFragment.newInstance(((ItineraryClusterItem) item).getItineraryItem()));
        }
    }

    /**
     * The map and the bottom sheet end above the menu's bottom row.
     */
    private void onBottomRowMeasured(int width, int height) {
        // Width is not used; the row's height moves the map content and the sheet content up above
        // the row.
        mapLayout.setPadding(0, 0, 0, height);
        bottomSheetView.setPadding(0, 0, 0, height);
        // The peek grows by the same height, so the part of the collapsed sheet above the row
        // stays as the layout set it: a 200 px peek and a 150 px row give 350 px.
        bottomSheet.setPeekHeight(sheetPeekHeight + height);
    }

    private void loadNearbyAlerts() {
        // Without location permission no fix is requested, and the list keeps whatever it showed
        // before.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) return;
        locationTracker.request(new TrackingCallback() {
            @Override
            public boolean matchesLocation(Location location) {
                showNearbyAlerts(location);
                // Every location is accepted as it arrives and triggers a new alert query.
                return true;
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
            }
        });
    }

    private void showNearbyAlerts(Location location) {
        double radius = new AppPreferences(this).getLocalAlertRadius() * METRES_PER_MILE;
        // Each result replaces the list's adapter; tapping an alert opens its detail screen.
        new NearbyAlertsTask(alerts -> alertsView.setAdapter(new AlertAdapter(alerts, location, (view, alert) -> openAlert(alert.getAlertId()))),
                location, radius).execute();
    }

    private void openAlert(String alertId) {
        Intent intent = new Intent(this, ActivityAlertDetail.class);
        intent.putExtra("com.solaceglobal.alertId", alertId);
        startActivity(intent);
    }

    // AnnotationCallbacks =====================================================================

    @Override
    public void showPremiseAttachments(String premiseId) {
        showPremiseInfo("type_document", premiseId);
    }

    @Override
    public void showPremiseContacts(String premiseId) {
        showPremiseInfo("type_contact", premiseId);
    }

    @Override
    public void showPremiseUsers(String premiseId) {
        showPremiseInfo("type_user", premiseId);
    }

    @Override
    public void showMedia(ArrayList<Media> mediaList) {
        AppUtils.showMediaDownloadDialog(this, this::downloadMedia, mediaList);
    }

    /**
     * The download manager's notification opens the file once it has arrived.
     */
    private void downloadMedia(Media media) {
        // The file URL is the server's download base followed by the media id; title and MIME type
        // come from the media record.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ServerConfig.fileDownloadUrl + media.getMediaId()));
        request.setTitle(media.getMediaName());
        request.setMimeType(media.getMimeType());
        // The system shows a notification while the file downloads and keeps it after it
        // completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    private void showPremiseInfo(String type, String premiseId) {
        // Extras are keyed by ActivityPremiseInfo's class name, and the type value is that name
        // plus a suffix, e.g. the class name followed by ".type_contact" for contacts.
        String key = ActivityPremiseInfo.class.getName();
        Intent intent = new Intent(this, ActivityPremiseInfo.class);
        intent.putExtra(key + ".type", key + "." + type);
        intent.putExtra(key + ".premiseId", premiseId);
        startActivity(intent);
    }

    // CustomUIListener ========================================================================

    @Override
    public void onItemClick(String action) {
        // An action missing from the switch falls through and does nothing.
        switch (action) {
            case "checkIn":
            // Several action names, from different menus, share one handler.
            case "discoveryCheckIn":
                checkIn();
                break;
            case "checkInWithPrompt":
                showActionSheet("Check in with your current location?", index -> checkIn(), "Check in");
                break;
            // The flags given to promptCall choose the sheet's options: both call kinds here, with
            // location only for the next group, and a plain call for callWithPrompt.
            case "callOptionsPrompt":
            case "medicalCallOptionsPrompt":
            case "discoveryCallSouthKoreaEmergencyServicesActionSheet":
                promptCall(action, true, true);
                break;
            case "callWithLocationWithPrompt":
            case "severeCallWithLocationWithPrompt":
                promptCall(action, true, false);
                break;
            case "callWithPrompt":
                promptCall(action, false, true);
                break;
            // These call at once without a sheet; all but assistanceWithoutLocation also send the
            // caller's location.
            case "assistance":
            case "emergency":
            case "emergencyWithAutoSelect":
            case "discoverySecurity":
            case "discoverySevereCallWithLocation":
            case "medical":
            case "discoveryMedical":
                call(action, true);
                break;
            case "assistanceWithoutLocation":
                call(action, false);
                break;
            case "sosCountdown":
            case "sos":
                // Either SOS action asks to stop a running SOS; otherwise "sos" starts at once and
                // "sosCountdown" first shows the countdown fragment, whose callbacks start or
                // cancel it.
                if (sosTracking.isTracking()) {
                    showActionSheet("Stop your SOS?", index -> sosTracking.stop(), "Stop SOS");
                } else if (action.equals("sos")) {
                    sos();
                } else {
                    getSupportFragmentManager().beginTransaction().add(R.id.container, new SosFragment(), TAG_SOS).commit();
                }
                break;
            case "tracking":
            case "startLocationTrackingPrompt":
                trackingPrompt();
                break;
            case "alerts":
                startActivity(new Intent(this, ActivityAlert.class));
                break;
            case "raiseAlert":
                startActivity(new Intent(this, ActivityManualAlert.class));
                break;
            case "countries":
            case "countryReports":
                showCountries();
                break;
            case "itinerary":
                showItineraries();
                break;
            case "tripCheck":
            case "travelCheck":
                startActivity(new Intent(this, ActivityTripCheck.class));
                break;
            case "settings":
                // Started for a result, so onActivityResult can reapply the map settings and sync
                // again.
                startActivityForResult(new Intent(this, ActivitySetting.class), REQUEST_SETTINGS);
                break;
            case "notification":
                startActivity(new Intent(this, ActivityNotificationSettings.class));
                break;
            case "support":
                startActivity(new Intent(this, ActivitySupport.class));
                break;
            case "about":
                startActivity(new Intent(this, ActivityAbout.class));
                break;
            case "documents":
                showFragment(DocumentsFragment.newInstance(null));
                break;
            case "translations":
                startActivity(new Intent(this, ActivityTranslations.class));
                break;
            case "contacts":
                startActivity(new Intent(this, ActivityContacts.class));
                break;
            case "discoveryImportantContacts":
                startActivity(new Intent(this, ActivityImportantContacts.class));
                break;
            case "newsAndReports":
                startActivity(new Intent(this, ActivityIntelligenceReports.class));
                break;
            case "menu":
                // Reopens the full menu and hides the fragment's chrome.
                customUIFragment.setMenuExpanded(true);
                customUIFragment.setChromeVisible(false);
                break;
        }
    }

    @Override
    public void onMenuExpandedChanged(boolean expanded) {
        // Kept for showBottomSheet, which lets the sheet show only while the menu is collapsed.
        menuExpanded = expanded;
        // The bottom row starts hidden under the expanded menu and shows once it collapses.
        customUIFragment.onLayoutReady(this::onBottomRowMeasured);
        if (expanded) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            showBottomSheet();
        }
    }

    private void showFragment(Fragment fragment) {
        // Added over the map and onto the back stack, so Back removes it before onBackPressed's
        // own checks run.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }

    private void showList(RecyclerView.Adapter<?> adapter) {
        // The adapter is set before the list shows; onBackPressed drops it again on hiding.
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
    }

    private void showActionSheet(String title, ActionSheetDialogFragment.OptionListener listener, String... titles) {
        // Every option gets the same blue title colour; the listener gets the picked option's
        // index, in the order the titles were given.
        ArrayList<ActionSheetDialogFragment.Option> options = new ArrayList<>();
        for (String optionTitle : titles) {
            options.add(new ActionSheetDialogFragment.Option(optionTitle, Color.BLUE));
        }

        ActionSheetDialogFragment sheet = new ActionSheetDialogFragment();
        Bundle args = new Bundle();
        args.putString("com.example.actionSheetDialogFragment.title", title);
        args.putParcelableArrayList("com.example.actionSheetDialogFragment.options", options);
        // A cancel option is shown besides the given ones.
        args.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);
        sheet.setArguments(args);
        sheet.setOptionListener(listener);
        sheet.show(getSupportFragmentManager(), "com.solaceglobal.actionSheetFragment");
    }

    private void showCountries() {
        List<Country> countries = new ArrayList<>();
        // Countries come from the local store, sorted by name; a tap opens that country's preview
        // screen by its id.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            for (Country2 record : realm.where(Country2.class).sort("countryName", Sort.ASCENDING).findAll()) {
                countries.add(new Country(record));
            }
        }

        showList(new CountryReportAdapter((view, country) -> openCountry(country), countries, this));
    }

    private void openCountry(Country country) {
        Intent intent = new Intent(this, ActivityCountryPreview.class);
        intent.putExtra("countryId", country.getCountryId());
        startActivity(intent);
    }

    private void showItineraries() {
        SyncItineraryApi itineraryApi = new SyncItineraryApi(this);
        // A finishing activity shows nothing; otherwise an error, an empty itinerary and a filled
        // one each get their own outcome.
        itineraryApi.setCallback((task, exception) -> {
            if (isFinishing()) return;
            if (exception != null) {
                Toast.makeText(this, "Failed to load your itinerary", Toast.LENGTH_SHORT).show();
            } else if (itineraryApi.getItinerary().isEmpty()) {
                Toast.makeText(this, "You have no itinerary", Toast.LENGTH_SHORT).show();
            } else {
                showList(new ItineraryAdapter(itineraryApi.getItinerary(), (view, itinerary) -> showStages(itinerary)));
            }
        });
        itineraryApi.execute();
    }

    private void showStages(Itinerary itinerary) {
        // A single stage opens directly, with no sheet.
        if (itinerary.items.size() == 1) {
            showFragment(ItineraryItemDetailFragment.newInstance(itinerary.items.get(0)));
            return;
        }

        // One option per stage, numbered from 1 and titled by departure, so the option at index 1
        // reads "Stage 2: " followed by that stage's departure location.
        String[] titles = new String[itinerary.items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = "Stage " + (i + 1) + ": " + itinerary.items.get(i).getDepartureLocation();
        }
        showActionSheet("Itinerary stages", index -> showFragment(ItineraryItemDetailFragment.newInstance(itinerary.items.get(index))), titles);
    }

    // check in and calls ======================================================================

    private void checkIn() {
        TokenManager tokenManager = TokenManager.getInstance(getApplicationContext());
        // The callback is queued before the refresh starts, so it is waiting when the refresh
        // runs.
        tokenManager.addToQueue(new CheckInAfterRefreshCallback(this));
        tokenManager.runTokenRefresh();
    }

    /**
     * Medical actions call the customer's medical number, the others its phone number. Returns
     * null when the customer has no such number.
     */
    private String phoneNumberFor(String action) {
        Customer customer = Customer.getCustomer();
        String number = null;
        if (customer != null) {
            // "medicalCallOptionsPrompt" starts with "medical" and takes the medical number,
            // "discoveryMedical" is matched by name, and an action such as "emergency" takes the
            // phone number.
            number = action.startsWith("medical") || action.equals("discoveryMedical")
                    ? customer.getMedicalNumber()
                    : customer.getPhoneNumber();
        }
        if (number == null || number.isEmpty()) {
            // A missing customer, a null number and an empty one all end here with a message, so
            // callers just stop on null.
            Toast.makeText(this, "There is no number to call", Toast.LENGTH_SHORT).show();
            return null;
        }
        return number;
    }

    private void promptCall(String action, boolean withLocation, boolean withoutLocation) {
        String number = phoneNumberFor(action);
        if (number == null) return;

        // With location always comes first, so index 0 means with location only when that option
        // exists; withLocation false gives the single option "Call" at index 0, which calls
        // without location.
        ArrayList<String> titles = new ArrayList<>();
        if (withLocation) titles.add("Call with location");
        if (withoutLocation) titles.add(withLocation ? "Call without location" : "Call");
        showActionSheet("You are about to call " + number,
                index -> refreshThenCall(withLocation && index == 0, number), titles.toArray(new String[0]));
    }

    private void call(String action, boolean withLocation) {
        String number = phoneNumberFor(action);
        if (number != null) {
            refreshThenCall(withLocation, number);
        }
    }

    private void refreshThenCall(boolean withLocation, String number) {
        TokenManager tokenManager = TokenManager.getInstance(getApplicationContext());
        // Queued before the refresh starts, as in checkIn; the location and plain call paths get
        // different callbacks.
        tokenManager.addToQueue(withLocation
                ? new RefreshThenRunCallback(this, true, number)
                : new RefreshThenLoadCallback(this, number));
        tokenManager.runTokenRefresh();
    }

    /**
     * Checks in at the user's current location.
     */
    class CheckInRunnable implements Runnable {
        @Override
        public void run() {
            new CheckInLocator(ActivityHome.this, bottomSheetView).run();
        }
    }

    /**
     * Dials the number. With location, the location the call is made from is also sent, when
     * location access is granted.
     */
    class CallRunnable implements Runnable {
        private final boolean withLocation;
        private final String phoneNumber;

        CallRunnable(boolean withLocation, String phoneNumber) {
            this.withLocation = withLocation;
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void run() {
            // The location request and the dial are independent: the dialler opens at once while a
            // location is sought with a 10000 ms timeout and posted if one comes.
            if (withLocation && PermissionHelper.hasPermission(ActivityHome.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                locationTracker.requestWithTimeout(new TrackingCallback() {
                    @Override
                    public boolean matchesLocation(Location location) {
                        new CallLocationTask(ActivityHome.this, location).execute();
                        return true;
                    }

                    @Override
                    public void onError(Exception exception) {
                        exception.printStackTrace();
                    }
                }, 10000);
            }
            // Dials whether or not a location was asked for or found.
            AppUtils.dialPhoneNumber(ActivityHome.this, phoneNumber);
        }
    }

    /**
     * Posts the location of a call for the user of the stored session.
     */
    private static class CallLocationTask extends MessageApiAsyncTask {
        /**
         * Held weakly, so a task still running does not keep the activity from being collected.
         */
        private final WeakReference<Activity> activity;
        private final TrackingLocation trackingLocation;

        CallLocationTask(Activity activity, Location location) {
            this.activity = new WeakReference<>(activity);
            this.trackingLocation = new TrackingLocation(location, false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Each call's location record gets fresh random ids.
                trackingLocation.setLocationUpdateId(UUID.randomUUID().toString());
                trackingLocation.setGroupId(UUID.randomUUID().toString());

                JSONObject body = new JSONObject();
                trackingLocation.writeJSONObject(body);

                // The session's user id goes in the query string and the location JSON in the
                // body; any exception is printed and reported as TASK_FAIL.
                return sendToBackend(activity, SolaceSecureAPI.INSERT_CALL,
                        String.format("userId=%s", LoginSessionSettings.getSessionUuid()), body);
            } catch (Exception e) {
                e.printStackTrace();
                return TASK_FAIL;
            }
        }
    }

    // SOS and tracking ========================================================================

    private void sos() {
        if (PermissionHelper.requestPermissionIfNeeded(this, Manifest.permission.ACCESS_FINE_LOCATION,
                getString(R.string.app_name) + " needs your location to send your SOS", bottomSheetView, REQUEST_SOS)) {
            // Once permitted, the SOS service is used if connected or started otherwise, gets this
            // activity as its result listener and tracks every minute.
            sosTracking.run(service -> {
                service.setDataListener(this::onSosResult);
                service.startTracking(SOS_INTERVAL_MILLIS);
            });
        }
    }

    private void onSosResult(Location location, Exception error) {
        if (error != null) {
            // The toast is posted to the UI thread; a result without an error shows nothing.
            runOnUiThread(() -> Toast.makeText(this, "Your SOS location could not be sent", Toast.LENGTH_SHORT).show());
        }
    }

    private void removeSosCountdown() {
        // Does nothing when the countdown fragment is already gone.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_SOS);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onCountdownFinished() {
        // The countdown is removed before SOS starts, both when it runs out and when the user
        // sends at once.
        removeSosCountdown();
        sos();
    }

    @Override
    public void cancelButtonClicked(View view) {
        removeSosCountdown();
    }

    @Override
    public void sosNowButtonClicked(View view) {
        removeSosCountdown();
        sos();
    }

    private void trackingPrompt() {
        // A running session is offered for stopping; otherwise, once location is granted, the user
        // picks a time or distance interval in TrackingDialogFragment.
        if (realTimeTracking.isTracking()) {
            showActionSheet("Stop tracking your location?", index -> realTimeTracking.stop(), "Stop tracking");
        } else if (PermissionHelper.requestPermissionIfNeeded(this, Manifest.permission.ACCESS_FINE_LOCATION,
                getString(R.string.app_name) + " needs your location to track it", bottomSheetView, REQUEST_TRACKING)) {
            TrackingDialogFragment.newInstance(this).show(getSupportFragmentManager(), TrackingDialogFragment.class.getName());
        }
    }

    private void dismissTrackingDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(TrackingDialogFragment.class.getName());
        if (dialog instanceof TrackingDialogFragment) {
            ((TrackingDialogFragment) dialog).dismiss();
        }
    }

    @Override
    public void onTimeIntervalSelected(int selectedInterval) {
        dismissTrackingDialog();
        // The dialog gives seconds and the service takes milliseconds, so 30 becomes 30000.
        realTimeTracking.run(service -> service.startTracking(selectedInterval * 1000));
    }

    @Override
    public void onDistanceIntervalSelected(int selectedInterval) {
        dismissTrackingDialog();
        // Distance intervals go to startPeriodicTracking unchanged.
        realTimeTracking.run(service -> service.startPeriodicTracking(selectedInterval));
    }

    /**
     * Binds one tracking service while this screen is started. The service is started as well as
     * bound, so tracking goes on after the screen closes; a job given before the service is
     * connected runs once it is.
     */
    private class TrackingConnection implements ServiceConnection {
        private final Class<? extends BaseTrackingService> serviceClass;
        /**
         * Set on connection and cleared on unbind or disconnection; while it is null, run starts
         * the service and waits.
         */
        private BaseTrackingService service;
        /**
         * At most one job waits: a second run before the connection replaces the first job.
         */
        private Consumer<BaseTrackingService> pendingJob;

        TrackingConnection(Class<? extends BaseTrackingService> serviceClass) {
            this.serviceClass = serviceClass;
        }

        void bind() {
            // Flag 0 creates no service: this connects now if it runs, or once run starts it,
            // which then triggers onServiceConnected.
            bindService(new Intent(ActivityHome.this, serviceClass), this, 0);
        }

        void unbind() {
            unbindService(this);
            // Clearing the reference makes isTracking false and sends later jobs through
            // startService.
            service = null;
        }

        boolean isTracking() {
            // False while disconnected, even when the service is tracking.
            return service != null && service.isTracking();
        }

        void run(Consumer<BaseTrackingService> job) {
            if (service != null) {
                job.accept(service);
            } else {
                pendingJob = job;
                // startService creates the service, and the bind made in onStart then connects it,
                // so onServiceConnected runs the job.
                startService(new Intent(ActivityHome.this, serviceClass));
            }
        }

        /**
         * The last location is reported again as the final one of the session.
         */
        void stop() {
            if (service != null) {
                List<Location> locations = service.getLocations();
                // Locations A, B, C end the session with C; with no locations stopTracking gets
                // null.
                service.stopTracking(locations.isEmpty() ? null : locations.get(locations.size() - 1));
            }
            // Runs even when not connected, so a started service is still stopped.
            stopService(new Intent(ActivityHome.this, serviceClass));
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Any other binder is ignored and leaves service null.
            if (!(binder instanceof BaseTrackingService.LocalBinder)) return;
            service = ((BaseTrackingService.LocalBinder) binder).getService();
            // Reconnecting to an SOS that is still running makes this activity its listener again,
            // as onStop cleared it.
            if (this == sosTracking && service.isTracking()) {
                service.setDataListener(ActivityHome.this::onSosResult);
            }
            if (pendingJob != null) {
                // The job runs once and is then cleared.
                pendingJob.accept(service);
                pendingJob = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    }

    // TermsListener ===========================================================================

    @Override
    public void onTermsAccepted() {
        // Accepting only removes the terms fragment; nothing is stored here.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_TERMS);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onTermsRejected() {
        Launcher.launchLoginScreen(this, false);
        finish();
    }
}
