/*
 * Lists the user's non-archived geofences from an activity-scoped GeofenceViewModel, fetches them
 * page by page from the server, and lets the user open, create, remove or toggle them.
 * onCreateView starts the first sync. Each finished task lands in onAsyncTaskFinished, which
 * stores the page cursors, feeds the view model and, while more pages remain, installs a scroll
 * listener that requests the next one. The view model's LiveData drives the list: each change
 * rebuilds the adapter and the empty-state view. Removing asks for confirmation in an action
 * sheet; toggling updates the geofence locally first and reverts it if the server call fails.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.ActionSheetDialogFragment;
import app.geofence.AppUtils;
import app.geofence.GeofenceViewModel;
import app.geofence.ScrollLoadListener;
import app.geofence.data.RealmGeofenceRepository;
import app.ticks.GeofenceListAdapter;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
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

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.api.InsertGeofenceTask;
import uk.co.obsania.solacelivetracking.api.SyncGeofencesApi;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.GeoFence;

public class GeofenceListFragment extends Fragment implements ActionSheetDialogFragment.OptionListener, TaskCallback {
    /**
     * Obtained from ViewModelProvider with the host activity as owner, so its data outlives this
     * fragment's view.
     */
    private GeofenceViewModel viewModel;

    private GeofenceListAdapter adapter;
    private GeofenceListAdapter.OnFenceClickListener itemClickListener;
    private GeofenceListAdapter.OnFenceClickListener removeClickListener;
    private GeofenceListAdapter.OnActiveChangedListener switchListener;

    private FloatingActionButton addButton;
    private RecyclerView recyclerView;

    /**
     * Every task reports to this fragment through onAsyncTaskFinished, because the callback is set
     * right after the manager is created.
     */
    private TaskManager taskRunner;
    /**
     * Set when the remove sheet opens; read when the user confirms and again when the delete task
     * finishes.
     */
    private GeoFence geofenceToRemove;
    /**
     * Geofence whose switch was last flipped; onAsyncTaskFinished either persists it or reverts
     * its flag.
     */
    private GeoFence toggledGeofence;

    private LinearLayout noGeofencesContainer;
    private Button createButton;
    private LoadingView loadingView;
    private NestedScrollView scrollView;
    private ProgressBar progressBar;

    // Api pagination vars
    int pageSize = 10;
    /**
     * Cursors returned by the last sync. A null nextPage means no more pages, and a null prevPage
     * means the page just loaded was the first.
     */
    String nextPage;
    String prevPage;

    /**
     * Each change replaces the adapter rather than updating it, and points geofences at the new
     * list so that setGeofenceActive indexes the same list the adapter was given.
     */
    private Observer<ArrayList<GeoFence>> geofencesObserver = new Observer<ArrayList<GeoFence>>() {
        @Override
        public void onChanged(ArrayList<GeoFence> geofences) {
            adapter = new GeofenceListAdapter(requireActivity(), geofences, itemClickListener, removeClickListener, switchListener);
            GeofenceListFragment.this.geofences = geofences;
            recyclerView.setAdapter(adapter);

            updateEmptyState();
        }
    };

    /**
     * For example, after "abc" and before null gives "limit=10&isArchived=false&after=abc": every
     * page, the first included, leaves out archived geofences. Values are appended as given.
     */
    private String buildQuery(String after, String before) {

        StringBuilder returnVal = new StringBuilder();

        // Add page size
        returnVal.append("limit=").append(pageSize).append("&isArchived=false");

        // Add after param
        if (after != null) {
            returnVal.append("&after=").append(after);
        }

        // Add before param
        if (before != null) {
            returnVal.append("&before=").append(before);
        }

        return returnVal.toString();
    }

    /**
     * Binds the views other than the list and the loading view; the loading view is bound later,
     * in onViewCreated.
     */
    private void bindViews(View view) {
        addButton = (FloatingActionButton) view.findViewById(R.id.addGeofenceFab);
        noGeofencesContainer = (LinearLayout) view.findViewById(R.id.noGeofencesFoundContainer);
        createButton = (Button) view.findViewById(R.id.noGeofencesFoundCreateBtn);
        scrollView = (NestedScrollView) view.findViewById(R.id.geofenceNestedScrollingView);
        progressBar = (ProgressBar) view.findViewById(R.id.rvProgressBar);
    }

    /**
     * Mirror of the view model's current list, indexed by adapter position.
     */
    private ArrayList<GeoFence> geofences;

    /**
     * Flips the flag before the server call so the switch and the model agree. For example,
     * turning a fence off sets active to false, and if InsertGeofenceTask then fails,
     * onAsyncTaskFinished sets it back to true. Exceptions thrown while starting the task only
     * produce a toast.
     */
    private void setGeofenceActive(int index, boolean active) {
        AppUtils.animateLoadingView(true, loadingView); // Show loading view
        toggledGeofence = geofences.get(index);
        toggledGeofence.setActive(active);
        System.out.println("Switched to: " + toggledGeofence.isActive() + ", " + active);

        try {
            taskRunner.startTask(new InsertGeofenceTask(requireContext(), toggledGeofence,
                    (RealmGeofenceRepository) viewModel.repository, false));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(requireContext(), "Unable to send location update to the server", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps one remove sheet at a time: any earlier fragment with the same tag is removed in the
     * same transaction that shows the new one. The sheet's single option, at index 0, confirms the
     * removal.
     */
    private void showRemoveConfirmation(View view, GeoFence geofence) {
        geofenceToRemove = geofence;

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment previous = getActivity().getSupportFragmentManager().findFragmentByTag("com.solaceglobal.actionSheetFragment");
        if (previous != null) {
            transaction.remove(previous);
        }

        ActionSheetDialogFragment frag = new ActionSheetDialogFragment();

        Bundle args = new Bundle();
        args.putString("com.example.actionSheetDialogFragment.title", "Remove geofence?");
        args.putString("com.example.actionSheetDialogFragment.description", "Would you like to remove geofence: " + geofence.getName() + "?");
        ArrayList<ActionSheetDialogFragment.Option> options = new ArrayList<>();
        options.add(new ActionSheetDialogFragment.Option("YES", Color.RED));
        args.putParcelableArrayList("com.example.actionSheetDialogFragment.options", options);
        args.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);
        frag.setArguments(args);
        frag.setOptionListener(this);
        frag.show(transaction, "com.solaceglobal.actionSheetFragment");
    }

    /**
     * Starts the editor with request code 55; onActivityResult does not check that code.
     */
    private void openCreateGeofence(View view) {
        Intent intent = new Intent(getContext(), ActivityGeofence.class);
        intent.putExtra("createMode", true);

        startActivityForResult(intent, 55);
    }

    // creates the click and switch listeners for the adapter
    private void initListeners() {
        // click event is handled by launching a detailed view of the geofence
        itemClickListener = new GeofenceListAdapter.OnFenceClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                LiveData<ArrayList<GeoFence>> geofenceList = viewModel.getGeofencesData();

                Intent intent = new Intent(getContext(), ActivityGeofence.class);
                intent.putExtra("geofenceId", geofenceList.getValue().get(position).getId());
                intent.putExtra("createMode", false);
                startActivity(intent);
            }
        };

        // removing a geofence is done allowing the user to perform click on the remove button
        // within an item
        removeClickListener = new GeofenceListAdapter.OnFenceClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ArrayList<GeoFence> geofenceList = viewModel.getGeofencesData().getValue();
                showRemoveConfirmation(view, geofenceList.get(position));
            }
        };

        // toggles a geofence's active state when the user presses its switch
        switchListener = new GeofenceListAdapter.OnActiveChangedListener() {
            @Override
            public void onActiveChanged(CompoundButton buttonView, boolean isChecked, int position) {
                // Returns early for changes not made by a press, such as setChecked calls, so only
                // user taps reach the server.
                if (!buttonView.isPressed()) {
                    return;
                }

                setGeofenceActive(position, isChecked);
            }
        };
    }

    /**
     * Shows the empty-state container only when the list has zero items.
     */
    private void updateEmptyState() {
        noGeofencesContainer.setVisibility(viewModel.getGeofencesData().getValue().size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Index 0 is the YES option; the delete runs against geofenceToRemove and finishes in
     * onAsyncTaskFinished.
     */
    @Override
    public void onOptionSelected(int index) {
        switch (index) {
            case 0:
                loadingView.setTextView("Removing geofence");
                AppUtils.animateLoadingView(true, loadingView); // Show loading view
                taskRunner.startTask(new DeleteGeofenceTask(requireContext(), geofenceToRemove.getId()));
                break;
        }
    }

    /**
     * Ignores the request and result codes: any returned data is read as a GeoFence from the
     * "geofence" extra and saved through the view model.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Serializable serializable = data.getSerializableExtra("geofence");
            viewModel.saveGeofence((GeoFence) serializable);
        }
    }

    /**
     * Dispatches on task type. A sync failure reloads through the view model and stops the
     * progress bar. A successful delete removes the fence from the view model. A toggle is
     * persisted on success, or reverted with the list redrawn on failure. Every path ends by
     * hiding the loading view.
     */
    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception e) {
        if (task instanceof SyncGeofencesApi) {
            if (e != null) {
                viewModel.loadGeofences();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(requireContext(), "Unable to sync geofence data from the server", Toast.LENGTH_SHORT).show();

            }
            else {
                SyncGeofencesApi api = (SyncGeofencesApi) task;

                // Store next and prev page
                nextPage = api.getNextPage();
                prevPage = api.getPrevPage();

                // Remove current data if the user is looking at the first page
                if (prevPage == null) {
                    // Clearing first stops a fresh first page from being appended to stale
                    // entries; later pages, which carry a prevPage, add to what is already there.
                    viewModel.clearGeofences();
                }

                // Add the loaded geofences
                viewModel.addGeofences(api.getGeofences());

                // Check for end of results
                if (nextPage == null) {
                    Log.i("GeofenceListFragment", "onAsyncTaskFinished: End of results");
                    // End of page
                    scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null); // Remove listener
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    Log.i("GeofenceListFragment", "onAsyncTaskFinished: Not end of results");
                    // There are more pages, add scroll listener
                    scrollView.setOnScrollChangeListener(new ScrollLoadListener(nextPage, prevPage, progressBar) {
                        @Override
                        public void loadPage(String nextPage, String prevPage) {
                            taskRunner.startTask(new SyncGeofencesApi(requireContext(), buildQuery(nextPage, null)));
                        }
                    });
                }

            }
        }
        else if (task instanceof DeleteGeofenceTask) {
            if (e != null) {
                Toast.makeText(requireContext(), "Unable to remove geofence: " + geofenceToRemove.getName(), Toast.LENGTH_SHORT).show();
            }
            else {
                viewModel.deleteGeofence(geofenceToRemove);
                Toast.makeText(requireContext(), "Geofence: " + geofenceToRemove.getName() + " removed", Toast.LENGTH_SHORT).show();
            }
        }
        else if (task instanceof InsertGeofenceTask) {
            if (e == null) {
                viewModel.updateGeofence(toggledGeofence);
                AppUtils.animateLoadingView(false, loadingView);
            }
            else {
                toggledGeofence.setActive(!toggledGeofence.isActive());
                adapter.notifyDataSetChanged();
                Toast.makeText(requireContext(), "Unable to update geofence active status", Toast.LENGTH_SHORT).show();
            }
        }

        AppUtils.animateLoadingView(false, loadingView);
        initListeners();
    }

    /**
     * Order matters here: bindViews must run before the click handlers and updateEmptyState, which
     * use its views. The listeners are created after this first adapter is built, so they reach
     * the rows through the adapters that geofencesObserver builds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(requireActivity()).get(GeofenceViewModel.class);
        viewModel.getGeofencesData().observe(getViewLifecycleOwner(), geofencesObserver);

        geofences = viewModel.getGeofencesData().getValue();

        View view = inflater.inflate(R.layout.fragment_geofence_list, container, false);

        // setup of the recycler view and its layout manager
        recyclerView = (RecyclerView) view.findViewById(R.id.geofenceRecyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(manager);
        adapter = new GeofenceListAdapter(requireActivity(), geofences, itemClickListener, removeClickListener, switchListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        taskRunner = new TaskManager(requireContext());
        taskRunner.setCallback(this);
        // The first page asks as the later ones do, e.g. "limit=10&isArchived=false".
        taskRunner.startTask(new SyncGeofencesApi(requireContext(), buildQuery(null, null)));

        initListeners();
        bindViews(view);
        addButton.setOnClickListener(this::openCreateGeofence);
        createButton.setOnClickListener(this::openCreateGeofence);

        updateEmptyState();

        return view;
    }

    /**
     * Runs after onCreateView, so progressBar is already bound; loadingView stays up until the
     * first task finishes.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.loadingView);

        progressBar.setVisibility(View.VISIBLE);
        AppUtils.animateLoadingView(true, loadingView);
    }

    /**
     * Sends an authorised DELETE to the geofence endpoint with "id=<id>"; the outcome is handled
     * in onAsyncTaskFinished.
     */
    private static class DeleteGeofenceTask extends SolaceApiTask {
        public DeleteGeofenceTask(Context context, String id) {
            super(new SecurePreferencesManager(context).getAuthCode(),
                    "geofence", "id=" + id);
            setHttpMethod(HttpTask.HttpMethod.DELETE);
        }
    }
}
