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
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.LocationType;
import uk.co.obsania.solacelivetracking.realm.RealmLocationType;
import uk.co.obsania.solacelivetracking.realm.RealmUserLocationType;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedAdapter;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedObject;

/**
 * Checklist of all known location types, ticked where the user already has that type. getData
 * reports the current ticks together with the ticks set at load time.
 */
public class LocationTypeFiltersFragment extends Fragment implements DataOverFilterFragment{
    // Tag of the Fragment.
    public static final String TAG = LocationTypeFiltersFragment.class.getSimpleName();

    protected ConstraintLayout parent;
    protected RecyclerView recyclerView;

    private Button selectAllButton;
    private Button deselectAllButton;

    /**
     * Built once in onCreate and passed to the adapter by reference. The select and deselect
     * buttons change these objects in place.
     */
    private ArrayList<CheckedObject<DrawableLocationType>> checkedLocationTypes = new ArrayList<>();
    /**
     * Ids that were ticked when the list was built. User selection never changes them.
     */
    private ArrayList<String> initialLocationTypeIds = new ArrayList<>();

    public static LocationTypeFiltersFragment newInstance(){
        LocationTypeFiltersFragment fragment = new LocationTypeFiltersFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView. The list is only ever appended to, so rebuilding
        // it on each view creation would add every type again.
        buildCheckedUserLocation();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checked_data, container, false);
        connectIds(view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        selectAllButton.setOnClickListener(mView -> updateDataSet(true));
        deselectAllButton.setOnClickListener(mView -> updateDataSet(false));

        loadSelectedIndex();

        return view;
    }

    protected void connectIds(View view){
        parent = view.findViewById(R.id.constraintLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        selectAllButton = view.findViewById(R.id.selectAllButton);
        deselectAllButton = view.findViewById(R.id.deselectAllButton);
    }

    private void updateDataSet(boolean isChecked){
        // Until an adapter is set, the buttons only log.
        if(recyclerView.getAdapter() != null){
            for (CheckedObject<DrawableLocationType> rLType: checkedLocationTypes) {
                rLType.y = isChecked;
            }
            //noinspection ConstantConditions
            recyclerView.getAdapter().notifyDataSetChanged();
        }else{
            Log.e(TAG, "No adapter for " + recyclerView.getClass().getSimpleName() + ", can not update data set to " + isChecked);
        }
    }

    public void loadSelectedIndex(){
        recyclerView.setAdapter(new CheckedLocationAdapter(checkedLocationTypes));
    }

    private void buildCheckedUserLocation(){
        // If Realm fails, the error is only printed. The list may then be empty or partly built,
        // with nothing ticked.
        try(Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // Get all the known location types from the database and add them to the out set.
            for (RealmLocationType realmType : realm.where(RealmLocationType.class).findAll()) {
                checkedLocationTypes.add(new CheckedObject<>(
                        new DrawableLocationType(new LocationType(realmType)),
                        false));
            }

            // Get all the realm user locations from the database. These are used to check the
            // grouped checked user locations.
            for(RealmUserLocationType realmUserLocation : realm.where(RealmUserLocationType.class).findAll()){
                // Attempt to find one in the checked user locations and mark is as checked.
                for(CheckedObject<DrawableLocationType> checkedUserLoc : checkedLocationTypes){
                    // This does not do a deep check of the data. A possible check would be to
                    // ensure that the icon id isn't different but other information could
                    // be different as well. The assumption here is that the user location type
                    // id uniquely identifies the user location type.
                    if(checkedUserLoc.x.locationType.getUserLocationTypeId().equals(realmUserLocation.getUserLocationTypeId())){
                        // The break means only the first matching entry is ticked. A user type id
                        // with no matching location type is neither ticked nor recorded.
                        checkedUserLoc.y = true;
                        // Each matching user record adds its id, so a user type stored twice in
                        // Realm is listed twice.
                        initialLocationTypeIds.add(realmUserLocation.getUserLocationTypeId());
                        // Don't need to continue searching, move onto the next user location.
                        break;
                    }
                }
            }
        }catch (RealmException | RealmFileException e){
            // Failed to get the known users locations from the database, log error.
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<ArrayList<String>> getData(){
        // The result always has two lists. Index 0 holds the ids ticked now and index 1 the ids
        // ticked at load time. Entries with a null wrapper or location type are skipped.
        ArrayList<ArrayList<String>> outAuthorized = new ArrayList<>();

        ArrayList<String> filtersList = new ArrayList<>();
        for(CheckedObject<DrawableLocationType> cLocation : checkedLocationTypes){
            if(cLocation != null && cLocation.x != null && cLocation.x.locationType != null){
                if(cLocation.y){
                    filtersList.add(cLocation.x.locationType.getUserLocationTypeId());
                }
            }
        }
        outAuthorized.add(filtersList);
        // Added by reference, so a caller that changes this list also changes the fragment's
        // field.
        outAuthorized.add(initialLocationTypeIds);

        return outAuthorized;
    }

    private class CheckedLocationAdapter extends CheckedAdapter {

        CheckedLocationAdapter(List data) {
            super(data);
        }

        /**
         * Every row uses the user-location cell layout, whatever the viewType.
         */
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.checked_cell_for_user_location, parent, false);
            return new ViewHolder(itemView);
        }
    }
}
