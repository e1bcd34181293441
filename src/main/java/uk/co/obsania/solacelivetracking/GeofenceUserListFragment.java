/*
 * Shows and filters the users attached to one geofence held in an activity-scoped
 * GeofenceViewModel, and removes users through an action sheet. onCreateView reads the geofence
 * and user list from the view model and, outside create mode, starts a SyncGeofenceUsersApi task
 * for the first page. onAsyncTaskFinished feeds each page into the view model, whose observers
 * rebuild the adapter and the empty state. The status segment, selected user and all-users switch
 * set statusFilter and selectedUserId, which buildQuery turns into the next request; when offline,
 * the view model filters its cached list instead. The nextPage and prevPage cursors from each
 * response drive a scroll listener that requests further pages until no next cursor comes back.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.ActionSheetDialogFragment;
import app.geofence.AppUtils;
import app.geofence.GeofenceViewModel;
import app.geofence.NetworkUtils;
import app.geofence.ScrollLoadListener;

import android.content.Context;
import android.content.res.ColorStateList;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.jalverex.android.segmentControl.SegmentControl;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import app.ticks.LineDividerDecoration;
import app.ticks.UserDetailAdapter;

import theme.CacheCleaner;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.SyncGeofenceUsersApi;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.GeoFence;
import uk.co.obsania.solacelivetracking.model.GeofenceUser;

/**
 * Lists the users attached to the current geofence, with status and single-user filters, paging
 * from the server and a "remove user" action sheet. isCreating holds the activity's isCreateMode();
 * when it is true, no server task is started and removals only change the view model.
 */
public class GeofenceUserListFragment extends Fragment implements ActionSheetDialogFragment.OptionListener, TaskCallback {

    /**
     * Tracks whether the filter panel is open; toggleFilters flips it and swaps the chevron and
     * the panel visibility to match.
     */
    private boolean filtersExpanded = false;

    private TextView filtersTextView;

    private ScrollView filtersContainer;

    private TextView statusText;

    private TextView userText;

    private LinearLayout currentFiltersContainer;

    private ConstraintLayout filtersSelectContainer;

    private LinearLayout userFilterContainer;

    private TextView clearFiltersButton;

    private TextView userSearchText;

    private TextView clearUserButton;

    private SegmentControl segmentControl;

    private Button applyFiltersButton;

    /**
     * Text shown in the filter summary row. updateFilterSummary only overwrites it when the search
     * text is non-empty, so clearUserFilter has to null it explicitly.
     */
    private String searchQuery;

    private RecyclerView usersRecyclerView;

    private FloatingActionButton addNewFab;

    private UserDetailAdapter usersAdapter;

    private LinearLayout allUsersSwitchContainer;

    private SwitchMaterial allUsersSwitch;

    private TextView allUsersTitleText;

    private TextView noInsideUsersText;

    private Button addFirstUserButton;

    private Button saveButton;

    private TextView helpTextView;

    private TextView typeTitleText;

    /**
     * Set by selectedUserObserver; buildQuery sends it as the id parameter only when it is
     * non-blank.
     */
    private String selectedUserId = null;

    private ProgressBar progressBar;

    private NestedScrollView nestedScrollView;

    private LoadingView loadingView;

    /**
     * Snapshot of the view model's user list, used to turn a clicked row position into a user;
     * usersObserver and loadUsers replace it.
     */
    private ArrayList<GeofenceUser> users;

    /**
     * Null means no status parameter; otherwise "inside" or "outside". buildQuery ignores it when
     * the geofence is in all-users mode.
     */
    private String statusFilter;

    private GeofenceViewModel viewModel;

    private TaskManager taskManager;

    /**
     * User picked in showRemoveDialog. Both the create-mode removal and the DELETE result act on
     * this field, so opening another dialog before the task finishes replaces the user those steps
     * use.
     */
    private GeofenceUser selectedUser;

    private UserDetailAdapter.OnUserClickListener itemClickListener;

    private GeoFence geoFence;

    private String geofenceId;

    private boolean isCreating;

    /**
     * Next-page cursor from the last successful sync; null means the server reported no further
     * page.
     */
    String nextPage;

    /**
     * Previous-page cursor from the last sync; null marks a response as the first page, which
     * makes onAsyncTaskFinished clear the list before adding.
     */
    String prevPage;

    /**
     * Sent as the limit parameter of every sync query.
     */
    int pageSize = 10;


    /**
     * Builds the query string for SyncGeofenceUsersApi. limit always comes first, and each other
     * parameter is appended only when set. For example, with pageSize 10, geofenceId g1, an
     * all-users geofence and no cursors, the result is limit=10&geofenceId=g1&status=inside.
     * geoFence must already be set, because isAllUsers is read on it.
     */
    private String buildQuery(String geofenceId, String startKey, String endKey) {
        // build query
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("limit=").append(pageSize);
        if (geofenceId != null) {
            queryBuilder.append("&geofenceId=").append(geofenceId);
        }
        // All-users mode overrides the segment choice: the status is always inside and
        // statusFilter is not consulted.
        if (geoFence.isAllUsers()) {
            queryBuilder.append("&status=").append("inside");
        } else if (statusFilter != null) {
            queryBuilder.append("&status=").append(statusFilter);
        }

        if (selectedUserId != null && !selectedUserId.trim().isEmpty()) {
            queryBuilder.append("&id=").append(selectedUserId);
        }

        // startKey and endKey become the nextPage and prevPage parameters, carrying cursors that
        // the server returned in an earlier response.
        if (startKey != null) {
            queryBuilder.append("&nextPage=").append(startKey);
        }
        if (endKey != null) {
            queryBuilder.append("&prevPage=").append(endKey);
        }
        return queryBuilder.toString();
    }

    /**
     * Resets the single-user filter in the text field, the stored query, the id and the view
     * model's selection. It starts no request by itself; the next fetchUsers or refreshUsers uses
     * the cleared state.
     */
    private void clearUserFilter() {
        clearUserButton.setVisibility(View.GONE);
        userSearchText.setText(null);
        searchQuery = null;
        selectedUserId = null;
        viewModel.clearSelectedGeofenceUser();
    }

    /**
     * Binds the filter, button and banner views used by the other methods. usersRecyclerView and
     * loadingView are looked up separately in onCreateView and onViewCreated.
     */
    private void initViews(View view) {
        filtersTextView = view.findViewById(R.id.filtersTextView);
        filtersContainer = view.findViewById(R.id.filtersContainer);
        currentFiltersContainer = view.findViewById(R.id.currentFiltersContainer);
        filtersSelectContainer = view.findViewById(R.id.filtersSelectContainer);
        clearUserButton = view.findViewById(R.id.clearGeofenceUser);
        segmentControl = view.findViewById(R.id.segmentControl);
        userSearchText = view.findViewById(R.id.userSearchTextView);
        applyFiltersButton = view.findViewById(R.id.filtersApplyBtn);
        statusText = view.findViewById(R.id.filtersStatusText);
        userText = view.findViewById(R.id.filtersUserText);
        userFilterContainer = view.findViewById(R.id.userFilterTextContainer);
        clearFiltersButton = view.findViewById(R.id.clearFiltersBtn);
        helpTextView = view.findViewById(R.id.helpTextView);
        addNewFab = view.findViewById(R.id.addNewFab);
        allUsersSwitchContainer = view.findViewById(R.id.allUsersSwitchContainer);
        allUsersSwitch = view.findViewById(R.id.allUsersSwitch);
        allUsersTitleText = view.findViewById(R.id.allUsersTitleText);
        noInsideUsersText = view.findViewById(R.id.noInsideUsersText);
        addFirstUserButton = view.findViewById(R.id.btnAddFirstUser);
        saveButton = view.findViewById(R.id.btnSave);
        typeTitleText = view.findViewById(R.id.textViewTypeTitle);
        nestedScrollView = view.findViewById(R.id.userNestedScrollView);
        progressBar = view.findViewById(R.id.rvProgressBar);
    }

    /**
     * Offline, asks the view model to filter its cached list by segment index and search text,
     * forcing index 1 in all-users mode to match the inside status. Online, nothing is filtered
     * here because the server query carries the filters. Both paths then take a fresh list
     * snapshot and redraw the filter summary.
     */
    private void refreshUsers() {
        // filter locally when offline
        if (!NetworkUtils.isConnected(requireContext())) {
            int selectedIndex = 0;
            if (geoFence.isAllUsers()) {
                selectedIndex = 1;
            } else {
                selectedIndex = segmentControl.getSelectedIndex();
            }
            viewModel.filterUsers(selectedIndex, userSearchText.getText().toString());
        }

        loadUsers();
        updateFilterSummary();
    }

    /**
     * Maps the segment index to statusFilter: 0 is all, 1 is inside and 2 is outside; any other
     * index keeps the previous value. It only refreshes locally; Apply starts the server request
     * through fetchUsers.
     */
    private void onSegmentSelected(SegmentControl segmentControl, int from, int to) {
        if (to == 0) {
            statusFilter = null;
        } else if (to == 1) {
            statusFilter = "inside";
        } else if (to == 2) {
            statusFilter = "outside";
        }

        refreshUsers();
    }

    /**
     * Online, a sync of the first page is started and the loading view is shown until the
     * task finishes. refreshUsers runs in both cases, so offline users still get a locally
     * filtered list.
     */
    private void fetchUsers() {
       if(NetworkUtils.isConnected(requireContext())) {
           AppUtils.animateLoadingView(true, loadingView);
           taskManager.startTask(new SyncGeofenceUsersApi(requireContext(), buildQuery(geoFence.getId(), null, null)));
       }
       refreshUsers();
    }

    /**
     * Resets the segment to the default for the mode (index 1 and inside for all-users, index 0
     * and no status otherwise), drops the user filter, then refetches.
     */
    private void onClearFilters(View view) {
        if (!geoFence.isAllUsers()) {
            segmentControl.setSelectedIndex(0);
            statusFilter = null;
        } else {
            segmentControl.setSelectedIndex(1);
            statusFilter = "inside";
        }
        clearUserFilter();
        fetchUsers();
    }

    /**
     * Row clicks are mapped to users by position in the users field, which usersObserver sets to
     * the same list it gives the adapter.
     */
    private void setupItemClickListener() {
        itemClickListener = new UserDetailAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(View view, int position) {
                // show option to remove user
                showRemoveDialog(view, users.get(position));
            }
        };
    }

    /**
     * With no rows and all-users off, only the add-first-user button shows; in every other case
     * Save shows, including all-users mode with zero rows.
     */
    private void updateEmptyState() {
        if (usersAdapter.getItemCount() == 0 && !allUsersSwitch.isChecked()) {
            addFirstUserButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        } else {
            addFirstUserButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    private void toggleFilters() {
        if (filtersExpanded) {
            filtersExpanded = false;
            filtersTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_chevron, 0);
            filtersContainer.setVisibility(View.GONE);
        } else {
            filtersExpanded = true;
            filtersTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_chevron, 0);
            filtersContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes statusFilter and the status label from the segment index (1 gives Inside, 2 gives
     * Outside, anything else gives All), and shows the user row only when the search text is
     * non-empty.
     */
    private void updateFilterSummary() {
        String status;

        // change status filter
        if (segmentControl.getSelectedIndex() == 1) {
            statusFilter = "inside";
            status = "Inside";
        } else if (segmentControl.getSelectedIndex() == 2) {
            statusFilter = "outside";
            status = "Outside";
        } else {
            statusFilter = null;
            status = "All";
        }
        // With empty text, searchQuery keeps its previous value, but the row that displays it is
        // hidden below.
        if (!userSearchText.getText().toString().isEmpty()) {
            searchQuery = userSearchText.getText().toString();
        }

        statusText.setText(status);
        if (!userSearchText.getText().toString().isEmpty()) {
            userFilterContainer.setVisibility(View.VISIBLE);
        } else {
            userFilterContainer.setVisibility(View.GONE);
        }
        userText.setText(searchQuery);
    }


    /**
     * Only copies the view model's current list into users; it starts no request.
     */
    private void loadUsers() {
        this.users = viewModel.getUsersData().getValue();
    }

    /**
     * All-users mode hides the type title and segment, labels the status Inside, and filters the
     * view model to index 1 with no search text; the banner text then depends on whether any users
     * are listed. Leaving the mode restores the All segment, clears the user text and id, and
     * refreshes.
     */
    private void updateAllUsersMode() {
        if (geoFence.isAllUsers()) {
            typeTitleText.setVisibility(View.GONE);
            segmentControl.setVisibility(View.GONE);
            statusText.setText("Inside");
            viewModel.filterUsers(1, "");

            allUsersSwitchContainer.setBackgroundColor(getResources().getColor(R.color.quantum_googgreen100, getActivity().getTheme()));
            if (users.size() == 0) {
                allUsersTitleText.setVisibility(View.GONE);
                noInsideUsersText.setVisibility(View.VISIBLE);
            } else {
                allUsersTitleText.setVisibility(View.VISIBLE);
                noInsideUsersText.setVisibility(View.GONE);
            }
            addNewFab.setVisibility(View.GONE);
        } else {
            typeTitleText.setVisibility(View.VISIBLE);
            segmentControl.setVisibility(View.VISIBLE);
            statusText.setText("All");
            segmentControl.setSelectedIndex(0);
            userSearchText.setText(null);
            selectedUserId = null;

            refreshUsers();
            allUsersSwitchContainer.setBackgroundColor(getResources().getColor(R.color.lightGray, getActivity().getTheme()));
            allUsersTitleText.setVisibility(View.GONE);
            noInsideUsersText.setVisibility(View.GONE);
            addNewFab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each change builds a new adapter over the delivered list rather than updating the old one.
     * It then points users at the same list, so click positions match the rows, and recomputes the
     * empty state.
     */
    private Observer<ArrayList<GeofenceUser>> usersObserver = new Observer<ArrayList<GeofenceUser>>() {
        @Override
        public void onChanged(ArrayList<GeofenceUser> geofenceUsers) {
            usersAdapter = new UserDetailAdapter(requireActivity(), geofenceUsers, itemClickListener);
            usersRecyclerView.setAdapter(usersAdapter);
            users = geofenceUsers;
            updateEmptyState();
        }
    };

    /**
     * A non-null selection fills the search text and the selectedUserId used by buildQuery, and
     * shows the clear button. Null only hides the button and leaves the text and id to
     * clearUserFilter.
     */
    private Observer<GeofenceUser> selectedUserObserver = new Observer<GeofenceUser>() {
        @Override
        public void onChanged(GeofenceUser geofenceUser) {
            if (geofenceUser != null) {
                selectedUserId = geofenceUser.getId();
                userSearchText.setText(geofenceUser.getName());
                clearUserButton.setVisibility(View.VISIBLE);
            } else {
                clearUserButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Stores the user for onOptionSelected and removes any earlier sheet with the same tag in the
     * same transaction. It then shows a new sheet with a single red YES option plus Cancel, with
     * this fragment as the option listener.
     */
    public void showRemoveDialog(View view, GeofenceUser user) {
        selectedUser = user;
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("com.solaceglobal.actionSheetFragment");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        ActionSheetDialogFragment fragment = new ActionSheetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.example.actionSheetDialogFragment.title", "Remove from geofence?");
        bundle.putString("com.example.actionSheetDialogFragment.description", "Would you like to remove " + user.getName() + " from this geofence?");
        ArrayList<ActionSheetDialogFragment.Option> options = new ArrayList<>();
        options.add(new ActionSheetDialogFragment.Option("YES", Color.RED));
        bundle.putParcelableArrayList("com.example.actionSheetDialogFragment.options", options);
        bundle.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);
        fragment.setArguments(bundle);
        fragment.setOptionListener(this);
        fragment.show(fragmentTransaction, "com.solaceglobal.actionSheetFragment");
    }

    /**
     * Position 0 is the single "YES" option. Outside create mode, the user leaves the view model
     * only after the DELETE call succeeds, in onAsyncTaskFinished.
     */
    @Override
    public void onOptionSelected(int position) {
        if (position == 0) {
            if (isCreating) {
                viewModel.deleteUser(selectedUser);
                Toast.makeText(getContext(), "User removed", Toast.LENGTH_SHORT).show();
            } else {
                loadingView.setTextView("Removing geofence user");
                AppUtils.animateLoadingView(true, loadingView);
                // call api to remove
                try {
                    taskManager.startTask(new DeleteGeofenceUserApiTask(requireContext(), selectedUser));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Single callback for both task types. A successful sync stores the cursors; a null prevPage
     * marks the first page, so the list is cleared before adding, and later pages are appended. A
     * failed sync falls back to the view model's own load and shows a toast. A delete removes the
     * user from the view model only on success. The loading view is hidden after every task.
     */
    @Override
    public void onAsyncTaskFinished(CallbackTask callbackTask, Exception e) {
        if (callbackTask instanceof SyncGeofenceUsersApi) {
            if (e == null) {
                SyncGeofenceUsersApi geoUsersApi = (SyncGeofenceUsersApi) callbackTask;
                nextPage = geoUsersApi.getNextPage();
                prevPage = geoUsersApi.getPrevPage();

                if (prevPage == null) {
                    viewModel.clearUsers();
                }

                viewModel.addUsers(geoUsersApi.getGeofenceUsers());

                // With no next cursor, the scroll listener is removed so no more pages are
                // requested. Otherwise a new listener holds the cursors, and its loadPage requests
                // the page after nextPage.
                if (nextPage == null ) {
                    nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null); // Remove listener
                    progressBar.setVisibility(View.GONE);
                } else {
                    nestedScrollView.setOnScrollChangeListener(new ScrollLoadListener(nextPage, prevPage, progressBar) {
                        @Override
                        public void loadPage(String nextPage, String prevPage) {
                            taskManager.startTask(new SyncGeofenceUsersApi(requireContext(), buildQuery(geoFence.getId(), nextPage, null)));
                        }
                    });
                }
            } else {
                viewModel.loadUsers();
                progressBar.setVisibility(View.GONE);
                Log.e("GeofenceUserListFragment", "OnAsyncTaskFinished: SyncGeofenceUsersApi - " + e.getMessage());
                Toast.makeText(requireContext(), "Unable to fetch geofence users data from the server", Toast.LENGTH_SHORT).show();
            }
        } else if (callbackTask instanceof DeleteGeofenceUserApiTask) {
            String toastMessage;
            if (e != null) {
                Log.e("GeofenceUserListFragment", "onAsyncTaskFinished: DeleteGeofenceUserApiTask - " + e.getMessage());
                toastMessage = "Unable to remove user: " + selectedUser.getName() + " from geofence";
            } else {
                toastMessage = "User: " + selectedUser.getName() + " removed from geofence";
                viewModel.deleteUser(selectedUser);
            }

            Toast.makeText(requireContext(), toastMessage, Toast.LENGTH_SHORT).show();
        }
        AppUtils.animateLoadingView(false, loadingView);
        setupItemClickListener();
    }

    /**
     * Order matters: the geofence must be read from the view model before buildQuery dereferences
     * it. The task manager's callback must also be set before the first startTask, so the result
     * reaches onAsyncTaskFinished.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host activity is cast to ActivityGeofence, so any other host fails here with a
        // ClassCastException.
        isCreating = ((ActivityGeofence) requireActivity()).isCreateMode();
        // Scoped to the activity, so the geofence, user list and selection are shared with
        // anything else that obtains GeofenceViewModel from the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(GeofenceViewModel.class);

        viewModel.getUsersData().observe(getViewLifecycleOwner(), usersObserver);
        viewModel.getSelectedGeofenceUserData().observe(getViewLifecycleOwner(), selectedUserObserver);

        geoFence = viewModel.getCurrentGeofenceData().getValue();
        users = viewModel.getUsersData().getValue();
        geofenceId = viewModel.getGeofenceId();

        // Inflate the  layout for this fragment
        View view = inflater.inflate(R.layout.fragment_geofence_user_list, container, false);

        usersRecyclerView = (RecyclerView) view.findViewById(R.id.usersRecyclerView);
        usersRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // Add a divider
        int lineColor = getResources().getColor(R.color.lineSeparator, requireContext().getTheme());
        LineDividerDecoration dividerDecoration = new LineDividerDecoration(requireContext(), lineColor);
        usersRecyclerView.addItemDecoration(dividerDecoration);
        // users is an ArrayList<GeofenceUser> that contains users to be displayed
        usersAdapter = new UserDetailAdapter(requireActivity(), users, itemClickListener);
        usersRecyclerView.setAdapter(usersAdapter);

        // Improve performance
        usersRecyclerView.setHasFixedSize(true);

        taskManager = new TaskManager(requireContext());
        taskManager.setCallback(this);

        // The initial sync runs only outside create mode; with both cursors null it requests the
        // first page.
        if (!isCreating) {
            taskManager.startTask(new SyncGeofenceUsersApi(requireContext(), buildQuery(geofenceId, nextPage, prevPage)));
        }

        initViews(view);
        setupItemClickListener();

        return view;
    }

    /**
     * Wires the controls after initViews has bound them. Create mode shows help text and hides the
     * filter panel and paging spinner, since no sync runs. Otherwise the loading view stays up
     * until the first sync finishes.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.loadingView);

        if (isCreating) {
            helpTextView.setText(getString(R.string.geofenceUserListHelpText));
            helpTextView.setBackgroundColor(CacheCleaner.getThemeColour());
            helpTextView.setTextColor(CacheCleaner.getTextColor());
            helpTextView.setVisibility(View.VISIBLE);
            currentFiltersContainer.setVisibility(View.GONE);
            filtersTextView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            filtersTextView.setVisibility(View.VISIBLE);
            AppUtils.animateLoadingView(true, loadingView);
        }

        // The switch is set before its listener is attached, so restoring the initial state
        // neither saves the geofence nor refetches.
        allUsersSwitch.setChecked(geoFence.isAllUsers());
        updateAllUsersMode();
        allUsersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                geoFence.setIsAllUsers(isChecked);
                // Keeps the segment consistent with the mode: index 1 (inside) for all-users,
                // index 0 (all) otherwise.
                segmentControl.setSelectedIndex(isChecked ? 1 : 0);
                updateAllUsersMode();
                updateEmptyState();
                // In create mode the toggle only changes local state. Otherwise the geofence is
                // saved and the list is refetched.
                if (!isCreating) {
                    viewModel.saveGeofence(geoFence);
                    fetchUsers();
                }
            }
        });

        addFirstUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityGeofence) requireActivity()).showGeofenceUsersFragment();
            }
        });

        addNewFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityGeofence) requireActivity()).showGeofenceUsersFragment();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ((ActivityGeofence) requireActivity()).onSaveClicked(view);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Theme style
        currentFiltersContainer.setBackgroundColor(CacheCleaner.getThemeColour());
        ViewCompat.setBackgroundTintList(filtersSelectContainer, ColorStateList.valueOf(CacheCleaner.getThemeColour()));
        filtersTextView.setBackgroundColor(CacheCleaner.getThemeColour());
        filtersTextView.setTextColor(CacheCleaner.getTextColor());

        // show/hide filter container
        filtersTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilters();
            }
        });

        // segment control
        segmentControl.setSegmentColour(CacheCleaner.getThemeColour());
        segmentControl.addSelectionListener((seg, from, to) -> GeofenceUserListFragment.this.onSegmentSelected(seg, from, to));
        segmentControl.setSelectedIndex(0);

        // search
        userSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityGeofence) requireActivity()).showEditGeofenceFragment();
            }
        });

        clearUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearUserFilter();
            }
        });

        // apply filters button
        updateFilterSummary();
        // Apply refetches with the current filters, then closes the panel and hides the keyboard.
        applyFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reload users
                fetchUsers();
                toggleFilters();
                AppUtils.hideKeyboard(requireActivity());
            }
        });

        // clear filters button
        clearFiltersButton.setOnClickListener(v -> GeofenceUserListFragment.this.onClearFilters(v));

        // Rerun last because updateFilterSummary above labels the status All from segment index 0;
        // this restores the Inside label and the inside-only filter.
        if (geoFence.isAllUsers()) {
            updateAllUsersMode();
        }
    }

    /**
     * DELETE request to geofence/users whose body is the user's JSON. The auth code is read when
     * the task is built. Any exception from construction is caught and printed in
     * onOptionSelected.
     */
    public static class DeleteGeofenceUserApiTask extends SolaceApiTask {
        public DeleteGeofenceUserApiTask(Context context, GeofenceUser geoUser) throws JSONException {
            super(new SecurePreferencesManager(context).getAuthCode(), "geofence/users", null);

            setHttpMethod(HttpTask.HttpMethod.DELETE);
            JSONObject jsonObject = geoUser.toJson();
            setHttpBody(new HttpTask.RawBody(SolaceApiTask.jsonAsBytes(jsonObject),
                    "application/json"));
        }
    }
}
