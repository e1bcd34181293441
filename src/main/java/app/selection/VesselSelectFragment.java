/*
 * Shows every stored vessel as a checkable row, pre-checked when a VesselIdentity with the same
 * vessel id exists. onCreate calls loadSelections to build the items and the list of already
 * selected ids from Realm. onCreateView binds the views, wires select-all and deselect-all, and
 * attaches a plain BaseAdapter2 over the same items. getSelectedData then reports the currently
 * checked vessel ids alongside the ids selected at load time.
 */
package app.selection;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseAdapter2;
import items.CheckableItem;

import io.realm.Realm;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import app.model.VesselDetails;
import app.model.VesselIdentity;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Vessel;

public class VesselSelectFragment extends Fragment {
    public static final String TAG = "VesselSelectFragment";

    protected ConstraintLayout layout;
    protected RecyclerView recyclerView;
    private Button selectAllButton;
    private Button deselectAllButton;

    private ArrayList<CheckableItem<VesselItem>> items = new ArrayList<>();

    /**
     * Filled only in loadSelections; checks made later do not change it.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();

    /**
     * No arguments are set; the data comes from Realm in onCreate.
     */
    public static VesselSelectFragment newInstance() {
        return new VesselSelectFragment();
    }

    private void setAllChecked(boolean checked) {
        if (recyclerView.getAdapter() == null) {
            Log.e(TAG, "No adapter for " + recyclerView.getClass().getSimpleName() + ", can not update data set to " + checked);
            return;
        }

        // Flags change on the shared items list, so rows scrolled off screen are covered too and
        // getSelectedData sees the result.
        for (CheckableItem<VesselItem> item : items) {
            item.second = checked;
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void loadSelections() {
        // Realm exceptions are not caught here and propagate out of onCreate; try-with-resources
        // still closes the instance.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            for (VesselDetails vesselDetails : realm.where(VesselDetails.class).findAll()) {
                CheckableItem<VesselItem> entity = new CheckableItem<VesselItem>(
                        new VesselItem(new Vessel(vesselDetails)), false);
                items.add(entity);
            }


            // Each identity checks the first item with the same vessel id and adds that id once
            // per identity; ids with no vessel are ignored. Two identities for vessel V1 leave V1
            // checked and selectedIds as V1, V1.
            for (VesselIdentity vesselIdentity : realm.where(VesselIdentity.class).findAll()) {
                for (CheckableItem<VesselItem> item : items) {
                    if (item.first.vessel.getVesselId().equals(vesselIdentity.getVesselId())) {
                        item.second = true;
                        selectedIds.add(vesselIdentity.getVesselId());
                        break;
                    }
                }
            }
        }

    }

    private void onSelectAllClick(View view) {
        setAllChecked(true);
    }

    private void onDeselectAllClick(View view) {
        setAllChecked(false);
    }

    private void setupAdapter() {
        // Wraps the items list itself, so row checks and the buttons both edit the data
        // getSelectedData reads.
        BaseAdapter2<VesselItem> adapter = new BaseAdapter2<>(items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadSelections();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checked_data, container, false);

        bindViews(view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        selectAllButton.setOnClickListener(v -> onSelectAllClick(v));
        deselectAllButton.setOnClickListener(v -> onDeselectAllClick(v));

        setupAdapter();

        return view;
    }

    protected void bindViews(View view) {
        layout = view.findViewById(R.id.constraintLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        selectAllButton = view.findViewById(R.id.selectAllButton);
        deselectAllButton = view.findViewById(R.id.deselectAllButton);
    }

    /**
     * 1st ArrayList holds the ids of the checked vessels
     * 2nd ArrayList holds the vessel ids that were already selected
     */
    public ArrayList<ArrayList<String>> getSelectedData() {
        // Returns a new list of checked ids first and the selectedIds field itself second; entries
        // without a vessel are skipped.
        ArrayList<ArrayList<String>> result = new ArrayList<>();

        ArrayList<String> vesselIds = new ArrayList<>();

        for (CheckableItem<VesselItem> item : items) {
            if (item != null
                    && item.first != null
                    && item.first.vessel != null
                    && item.second) {
                vesselIds.add(item.first.vessel.getVesselId());
            }
        }

        result.add(vesselIds);
        result.add(selectedIds);

        return result;
    }
}
