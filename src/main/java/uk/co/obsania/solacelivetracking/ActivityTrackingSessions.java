/*
 * Lists the tracking sessions stored in the local Realm database, newest first, each as a card
 * with start and end times and a lite-mode map of its recorded route. onResume reloads the
 * sessions into a fresh adapter, or shows a placeholder text when there are none. Tapping a card
 * calls back into bind, which stacks a single session-map fragment over the list. The back-stack
 * listener then switches the screen into or out of selection mode, hiding the floating button and
 * retitling the toolbar. The floating button returns to the home activity and asks it to show its
 * tracking dialog.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.geofence.RouteMapRenderer;
import app.geofence.ViewBinder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import maps.MapController;


import app.model.LocationUpdateRecord;
import app.model.TrackingSessionRecord;

import uk.co.obsania.solacelivetracking.model.TrackingLocation;
import uk.co.obsania.solacelivetracking.model.TrackingSession;

public class ActivityTrackingSessions extends CustomThemeActivity implements ViewBinder<TrackingSession>, FragmentManager.OnBackStackChangedListener {
    private static final String TAG = ActivityTrackingSessions.class.getSimpleName();

    private ConstraintLayout constraintLayout;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;

    private TextView emptyView = null;


    private void bindViews() {
        constraintLayout = findViewById(R.id.constraintLayout);
        recyclerView = findViewById(R.id.recyclerView);
        fab = findViewById(R.id.fab);
    }


    /**
     * CLEAR_TOP with SINGLE_TOP reuses an ActivityHome already in the task and removes the
     * activities above it. The extra asks that activity to open its tracking dialog, and this
     * screen then finishes.
     */
    private void openHomeWithTrackingDialog(View v) {
        Intent intent = new Intent(this, ActivityHome.class);
        intent.putExtra("com.solaceglobal.activityHome.showTrackingDialog", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void removeEmptyView() {
        if (emptyView != null) {
            constraintLayout.removeView(emptyView);
            emptyView = null;
        }
    }


    /**
     * Creates the placeholder only once, so repeated calls while it is showing do nothing.
     * removeEmptyView resets the field so the placeholder can be built again later.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = new TextView(this);
            emptyView.setId(AppUtils.newViewId());
            emptyView.setText("No tracking sessions");
            emptyView.setTextColor(Color.parseColor("#333333"));
            emptyView.setBackgroundColor(Color.parseColor("#fefefe"));
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            emptyView.setGravity(Gravity.CENTER);

            ConstraintSet constraints = new ConstraintSet();
            // The layout's existing constraints are copied so that applyTo keeps them while adding
            // the ones for the new view.
            constraints.clone(constraintLayout);

            // Inserting at the fab's index puts the placeholder before the fab in drawing order,
            // so the fab is still drawn on top of it.
            constraintLayout.addView(emptyView, constraintLayout.indexOfChild(fab));

            // A size of 0 lets the connections below stretch the view between them: full width,
            // and from under the toolbar (or the layout top) down to the bottom.
            constraints.constrainHeight(emptyView.getId(), 0);
            constraints.constrainWidth(emptyView.getId(), 0);

            constraints.connect(emptyView.getId(), ConstraintSet.LEFT, constraintLayout.getId(), ConstraintSet.LEFT);
            constraints.connect(emptyView.getId(), ConstraintSet.RIGHT, constraintLayout.getId(), ConstraintSet.RIGHT);

            if (toolbar != null) {
                constraints.connect(emptyView.getId(), ConstraintSet.TOP, toolbar.getId(), ConstraintSet.BOTTOM);
            } else {
                constraints.connect(emptyView.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP);
            }


            constraints.connect(emptyView.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM);

            constraints.applyTo(constraintLayout);
        }
    }


    private static class TrackingSessionAdapter extends RecyclerView.Adapter<TrackingSessionAdapter.TrackingSessionViewHolder> {
        /**
         * Each holder owns one lite-mode MapView created once in its constructor. Because the map
         * arrives asynchronously, binding goes through whenMapReady, which either draws at once or
         * parks the drawing until onMapReady.
         */
        public static class TrackingSessionViewHolder extends RecyclerView.ViewHolder implements MapController.MapControllerListener, View.OnClickListener {
            private TrackingSessionAdapter adapter;
            private LinearLayout container;
            private FrameLayout mapContainer;
            private OnMapReadyCallback pendingMapCallback = null;
            private TextView startDateView;
            private TextView endDateView;
            private View progressBackground;
            private ProgressBar progressBar;

            private com.google.android.gms.maps.MapView mapView;
            private GoogleMap map;

            public TrackingSessionViewHolder(View itemView, TrackingSessionAdapter adapter) {
                super(itemView);
                this.adapter = adapter;
                itemView.setOnClickListener(this);
                container = itemView.findViewById(R.id.linearLayout);
                startDateView = itemView.findViewById(R.id.startDateTextView);
                endDateView = itemView.findViewById(R.id.endDateTextView);
                mapContainer = itemView.findViewById(R.id.frameLayout);
                progressBackground = itemView.findViewById(R.id.progressBackgroundView);
                progressBar = itemView.findViewById(R.id.progressBar);

                GoogleMapOptions options = new GoogleMapOptions().liteMode(true);

                mapView = new MapView(itemView.getContext(), options);
                mapView.setClickable(false);
                mapView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mapContainer.addView(mapView, 0);
                // MapView needs its onCreate lifecycle call before it can produce a map; null
                // means there is no saved state to restore.
                mapView.onCreate(null);
                // The controller is not kept. This holder is passed as its listener, and
                // onMapReady is where the ready map is delivered.
                new MapController(mapView, this);

            }

            @Override
            public void onMapReady(GoogleMap map) {
                // Caching the map lets later binds draw straight away. The spinner and its
                // backdrop are removed from the container because the map has loaded.
                this.map = map;
                progressBar.setVisibility(View.GONE);
                mapContainer.removeView(progressBar);
                mapContainer.removeView(progressBackground);
                // The parked callback runs once and is then cleared.
                if (pendingMapCallback != null) {
                    pendingMapCallback.onMapReady(this.map);
                    pendingMapCallback = null;
                }
            }

            /**
             * Only one callback is parked, so a rebind before the map is ready replaces the
             * earlier one. A recycled holder therefore draws only its latest session.
             */
            public void whenMapReady(OnMapReadyCallback callback) {
                if (map != null) {
                    callback.onMapReady(map);
                } else {
                    pendingMapCallback = callback;
                }
            }

            @Override
            public void onClick(View v) {
                // The position is NO_POSITION while the item is being removed or the adapter is
                // changing. The guard skips clicks then, and also when no listener is set.
                int position = getAdapterPosition();
                if (adapter.listener != null && position != RecyclerView.NO_POSITION) {
                    adapter.listener.bind(v, adapter.sessions.get(position));
                }
            }
        }

        /**
         * The pattern starts with the day and a space, which addOrdinalSuffix relies on to split
         * off the day number.
         */
        private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy HH:mm");
        private List<TrackingSession> sessions = new ArrayList<>();
        private ViewBinder<TrackingSession> listener;

        /**
         * Sessions without an id are dropped and logged because loadLocations queries route points
         * by that id. Positions used by onClick and onBindViewHolder refer to this filtered list.
         */
        public TrackingSessionAdapter(List<TrackingSession> sessions, ViewBinder<TrackingSession> listener) {
            // filter out sessions with null trackingSessionIds
            List<TrackingSession> filteredSessions = new ArrayList<>();
            for (TrackingSession session : sessions) {
                if (session.getTrackingSessionId() != null) {
                    filteredSessions.add(session);
                } else {
                    Log.e(TAG, TrackingSession.class.getSimpleName() + " was invalid: " + session);
                }
            }

            this.sessions = filteredSessions;
            this.listener = listener;
        }

        /**
         * Splits at the first space. For example, a formatted string starting "05 " parses to 5,
         * so the leading zero is dropped, and AppUtils's suffix for 5 is placed before the rest of
         * the string. DATE_FORMAT always yields a space there, which substring depends on.
         */
        private String addOrdinalSuffix(String dateString) {
            int firstSpace = dateString.indexOf(' ');
            String dayString = dateString.substring(0, firstSpace);
            int day = Integer.parseInt(dayString);
            return day + AppUtils.getOrdinalSuffix(day) + " " + dateString.substring(firstSpace + 1);
        }

        private static void loadLocations(String trackingSessionId, TrackingSessionViewHolder holder, GoogleMap map) {

            // The map may still show a previous session from a recycled holder, so it is cleared
            // before drawing.
            map.clear();
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);


            List<TrackingLocation> locations = new ArrayList<>();
            // Records are copied into TrackingLocation objects inside the try block because Realm
            // objects cannot be read once the instance closes at its end.
            try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
                RealmQuery<LocationUpdateRecord> query = realm.where(LocationUpdateRecord.class).equalTo("groupId", trackingSessionId);
                for (LocationUpdateRecord record : query.findAll()) {
                    TrackingLocation location = new TrackingLocation(record);
                    locations.add(location);
                }
            }

            // The container is shown again first because an earlier bind on this reused holder may
            // have hidden it. A session with no points hides it.
            holder.mapContainer.setVisibility(View.VISIBLE);
            if (locations != null && locations.size() != 0) {
                RouteMapRenderer.drawRoute(holder.itemView.getContext(), map, locations);

            } else {
                holder.mapContainer.setVisibility(View.GONE);
            }


        }

        @Override
        public int getItemCount() {
            return sessions.size();
        }


        @Override
        public void onBindViewHolder(TrackingSessionViewHolder holder, int position) {
            TrackingSession session = sessions.get(position);
            String sessionId = session.getTrackingSessionId();

            // Either date may be null, and then its line is hidden. Because holders are reused,
            // the next bind that has a date shows the line again.
            if (session.getStartDate() != null) {
                holder.startDateView.setVisibility(View.VISIBLE);
                holder.startDateView.setText("Started: " + addOrdinalSuffix(DATE_FORMAT.format(session.getStartDate())));
            } else {
                holder.startDateView.setVisibility(View.GONE);
            }

            if (session.getEndDate() != null) {
                holder.endDateView.setVisibility(View.VISIBLE);
                holder.endDateView.setText("Ended: " + addOrdinalSuffix(DATE_FORMAT.format(session.getEndDate())));
            } else {
                holder.endDateView.setVisibility(View.GONE);
            }


            // The session id is captured now, so the deferred drawing uses this position's session
            // even if it runs after binding returns.
            holder.whenMapReady(trackingMap -> loadLocations(sessionId, holder, trackingMap));
        }


        @Override
        public TrackingSessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View trackingSessionView = inflater.inflate(R.layout.tracking_cell, parent, false);
            TrackingSessionViewHolder vh = new TrackingSessionViewHolder(trackingSessionView, this);
            return vh;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking_sessions);

        initToolbar();
        if (actionBar != null) {
            actionBar.setTitle("Tracking Sessions");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        bindViews();

        fab.setOnClickListener(v -> openHomeWithTrackingDialog(v));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // The fragment manager restores the back stack on its own, so selection mode is set here
        // from a restored count of 1 instead of waiting for a back-stack change.
        if (savedInstanceState != null) {
            // detect restore of state
            int backstackCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backstackCount == 1) {
                setSelectionMode(true);
            }
        }

        applyThemeColors();
    }


    /**
     * Selection mode means one session's map fragment is on screen: the list is disabled, the fab
     * hidden and the title singular. Leaving it restores all three.
     */
    private void setSelectionMode(boolean selectionMode) {
        recyclerView.setEnabled(!selectionMode);
        if (selectionMode) {
            fab.hide();
        } else {
            fab.show();
        }

        if (actionBar != null) {
            actionBar.setTitle(selectionMode ? "Tracking Session" : "Tracking Sessions");
        }

    }

    @Override
    public void bind(View v, TrackingSession session) {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (backStackCount == 1) // prevent a new fragment being added if one is already showing
            return;
        // The map fragment is added over the list into fragmentContainer rather than replacing it,
        // with a back-stack entry. Back pops it, which fires onBackStackChanged and leaves
        // selection mode. The animation pairs fade it in on add and out on pop.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_out, android.R.anim.fade_in).add(R.id.fragmentContainer, TrackingSessionMapFragment.newInstance(session)).addToBackStack(null).commit();
    }

    @Override
    public void onBackStackChanged() {
        int backstackCount = getSupportFragmentManager().getBackStackEntryCount();


        // bind keeps the stack at 0 or 1 entries, so any count other than 1 means the map fragment
        // is gone.
        if (backstackCount == 1) {
            // we are displaying the fragment
            setSelectionMode(true);
        } else {
            // the stack is empty
            setSelectionMode(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so the list reflects the database each time the screen returns.
        // Sorting by startDate descending puts the newest session first.
        List<TrackingSession> sessions = new ArrayList<>();

        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            RealmResults<TrackingSessionRecord> sessionRecords = realm.where(TrackingSessionRecord.class).sort("startDate", Sort.DESCENDING).findAll();
            for (TrackingSessionRecord record : sessionRecords) {
                TrackingSession session = new TrackingSession(record);
                sessions.add(session);
            }
        }

        // populate the list of sessions
        if (sessions.size() == 0) {
            showEmptyView();
        } else {
            removeEmptyView();
            // A new adapter is built each time rather than the old one being updated, and its
            // constructor also drops sessions that have no id.
            TrackingSessionAdapter adapter = new TrackingSessionAdapter(sessions, this);
            recyclerView.setAdapter(adapter);
        }
    }


}
