/*
 * Lets the user choose feed categories and risks as filters, showing one segment at a time in a
 * RecyclerView. onCreate fills the two lists of checkable items from one of three sources: an
 * ItemProvider host, the settings activity, or Realm. It then records which ids start out checked.
 * Each segment switch puts a new BaseAdapter2 over the same list, so the switches write straight
 * into those items and the checks survive switching. getSelectedFilters reads the items at call
 * time.
 */
package app.selection;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseAdapter2;
import items.CheckableItem;
import theme.CacheCleaner;

import com.jalverex.android.segmentControl.SegmentControl;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import app.model.CategoryIdRecord;
import app.model.CategoryRecord;
import app.model.Risk2;
import app.model.RiskLevelRecord;

import uk.co.obsania.solacelivetracking.ActivityNotificationSettings;
import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.FeedCategory;
import uk.co.obsania.solacelivetracking.model.Risk;

/**
 * Intelligence filter: feed categories and risks in two segments, one switch per row. The host
 * reads the choice back through getSelectedFilters, or keeps the lists itself (ItemProvider).
 */
public class AlertsFragment extends Fragment {
    /**
     * Used as the log tag in setAllChecked.
     */
    public static final String TAG = AlertsFragment.class.getSimpleName();

    /**
     * A host that loads and saves the checkable items itself. The fragment then shows and edits
     * those same lists.
     */
    public interface ItemProvider {
        /**
         * The lists returned here are kept and edited in place, so the host sees every toggle
         * without copying anything back.
         */
        List<CheckableItem<FeedCategoryItem>> getCategoryItems();
        List<CheckableItem<RiskItem>> getRiskItems();
    }

    /**
     * Set by the two-argument constructor or, after a recreation through the no-argument
     * constructor, taken from getActivity in onCreate.
     */
    private Activity activity;
    /**
     * True for the notification filters, whose starting state ActivityNotificationSettings has
     * fetched; false for the map filters stored in Realm.
     */
    private boolean notification;

    /**
     * Start empty, so a source that supplies nothing leaves the segment with no rows rather than a
     * null list.
     */
    private List<CheckableItem<FeedCategoryItem>> categoryItems = new ArrayList<>();
    private List<CheckableItem<RiskItem>> riskItems = new ArrayList<>();
    /**
     * Ids checked when the lists were built, returned beside the current choice.
     */
    private ArrayList<String> initialCategoryIds = new ArrayList<>();
    private ArrayList<String> initialRiskIds = new ArrayList<>();

    private RecyclerView recyclerView;
    private SegmentControl segmentControl;

    public AlertsFragment() {
    }

    public AlertsFragment(Activity activity, boolean notification) {
        this.activity = activity;
        this.notification = notification;
    }

    public static AlertsFragment newInstance(Activity activity, boolean notification) {
        return new AlertsFragment(activity, notification);
    }

    /**
     * Builds every item unchecked, then checks those whose id matches a stored selection. A stored
     * id with no matching item is ignored. The inner loop stops at the first match, so with a
     * duplicated id only the first item is checked.
     */
    private void loadSelections() {
        // try-with-resources closes the Realm instance once both lists have been built.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            for (CategoryRecord record : realm.where(CategoryRecord.class).findAll()) {
                categoryItems.add(new CheckableItem<>(new FeedCategoryItem(new FeedCategory(record)), false));
            }
            for (CategoryIdRecord selected : realm.where(CategoryIdRecord.class).findAll()) {
                for (CheckableItem<FeedCategoryItem> item : categoryItems) {
                    if (item.first.category.getCategoryId().equals(selected.getCategoryId())) {
                        item.second = true;
                        break;
                    }
                }
            }
            for (RiskLevelRecord record : realm.where(RiskLevelRecord.class).findAll()) {
                riskItems.add(new CheckableItem<>(new RiskItem(new Risk(record)), false));
            }
            for (Risk2 selected : realm.where(Risk2.class).findAll()) {
                for (CheckableItem<RiskItem> item : riskItems) {
                    if (item.first.risk.getRiskId().equals(selected.getRiskId())) {
                        item.second = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each pair is wrapped in a new CheckableItem, so toggling rows here does not change the check
     * flags held in the activity's own lists. A null list from the activity leaves that segment
     * empty.
     */
    private void copySelections(ActivityNotificationSettings settings) {
        if (settings.getCategories() != null) {
            for (CheckableItem<FeedCategory> item : settings.getCategories()) {
                categoryItems.add(new CheckableItem<>(new FeedCategoryItem(item.first), item.second));
            }
        }
        if (settings.getRisks() != null) {
            for (CheckableItem<Risk> item : settings.getRisks()) {
                riskItems.add(new CheckableItem<>(new RiskItem(item.first), item.second));
            }
        }
    }

    /**
     * Checks with Boolean.TRUE.equals, so a null flag counts as unchecked; the ids come back in
     * list order.
     */
    private static ArrayList<String> checkedCategoryIds(List<CheckableItem<FeedCategoryItem>> items) {
        ArrayList<String> ids = new ArrayList<>();
        for (CheckableItem<FeedCategoryItem> item : items) {
            if (Boolean.TRUE.equals(item.second)) {
                ids.add(item.first.category.getCategoryId());
            }
        }
        return ids;
    }

    private static ArrayList<String> checkedRiskIds(List<CheckableItem<RiskItem>> items) {
        ArrayList<String> ids = new ArrayList<>();
        for (CheckableItem<RiskItem> item : items) {
            if (Boolean.TRUE.equals(item.second)) {
                ids.add(item.first.risk.getRiskId());
            }
        }
        return ids;
    }

    /**
     * Select all and deselect all act on the segment shown: 0 categories, 1 risks.
     */
    private void setAllChecked(boolean checked) {
        // Without an adapter there would be nothing to refresh, so the flags are left unchanged.
        if (recyclerView.getAdapter() == null) {
            Log.e(TAG, "No adapter for " + recyclerView.getClass().getSimpleName() + ", can not update data set to " + checked);
            return;
        }
        if (segmentControl.getSelectedIndex() == 0) {
            for (CheckableItem<FeedCategoryItem> item : categoryItems) {
                item.second = checked;
            }
        } else {
            for (CheckableItem<RiskItem> item : riskItems) {
                item.second = checked;
            }
        }
        // The adapter shows these same item objects, so one full refresh is enough to show the new
        // flags.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Index 0 shows categories and any other index shows risks, the same split that setAllChecked
     * uses.
     */
    private void loadSelectedIndex() {
        if (segmentControl.getSelectedIndex() == 0) {
            recyclerView.setAdapter(new BaseAdapter2<>(categoryItems));
        } else {
            recyclerView.setAdapter(new BaseAdapter2<>(riskItems));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment was recreated without its arguments, so the mode is worked out again from
        // the host: only ActivityNotificationSettings counts as notification mode.
        if (activity == null) {
            activity = getActivity();
            notification = activity instanceof ActivityNotificationSettings;
        }

        // ItemProvider takes precedence over both other sources. In notification mode with a host
        // that is not ActivityNotificationSettings, both lists stay empty.
        if (activity instanceof ItemProvider) {
            categoryItems = ((ItemProvider) activity).getCategoryItems();
            riskItems = ((ItemProvider) activity).getRiskItems();
        } else if (notification) {
            if (activity instanceof ActivityNotificationSettings) {
                copySelections((ActivityNotificationSettings) activity);
            }
        } else {
            loadSelections();
        }
        // Taken after the lists are filled, so these ids hold the state before any user change.
        initialCategoryIds = checkedCategoryIds(categoryItems);
        initialRiskIds = checkedRiskIds(riskItems);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_segment_checked_data, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        segmentControl = view.findViewById(R.id.segmentControl);
        FrameLayout segmentControlContainer = view.findViewById(R.id.segmentControlContainer);
        Button selectAllButton = view.findViewById(R.id.selectAllButton);
        Button deselectAllButton = view.findViewById(R.id.deselectAllButton);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        segmentControl.setSegmentColour(CacheCleaner.getBackgroundColor());
        segmentControl.setBorderColour(CacheCleaner.getAccentColor());
        segmentControl.setSelectedColour(CacheCleaner.getAccentColor());
        segmentControlContainer.setBackgroundColor(CacheCleaner.getBackgroundColor());
        // The risk title is the string resource with an "s" appended.
        segmentControl.setTitles(new String[]{"Categories", getString(R.string.risk_name) + "s"});
        // The listener ignores the indices it is given; loadSelectedIndex reads the current index
        // from the control.
        segmentControl.addSelectionListener((control, oldIndex, newIndex) -> loadSelectedIndex());

        selectAllButton.setOnClickListener(v -> setAllChecked(true));
        deselectAllButton.setOnClickListener(v -> setAllChecked(false));

        // Sets the adapter for whichever segment starts selected, which also gives setAllChecked
        // an adapter to refresh.
        loadSelectedIndex();

        return view;
    }

    /**
     * 0: checked category ids, 1: category ids checked at start, 2: checked risk ids, 3: risk ids
     * checked at start.
     */
    public ArrayList<ArrayList<String>> getSelectedFilters() {
        // The checked lists are computed on each call, while the initial lists are the same stored
        // objects rather than copies.
        ArrayList<ArrayList<String>> result = new ArrayList<>();
        result.add(checkedCategoryIds(categoryItems));
        result.add(initialCategoryIds);
        result.add(checkedRiskIds(riskItems));
        result.add(initialRiskIds);
        return result;
    }
}
