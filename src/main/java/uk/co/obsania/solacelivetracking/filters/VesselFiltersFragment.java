/*
 * Shows every vessel as a checkable row and reports which ones are selected. In onCreate all
 * vessels are read from Realm and wrapped in CheckedObjects; vessels that have a stored user
 * vessel record start checked, and their ids are kept. The view attaches a CheckedAdapter over
 * that list right away, and the select-all buttons flip every flag. getData only reads the flags
 * and does not write to Realm.
 */
package uk.co.obsania.solacelivetracking.filters;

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

import io.realm.Realm;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.Vessel;
import uk.co.obsania.solacelivetracking.realm.RealmUserVessel;
import uk.co.obsania.solacelivetracking.realm.RealmVessel;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedAdapter;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedObject;

public class VesselFiltersFragment extends Fragment implements DataOverFilterFragment {
    public static final String TAG = "VesselFiltersFragment";

    protected ConstraintLayout parent;
    protected RecyclerView recyclerView;
    private Button selectAllButton;
    private Button deselectAllButton;

    /**
     * The adapter holds this same list, so row toggles change these objects directly.
     */
    private ArrayList<CheckedObject<DrawableVessel>> checkedVessels = new ArrayList<>();
    /**
     * Ids of the vessels checked at load, returned unchanged by getData as its second entry.
     */
    private ArrayList<String> initialVesselIds = new ArrayList<>();

    public static VesselFiltersFragment newInstance() {
        return new VesselFiltersFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildCheckedVessels();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_checked_data, container, false);
        connectIds(v);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        selectAllButton.setOnClickListener(v1 -> updateDataSet(true));
        deselectAllButton.setOnClickListener(v12 -> updateDataSet(false));

        // The adapter is attached synchronously here, so the buttons' null-adapter guard only
        // matters if the view is not yet created.
        loadSelectedIndex();

        return v;
    }

    protected void connectIds(View v) {
        parent = (ConstraintLayout) v.findViewById(R.id.constraintLayout);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        selectAllButton = (Button) v.findViewById(R.id.selectAllButton);
        deselectAllButton = (Button) v.findViewById(R.id.deselectAllButton);
    }

    private void updateDataSet(boolean checked) {
        if (recyclerView.getAdapter() == null) {
            Log.e(TAG, "No adapter for " + recyclerView.getClass().getSimpleName() + ", can not update data set to " + checked);
            return;
        }

        for (CheckedObject<DrawableVessel> checkedObj : checkedVessels) {
            checkedObj.y = checked;
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void loadSelectedIndex() {
        recyclerView.setAdapter(new CheckedAdapter<>(checkedVessels));
    }

    private void buildCheckedVessels() {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // Vessels keep the order Realm returns them in, with no sort applied, and each starts
            // unchecked.
            for (RealmVessel rv : realm.where(RealmVessel.class).findAll()) {
                checkedVessels.add(new CheckedObject<>(new DrawableVessel(new Vessel(rv)), false));
            }

            for (RealmUserVessel userVessel : realm.where(RealmUserVessel.class).findAll()) {
                for (CheckedObject<DrawableVessel> cv : checkedVessels) {
                    // The first matching vessel is checked and the loop stops. A stored id with no
                    // matching vessel is ignored.
                    if (cv.x.vessel.getVesselId().equals(userVessel.getVesselId())) {
                        cv.y = true;
                        this.initialVesselIds.add(userVessel.getVesselId());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public ArrayList<ArrayList<String>> getData() {
        // Returns [selected vessel ids, initially selected ids]. For example, if vessels V1 and V2
        // started checked and the user then unchecks V2 and checks V3, the result is [[V1, V3],
        // [V1, V2]].
        ArrayList<ArrayList<String>> vesselIdData = new ArrayList<>();

        ArrayList<String> selectedVesselIds = new ArrayList<>();
        for (CheckedObject<DrawableVessel> checkedVessel : checkedVessels) {
            if (checkedVessel != null && checkedVessel.x != null && checkedVessel.x.vessel != null && checkedVessel.y) {
                selectedVesselIds.add(checkedVessel.x.vessel.getVesselId());
            }
        }

        vesselIdData.add(selectedVesselIds);
        vesselIdData.add(initialVesselIds);

        return vesselIdData;
    }
}
