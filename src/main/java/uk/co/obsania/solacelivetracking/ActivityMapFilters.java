/*
 * Edits the map filters for alert categories, risk levels, locations and vessels. onCreate reads
 * the user's subscription into an ordered list of enabled filter types, loads each type's Realm
 * records into checkable item lists, and marks those whose ids appear in a saved-selection table.
 * It shows one pager page and one bottom-navigation item per enabled type. The save action copies
 * checks back from the vessel and location pages, rewrites the selection tables in one
 * transaction, sends vessel and location ids to the server without a callback, and starts an
 * alert-filter update on a static TaskManager whose result recolours a status message. onStart and
 * onStop attach and detach this activity as that manager's callback.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.geofence.AppUtils;
import app.model.CategoryIdRecord;
import app.model.CategoryRecord;
import app.model.IdentifierRecord;
import app.model.LoginSessionSettings;
import app.model.Premise2;
import app.model.Risk2;
import app.model.RiskLevelRecord;
import app.model.VesselDetails;
import app.model.VesselIdentity;
import app.selection.AlertsFragment;
import app.selection.FeedCategoryItem;
import app.selection.PremiseItem;
import app.selection.PremiseSelectFragment;
import app.selection.RiskItem;
import app.selection.VesselItem;
import app.selection.VesselSelectFragment;

import items.CheckableItem;
import theme.CacheCleaner;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.HttpTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import org.json.JSONArray;

import uk.co.obsania.solacelivetracking.api.FiltersApi;
import uk.co.obsania.solacelivetracking.api.task.SolaceApiTask;
import uk.co.obsania.solacelivetracking.model.FeedCategory;
import uk.co.obsania.solacelivetracking.model.LoginSession;
import uk.co.obsania.solacelivetracking.model.Premise;
import uk.co.obsania.solacelivetracking.model.Risk;
import uk.co.obsania.solacelivetracking.model.UserSubscription;
import uk.co.obsania.solacelivetracking.model.Vessel;
import uk.co.obsania.solacelivetracking.util.messageStackView.AppCenteredMessageStackView;

/**
 * The alerts page reads category and risk items through ItemProvider, which returns these
 * activity-owned lists themselves, so saveFilters writes whatever check flags they hold when it
 * runs, with no copy-back step like the one for the vessel and location pages.
 */
public class ActivityMapFilters extends CustomThemeActivity implements TaskCallback, AlertsFragment.ItemProvider {
    /**
     * Each index points into both tabTitles and tabIcons, so ALERT (0) gets the title "Alerts" and
     * ic_alert_holo, and VESSEL (2) gets "Vessels" and ic_gps_holo.
     */
    private enum MapFilterType {
        ALERT(0),
        PREMISE(1),
        VESSEL(2);

        int index;

        MapFilterType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return this.index;
        }
    }

    private AppCenteredMessageStackView messageStackView;
    private BottomNavigationView bottomNavigation;
    /**
     * Filled in enabledTypes order in onCreate, so an item's position here equals its pager page
     * number, which selectPagerItem relies on.
     */
    private ArrayList<MenuItem> menuItems = new ArrayList<>();
    /**
     * Stays null until the first page change; onPageSelected then treats menu item 0 as the one to
     * uncheck.
     */
    private MenuItem checkedMenuItem;
    private static final String[] tabTitles = { "Alerts", "Locations", "Vessels" };
    private static final int[] tabIcons = { R.drawable.ic_alert_holo, R.drawable.ic_earth, R.drawable.ic_gps_holo };
    /**
     * In each CheckableItem, first is the item and second is its checked flag, which the load
     * methods set and saveFilters persists.
     */
    private ArrayList<CheckableItem<FeedCategoryItem>> categoryItems = new ArrayList<>();
    private ArrayList<CheckableItem<RiskItem>> riskItems = new ArrayList<>();
    private ArrayList<CheckableItem<PremiseItem>> premiseItems = new ArrayList<>();
    private ArrayList<CheckableItem<VesselItem>> vesselItems = new ArrayList<>();
    // Order decides which fragment each page of FilterPagerAdapter shows
    private List<MapFilterType> enabledTypes = new ArrayList<>();
    private TextView statusText = null;
    /**
     * Only the alert-filter update is started through this manager, so isTaskRunning in
     * saveFilters and onStart reflects that task alone; the vessel and location PUTs run outside
     * it.
     */
    private static TaskManager taskManager;

    /**
     * Pages follow enabledTypes: with only alerts and vessels subscribed, the list is [ALERT,
     * VESSEL], so page 1 builds a VesselSelectFragment titled tabTitles[2], "Vessels".
     */
    private class FilterPagerAdapter extends FragmentStatePagerAdapter {

        public FilterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return enabledTypes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[enabledTypes.get(position).getIndex()];
        }

        @Override
        public Fragment getItem(int pos) {
            switch (enabledTypes.get(pos)) {
            case ALERT:
                return new AlertsFragment(ActivityMapFilters.this, false);
            case PREMISE:
                return new PremiseSelectFragment();
            case VESSEL:
                return new VesselSelectFragment();
            }
            return null;
        }
    }

    /**
     * Sends a PUT to internal/updateUserVessels with the user id in the query string and a JSON
     * array body holding the ids in list order; an empty list sends an empty array, and two ids
     * give a two-element array.
     */
    private static class UpdateVesselsTask extends SolaceApiTask {
        public UpdateVesselsTask(final Context context, String userId, final List<String> vesselIds) {
            super(context, "internal/updateUserVessels", String.format("userId=%s", userId));
            final JSONArray jArr = new JSONArray();
            for (int i = 0; i < vesselIds.size(); ++i) {
                jArr.put(vesselIds.get(i));
            }
            setHttpMethod(HttpTask.HttpMethod.PUT);
            setHttpBody(new HttpTask.RawBody(SolaceApiTask.jsonAsBytes(jArr), "application/json"));
        }
    }

    /**
     * Same request shape as UpdateVesselsTask, but for internal/updateUserPremises and location
     * ids.
     */
    private static class UpdatePremisesTask extends SolaceApiTask {
        public UpdatePremisesTask(Context context, String userId, final List<String> premiseIds) {
            super(context, "internal/updateUserPremises", String.format("userId=%s", userId));
            final JSONArray jArr = new JSONArray();
            for (int i = 0; i < premiseIds.size(); ++i) {
                jArr.put(premiseIds.get(i));
            }
            setHttpMethod(HttpTask.HttpMethod.PUT);
            setHttpBody(new HttpTask.RawBody(SolaceApiTask.jsonAsBytes(jArr), "application/json"));
        }
    }

    /**
     * Two passes: first every CategoryRecord becomes an unchecked item, then each saved
     * CategoryIdRecord checks the first item with an equal id. A saved id matching no category is
     * ignored. Called only from onCreate, so the list starts empty.
     */
    private void loadCategories() {
        // try-with-resources closes the Realm instance once both passes finish.
        try (Realm r = Realm.getInstance(SolaceDB.getConfig())) {
            for (CategoryRecord cat : r.where(CategoryRecord.class).findAll()) {
                categoryItems.add(new CheckableItem<>(new FeedCategoryItem(
                        new FeedCategory(cat)), false));
            }
            for (CategoryIdRecord catId : r.where(CategoryIdRecord.class).findAll()) {
                for (CheckableItem<FeedCategoryItem> cat : categoryItems) {
                    if (cat.first.category.getCategoryId().equals(catId.getCategoryId())) {
                        cat.second = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same two passes as loadCategories, using Premise2 records for items and IdentifierRecord
     * rows as the saved selection.
     */
    private void loadPremises() {
        try (Realm r = Realm.getInstance(SolaceDB.getConfig())) {
            for (Premise2 premise : r.where(Premise2.class).findAll()) {
                premiseItems.add(new CheckableItem<>(new PremiseItem(
                        new Premise(premise)), false));
            }
            for (IdentifierRecord premiseId : r.where(IdentifierRecord.class).findAll()) {
                for (CheckableItem<PremiseItem> premise : premiseItems) {
                    if (premise.first.premise.getPremiseId().equals(premiseId.getIdentifier())) {
                        premise.second = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same two passes as loadCategories, using RiskLevelRecord records for items and Risk2 rows as
     * the saved selection.
     */
    private void loadRisks() {
        try (Realm r = Realm.getInstance(SolaceDB.getConfig())) {
            for (RiskLevelRecord risk : r.where(RiskLevelRecord.class).findAll()) {
                riskItems.add(new CheckableItem<>(new RiskItem(
                        new Risk(risk)), false));
            }
            for (Risk2 riskId : r.where(Risk2.class).findAll()) {
                for (CheckableItem<RiskItem> risk : riskItems) {
                    if (risk.first.risk.getRiskId().equals(riskId.getRiskId())) {
                        risk.second = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same two passes as loadCategories, using VesselDetails records for items and VesselIdentity
     * rows as the saved selection.
     */
    private void loadVessels() {
        try (Realm r = Realm.getInstance(SolaceDB.getConfig())) {
            for (VesselDetails vessel : r.where(VesselDetails.class).findAll()) {
                vesselItems.add(new CheckableItem<>(new VesselItem(
                        new Vessel(vessel)), false));
            }
            for (VesselIdentity vesselIdentity : r.where(VesselIdentity.class).findAll()) {
                for (CheckableItem<VesselItem> vessel : vesselItems) {
                    if (vessel.first.vessel.getVesselId().equals(vesselIdentity.getVesselId())) {
                        vessel.second = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returning true lets the bottom navigation show the tapped item as selected; the page change
     * then fires onPageSelected, which moves the check marks.
     */
    private boolean selectPagerItem(ViewPager pager, MenuItem menuItem) {
        // Update pager with selected item
        pager.setCurrentItem(menuItems.indexOf(menuItem));
        return true;
    }

    /**
     * Guards on the alert-filter task only: while it runs, another save shows a toast and writes
     * nothing.
     */
    private void saveFilters() {
        if (taskManager.isTaskRunning()) {
            Toast.makeText(this, "Map filters are already saving...", Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept in the field so onAsyncTaskFinished can recolour and remove this message, and so
        // onStop can take it down.
        statusText = messageStackView.showMessage("Updating map filters...");

        // The vessel and location pages keep their own checks; take them over before saving.
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            // The pager has not created every page, so not every page is in this list; an
            // uncreated page's items keep the checks loaded in onCreate. get(0) is used as the
            // list of checked ids.
            if (page instanceof VesselSelectFragment) {
                ArrayList<String> checkedIds = ((VesselSelectFragment) page).getSelectedData().get(0);
                for (CheckableItem<VesselItem> vessel : vesselItems) {
                    // Overwrites every flag, so an item whose id is absent from checkedIds becomes
                    // unchecked.
                    vessel.second = checkedIds.contains(vessel.first.vessel.getVesselId());
                }
            } else if (page instanceof PremiseSelectFragment) {
                ArrayList<String> checkedIds = ((PremiseSelectFragment) page).getSelectedData().get(0);
                for (CheckableItem<PremiseItem> premise : premiseItems) {
                    premise.second = checkedIds.contains(premise.first.premise.getPremiseId());
                }
            }
        }

        ArrayList<String> catIds = new ArrayList<>();
        ArrayList<String> riskIds = new ArrayList<>();
        ArrayList<String> premiseIds = new ArrayList<>();
        ArrayList<String> vesselIds = new ArrayList<>();

        // Stays null when no LoginSessionSettings row exists; then the two PUTs are skipped, but
        // the local save and the alert-filter update still happen.
        LoginSession session = null;
        try (Realm r = Realm.getInstance(SolaceDB.getConfig())) {
            // Deleting all four selection tables before writing only the checked items makes the
            // stored selection match the check flags exactly. Realm cancels the transaction if the
            // lambda throws. The id lists filled here feed the API calls below.
            r.executeTransaction(realm -> {
                // Clear ids
                realm.where(Risk2.class).findAll().deleteAllFromRealm();
                realm.where(CategoryIdRecord.class).findAll().deleteAllFromRealm();
                realm.where(IdentifierRecord.class).findAll().deleteAllFromRealm();
                realm.where(VesselIdentity.class).findAll().deleteAllFromRealm();
                for (CheckableItem<FeedCategoryItem> cat : categoryItems) {
                    if (cat.second) {
                        final String id = cat.first.category.getCategoryId();
                        // Record selection for when we update API
                        catIds.add(id);
                        // Save selection to DB
                        realm.copyToRealmOrUpdate(new CategoryIdRecord(id));
                    }
                }
                for (CheckableItem<RiskItem> risk : riskItems) {
                    if (risk.second) {
                        final String id = risk.first.risk.getRiskId();
                        // Record selection for when we update API
                        riskIds.add(id);
                        // Save selection to DB
                        realm.copyToRealmOrUpdate(new Risk2(id));
                    }
                }
                for (CheckableItem<PremiseItem> premise : premiseItems) {
                    if (premise.second) {
                        final String id = premise.first.premise.getPremiseId();
                        // Record selection for when we update API
                        premiseIds.add(id);
                        // Save selection to DB
                        realm.copyToRealmOrUpdate(new IdentifierRecord(id));
                    }
                }
                for (CheckableItem<VesselItem> vessel : vesselItems) {
                    if (vessel.second) {
                        final String id = vessel.first.vessel.getVesselId();
                        // Record selection for when we update API
                        vesselIds.add(id);
                        // Save selection to DB
                        realm.copyToRealmOrUpdate(new VesselIdentity(id));
                    }
                }
            });

            // Read on the same Realm instance after the transaction, before try-with-resources
            // closes it.
            LoginSessionSettings set =
                    r.where(LoginSessionSettings.class).findFirst();
            if (set != null) {
                session = new LoginSession(set);
            }
        }

        // Both tasks have a null callback, so their success or failure never reaches
        // onAsyncTaskFinished; the status message reports only the alert-filter task.
        if (session != null) {
            // Update API without a callback
            final UpdateVesselsTask vesselTask = new UpdateVesselsTask(
                    this, session.getUserId(), vesselIds);
            vesselTask.setCallback(null);
            vesselTask.execute();
            final UpdatePremisesTask premiseTask = new UpdatePremisesTask(
                    this, session.getUserId(), premiseIds);
            premiseTask.setCallback(null);
            premiseTask.execute();
        }

        // Convert string ids to UUIDs
        HashSet<UUID> categoryUUIDs = new HashSet<>();
        HashSet<UUID> riskUUIDs = new HashSet<>();
        for (String id : catIds) {
            categoryUUIDs.add(UUID.fromString(id));
        }
        for (String id : riskIds) {
            riskUUIDs.add(UUID.fromString(id));
        }
        // Update API with selected filters
        final FiltersApi.UpdateAlertFiltersTask task =
                new FiltersApi.UpdateAlertFiltersTask(this, categoryUUIDs, riskUUIDs, false);
        // The result arrives in onAsyncTaskFinished through the callback that onStart registers on
        // the manager.
        taskManager.startTask(task);
    }

    @Override
    protected void applyThemeColors() {
        super.applyThemeColors();

        // Checked items use the theme colour, unchecked items a colour derived from it
        final int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled, android.R.attr.state_checked },
                new int[] { android.R.attr.state_enabled, -android.R.attr.state_checked },
        };
        final int[] colors = new int[] {
                CacheCleaner.getThemeColour(),
                AppUtils.parseHexColour(AppUtils.formatHexColour(CacheCleaner.getThemeColour()))
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        // Depends on bottomNavigation, which onCreate assigns before calling this method.
        bottomNavigation.setBackgroundColor(CacheCleaner.getBackgroundColor());
        bottomNavigation.setItemIconTintList(colorStateList);
        bottomNavigation.setItemTextColor(colorStateList);
    }

    /**
     * Returns the live list rather than a copy, so saveFilters sees any changes made to its items.
     */
    @Override
    public List<CheckableItem<FeedCategoryItem>> getCategoryItems() {
        return categoryItems;
    }

    @Override
    public List<CheckableItem<RiskItem>> getRiskItems() {
        return riskItems;
    }

    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception error) {
        if (error != null) {
            error.printStackTrace();
            statusText.setText("Failed to update filters");
            statusText.setBackgroundColor(ContextCompat.getColor(
                    this, R.color.red));
        } else {
            statusText.setText("Map filters updated");
            statusText.setBackgroundColor(ContextCompat.getColor(
                    this, R.color.green));
        }
        // Removes with a delay value of 3000, against 0 in onStop, so the result stays visible for
        // a while; clearing the field afterwards keeps onStop from removing it again.
        messageStackView.removeMessage(statusText, 3000);
        statusText = null;
    }

    /**
     * Throws when the subscription enables none of alerts, overlays or vessels. Otherwise it
     * builds enabledTypes in the fixed order ALERT, PREMISE, VESSEL, loads only the lists for
     * enabled types, then wires the pager and bottom navigation from that same list.
     */
    @Override
    protected void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_map_filters);
        initToolbar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.map_filter_name));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Created once, on the application context. Because the field is static, it is shared by
        // all instances, so a save still running is found again after recreation.
        if (taskManager == null) {
            taskManager = new TaskManager(getApplicationContext());
        }
        final UserSubscription sub = SubscriptionCache.getSubscription();
        if (!sub.isAlerts() && !sub.isOlays() && !sub.isVessels()) {
            throw new IllegalStateException("Not subscribed to use " + ActivityMapFilters.class.getSimpleName());
        } else {
            // Load filters if subscribed to them
            if (sub.isAlerts()) {
                enabledTypes.add(MapFilterType.ALERT);
                loadCategories();
                loadRisks();
            }
            if (sub.isOlays()) {
                enabledTypes.add(MapFilterType.PREMISE);
                loadPremises();
            }
            if (sub.isVessels()) {
                enabledTypes.add(MapFilterType.VESSEL);
                loadVessels();
            }
        }
        final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new FilterPagerAdapter(getSupportFragmentManager()));
        // Registered before bottomNavigation is assigned; this is safe because the listener reads
        // the field only when a page changes.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int position) { }
            @Override
            public void onPageSelected(int position) {
                // Deselect previously selected menu item
                final MenuItem prev = (checkedMenuItem != null) ?
                        checkedMenuItem : bottomNavigation.getMenu().getItem(0);
                prev.setChecked(false);
                // Select menu item corresponding to the pager item
                bottomNavigation.getMenu().getItem(position).setChecked(true);
                checkedMenuItem = bottomNavigation.getMenu().getItem(position);
            }
        });

        bottomNavigation = (BottomNavigationView)findViewById(R.id.bottomNavigationView);
        // Clearing first leaves exactly one menu item per enabled type, added in the same order as
        // the pager pages.
        bottomNavigation.getMenu().clear();
        for (MapFilterType type : enabledTypes) {
            bottomNavigation.getMenu().add(tabTitles[type.getIndex()]);
            // Fetches the item just added at the end, so its icon comes from the same type index
            // as its title.
            final MenuItem item = bottomNavigation.getMenu().getItem(bottomNavigation.getMenu().size()-1);
            item.setIcon(ContextCompat.getDrawable(
                    this, tabIcons[type.getIndex()]));
            menuItems.add(item);
        }
        // Taps map to pager pages through the position of the item in menuItems.
        bottomNavigation.setOnNavigationItemSelectedListener((item) -> selectPagerItem(pager, item));
        messageStackView = findViewById(R.id.messageStackView);
        applyThemeColors();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The inflated menu holds the saveButton item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.saveButton) {
            saveFilters();
            return true;
        }
        // Any other item, including home-up, is left to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reattach callback and check for running task
        taskManager.setCallback(this);
        if (taskManager.isTaskRunning()) {
            statusText = messageStackView.showMessage("Updating map filters...");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clear callback
        taskManager.setCallback(null);
        if (statusText != null) {
            // Removes the message at once but keeps the field set; onStart replaces it if the task
            // is still running.
            messageStackView.removeMessage(statusText, 0);
        }
    }
}
