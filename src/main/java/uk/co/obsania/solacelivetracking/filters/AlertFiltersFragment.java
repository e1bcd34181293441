package uk.co.obsania.solacelivetracking.filters;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverex.android.segmentControl.SegmentControl;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import uk.co.obsania.solacelivetracking.ActivityNotificationSettings;
import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.customTheme.CustomThemeManager;
import uk.co.obsania.solacelivetracking.db.SolaceDB;
import uk.co.obsania.solacelivetracking.model.FeedCategory;
import uk.co.obsania.solacelivetracking.model.Risk;
import uk.co.obsania.solacelivetracking.realm.RealmFeedCategory;
import uk.co.obsania.solacelivetracking.realm.RealmRisk;
import uk.co.obsania.solacelivetracking.realm.RealmUserCategory;
import uk.co.obsania.solacelivetracking.realm.RealmUserRisk;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedAdapter;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedObject;

/**
 * A {@link Fragment} to manage Alert Filters for Categories and Risks
 */
public class AlertFiltersFragment extends Fragment implements PairDataOverFilterFragment {
    public static final String TAG = AlertFiltersFragment.class.getSimpleName();
    /**
     * Both lists are filled once in onCreate. A new CheckedAdapter is built over the same list on
     * each segment change, so select all, deselect all and getData all act on the same
     * CheckedObject instances.
     */
    private ArrayList<CheckedObject<DrawableCategory>> checkedCategories = new ArrayList<>();
    /**
     * IDs that were checked when the lists were built. getData returns them next to the current
     * selection so the caller can work out what was added and what was removed.
     */
    private ArrayList<String> initialCategoryIds = new ArrayList<>();
    private ArrayList<CheckedObject<DrawableRisk>> checkedRisks = new ArrayList<>();
    private ArrayList<String> initialRiskIds = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected ConstraintLayout parent;
    private Button selectAllButton;
    private Button deselectAllButton;
    private FrameLayout segmentControlContainer;
    protected SegmentControl segmentControl;
    private boolean notification;
    private Activity activity;

    /**
     * Constructor used by the framework when the fragment is recreated
     */
    public AlertFiltersFragment() {
    }

    /**
     * Constructor
     */
    public AlertFiltersFragment(Activity activity, boolean notification) {
        this.activity = activity;
        this.notification = notification;
        Bundle args = new Bundle();
        args.putBoolean("notification", notification);
        setArguments(args);
    }

    /**
     * Creates a new instance of this Fragment
     * @param activity the calling activity
     * @return a Fragment
     */
    public static AlertFiltersFragment newInstance(Activity activity, boolean notification) {
        return new AlertFiltersFragment(activity, notification);
    }

    /**
     * Lifecycle method
     * @param savedInstanceState a Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
            notification = getArguments().getBoolean("notification");
        }

        // In notification mode the starting state comes from ActivityNotificationSettings, not
        // Realm. If any other activity is passed with this flag, both lists stay empty.
        if(notification){
            if(activity instanceof ActivityNotificationSettings){
                buildCheckedCategories(((ActivityNotificationSettings) activity).getCheckedCategories());
                buildCheckedRisks(((ActivityNotificationSettings) activity).getCheckedRisks());
            }
        } else {
            // Otherwise all categories and risks are read from Realm, and the user's saved choices
            // are marked as checked.
            buildCheckedCategories();
            buildCheckedRisks();
        }

    }

    /**
     * Lifecycle method
     * @param inflater a LayoutInflater
     * @param container a ViewGroup
     * @param savedInstanceState a Bundle
     * @return a View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_segment_checked_data, container, false);

        // connectIds must run first, because every view field used below is null until it does.
        connectIds(view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        segmentControl.setSegmentColour(CustomThemeManager.getPrimaryColour());
        segmentControl.setBorderColour(CustomThemeManager.getSecondaryColour());
        segmentControl.setSelectedColour(CustomThemeManager.getSecondaryColour());
        segmentControlContainer.setBackgroundColor(CustomThemeManager.getPrimaryColour());
        // Select all and deselect all change only the segment that is currently shown.
        selectAllButton.setOnClickListener(v -> updateDataSet(true));
        deselectAllButton.setOnClickListener(v -> updateDataSet(false));

        segmentControl.setTitles(getSegmentTitles());
        // Checked state lives in the CheckedObjects, so switching segments and rebuilding the
        // adapter keeps the ticks.
        segmentControl.addSelectionListener((segmentControl, oldIndex, newIndex) -> loadSelectedIndex());
        // Sets the adapter for the segment that starts selected. Until this runs, updateDataSet
        // finds no adapter and only logs.
        loadSelectedIndex();

        return view;
    }

    /**
     * sets up data
     * @param view a View
     */
    protected void connectIds(View view) {
        parent = view.findViewById(R.id.constraintLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        selectAllButton = view.findViewById(R.id.selectAllButton);
        deselectAllButton = view.findViewById(R.id.deselectAllButton);
        segmentControlContainer = view.findViewById(R.id.segmentControlContainer);
        segmentControl = view.findViewById(R.id.segmentControl);
    }

    /**
     * Takes all of the available categories and wraps them in CheckedObjects. If the custom client has preselected any then they are
     * marked as selected
     */
    private void buildCheckedCategories() {
        // The Realm instance closes when this block ends, so the Realm results are only read
        // inside it.
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {

            /*
            Generate a list of checkable categories from all available categories. This has default values of 'false//unchecked'
             */
            RealmResults<RealmFeedCategory> allCategories = realm.where(RealmFeedCategory.class).findAll();
            for (RealmFeedCategory realmCategory : allCategories) {
                FeedCategory category = new FeedCategory(realmCategory);
                checkedCategories.add(new CheckedObject<>(new DrawableCategory(category), false));
            }

            /*
            Check to see if the custom client already has any categories preselected. If so mark those categories
            as selected
             */
            RealmResults<RealmUserCategory> realmSelectedCategories = realm.where(RealmUserCategory.class).findAll();
            // break stops at the first matching row, so each saved entry marks at most one
            // category. A saved ID with no matching category is skipped and is not recorded. If
            // the same ID is saved twice, it appears twice in initialCategoryIds.
            for (RealmUserCategory realmSelected : realmSelectedCategories) {
                for (CheckedObject<DrawableCategory> checkedCategory : checkedCategories) {
                    if (checkedCategory.x.category.getCategoryId().equals(realmSelected.getCategoryId())) {
                        checkedCategory.y = true;

                        initialCategoryIds.add(realmSelected.getCategoryId()); //for building differentials
                        break;
                    }
                }
            }
        }
    }

    /**
     * Method for handling preexisting data
     * @param checkedObjectCategories a List of FeedCategory CheckedObjects
     */
    private void buildCheckedCategories(List<CheckedObject<FeedCategory>> checkedObjectCategories){
        for(CheckedObject<FeedCategory> checkedObjectCategory : checkedObjectCategories){
            // Entries passed in as checked also seed initialCategoryIds, so the differential
            // starts from the activity's state rather than from Realm.
            if(checkedObjectCategory.y){    
                checkedCategories.add(new CheckedObject<>(new DrawableCategory(checkedObjectCategory.x), true));
                initialCategoryIds.add(checkedObjectCategory.x.getCategoryId());
            } else {
               checkedCategories.add(new CheckedObject<>(new DrawableCategory(checkedObjectCategory.x), false));
            }
        }
    }

    /**
     * Takes all of the available risks and wraps them in CheckedObjects. If the custom client has preselected any then they are
     * marked as selected
     */
    private void buildCheckedRisks() {
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {

            /*
            Put each risk into a new CheckedObject, default unchecked and put them into a List
             */
            RealmResults<RealmRisk> allRisks = realm.where(RealmRisk.class).findAll();
            for (RealmRisk realmRisk : allRisks) {
                Risk risk = new Risk(realmRisk);
                checkedRisks.add(new CheckedObject<>(new DrawableRisk(risk), false));
            }

            /*
            Go through each risk that has been selected by the user and update the checked object
            default state of false to true
             */
            RealmResults<RealmUserRisk> realmSelectedRisks = realm.where(RealmUserRisk.class).findAll();
            // Same matching as for categories. An unmatched saved risk is skipped, and a duplicate
            // saved ID is recorded twice.
            for (RealmUserRisk realmSelected : realmSelectedRisks) {
                for (CheckedObject<DrawableRisk> checkedRisk : checkedRisks) {
                    if (checkedRisk.x.risk.getRiskId().equals(realmSelected.getRiskId())) {
                        checkedRisk.y = true;

                        initialRiskIds.add(realmSelected.getRiskId()); //for building differentials
                        break;
                    }
                }
            }
        }
    }

    /**
     * Method for handling preexisting data
     * @param checkedObjectRisks a List of Risk CheckedObjects
     */
    private void buildCheckedRisks(List<CheckedObject<Risk>> checkedObjectRisks){
        for(CheckedObject<Risk> checkedObjectRisk : checkedObjectRisks){
            if(checkedObjectRisk.y){    //if checked
                checkedRisks.add(new CheckedObject<>(new DrawableRisk(checkedObjectRisk.x), true));
                initialRiskIds.add(checkedObjectRisk.x.getRiskId());
            } else {
                checkedRisks.add(new CheckedObject<>(new DrawableRisk(checkedObjectRisk.x), false));
            }

        }
    }

    /**
     * method for selecting and unselecting all data
     * @param selected boolean, true if selecting all
     */
    private void updateDataSet(boolean selected) {
        if (recyclerView.getAdapter() == null) {
            Log.e(TAG, "No adapter for " + recyclerView.getClass().getSimpleName() + ", can not update data set to " + selected);
            return;
        }

        // Index 0 is categories and 1 is risks; any other index changes nothing. The whole data
        // set is refreshed because every row's flag may have changed.
        if (segmentControl.getSelectedIndex() == 0) {
            for (CheckedObject<DrawableCategory> obj : checkedCategories) {
                obj.y = selected;
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        } else if (segmentControl.getSelectedIndex() == 1) {
            for (CheckedObject<DrawableRisk> obj : checkedRisks) {
                obj.y = selected;
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * @return the segment titles for Categories and risks
     */
    private String[] getSegmentTitles() {
        // The risk title is the R.string.risk_name text with "s" appended, so "Risk" would read
        // "Risks".
        return new String[]{"Categories", getString(R.string.risk_name) + "s"};
    }

    /**
     * Loads the adapter for the selected segment: 0 for category, 1 for risk
     */
    private void loadSelectedIndex() {
        if (segmentControl.getSelectedIndex() == 0) {
            recyclerView.setAdapter(new CheckedAdapter<>(checkedCategories));
        } else if (segmentControl.getSelectedIndex() == 1) {
            recyclerView.setAdapter(new CheckedAdapter<>(checkedRisks));
        }
    }

    /**
     * @return a Double ArrayList of Strings
     */
    @Override
    public ArrayList<ArrayList<String>> getData() {
        ArrayList<ArrayList<String>> categoryAndRiskData = new ArrayList<>();
        ArrayList<String> categoriesIds = new ArrayList<>();
        ArrayList<String> riskIds = new ArrayList<>();

        for (CheckedObject<DrawableCategory> obj : checkedCategories) {
            // Unchecked entries and entries missing their category are left out.
            if (obj != null && obj.x != null && obj.x.category != null && obj.y) {
                categoriesIds.add(obj.x.category.getCategoryId());
            }
        }
        categoryAndRiskData.add(categoriesIds);
        // The list itself is added, not a copy, so a caller that changes it also changes this
        // fragment's initial IDs.
        categoryAndRiskData.add(initialCategoryIds);

        for (CheckedObject<DrawableRisk> obj : checkedRisks) {
            if (obj != null && obj.x != null && obj.x.risk != null && obj.y) {
                riskIds.add(obj.x.risk.getRiskId());
            }
        }
        categoryAndRiskData.add(riskIds);
        categoryAndRiskData.add(initialRiskIds);

        /*
        Structure of this data is:
        Index
        0: selected category IDs
        1: Initial category IDs
        2: selected risk IDs
        3: initial risk IDs
         */
        return categoryAndRiskData;
    }
}
