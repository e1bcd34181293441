/*
 * Shows a list of geofence events held in an activity-scoped GeofenceViewModel and lets the user
 * filter it by event type, geofence, user and date range. Creating the view, resuming, swipe
 * refresh and Apply each start a SyncGeofenceEventsApi task whose query string buildQuery
 * assembles from the filter fields. onAsyncTaskFinished stores the page cursors and, on a first
 * page, clears the view model's events before appending the new ones. It then installs a scroll
 * listener that fetches the following page. Events reach the RecyclerView through the events
 * LiveData observer, which rebuilds the adapter on every change. Offline, applyFilters filters the
 * cached events inside the view model instead. Dates are stored with the local wall-clock time
 * moved onto GMT, and are converted back to local time only for the date picker.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.geofence.NetworkUtils;
import app.geofence.GeofenceViewModel;
import app.geofence.ScrollLoadListener;
import app.dialog.DateInputDialogFragment;
import app.ticks.GeofenceEventAdapter;
import app.ticks.LineDividerDecoration;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalverex.android.segmentControl.SegmentControl;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import theme.CacheCleaner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.obsania.solacelivetracking.api.SyncGeofenceEventsApi;
import uk.co.obsania.solacelivetracking.model.GeoFence;
import uk.co.obsania.solacelivetracking.model.GeofenceEvent;
import uk.co.obsania.solacelivetracking.model.GeofenceUser;
import uk.co.obsania.solacelivetracking.model.User;

/**
 * Acts as the listener for the date input dialog and as the callback for finished TaskManager
 * tasks, so picked dates and fetch results both come back into this fragment.
 */
public class GeofenceEventListFragment extends Fragment implements DateInputDialogFragment.DateInputListener, TaskCallback {

    // View Bindings
    private TextView filtersToggleText;
    private LinearLayout currentFiltersContainer;
    private ConstraintLayout filtersSelectContainer;
    private SegmentControl segmentControl;
    private TextView geofenceSearchText;
    private TextView userSearchText;
    private TextView dateRangeFromText;
    private TextView dateRangeToText;
    private Button applyFiltersButton;
    private RecyclerView eventsRecyclerView;
    private TextView filtersTypeText;
    private TextView filtersGeofenceText;
    private TextView filtersUserText;
    private TextView dateFromFilterText;
    private TextView dateToFilterText;
    private LinearLayout geofenceFilterContainer;
    private LinearLayout userFilterContainer;
    private TextView clearFiltersButton;
    private TextView geofenceTitleText;
    private TextView noEventsText;
    private TextView clearGeofenceSearchButton;
    private TextView clearUserSearchButton;
    private TextView clearDateSearchButton;
    private SwipeRefreshLayout eventsSwipeRefresh;
    private NestedScrollView eventsNestedScrollView;
    private ProgressBar progressBar;

    // ViewModel
    private GeofenceViewModel viewModel;
    /**
     * The list the click listener indexes by adapter position, so it is reassigned wherever the
     * adapter's list changes.
     */
    private ArrayList<GeofenceEvent> geofenceEvents;

    // UI Containers and Tools
    private GeofenceEventAdapter.EventClickListener eventClickListener;
    private GeofenceEventAdapter eventsAdapter;
    private LoadingView loadingView;
    private TaskManager taskRunner;

    // General Filters
    private ScrollView filtersContainer;
    /**
     * Null means all event types; otherwise "enter" or "exit", taken from the segment control
     * index.
     */
    private String eventType;
    /**
     * Defaults to one month before creation, in the GMT-shifted form produced by convertToGmtTime.
     */
    private Date fromDate = defaultFromDate();
    /**
     * Null stands for "Now": it is shown as "Now" and left out of the server query.
     */
    private Date toDate = null;
    /**
     * Text for the filter summary; the matching ID field is what gets sent to the server.
     */
    private String geofenceName = "";
    /**
     * Sent as geofenceId in the query only when it is non-null and not blank.
     */
    private String geofenceId = null;
    private String userFilter = "";
    private String userId = null;
    private boolean filtersExpanded = false;
    /**
     * Geofence ID taken from the view model in onCreateView and passed to buildQuery by every
     * fetch as its selectedId.
     */
    private String initialGeofenceId;

    // Pagination Tools
    String nextPage;
    String prevPage;
    /**
     * Sent as the limit parameter, so each request asks for at most ten events.
     */
    int pageSize = 10;

    // Date Input Functions
    private DateField dateFieldTarget; // Field to be set from a dialog

    // Observers
    //---------------------------------------------------------------------------------------------

    private final Observer<ArrayList<GeofenceEvent>> eventsObserver = new Observer<ArrayList<GeofenceEvent>>() {
        @Override
        public void onChanged(@Nullable ArrayList<GeofenceEvent> events) {
            // A new adapter is built on every change, so it always picks up the current
            // eventClickListener rather than the one from creation time.
            eventsAdapter = new GeofenceEventAdapter(requireActivity(), events, eventClickListener);
            // The click listener calls geofenceEvents.get(position) with adapter positions, so it
            // must point at the same list the adapter displays.
            geofenceEvents = events; // Prevents IndexOutOfBounds error
            eventsRecyclerView.setAdapter(eventsAdapter);
            updateEmptyView();
        }
    };

    private final Observer<User> userObserver = new Observer<User>() {
        @Override
        public void onChanged(@Nullable User user) {
            if (user != null) {
                // User IDs arrive as a non-string type and are kept as text for the query; a null
                // selection only hides the clear button and leaves userId as it was.
                userId = user.getUserId().toString();
                userSearchText.setText(user.getName());
                clearUserSearchButton.setVisibility(View.VISIBLE);
            }
            else {
                clearUserSearchButton.setVisibility(View.GONE);
            }
        }
    };

    private final Observer<GeoFence> geofenceObserver = new Observer<GeoFence>() {
        @Override
        public void onChanged(@Nullable GeoFence geofence) {
            if (geofence != null) {
                // Fills the ID that buildQuery sends and shows the geofence name in the search
                // box; the summary picks up the name later in updateFilterSummary.
                geofenceId = geofence.getId();
                geofenceSearchText.setText(geofence.getName());
                clearGeofenceSearchButton.setVisibility(View.VISIBLE);
            }
            else {
                clearGeofenceSearchButton.setVisibility(View.GONE);
            }
        }
    };

    private final Observer<GeofenceUser> geofenceUserObserver = new Observer<GeofenceUser>() {
        @Override
        public void onChanged(@Nullable GeofenceUser user) {
            if (user != null) {
                // Same flow as the user observer, but GeofenceUser already supplies the ID as a
                // string.
                userId = user.getUserId();
                userSearchText.setText(user.getName());
                clearUserSearchButton.setVisibility(View.VISIBLE);
            }
            else {
                clearUserSearchButton.setVisibility(View.GONE);
            }
        }
    };

    // Methods
    //---------------------------------------------------------------------------------------------

    private void toggleFilters() {
        // Flips filtersExpanded, swaps the chevron drawable and shows or hides the filter panel;
        // the primary colour is reapplied only when the panel opens.
        Log.d("Filters", String.valueOf(filtersExpanded));
        if (filtersExpanded) {
            filtersExpanded = false;
            filtersToggleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_chevron, 0);
            filtersContainer.setVisibility(View.GONE);
        } else {
            filtersSelectContainer.setBackgroundColor(CacheCleaner.getPrimaryColor());
            filtersExpanded = true;
            filtersToggleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_chevron, 0);
            filtersContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateEmptyView() {
        // Shows the "no events" text only when the current list holds zero items.
        noEventsText.setVisibility(geofenceEvents.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the summary strip from the filter fields, and also resets eventType from the
     * segment index: index 1 gives "enter", index 2 gives "exit", and anything else gives null.
     */
    private void updateFilterSummary() {
        String fromDateString = formatDisplayDate(fromDate);
        String toDateString = formatDisplayDate(toDate);
        String type;

        if (segmentControl.getSelectedIndex() == 1) {
            eventType = "enter";
            type = "Enter";
        } else if (segmentControl.getSelectedIndex() == 2) {
            eventType = "exit";
            type = "Exit";
        } else {
            eventType = null;
            type = "All";
        }

        // geofenceName and userFilter are only overwritten from non-empty boxes, so each keeps its
        // last value until a clear method sets it to null.
        if (!geofenceSearchText.getText().toString().isEmpty()) {
            geofenceName = geofenceSearchText.getText().toString();
        }

        if (!userSearchText.getText().toString().isEmpty()) {
            userFilter = userSearchText.getText().toString();
        }

        filtersTypeText.setText(type);
        dateFromFilterText.setText(fromDateString);
        dateToFilterText.setText(toDateString);

        // Container visibility follows the text box, not geofenceName, so a cleared box hides the
        // row even if geofenceName still holds text.
        if (!geofenceSearchText.getText().toString().isEmpty()) {
            geofenceFilterContainer.setVisibility(View.VISIBLE);
        } else {
            geofenceFilterContainer.setVisibility(View.GONE);
        }

        filtersGeofenceText.setText(geofenceName);

        if (!userSearchText.getText().toString().isEmpty()) {
            userFilterContainer.setVisibility(View.VISIBLE);
        } else {
            userFilterContainer.setVisibility(View.GONE);
        }

        filtersUserText.setText(userFilter);
    }

    private void refreshEventsFromViewModel() {
        // Re-reads the view model's current list after a local filter, so click positions match
        // the filtered rows.
        geofenceEvents = viewModel.getEventsData().getValue();
    }

    /**
     * Builds the URL query for one page. For example, with selectedId "g1", eventType "exit", no
     * toDate and no cursors, it gives "geofenceId=g1&limit=10&since=…&isEnter=false".
     */
    private String buildQuery(@Nullable String selectedId, @Nullable String after, @Nullable String before) {
        final StringBuilder query = new StringBuilder();

        if (selectedId != null) {
            query.append("geofenceId="); query.append(selectedId); query.append("&");
        }

        // limit is always present, so every later parameter can safely start with "&".
        query.append("limit="); query.append(pageSize);

        if (fromDate != null) {
            String since = formatApiDate(fromDate);
            query.append("&since="); query.append(since);
        }

        if (toDate != null) {
            String until = formatApiDate(toDate);
            query.append("&until="); query.append(until);
        }

        if (eventType != null) {
            boolean isEnter = eventType.equals("enter");
            // "enter" sends isEnter=true and "exit" sends false; when eventType is null the
            // parameter is left out, which requests both kinds.
            query.append("&isEnter="); query.append(isEnter);
        }

        if (geofenceId != null) {
            // Blank IDs are skipped so no empty geofenceId or userId parameter is sent.
            if (!geofenceId.trim().isEmpty()) {
                query.append("&geofenceId="); query.append(geofenceId);
            }
        }

        if (userId != null) {
            if (!userId.trim().isEmpty()) {
                query.append("&userId="); query.append(userId);
            }
        }

        // Pagination Vars
        if (after != null) {
            query.append("&after="); query.append(after);
        }

        if (before != null) {
            query.append("&before="); query.append(before);
        }

        return query.toString();
    }

    private void resetDateFilter() {
        // Restores the default range of one month ago to "Now"; it updates only the fields and
        // labels, and starts no fetch.
        clearDateSearchButton.setVisibility(View.GONE);

        fromDate = defaultFromDate();
        toDate = null;

        String newFromDateString = formatDisplayDate(fromDate);
        String toDateString = formatDisplayDate(toDate);

        dateRangeFromText.setText(newFromDateString);
        dateRangeToText.setText(toDateString);
    }

    private void clearGeofenceFilter() {
        // Resets the view model's selection too; otherwise the geofence observer could set
        // geofenceId again from the old selection.
        clearGeofenceSearchButton.setVisibility(View.GONE);

        geofenceName = null;
        geofenceSearchText.setText(null);

        geofenceId = null;

        viewModel.clearSelectedGeofence();
    }

    private void clearUserFilter() {
        // Clears the display text, the query ID and the view model selection together, so the next
        // query carries no userId.
        clearUserSearchButton.setVisibility(View.GONE);

        userSearchText.setText("");
        userFilter = null;

        userId = null;

        viewModel.clearSelectedUser();
    }

    /**
     * Looks up the filter views from the inflated layout; onViewCreated calls it before any
     * listener or summary code touches these fields. The list, scroll view, progress bar and
     * loading view are looked up elsewhere.
     */
    private void bindViews(View view) {
        filtersToggleText = view.findViewById(R.id.filtersTextView);
        filtersContainer = view.findViewById(R.id.filtersContainer);
        currentFiltersContainer = view.findViewById(R.id.currentFiltersContainer);
        filtersSelectContainer = view.findViewById(R.id.filtersSelectContainer);
        segmentControl = view.findViewById(R.id.segmentControl);
        geofenceSearchText = view.findViewById(R.id.geofenceSearchTextView);
        userSearchText = view.findViewById(R.id.userSearchTextView);
        dateRangeFromText = view.findViewById(R.id.dateRangeFromText);
        dateRangeToText = view.findViewById(R.id.dateRangeToText);
        applyFiltersButton = view.findViewById(R.id.filtersApplyBtn);
        filtersTypeText = view.findViewById(R.id.filtersTypeText);
        filtersGeofenceText = view.findViewById(R.id.filtersGeofenceText);
        filtersUserText = view.findViewById(R.id.filtersUserText);
        dateFromFilterText = view.findViewById(R.id.dateFromFilterText);
        dateToFilterText = view.findViewById(R.id.dateToFilterText);
        geofenceFilterContainer = view.findViewById(R.id.geofenceFilterTextContainer);
        userFilterContainer = view.findViewById(R.id.userFilterTextContainer);
        clearFiltersButton = view.findViewById(R.id.clearFiltersBtn);
        geofenceTitleText = view.findViewById(R.id.textViewGeofenceTitle);
        noEventsText = view.findViewById(R.id.noEventsFoundText);
        clearGeofenceSearchButton = view.findViewById(R.id.clearGeofenceSearch);
        clearUserSearchButton = view.findViewById(R.id.clearUserSearch);
        clearDateSearchButton = view.findViewById(R.id.clearDateSearch);
        eventsSwipeRefresh = view.findViewById(R.id.eventsSwipeRefreshLayout);
    }

    /**
     * Names the two date fields the picker can fill, stored in dateFieldTarget.
     */
    public enum DateField {
        TO(0),
        FROM(1);

        private final int value;

        DateField(int value) {
            this.value = value;
        }
    }

    private void onFromDateClick(View view) {
        // Converts the stored GMT-shifted date back to local time, so the picker opens on the same
        // wall-clock time the label shows.
        dateFieldTarget = DateField.FROM;
        Date fromDateLocal;

        if (fromDate != null) {
            fromDateLocal = convertToLocalTime(fromDate);
        } else {
            fromDateLocal = defaultFromDate();
        }

        showDatePicker(fromDateLocal);
    }

    private void onToDateClick(View view) {
        dateFieldTarget = DateField.TO;
        Date toDateLocal;

        if (toDate != null) {
            toDateLocal = convertToLocalTime(toDate);
        } else {
            // "Now" has no stored value, so the picker opens at the current time.
            toDateLocal = Calendar.getInstance().getTime();
        }

        showDatePicker(toDateLocal);
    }

    /**
     * Online, this only refreshes the summary and the empty view; server fetches happen in
     * refreshEvents or the other first-page fetch paths.
     */
    private void applyFilters() {
        // Filter locally only when offline
        if (!NetworkUtils.isConnected(requireContext())) {
            // The view model filter needs an upper bound. A null toDate is replaced by the current
            // time for the call, then set back to null so the field still means "Now".
            boolean toDateIsNow = false;

            if (toDate == null) {
                toDateIsNow = true;
                toDate = Calendar.getInstance().getTime();
            }

            viewModel.filterEvents(segmentControl.getSelectedIndex(), geofenceSearchText.getText().toString(), userSearchText.getText().toString(), fromDate, toDate);

            if (toDateIsNow) {
                toDate = null;
            }

            refreshEventsFromViewModel();
        }
        // The summary is refreshed even online, because the segment, search boxes or dates may
        // have changed without a new fetch.
        updateFilterSummary();
        updateEmptyView();
    }

    /**
     * Formats in UTC with no zone suffix. Because stored dates carry local wall-clock fields in
     * GMT, a 14:00 local pick is sent as "…T14:00:00". Null gives null.
     */
    public static String formatApiDate(Date isoDate) {
        if (isoDate == null) {
            return null;
        }

        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        final TimeZone tz = TimeZone.getTimeZone("UTC");

        df.setTimeZone(tz);

        return df.format(isoDate);
    }

    /**
     * Uses the same UTC trick as formatApiDate, so labels show the wall-clock time the user
     * picked; null shows "Now".
     */
    public static String formatDisplayDate(Date isoDate) {
        if (isoDate == null) {
            return "Now";
        }

        final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yy '-' h:mm aa", Locale.getDefault());
        final TimeZone tz = TimeZone.getTimeZone("UTC");

        df.setTimeZone(tz);

        return df.format(isoDate);
    }

    /**
     * Runs from the field initializer at construction and from resetDateFilter; it goes back one
     * calendar month from now, then shifts to GMT wall-clock form.
     */
    private Date defaultFromDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        final Date oneMonthAgo = calendar.getTime();
        return convertToGmtTime(oneMonthAgo);
    }

    private void onSegmentChanged(SegmentControl segmentControl, int fromIndex, int selectedIndex) {
        // Index 0 is "all", 1 is enter and 2 is exit; applyFilters then refreshes the summary,
        // which sets eventType again from the same index.
        if (selectedIndex == 0) {
            eventType = null;
        } else if (selectedIndex == 1) {
            eventType = "enter";
        } else if (selectedIndex == 2) {
            eventType = "exit";
        }

        applyFilters();
    }

    /**
     * Formats the date in GMT and parses the text in the default zone. With a zone of UTC+1, a
     * stored 14:00 UTC becomes 14:00 local, which is 13:00 UTC. Both formats share one pattern, so
     * a parse failure is rethrown as IllegalStateException.
     */
    private static Date convertToLocalTime(Date date) {
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String strDate = df.format(date);
        Date out = null;

        try {
            out = df2.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        }

        return out;
    }

    private void refreshEvents() {
        // Fetches the first page only when connected, with the loading animation shown until
        // onAsyncTaskFinished hides it; applyFilters runs in both cases so offline users still get
        // local filtering.
        if (NetworkUtils.isConnected(requireContext())) {
            AppUtils.animateLoadingView(true, loadingView);
            // Populate it with data returned from the API (if any).
            SyncGeofenceEventsApi eventsApi = new SyncGeofenceEventsApi(requireContext(), buildQuery(initialGeofenceId, null, null));
            taskRunner.startTask(eventsApi);
        }
        applyFilters();
    }

    private void onFromDateChanged() {
        // Shows the new date in its label and then runs applyFilters; onToDateChanged does the
        // same for the end date.
        String dateString = formatDisplayDate(fromDate);
        dateRangeFromText.setText(dateString);
        applyFilters();
    }

    private void onToDateChanged() {
        String dateString = formatDisplayDate(toDate);
        dateRangeToText.setText(dateString);
        applyFilters();
    }

    private void onClearFiltersClicked(View view) {
        // All filter fields are cleared before refreshEvents, so the query it builds carries only
        // the default date range and initialGeofenceId.
        segmentControl.setSelectedIndex(0);
        eventType = null;

        clearGeofenceFilter();
        clearUserFilter();
        resetDateFilter();

        refreshEvents();
    }

    /**
     * The inverse of convertToLocalTime: it formats in the default zone and parses as GMT. With a
     * zone of UTC+1, a 14:00 local pick (13:00 UTC) becomes 14:00 UTC.
     */
    private static Date convertToGmtTime(Date date) {
        final SimpleDateFormat inputDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final String strDate = inputDf.format(date);
        final SimpleDateFormat outputDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date out = null;

        outputDf.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
             out = outputDf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        }

        return out;
    }

    /**
     * The listener looks up the event at the clicked position, stores it as the view model's
     * selected event, and asks the host activity to show the add-geofence screen. The host is told
     * apart by its simple class name.
     */
    private void setEventClickListener() {
        eventClickListener = new GeofenceEventAdapter.EventClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final GeofenceEvent selectedEvent = geofenceEvents.get(position);
                viewModel.setSelectedEvent(selectedEvent);

                if (requireActivity().getClass().getSimpleName().equals("ActivityGeofenceHome")) {
                    ((ActivityGeofenceHome)requireActivity()).showAddGeofenceFragment();
                } else {
                    ((ActivityGeofence)requireActivity()).showAddGeofenceFragment();
                }
            }
        };
    }

    private void showDatePicker(Date date) {
        // Registers this fragment as listener, so the chosen date comes back through
        // onDateSelected.
        DateInputDialogFragment datePicker = DateInputDialogFragment.newInstance(date);

        datePicker.setListener(this);

        datePicker.show(getActivity().getSupportFragmentManager(), "dateInputDialog");
    }

    /**
     * Nothing to undo here; the date fields keep their earlier values.
     */
    @Override
    public void onCancelled() {

    }

    @Override
    public void onAsyncTaskFinished(CallbackTask callbackTask, Exception taskError) {
        // On failure, calls viewModel.loadEvents(), hides the page progress bar and shows a short
        // toast; the cursors and scroll listener stay as they were.
        if (taskError != null) {
            viewModel.loadEvents();
            progressBar.setVisibility(View.GONE);
            Toast.makeText(requireContext(), "Unable to fetch geofence event data from the server", Toast.LENGTH_SHORT).show();
        } else if (callbackTask instanceof SyncGeofenceEventsApi) {
            SyncGeofenceEventsApi eventsApi = (SyncGeofenceEventsApi)callbackTask;
            nextPage = eventsApi.getNextPage();
            prevPage = eventsApi.getPrevPage();

            // A null prevPage marks a first page, so old events are cleared before appending; a
            // refresh replaces the list instead of duplicating it.
            if (prevPage == null) {
                viewModel.clearEvents();
            }

            viewModel.addEvents(eventsApi.getGeofenceEvents());
            geofenceEvents = viewModel.getEventsData().getValue();

            if (nextPage == null) {
                Log.i("GeofenceEventListFragment", "onAsyncTaskFinished: End of results");
                // No further page: the scroll listener is removed so scrolling to the end starts
                // no more requests.
                eventsNestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null); // Dispose of listener if no more pages
                progressBar.setVisibility(View.GONE);
            } else {
                Log.i("GeofenceListFragment", "onAsyncTaskFinished: Not end of results");
                // Each response installs a new listener carrying its cursors; loadPage passes the
                // after cursor, so the next response adds to the list instead of clearing it.
                eventsNestedScrollView.setOnScrollChangeListener(new ScrollLoadListener(nextPage, prevPage, progressBar) {
                    @Override
                    public void loadPage(String after, String before) {
                        SyncGeofenceEventsApi eventsApi = new SyncGeofenceEventsApi(requireContext(), buildQuery(initialGeofenceId, after, null));
                        taskRunner.startTask(eventsApi);
                    }
                });
            }
        }

        // Runs for every outcome, so the swipe spinner and loading view never stay up after a
        // fetch ends.
        eventsSwipeRefresh.setRefreshing(false);
        AppUtils.animateLoadingView(false, loadingView);
        // Recreates the click listener; adapters built by the events observer after this point use
        // the new instance.
        setEventClickListener();
    }

    @Override
    public void onDateSelected(Date date) {
        // The picker returns local time, which is stored in GMT-shifted form to match fromDate,
        // toDate and the format helpers.
        final Date dateSelected = convertToGmtTime(date);

        if (dateFieldTarget == DateField.FROM) {
            fromDate = dateSelected;
            onFromDateChanged();
        }
        else if (dateFieldTarget == DateField.TO) {
            toDate = dateSelected;
            onToDateChanged();
        }

        // Shown for any picked date, so the user can go back to the default range.
        clearDateSearchButton.setVisibility(View.VISIBLE);
    }

    // Lifecycle Method Overrides
    //---------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is scoped to the activity, so selections made in other fragments of the
        // same activity reach this one through the observed LiveData.
        final ViewModelProvider provider = new ViewModelProvider(requireActivity());
        viewModel = provider.get(GeofenceViewModel.class);
        viewModel.getEventsData().observe(getViewLifecycleOwner(), eventsObserver);
        viewModel.getSelectedUserData().observe(getViewLifecycleOwner(), userObserver);
        viewModel.getSelectedGeofenceData().observe(getViewLifecycleOwner(), geofenceObserver);
        viewModel.getSelectedGeofenceUserData().observe(getViewLifecycleOwner(), geofenceUserObserver);

        // Takes an initial snapshot so the adapter and click positions have a list before any
        // observer callback.
        geofenceEvents = viewModel.getEventsData().getValue();

        // The last two arguments ensure LayoutParams are inflated properly.
        final View view = inflater.inflate(R.layout.fragment_geofence_event_list, container, false);

        eventsRecyclerView = view.findViewById(R.id.eventsRecyclerView);
        eventsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        eventsRecyclerView.addItemDecoration(new LineDividerDecoration(requireContext(),
                                                       getResources()
                                                       .getColor(R.color.lineSeparator,
                                                       requireContext()
                                                       .getTheme())));
        eventsRecyclerView.setHasFixedSize(true);

        // Populate the RecyclerView with data.
        eventsAdapter = new GeofenceEventAdapter(requireActivity(), geofenceEvents, eventClickListener);
        eventsRecyclerView.setAdapter(eventsAdapter);

        // Make an API call to retrieve the most recent geofence events.
        taskRunner = new TaskManager(requireContext());
        taskRunner.setCallback(this);
        // Read before buildQuery, because every fetch passes it as selectedId.
        this.initialGeofenceId = viewModel.getGeofenceId();

        final SyncGeofenceEventsApi eventsApi = new SyncGeofenceEventsApi(requireContext(), buildQuery(initialGeofenceId, null, null));
        taskRunner.startTask(eventsApi);

        setEventClickListener();
        // onAsyncTaskFinished uses the scroll view and progress bar to control paging.
        eventsNestedScrollView = view.findViewById(R.id.eventsNestedScrollView);
        progressBar = view.findViewById(R.id.rvProgressBar);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks up a geofence user chosen in another fragment while this one was paused.
        GeofenceUser user = viewModel.getSelectedGeofenceUserData().getValue();

        if (user != null) {
            userSearchText.setText(user.getName());
            // This ID is only held briefly: updateFilterSummary replaces userFilter with the name
            // now in the text box, because that box is no longer empty.
            userFilter = user.getUserId();
            updateFilterSummary();
        }

        Log.i("GeofenceEventListFragment", "onResume: Should sync");
        // Starts from the first page rather than the current nextPage and prevPage cursors.
        final SyncGeofenceEventsApi eventsApi = new SyncGeofenceEventsApi(requireContext(), buildQuery(initialGeofenceId, null, null));
        taskRunner.startTask(eventsApi);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come first; every later statement here uses the bound views.
        bindViews(view);

        loadingView = view.findViewById(R.id.loadingView);
        // Stays visible until the first onAsyncTaskFinished hides it.
        AppUtils.animateLoadingView(true, loadingView);

        updateEmptyView();

        // Inside ActivityGeofence the geofence search is hidden, so its click handler, which casts
        // to ActivityGeofenceHome, cannot run there.
        if (requireActivity().getClass().getSimpleName().equals("ActivityGeofence")) {
            geofenceSearchText.setVisibility(View.GONE);
            geofenceTitleText.setVisibility(View.GONE);
        }

        // Applies the theme colours from CacheCleaner to the summary strip, the filter panel and
        // the toggle.
        currentFiltersContainer.setBackgroundColor(CacheCleaner.getPrimaryColor());
        ViewCompat.setBackgroundTintList(filtersSelectContainer, ColorStateList.valueOf(CacheCleaner.getPrimaryColor()));
        filtersToggleText.setBackgroundColor(CacheCleaner.getPrimaryColor());
        filtersToggleText.setTextColor(CacheCleaner.getTextColor());

        filtersToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFilters();
            }
        });

        // The listener is added before the default index is set, so choosing "all" goes through
        // onSegmentChanged.
        segmentControl.addSelectionListener((s, f, selectedIndex) -> onSegmentChanged(s, f, selectedIndex));
        segmentControl.setSelectedIndex(0); // Set 'all' as default
        segmentControl.setSegmentColour(CacheCleaner.getPrimaryColor());

        geofenceSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityGeofenceHome)requireActivity()).showEventsFragment();
            }
        });

        userSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes by the host activity's simple class name; any other host does nothing.
                if (requireActivity().getClass().getSimpleName().equals("ActivityGeofenceHome")) {
                    ((ActivityGeofenceHome)requireActivity()).showGeofencesFragment();
                } else if (requireActivity().getClass().getSimpleName().equals("ActivityGeofence")) {
                    ((ActivityGeofence)requireActivity()).showEditGeofenceFragment();
                }
            }
        });

        // Labels start from the field values: one month ago and "Now".
        dateRangeFromText.setText(formatDisplayDate(fromDate));
        dateRangeFromText.setOnClickListener((v) -> onFromDateClick(v));

        dateRangeToText.setText(formatDisplayDate(toDate));
        dateRangeToText.setOnClickListener((v) -> onToDateClick(v));

        // Clears the geofence fields and the view model selection; the list is not refetched until
        // filters are applied or refreshed.
        clearGeofenceSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                geofenceName = null;
                geofenceSearchText.setText(null);

                geofenceId = null;

                viewModel.clearSelectedGeofence();
            }
        });

        // Same as the geofence clear above, but for the user filter.
        clearUserSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userFilter = null;
                userSearchText.setText(null);

                userId = null;

                viewModel.clearSelectedUser();
            }
        });

        clearDateSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetDateFilter();
            }
        });

        // Runs once after setup so the summary matches the default filters before any fetch
        // returns.
        updateFilterSummary();

        applyFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches page one with the current filters, then collapses the panel and hides
                // the keyboard.
                refreshEvents();
                toggleFilters();
                AppUtils.hideKeyboard(requireActivity());
            }
        });

        clearFiltersButton.setOnClickListener((c) -> onClearFiltersClicked(c));

        eventsSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh fetches page one; onAsyncTaskFinished stops the spinner whether
                // the fetch succeeds or fails.
                final SyncGeofenceEventsApi eventsApi = new SyncGeofenceEventsApi(requireContext(), buildQuery(initialGeofenceId, null, null));
                taskRunner.startTask(eventsApi);
            }
        });
    }
}
