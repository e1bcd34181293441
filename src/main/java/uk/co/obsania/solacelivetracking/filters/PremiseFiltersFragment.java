/*
 * Lets the user pick which premise groups to follow, and saves that choice. In onCreate every
 * premise group is read from Realm in name order and wrapped in a CheckedObject; groups that
 * already have a stored user record start checked, and their ids are kept. When the view is built,
 * a PremiseListAsyncTask creates the card adapter over that same list, and the adapter is attached
 * once the task reports success. Switches, row taps, search and the select-all buttons all change
 * the shared CheckedObjects, and getData then writes the checked groups back to Realm and returns
 * the premise ids they contain.
 */
package uk.co.obsania.solacelivetracking.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.jalverex.android.search.SearchView;
import com.jalverex.android.task.AbstractAsyncTask;
import com.jalverex.android.task.AsyncTaskCallback;
import com.jalverex.android.view.LoadingView;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.file.bitmap.IconManager;
import uk.co.obsania.solacelivetracking.model.PremiseGroup;
import uk.co.obsania.solacelivetracking.realm.RealmPremise;
import uk.co.obsania.solacelivetracking.realm.RealmPremiseGroup;
import uk.co.obsania.solacelivetracking.realm.RealmUserPremise;
import uk.co.obsania.solacelivetracking.realm.RealmUserPremiseGroup;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedAdapter;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedObject;

public class PremiseFiltersFragment extends Fragment implements DataOverFilterFragment, TextWatcher, AsyncTaskCallback {
    public static final String TAG = "PremiseFiltersFragment";

    protected ConstraintLayout parent;
    private SearchView searchView;
    protected RecyclerView recyclerView;
    private Button selectAllButton;
    private Button deselectAllButton;
    private LoadingView loadingView;

    private PremiseCardAdapter adapter;

    private ArrayList<CheckedObject<DrawablePremise>> checkedPremises = new ArrayList<>();
    private ArrayList<String> initialPremiseIds = new ArrayList<>();
    /**
     * The single list of all groups. The adapter, and any filtered list passed to it, hold these
     * same CheckedObject instances, so a toggle in any view is seen by getData.
     */
    private ArrayList<CheckedObject<DrawablePremiseGroup>> checkedPremiseGroups = new ArrayList<>();
    /**
     * Ids of groups that were checked when the fragment was created. getData returns them
     * unchanged so callers can compare them with the new selection.
     */
    private ArrayList<String> initialPremiseGroupIds = new ArrayList<>();

    public static PremiseFiltersFragment newInstance() {
        return new PremiseFiltersFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than onCreateView, so the checked state survives the view being
        // recreated, and the list is filled before the async task wraps it in an adapter.
        buildCheckedPremiseGroups();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_checked_premise_data, container, false);
        connectIds(v);

        searchView.addTextChangedListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Select and deselect apply to every group, including ones hidden by the current search
        // text.
        selectAllButton.setOnClickListener(v1 -> updateDataSet(true));
        deselectAllButton.setOnClickListener(v12 -> updateDataSet(false));

        // The adapter is created by this task, because its constructor loads an icon bitmap for
        // each group. Until the task finishes, recyclerView has no adapter and search input is
        // ignored.
        PremiseListAsyncTask asyncTask = new PremiseListAsyncTask();
        asyncTask.setCallback(this);
        asyncTask.execute();

        return v;
    }

    protected void connectIds(View v) {
        parent = (ConstraintLayout) v.findViewById(R.id.constraintLayout);
        searchView = (SearchView) v.findViewById(R.id.searchView);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        selectAllButton = (Button) v.findViewById(R.id.selectAllButton);
        deselectAllButton = (Button) v.findViewById(R.id.deselectAllButton);
        loadingView = (LoadingView) v.findViewById(R.id.loadingView);
    }

    private void updateDataSet(boolean checked) {
        // Guards against a button press before onAsyncTaskFinished has attached the adapter.
        if (recyclerView.getAdapter() == null) {
            Log.e(TAG, "No adapter for " + recyclerView.getClass().getSimpleName() + ", can not update data set to " + checked);
            return;
        }

        for (CheckedObject<DrawablePremiseGroup> premiseGroup : checkedPremiseGroups) {
            premiseGroup.y = checked;
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void initAdapter() {
        adapter = new PremiseCardAdapter(getContext(), checkedPremiseGroups);
    }

    private void loadSelectedIndex() {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        updateVisiblePremiseForSearch(charSequence);
    }

    private void buildCheckedPremiseGroups() {
        try(Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // Groups are sorted ascending by premiseGroupName, and each starts unchecked.
            for (RealmPremiseGroup rpg : realm.where(RealmPremiseGroup.class).sort("premiseGroupName", Sort.ASCENDING).findAll()) {
                checkedPremiseGroups.add(new CheckedObject<>(new DrawablePremiseGroup(new PremiseGroup(rpg)), false));
            }

            for (RealmUserPremiseGroup userPremiseGroup : realm.where(RealmUserPremiseGroup.class).findAll()) {
                // Linear search for the matching group. A stored id with no matching group is
                // skipped, while a stored id that appears twice is added to initialPremiseGroupIds
                // twice.
                for (CheckedObject<DrawablePremiseGroup> checkedPremiseGroup : checkedPremiseGroups) {
                    if (checkedPremiseGroup.x.premiseGroup.getPremiseGroupId().equals(userPremiseGroup.getPremiseGroupId())) {
                        checkedPremiseGroup.y = true;
                        this.initialPremiseGroupIds.add(userPremiseGroup.getPremiseGroupId());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public ArrayList<ArrayList<String>> getData() {
        ArrayList<ArrayList<String>> ids = new ArrayList<>();

        try(Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(realm1 -> {
                ArrayList<String> checkedPremiseGroupIds = new ArrayList<>();
                // All stored user premise group records are deleted and then rewritten from the
                // checked entries, so after the transaction the stored set matches the current
                // switches exactly.
                realm1.where(RealmUserPremiseGroup.class).findAll().deleteAllFromRealm();
                for (CheckedObject<DrawablePremiseGroup> checkedPremiseGroup : checkedPremiseGroups) {
                    // Entries that are incomplete or unchecked are skipped.
                    if (checkedPremiseGroup != null && checkedPremiseGroup.x != null && checkedPremiseGroup.x.premiseGroup != null && checkedPremiseGroup.y) {
                        String id = checkedPremiseGroup.x.premiseGroup.getPremiseGroupId();
                        checkedPremiseGroupIds.add(id);
                        realm1.copyToRealmOrUpdate(new RealmUserPremiseGroup(id));
                    }
                }

                ArrayList<String> premiseIds = new ArrayList<>();
                // Every RealmUserPremise record is cleared in the same transaction. Premise ids
                // are then found by looking up the premises of each checked group; for example,
                // checked groups A (premises p1, p2) and B (p3) give [p1, p2, p3].
                realm1.where(RealmUserPremise.class).findAll().deleteAllFromRealm();
                for (String checkedPremiseGroupId : checkedPremiseGroupIds) {
                    for (RealmPremise rp : realm.where(RealmPremise.class).equalTo("premiseGroupId", checkedPremiseGroupId).findAll()) {
                        premiseIds.add(rp.getPremiseId());
                    }
                }
                // The result always has two entries: index 0 holds the premise ids of the checked
                // groups, and index 1 holds the group ids that were checked at load time.
                ids.add(premiseIds);
                ids.add(initialPremiseGroupIds);
            });
        }

        return ids;
    }

    @Override
    public void onAsyncTaskFinished(AbstractAsyncTask task, Exception ex) {
        // The adapter is attached only when the task finished without an exception; otherwise the
        // list stays empty.
        if (ex == null) {
            loadSelectedIndex();
        }
    }

    private void updateVisiblePremiseForSearch(CharSequence charSequence) {
        ArrayList<CheckedObject<DrawablePremiseGroup>> filteredPremises = new ArrayList<>();

        String charString = String.valueOf(charSequence).toLowerCase();
        // If the adapter does not exist yet, typed text has no effect.
        if (adapter == null) return;
        // Matching is a case-insensitive substring test on the group name; for example, "dock"
        // matches "North Dock". An empty query restores the full list.
        if (charString.length() == 0)
            adapter.setData(checkedPremiseGroups);
        else {
            for (CheckedObject<DrawablePremiseGroup> premise : checkedPremiseGroups) {
                if (premise.x.premiseGroup.getPremiseGroupName().toLowerCase().contains(charString))
                    filteredPremises.add(premise);
            }
            adapter.setData(filteredPremises);
        }
    }

    private void loadAllPremises() {
    }

    private class PremiseListAsyncTask extends AbstractAsyncTask {

        @Override
        protected Exception doInBackground(Void... voids) {
            initAdapter();
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);

            // The loading indicator is hidden when the task ends, whether or not it succeeded.
            loadingView.setVisibility(View.GONE);
        }
    }

    private class PremiseCardAdapter extends CheckedAdapter<DrawablePremiseGroup> {
        /**
         * Maps a premise group id to its icon. Groups with no icon id get no entry, and groups
         * whose bitmap is missing locally map to null.
         */
        private Map<String, Drawable> drawableMap = new HashMap<>();

        public PremiseCardAdapter(Context context, List<CheckedObject<DrawablePremiseGroup>> data) {
            super(data);

            try(Realm realm = Realm.getDefaultInstance()) {
                for (RealmPremiseGroup premiseGroup : realm.where(RealmPremiseGroup.class).findAll()) {
                    if (premiseGroup.getIconId() == null) continue;
                    Drawable d = drawableForPremiseGroupIconId(context, premiseGroup.getIconId());
                    drawableMap.put(premiseGroup.getPremiseGroupId(), d);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            CheckedObject<DrawablePremiseGroup> checkedObject = data.get(i);
            String title = checkedObject.x.getTitle();
            Drawable d = drawableMap.get(checkedObject.x.premiseGroup.getPremiseGroupId());

            if (title == null) title = "";
            viewHolder.cellSwitch.setChecked(checkedObject.y);
            viewHolder.textView.setText(title);

            if (d != null) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.imageView.setImageDrawable(d);
            } else {
                // INVISIBLE rather than GONE keeps the row layout aligned when a group has no
                // icon.
                viewHolder.imageView.setVisibility(View.INVISIBLE);
            }

            // Listeners are set again on every bind because row views are recycled. The row is
            // looked up by getAdapterPosition when the listener fires, not by the bound index i,
            // so it still points at the right entry after the view is reused.
            viewHolder.cellSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                CheckedObject<DrawablePremiseGroup> checkedObject1 = data.get(viewHolder.getAdapterPosition());
                checkedObject1.y = buttonView.isChecked();
            });

            // A tap on the row flips the flag and updates the switch. The switch listener then
            // writes the same value back.
            viewHolder.constraintLayout.setOnClickListener(v -> {
                CheckedObject<DrawablePremiseGroup> checkedObject12 = data.get(viewHolder.getAdapterPosition());
                checkedObject12.y = !checkedObject12.y;
                viewHolder.cellSwitch.setChecked(checkedObject12.y);
            });
        }

        private Drawable drawableForPremiseGroupIconId(Context context, String iconId) {
            // Returns null when IconManager has no locally stored bitmap for the id.
            Bitmap bitmap = new IconManager(context).getIconLocal(iconId);
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
            return null;
        }
    }
}
