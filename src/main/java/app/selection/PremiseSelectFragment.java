/*
 * Lets the user check premise groups, filter them by name, and turn the checked groups into
 * premise ids. onCreate reads all premise groups sorted by name and checks those whose ids are
 * stored as ValueRecord rows. onCreateView binds the views and starts LoadPremisesTask, which
 * builds a PremiseAdapter with preloaded group icons; the adapter is attached only when the task
 * reports no exception. Filtering swaps the adapter's entries for a sublist of the same item
 * objects, so checks made while filtered land in premiseGroupItems, which getSelectedData writes
 * back to Realm.
 */
package app.selection;

import android.content.Context;
import android.content.res.Resources;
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
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseAdapter2;
import items.CheckableItem;

import com.jalverex.android.search.SearchView;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.view.LoadingView;

import io.realm.Sort;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.obsania.solacelivetracking.db.SolaceDB;
import images.ImageLoader;

import app.model.Premise2;
import app.model.PremiseGroup2;
import app.model.ValueRecord;
import app.model.IdentifierRecord;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.PremiseGroup;

public class PremiseSelectFragment extends Fragment implements TextWatcher, TaskCallback {
    public static final String TAG = "PremiseSelectFragment";

    private ArrayList<CheckableItem<PremiseItem>> items = new ArrayList<>();

    private ArrayList<String> selectedUserIds = new ArrayList<>();

    /**
     * Master list of group rows sorted by name; the adapter starts with this list, and filtering
     * passes either it or a sublist of its objects.
     */
    private ArrayList<CheckableItem<PremiseGroupItem>> premiseGroupItems = new ArrayList<>();

    /**
     * Group ids found in ValueRecord at load time, kept as loaded; getSelectedData returns this
     * list even after it has rewritten ValueRecord.
     */
    private ArrayList<String> selectedPremiseGroupIds = new ArrayList<>();

    protected ConstraintLayout layout;
    private SearchView searchView;
    protected RecyclerView recyclerView;
    private Button selectAllButton;
    private Button deselectAllButton;
    private LoadingView loadingView;

    /**
     * Null until LoadPremisesTask has run createAdapter; filtering is ignored until then.
     */
    private PremiseAdapter adapter;

    private void createAdapter() {
        adapter = new PremiseAdapter(getContext(), premiseGroupItems);
    }

    /**
     * Replaces the stored premise group selection with the checked groups and adds
     * the ids of their premises, then the previously selected group ids, to the result.
     */
    private void collectPremiseSelections(Realm realm, ArrayList<ArrayList<String>> result, Realm realm2) {
        ArrayList<String> premiseGroupIds = new ArrayList<>();

        // Every ValueRecord row is deleted first, so afterwards the table holds exactly the ids
        // checked now, one copyToRealmOrUpdate per checked group.
        realm2.where(ValueRecord.class).findAll().deleteAllFromRealm();

        for (CheckableItem<PremiseGroupItem> item : premiseGroupItems) {
            if (item != null
                    && item.first != null
                    && item.first.premiseGroup != null
                    && item.second) {
                String id = item.first.premiseGroup.getPremiseGroupId();
                premiseGroupIds.add(id);
                realm2.copyToRealmOrUpdate(new ValueRecord(id));
            }
        }

        ArrayList<String> premiseIds = new ArrayList<>();

        // IdentifierRecord rows are cleared here and nothing in this method adds new ones.
        realm2.where(IdentifierRecord.class).findAll().deleteAllFromRealm();

        // Ids come out grouped by checked group in list order; for example two checked groups with
        // three and two premises yield five ids.
        for (String groupId : premiseGroupIds) {
            for (Premise2 premise2 : realm.where(Premise2.class).equalTo("premiseGroupId", groupId).findAll()) {
                premiseIds.add(premise2.getPremiseId());
            }
        }

        result.add(premiseIds);
        // The second result list is the field loaded in onCreate, not the group ids just saved.
        result.add(selectedPremiseGroupIds);
    }

    private void onSelectAllClick(View view) {
        setAllChecked(true);
    }

    private void onDeselectAllClick(View view) {
        setAllChecked(false);
    }

    private void setupAdapter() {
        // Attaches whatever adapter createAdapter built; before the task finishes that field is
        // still null.
        recyclerView.setAdapter(adapter);
    }

    public static PremiseSelectFragment newInstance() {
        return new PremiseSelectFragment();
    }

    /**
     * Walks premiseGroupItems, not the adapter's entries, so groups hidden by the current filter
     * are checked or unchecked as well.
     */
    private void setAllChecked(boolean checked) {
        // The adapter is attached only when LoadPremisesTask succeeds, so pressing either button
        // before then only logs.
        if (recyclerView.getAdapter() == null) {
            Log.e(TAG, "No adapter for " + recyclerView.getClass().getSimpleName() + ", can not update data set to " + checked);
            return;
        }

        for (CheckableItem<PremiseGroupItem> item : premiseGroupItems) {
            item.second = checked;
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void filterPremises(CharSequence filter) {
        if (adapter == null) {
            return;
        }
        ArrayList<CheckableItem<PremiseGroupItem>> filtered = new ArrayList<>();
        // Matching is a case-insensitive substring test on the group name; typing "North" keeps
        // "Northgate" and "Far North".
        String f = String.valueOf(filter).toLowerCase();
        ArrayList<CheckableItem<PremiseGroupItem>> newItems = null;

        // An empty filter restores the full master list, so the adapter again shows every group.
        if (f.length() == 0) {
            newItems = premiseGroupItems;
        } else {
            for (CheckableItem<PremiseGroupItem> entity : premiseGroupItems) {
                PremiseGroup value = entity.first.premiseGroup;
                if (value.getPremiseGroupName().toLowerCase().contains(f)) {
                    filtered.add(entity);
                }
            }
            newItems = filtered;
        }

        // Only the adapter's entries change; the filtered list holds the same item objects, so
        // checking a row while filtered also updates premiseGroupItems.
        adapter.setEntries(newItems);
    }

    private void loadPremises() {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            // Sorting by premiseGroupName here fixes the row order that the adapter and any
            // filtered sublist keep.
            List<PremiseGroup2> premiseGroup2s = realm.where(PremiseGroup2.class).sort("premiseGroupName", Sort.ASCENDING).findAll();

            for (PremiseGroup2 p2 : premiseGroup2s) {
                CheckableItem<PremiseGroupItem> entity = new CheckableItem<PremiseGroupItem>(
                        new PremiseGroupItem(new PremiseGroup(p2)), false);
                premiseGroupItems.add(entity);
            }

            // Unmatched values are ignored. A match checks only the first group with that id, and
            // a duplicated value adds its id to selectedPremiseGroupIds twice.
            for (ValueRecord valueRecord : realm.where(ValueRecord.class).findAll()) {
                for (CheckableItem<PremiseGroupItem> item : premiseGroupItems) {
                    if (item.first.premiseGroup.getPremiseGroupId().equals(valueRecord.getValue())) {
                        item.second = true;
                        selectedPremiseGroupIds.add(valueRecord.getValue());
                        break;
                    }
                }
            }
        }
    }

    public ArrayList<ArrayList<String>> getSelectedData() {
        ArrayList<ArrayList<String>> result = new ArrayList<>();

        // Uses the default Realm, while loading uses SolaceDB's config; executeTransaction commits
        // the ValueRecord and IdentifierRecord changes only if collectPremiseSelections returns
        // without throwing.
        try (Realm realm = Realm.getDefaultInstance()) {
            // result is filled inside the lambda: first the premise ids of the checked groups,
            // then the group ids selected at load time.
            realm.executeTransaction((realm2) -> collectPremiseSelections(realm, result, realm2));
        }

        return result;
    }

    //********************************************************************
    //*
    //* TextWatcher
    //*
    //********************************************************************

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Re-filters on every keystroke, using the search view's full current text.
        filterPremises(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    //********************************************************************
    //*
    //* TaskCallback
    //*
    //********************************************************************

    @Override
    public void onAsyncTaskFinished(CallbackTask callbackTask, Exception exception) {
        // On a failed task no adapter is attached, so the list shows no rows and both buttons only
        // log.
        if (null == exception) {
            setupAdapter();
        }
    }

    //********************************************************************
    //*
    //* Fragment
    //*
    //********************************************************************

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills premiseGroupItems before onCreateView starts the task that builds the adapter
        // around that list.
        loadPremises();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checked_premise_data, container, false);

        bindViews(view);

        // The fragment itself is the TextWatcher, so typing calls filterPremises through
        // onTextChanged.
        searchView.addTextChangedListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        selectAllButton.setOnClickListener(v -> onSelectAllClick(v));
        deselectAllButton.setOnClickListener(v -> onDeselectAllClick(v));


        // doInBackground builds the adapter, including every group icon load, and the fragment is
        // the callback that attaches it.
        LoadPremisesTask task = new LoadPremisesTask();
        task.setCallback(this);
        task.execute();

        return view;
    }

    protected void bindViews(View view) {
        layout = view.findViewById(R.id.constraintLayout);
        searchView = view.findViewById(R.id.searchView);
        recyclerView = view.findViewById(R.id.recyclerView);
        selectAllButton = view.findViewById(R.id.selectAllButton);
        deselectAllButton = view.findViewById(R.id.deselectAllButton);
        loadingView = view.findViewById(R.id.loadingView);
    }

    private class LoadPremisesTask extends CallbackTask {
        @Override
        protected Exception doInBackground(Void... voids) {
            // Returning null signals success, which lets onAsyncTaskFinished attach the adapter.
            createAdapter();
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);

            // Hides the loading view whether or not an exception was returned.
            loadingView.setVisibility(View.GONE);
        }
    }

    private class PremiseAdapter extends BaseAdapter2<PremiseGroupItem> {

        /**
         * Icon per group id, filled once in the constructor; a group whose bitmap fails to load
         * maps to null.
         */
        private Map<String, Drawable> drawableCache = new HashMap<>();

        public PremiseAdapter(Context context, List<CheckableItem<PremiseGroupItem>> items) {
            super(items);

            // Reads all PremiseGroup2 rows from the default Realm, apart from the items passed in,
            // and loads an icon only for groups that have an icon id.
            try (Realm realm = Realm.getDefaultInstance()) {
                for (PremiseGroup2 group : realm.where(PremiseGroup2.class).findAll()) {
                    if (group.getIconId() != null) {
                        Drawable icon = loadDrawable(context, group.getIconId());
                        drawableCache.put(group.getPremiseGroupId(), icon);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // entries is the adapter's current list, filtered or not, so position indexes the
            // visible rows.
            CheckableItem<PremiseGroupItem> currEntity = entries.get(position);
            String title = currEntity.first.getTitle();
            Drawable d = drawableCache.get(currEntity.first.premiseGroup.getPremiseGroupId());

            if (title == null) {
                title = "";
            }

            // Cleared first so that setting the box from the item does not fire a listener while
            // the row is being bound.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(currEntity.second);
            holder.titleView.setText(title);

            ImageView imageView = holder.iconView;
            if (d == null) {
                // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(d);
            }

            holder.checkBox.setOnCheckedChangeListener((button, isChecked) -> onItemCheckChanged(holder, button, isChecked));
            holder.cellView.setOnClickListener(v -> onItemClicked(holder, v));
        }

        private void onItemClicked(PremiseAdapter.BaseViewHolder holder, View view) {
            int position = holder.getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to a row, for example during removal,
            // so the click is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            CheckableItem<PremiseGroupItem> entity = entries.get(position);

            // Toggles the item first; setChecked then fires onItemCheckChanged, which writes the
            // same value again.
            boolean checked = !entity.second;
            entity.second = checked;
            holder.checkBox.setChecked(checked);
        }

        private void onItemCheckChanged(BaseViewHolder holder, CompoundButton button, boolean isChecked) {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Keeps the item in step with a direct tap on the checkbox.
            CheckableItem<PremiseGroupItem> entity = entries.get(position);
            entity.second = button.isChecked();
        }

        private Drawable loadDrawable(Context context, String iconId) {
            Resources res = context.getResources();
            Drawable d = null;
            // A new ImageLoader is made per icon; a null bitmap gives a null drawable, which
            // onBindViewHolder shows as a hidden icon.
            Bitmap bitmap = new ImageLoader(context).getBitmap(iconId);

            if (bitmap != null) {
                d = new BitmapDrawable(res, bitmap);
            }

            return d;
        }
    }
}
