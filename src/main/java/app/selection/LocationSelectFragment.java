/*
 * Lists every stored user location type as a checkable row, and starts a row checked when a code
 * record with the same id exists. onCreate calls loadSelections to fill the item list and the list
 * of already selected ids from Realm. onCreateView then binds the views, wires the select-all and
 * deselect-all buttons and hands that same list to a LocationAdapter. getSelectedData reads the
 * check flags back, so edits made in the rows and by the buttons flow straight into its result.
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

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;
import io.realm.Realm;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import java.util.ArrayList;
import java.util.List;

import app.model.CodeRecord;
import app.model.UserLocationType2;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.LocationType;

public class LocationSelectFragment extends Fragment {
    public static final String TAG = "LocationSelectFragment";

    protected ConstraintLayout layout;
    protected RecyclerView recyclerView;
    private Button selectAllButton;
    private Button deselectAllButton;

    /**
     * One entry per UserLocationType2 row, in query order; the adapter and getSelectedData share
     * this instance.
     */
    private ArrayList<CheckableItem<LocationTypeItem>> items = new ArrayList<>();

    /**
     * Ids of code records that matched an item at load time; it is not updated when the user
     * changes checks.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();

    /**
     * The arguments bundle is empty and nothing in this class reads it; the data comes from Realm
     * in onCreate.
     */
    public static LocationSelectFragment newInstance() {
        Bundle args = new Bundle();
        LocationSelectFragment fragment = new LocationSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setAllChecked(boolean checked) {
        if (recyclerView.getAdapter() == null) {
            Log.e(TAG, "No adapter for " + recyclerView.getClass().getSimpleName() + ", can not update data set to " + checked);
            return;
        }

        // Changes the shared items in place, so getSelectedData sees the new state even for rows
        // that are not on screen.
        for (CheckableItem<LocationTypeItem> item : items) {
            item.second = checked;
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void loadSelections() {
        // Try-with-resources closes the Realm on every path; on a Realm error the stack trace is
        // printed and items keeps whatever was added before the failure.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            for (UserLocationType2 location2 : realm.where(UserLocationType2.class).findAll()) {
                CheckableItem<LocationTypeItem> entity = new CheckableItem<LocationTypeItem>(
                        new LocationTypeItem(new LocationType(location2)), false);
                items.add(entity);
            }


            // Each code record checks only the first item whose user location type id equals its
            // code, and adds that code once per record; codes with no item are skipped. For
            // example, records A, A and C over items A and B check A and leave selectedIds as A,
            // A.
            for (CodeRecord codeRecord : realm.where(CodeRecord.class).findAll()) {
                for (CheckableItem<LocationTypeItem> item : items) {
                    if (item.first.locationType.getUserLocationTypeId().equals(codeRecord.getCode())) {
                        item.second = true;
                        selectedIds.add(codeRecord.getCode());
                        break;
                    }
                }
            }
        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
        }

    }

    private void onSelectAllClick(View view) {
        setAllChecked(true);
    }

    private void onDeselectAllClick(View view) {
        setAllChecked(false);
    }

    /**
     * Must run after bindViews and loadSelections, since it wraps the current items list and
     * attaches to recyclerView.
     */
    public void setupAdapter() {
        LocationAdapter adapter = new LocationAdapter(items);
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
     * 1st ArrayList holds the ids of the checked user location types
     * 2nd ArrayList holds the ids that were already selected in CodeRecords
     */
    public ArrayList<ArrayList<String>> getSelectedData() {
        // Builds a fresh list of checked ids and pairs it with the selectedIds field itself, not a
        // copy; null items or items without a location type are skipped.
        ArrayList<ArrayList<String>> result = new ArrayList<>();

        ArrayList<String> locationUserTypeIds = new ArrayList<>();

        for (CheckableItem<LocationTypeItem> item : items) {
            if (item != null
                    && item.first != null
                    && item.first.locationType != null
                    && item.second) {
                locationUserTypeIds.add(item.first.locationType.getUserLocationTypeId());
            }
        }

        result.add(locationUserTypeIds);
        result.add(selectedIds);

        return result;
    }

    private class LocationAdapter extends BaseAdapter2<LocationTypeItem> {

        LocationAdapter(List<CheckableItem<LocationTypeItem>> checkableItems) {
            super(checkableItems);
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.checked_cell_for_user_location, parent, false);
            return new BaseViewHolder(view);
        }
    }
}
