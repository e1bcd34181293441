/*
 * Builds the location list screen of the geofence flow. onCreateView reads the create-mode flag,
 * attaches locationsObserver to the view model's list, creates the adapter and task manager, and
 * in server mode requests the first page; onViewCreated then binds the remaining views. Each
 * finished task comes back through onAsyncTaskFinished, which branches on the task's class: a page
 * sync replaces or extends the view model's list, a delete removes the selected location, and an
 * active-state update either stores the pending location or reverts it. The view model's list
 * drives the screen, because each change to it rebuilds the adapter and refreshes the add and next
 * buttons. selectedLocation and pendingLocation carry the row being removed or toggled from the
 * user's action to the task's result.
 */
package uk.co.obsania.solacelivetracking;

import app.ticks.GeofenceLocationAdapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import app.geofence.ActionSheetDialogFragment;
import app.geofence.AppUtils;
import app.geofence.GeofenceViewModel;
import app.geofence.ScrollLoadListener;

import app.geofence.data.RealmGeofenceRepository;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.api.InsertGeofenceLocationsTask;
import uk.co.obsania.solacelivetracking.api.SyncGeofenceLocationsApi;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.GeofenceLocation;

import theme.CacheCleaner;

/**
 * Shows the locations of the geofence held in the activity-scoped GeofenceViewModel. In create
 * mode (isCreating) every change is made locally through the view model. Otherwise locations are
 * paged from the server, and each change is sent as a task whose result arrives in
 * onAsyncTaskFinished.
 */
public class GeofenceLocationListFragment extends Fragment implements ActionSheetDialogFragment.OptionListener, TaskCallback {

    private final String logTag = "GeofenceLocationListFragment";

    private TaskManager taskRunner;
    private LoadingView loadingView;
    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;

    /**
     * Points at the list most recently published by the view model; click handlers index into it
     * at click time.
     */
    private ArrayList<GeofenceLocation> locations;
    private GeofenceLocationAdapter adapter;
    private GeofenceViewModel viewModel;
    /**
     * selectedLocation is set by showRemoveSheet and read when the user confirms and when the
     * delete result arrives. pendingLocation is set by setLocationActive and read when the insert
     * result arrives.
     */
    private GeofenceLocation selectedLocation, pendingLocation;

    /**
     * Paging cursors from the last sync response. A null value means there is no page in that
     * direction, and buildPageQuery adds only the cursors that are non-null.
     */
    String prevPage, nextPage;

    private LinearLayout removeErrorLayout;
    private TextView removeErrorDismissView;

    private boolean isCreating;

    GeofenceLocationAdapter.LocationClickListener onLocationClickListener, onRemoveClickListener;
    GeofenceLocationAdapter.ActiveChangeListener onActiveSwitchListener;

    private String geofenceId;

    private TextView helpTextView;
    private Button addFirstLocationButton;
    private FloatingActionButton addFab;
    private Button nextButton;

    /**
     * Number of locations requested per page.
     */
    int pageLimit = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isCreating is fixed for the fragment's lifetime and chooses between the local path and the
        // server path in every handler below.
        isCreating = ((ActivityGeofence) requireActivity()).isCreateMode();
        // The provider is scoped to the activity, so any fragment that asks the same activity's
        // provider gets this view model instance.
        viewModel = new ViewModelProvider(requireActivity()).get(GeofenceViewModel.class);
        // Observing with the view's lifecycle owner detaches the observer when this fragment's
        // view is destroyed.
        viewModel.getLocationsData().observe(getViewLifecycleOwner(), locationsObserver);

        locations = viewModel.getLocationsData().getValue();

        View view = inflater.inflate(R.layout.fragment_geofence_location_list, container, false);
        recyclerView = view.findViewById(R.id.locationsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        adapter = new GeofenceLocationAdapter(requireActivity(), locations, onLocationClickListener, onRemoveClickListener, onActiveSwitchListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        taskRunner = new TaskManager(requireContext());
        taskRunner.setCallback(this);
        geofenceId = viewModel.getGeofenceId();

        if (!isCreating) {
            // On a new fragment both cursors are still null, so this first request carries only
            // limit and geofenceId.
            taskRunner.startTask(new SyncGeofenceLocationsApi(requireContext(), buildPageQuery(geofenceId, nextPage, prevPage)));
        }

        setupListeners();

        return view;
    }

    /**
     * Cursor values are appended as they are. Example: with pageLimit 10, geofenceId "g1",
     * nextPage "abc" and prevPage null, the result is "limit=10&geofenceId=g1&after=abc".
     */
    private String buildPageQuery(String geofenceId, String nextPage, String prevPage) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("limit=");
        stringBuilder.append(pageLimit);
        stringBuilder.append("&geofenceId=");
        stringBuilder.append(geofenceId);
        if (nextPage != null) {
            stringBuilder.append("&after=");
            stringBuilder.append(nextPage);
        }
        if (prevPage != null) {
            stringBuilder.append("&before=");
            stringBuilder.append(prevPage);
        }
        return stringBuilder.toString();
    }

    private void bindViews(View view) {
        helpTextView = view.findViewById(R.id.helpTextView);
        addFab = view.findViewById(R.id.addNewFab);
        addFirstLocationButton = view.findViewById(R.id.btnAddFirstLocation);
        nextButton = view.findViewById(R.id.btnNext);
        removeErrorLayout = view.findViewById(R.id.locationRemoveError);
        removeErrorDismissView = view.findViewById(R.id.locationRemoveErrorDismiss);
        scrollView = view.findViewById(R.id.locationNestedScrollView);
        progressBar = view.findViewById(R.id.rvProgressBar);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        loadingView = view.findViewById(R.id.loadingView);
        // In server mode the loading view stays up until the first page result arrives. Create
        // mode makes no request, so the add button state is set at once and the paging progress
        // bar is hidden.
        if (!isCreating) {
            AppUtils.animateLoadingView(true, loadingView);
        } else {
            updateAddButton();
            progressBar.setVisibility(View.GONE);
        }

        helpTextView.setText(getString(R.string.geofenceLocationListHelpText));
        helpTextView.setBackgroundColor(CacheCleaner.getBackgroundColor());
        helpTextView.setTextColor(CacheCleaner.getTextColor());

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityGeofence) requireActivity()).showAddLocationFragment();
            }
        });

        // The next button appears only in create mode and only when at least one location exists.
        updateNextButton();
    }

    /**
     * The flag is changed on the location object before the request is sent, so the row already
     * shows the new state. If the request fails, onAsyncTaskFinished flips the flag back. A
     * one-element list is sent together with the current geofence.
     */
    private void setLocationActive(int position, boolean isActive) {
        AppUtils.animateLoadingView(true, loadingView);
        pendingLocation = locations.get(position);

        ArrayList<GeofenceLocation> list = new ArrayList<>();
        pendingLocation.setIsActive(isActive);
        list.add(pendingLocation);
        System.out.println("Switched to: " + pendingLocation.getIsActive() + ", " + isActive);

        try {
            taskRunner.startTask(new InsertGeofenceLocationsTask(requireContext(), list, viewModel.getCurrentGeofenceData().getValue(), (RealmGeofenceRepository) viewModel.repository, isCreating, "geofence/locations", null, true));
        } catch (Exception ex) {
            Log.e(logTag, "onActiveSwitch: " + ex.getMessage());
            Toast.makeText(requireContext(), "Unable to send location update to the server", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each listener looks up locations at click time, so a position refers to whichever list the
     * field holds at that moment.
     */
    private void setupListeners() {
        onLocationClickListener = new GeofenceLocationAdapter.LocationClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped location is passed through the shared view model before the
                // add-location screen opens.
                viewModel.setSelectedLocation(locations.get(position));
                ((ActivityGeofence) requireActivity()).showAddLocationFragment();
            }
        };

        onRemoveClickListener = new GeofenceLocationAdapter.LocationClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showRemoveSheet(view, locations.get(position));
            }
        };

        onActiveSwitchListener = new GeofenceLocationAdapter.ActiveChangeListener() {
            @Override
            public void onActiveChanged(CompoundButton buttonView, boolean checked, int position) {

                // Only react to changes made by the user
                if (!buttonView.isPressed())
                    return;

                setLocationActive(position, checked);
            }
        };
    }

    /**
     * Any earlier sheet with the same tag is removed in the same transaction that shows the new
     * one, so no more than one remove sheet is present. "YES" is the only option and sits at index
     * 0, which onOptionSelected checks.
     */
    private void showRemoveSheet(View view, GeofenceLocation location) {
        selectedLocation = location;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("com.solaceglobal.actionSheetFragment");
        if (prev != null) {
            ft.remove(prev);
        }

        ActionSheetDialogFragment actionSheetDialogFragment = new ActionSheetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.example.actionSheetDialogFragment.title", "Remove location?");
        bundle.putString("com.example.actionSheetDialogFragment.description", "Would you like to remove location: " + location.getName() + "?");
        ArrayList<ActionSheetDialogFragment.Option> options = new ArrayList<>();
        options.add(new ActionSheetDialogFragment.Option("YES", Color.RED));
        bundle.putParcelableArrayList("com.example.actionSheetDialogFragment.options", options);
        bundle.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);
        actionSheetDialogFragment.setArguments(bundle);
        actionSheetDialogFragment.setOptionListener(this);
        actionSheetDialogFragment.show(ft, "com.solaceglobal.actionSheetFragment");
    }

    /**
     * The add-first-location button shows only while the list is empty.
     */
    private void updateAddButton() {
        if (locations.size() > 0) {
            addFirstLocationButton.setVisibility(View.GONE);
        } else {
            addFirstLocationButton.setVisibility(View.VISIBLE);
            addFirstLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityGeofence) requireActivity()).showAddLocationFragment();
                }
            });
        }
    }

    private void updateNextButton() {
        if (isCreating && locations.size() > 0) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityGeofence) requireActivity()).selectTab(2);
                    ((ActivityGeofence) requireActivity()).enableTab(2);
                }
            });
        } else {
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * The error banner stays visible until the user taps its dismiss view.
     */
    public void showRemoveError() {
        removeErrorLayout.setVisibility(View.VISIBLE);

        removeErrorDismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeErrorLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onOptionSelected(int i) {
        // Index 0 is the "YES" option; any other index does nothing.
        if (i == 0) {
            if (isCreating) {
                // In create mode the location is deleted only through the view model. Its boolean
                // result chooses between a toast and the error banner.
                if (viewModel.deleteLocation(selectedLocation)) {
                    Toast.makeText(getContext(), "Location removed", Toast.LENGTH_SHORT).show();
                } else {
                    showRemoveError();
                }
            } else {
                loadingView.setTextView("Removing location");
                AppUtils.animateLoadingView(true, loadingView);
                // In server mode the local list is left unchanged here. The location is removed
                // from it only after the server confirms, in onAsyncTaskFinished.
                taskRunner.startTask(new DeleteGeofenceLocationTask(requireContext(), selectedLocation.getId()));
            }
        }
    }

    private final Observer<ArrayList<GeofenceLocation>> locationsObserver = new Observer<ArrayList<GeofenceLocation>>() {
        @Override
        public void onChanged(ArrayList<GeofenceLocation> geofenceLocations) {
            // A new adapter is built for each published list rather than updating the old one, so
            // the recycler view is bound to the new list object.
            adapter = new GeofenceLocationAdapter(requireActivity(), geofenceLocations, onLocationClickListener, onRemoveClickListener, onActiveSwitchListener);
            recyclerView.setAdapter(adapter);
            locations = geofenceLocations;

            updateAddButton();
            updateNextButton();
        }
    };

    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception ex) {
        if (task instanceof SyncGeofenceLocationsApi) {
            if (ex == null) {
                SyncGeofenceLocationsApi apiTask = (SyncGeofenceLocationsApi) task;
                nextPage = apiTask.getNextPage();
                prevPage = apiTask.getPrevPage();

                // A null prevPage marks the first page, so the list is cleared before adding and
                // stale rows are replaced. Later pages are appended.
                if (prevPage == null) {
                    viewModel.clearLocations();
                }

                viewModel.addLocations(apiTask.getGeofenceLocations());

                // Without a next page the scroll listener is removed, so scrolling to the end
                // starts no further requests.
                if (nextPage == null) {
                    scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null); // Remove listener
                    progressBar.setVisibility(View.GONE);
                } else {
                    // ScrollLoadListener receives the current cursors and the progress bar. Its
                    // loadPage passes null as prevPage, so each request after the first pages
                    // forward with "after" only.
                    scrollView.setOnScrollChangeListener(new ScrollLoadListener(nextPage, prevPage, progressBar) {
                        @Override
                        public void loadPage(String nextPage, String prevPage) {
                            taskRunner.startTask(new SyncGeofenceLocationsApi(requireContext(), buildPageQuery(geofenceId, nextPage, null)));
                        }
                    });
                }
            } else {
                // When the sync fails, the list falls back to the view model's own load.
                viewModel.loadLocations();

                progressBar.setVisibility(View.GONE);
                Log.e(logTag, "onAsyncTaskFinished: SyncGeofenceLocationsApi - " + ex.getMessage());
                Toast.makeText(requireContext(), "Unable to fetch geofence locations data from the server", Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof DeleteGeofenceLocationTask) {
            if (ex != null) {
                Log.e(logTag, "onAsyncTaskFinished: DeleteGeofenceLocationApiTask - " + ex.getMessage());
                Toast.makeText(requireContext(), "Unable to remove geofence location: " + selectedLocation.getName(), Toast.LENGTH_SHORT).show();
            } else {
                // Runs only after the server confirms the delete, so the local list matches the
                // server.
                viewModel.deleteLocation(selectedLocation);
                Toast.makeText(requireContext(), "Geofence location: " + selectedLocation.getName() + " removed", Toast.LENGTH_SHORT).show();
            }
        } else if (task instanceof InsertGeofenceLocationsTask) {
            if (ex == null) {
                viewModel.addLocation(pendingLocation);
                AppUtils.animateLoadingView(false, loadingView);
            } else {
                // Restores the flag changed in setLocationActive and redraws the rows, so the
                // switch matches the stored state.
                pendingLocation.setIsActive(!pendingLocation.getIsActive());
                adapter.notifyDataSetChanged();
                Log.e(logTag, "onAsyncTaskFinished: InsertGeofenceLocationsTask - " + ex.getMessage());
                Toast.makeText(requireContext(), "Unable to update geofence location active status", Toast.LENGTH_SHORT).show();
            }
        }

        // The loading view is hidden after every task, whatever its type or result, and the row
        // listeners are rebuilt.
        AppUtils.animateLoadingView(false, loadingView);
        setupListeners();
    }

    /**
     * This class is static, so a running delete holds no reference to the fragment. It sends an
     * HTTPS DELETE to /api/geofence/locations with the id as the query, authorised like the other
     * geofence calls.
     */
    private static class DeleteGeofenceLocationTask extends SolaceApiTask {
        public DeleteGeofenceLocationTask(Context context, String id) {
            // The auth code is read from SecurePreferencesManager at construction time, and the id
            // is inserted into the query as is.
            super(new SecurePreferencesManager(context).getAuthCode(), "geofence/locations", String.format("id=%s", id));
            setHttpMethod(HttpTask.HttpMethod.DELETE);
        }
    }
}
