/*
 * Lets the user pick which countries to filter on, grouped by continent and region or as one flat
 * list, and saves the choice locally and to the server when they back out. A background API task
 * loads the country list and the bundled continent layout, then hands both to the activity, which
 * builds a two-section table. Tapping rows pushes summary, search or select-all fragments. Those
 * fragments read and toggle the shared country items through the provider methods, and the
 * back-stack depth decides the title. On leaving the root screen with a changed selection, the
 * filters are written to Realm, an update task sends them, and its callback returns the counts as
 * the activity result.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.NetworkUtils;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalverex.android.task.ApiReadException;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import app.geo.parse.ContinentParser;
import app.model.Country2;
import app.model.TypeRecord;
import app.picker.GroupedTableViewDataSource;
import app.picker.PickerDelegate;
import app.picker.SectionListView;

import items.CheckableItem;
import itinerary.Itinerary2;
import itinerary.ItineraryItem2;
import uk.co.obsania.solacelivetracking.db.SolaceDB;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;
import io.realm.Realm;

import ui.countries.CountrySearchFragment;
import ui.countries.CountrySummaryFragment;
import ui.countries.SelectAllFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;

import uk.co.obsania.solacelivetracking.api.FiltersApi;
import uk.co.obsania.solacelivetracking.model.FiltersCount;
import uk.co.obsania.solacelivetracking.util.messageStackView.AppMessageStackView;

public class ActivityCountryFilter extends CustomThemeActivity implements
        GroupedTableViewDataSource, PickerDelegate, SelectAllFragment.SelectionProvider, CountrySummaryFragment.CountryListener, CountrySearchFragment.CountriesProvider, TaskCallback, FragmentManager.OnBackStackChangedListener {
    private static final String TAG = ActivityCountryFilter.class.getSimpleName();
    /**
     * Index order matters: section 0 is the continent list and section 1 the single "all
     * countries" row, matching the switches in getRowCount, getCellView and onRowSelected.
     */
    private static final String[] SECTION_TITLES = {"Continents", "Countries by name"};
    private TaskManager taskManager;
    /**
     * Flat list of every country with its checked flag; region segments hold these same item
     * objects, so a toggle made in any view is seen by all counts.
     */
    private List<CheckableItem<Country2>> countries;
    private List<Itinerary2> continents;
    /**
     * Snapshot of the checked ids as last loaded or last uploaded; hasChanges compares the live
     * selection against it.
     */
    private HashSet<UUID> selectedCountryIds = new HashSet<>();
    private LoadCountriesTask loadTask = null;
    /**
     * Non-null only while an upload is in flight; updateFilters uses it to refuse a second
     * concurrent update.
     */
    private UpdateCountryFiltersStatusTask updateTask = null;

    private SectionListView tableView;
    private LoadingView loadingView;
    private AppMessageStackView messageStackView;
    /**
     * Region shown by the select-all fragment at back-stack depth two; cleared when the stack
     * drops back to depth one.
     */
    private ItineraryItem2 selectedRegion = null;
    private Itinerary2 selectedContinent = null;

    /**
     * Runs the country-filters API call and, on the same background read, also builds the
     * continent tree. It holds the activity weakly so a pending load does not keep a closed screen
     * alive.
     */
    private static class LoadCountriesTask extends FiltersApi.CountryFiltersApi {
        private final WeakReference<ActivityCountryFilter> activityRef;
        private final AssetManager assets;
        private List<Itinerary2> continents;

        LoadCountriesTask(ActivityCountryFilter activity) {
            super(activity, false);
            activityRef = new WeakReference<>(activity);
            assets = activity.getAssets();
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);

            final ActivityCountryFilter activity = activityRef.get();
            // A result arriving after the activity is gone or closing is dropped, so no views of a
            // dead activity are touched.
            if (activity == null || activity.isFinishing())
                return;

            activity.onContinentsLoaded(e, getCheckedCountries(), continents);
        }

        @Override
        protected void readInputStream(HttpsURLConnection con, InputStream stream) throws ApiReadException, IOException {
            // The superclass reads the API response first, which fills getCheckedCountries before
            // the asset is matched against it.
            super.readInputStream(con, stream);

            try {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open("countryRegion.json"), "UTF-8"))) {
                    HashMap<String, CheckableItem<Country2>> lookup = new HashMap<>();
                    // Index the API's items by country id, so continent entries can be swapped for
                    // the exact objects the flat list holds.
                    for (CheckableItem<Country2> item : getCheckedCountries())
                        lookup.put(item.first.getCountryId(), item);

                    // Read JSON
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null)
                        sb.append(line);

                    JSONArray array = new JSONArray(sb.toString());
                    List<Itinerary2> parsed = ContinentParser.parseContinents(array);
                    for (Itinerary2 continent : parsed) {
                        for (ItineraryItem2 region : continent.getItems()) {
                            List<CheckableItem<Country2>> checkable = region.getSegments();
                            List<CheckableItem<Country2>> newCheckable = new ArrayList<>();
                            for (CheckableItem<Country2> item : checkable) {
                                // Each parsed country is a separate object; replacing it with the
                                // API item links region checkboxes to the flat list. Ids the API
                                // did not return are logged and left out of the region rather than
                                // failing the load.
                                CheckableItem<Country2> real = lookup.get(item.first.getCountryId());
                                if (real == null) {
                                    Log.e(TAG, "Country not found for countryId " + item.first.getCountryId());
                                } else {
                                    newCheckable.add(real);
                                }
                            }
                            region.setSegments(newCheckable);
                        }
                    }
                    continents = parsed;
                }
            } catch (Exception e) {
                throw new ApiReadException("Failed to create continents");
            }
        }
    }

    /**
     * Called on the main thread once loading ends. On failure the spinner is hidden and an error
     * message is left in the loading view, and no table is created.
     */
    private void onContinentsLoaded(Exception e, List<CheckableItem<Country2>> countries, List<Itinerary2> continents) {
        if (e != null) {
            e.printStackTrace();
            loadingView.getProgressBar().setVisibility(View.INVISIBLE);
            loadingView.getTextView().setText("Failed to load continents");
        } else {
            this.countries = countries;
            this.continents = continents;
            // Must run after this.countries is set, because getCheckedCountryIds reads that field;
            // otherwise the snapshot would be empty and any loaded selection would count as a
            // change.
            selectedCountryIds = getCheckedCountryIds();

            tableView = new SectionListView(this);
            tableView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tableView.setDataSource(this);
            tableView.setDelegate(this);
            ((FrameLayout)findViewById(R.id.mainLayout)).addView(tableView);
            loadingView.setVisibility(View.INVISIBLE);
        }

        // Runs on both paths so the menu is rebuilt once loading has ended.
        invalidateOptionsMenu();
    }

    /**
     * Sends the chosen country ids and shows its progress in the message stack. The status line is
     * created in onPreExecute and finalised in showResult.
     */
    private static class UpdateCountryFiltersStatusTask extends FiltersApi.UpdateCountryFiltersTask {
        private WeakReference<TextView> statusView;
        private WeakReference<ActivityCountryFilter> activityRef;

        UpdateCountryFiltersStatusTask(ActivityCountryFilter activity, HashSet<UUID> countryIds, boolean notification) {
            super(activity, countryIds, notification);
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Turns the "Updating" line into a success or error message and asks the stack to remove
         * it after 3000. Both weak references are then cleared, so a later call finds no view.
         */
        private void showResult(Exception e) {
            TextView view = statusView.get();
            if (view != null) {
                view.setText(e == null ? "Country filters updated" : "Failed to update country filters");
                if (e == null)
                    AppMessageStackView.applySuccessStyle(view);
                else
                    AppMessageStackView.applyErrorStyle(view);

                final ActivityCountryFilter activity = activityRef.get();
                if (activity != null && !activity.isFinishing())
                    activity.messageStackView.removeMessage(view, 3000);
            }

            statusView = null;
            activityRef = null;
        }

        @Override
        protected void onCancelled(Exception e) {
            super.onCancelled(e);
            showResult(e);
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            showResult(e);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final ActivityCountryFilter activity = activityRef.get();
            if (activity != null && !activity.isFinishing())
                statusView = new WeakReference<>(activity.messageStackView.showMessage("Updating country filters"));
        }
    }

    /**
     * Replaces the stored filters wholesale: all TypeRecord rows are removed, then one row per
     * checked id is written. Run inside executeTransaction, so a failure leaves the earlier rows
     * in place.
     */
    private void saveCountryFilters(Realm realm) {
        //noinspection unchecked,ConstantConditions
        realm.where(TypeRecord.class).findAll().deleteAllFromRealm();

        for (final UUID countryId : getCheckedCountryIds())
            realm.copyToRealmOrUpdate(new TypeRecord(countryId.toString()));
    }

    /**
     * Label for a row's checked count: 0 gives "None >", 1 gives "1 Country", and 4 gives "4
     * Countries".
     */
    private String countryCountLabel(int count) {
        if (count == 0)
            return "None >";
        else if (count == 1)
            return "1 Country";
        else
            return count + " Countries";
    }

    private int countCheckedCountries(List<CheckableItem<Country2>> countries) {
        int count = 0;
        for (CheckableItem<Country2> item : countries)
            if (item.second)
                count++;

        return count;
    }

    /**
     * Pushes the flat search list over the table in mainLayout; adding to the back stack makes its
     * depth one, which onBackStackChanged titles as "All countries" because selectedContinent
     * stays null.
     */
    private void showAllCountries() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.slide_in_from_right,
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_right,
                R.anim.slide_out_to_right
        );

        CountrySearchFragment fragment = new CountrySearchFragment();

        transaction.addToBackStack(null);
        transaction.add(R.id.mainLayout, fragment).commit();
    }

    private void showContinent(Itinerary2 continent) {
        // This is set before the fragment is added because the summary fragment reads it through
        // getSelectedContinent.
        selectedContinent = continent;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.slide_in_from_right,
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_right,
                R.anim.slide_out_to_right
        );

        CountrySummaryFragment fragment = new CountrySummaryFragment();

        transaction.addToBackStack(null);
        transaction.add(R.id.mainLayout, fragment).commit();
    }

    /**
     * Returns an empty set before loading finishes. Ids must be UUID strings; UUID.fromString
     * throws IllegalArgumentException otherwise.
     */
    private HashSet<UUID> getCheckedCountryIds() {
        if (countries == null)
            return new HashSet<>();

        HashSet<UUID> selectedCountries = new HashSet<>();
        for (CheckableItem<Country2> item : countries)
            if (item.second)
                selectedCountries.add(UUID.fromString(item.first.getCountryId()));

        return selectedCountries;
    }

    /**
     * Order is guard, network check, local save, then upload. A failed Realm write returns before
     * any request is made, so the server is never sent a selection that was not saved locally.
     */
    private void updateFilters() {
        if (updateTask != null) {
            Toast.makeText(this, "Task is already updating", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }

        // Save updated country filters to disk
        try (Realm realm = Realm.getInstance(SolaceDB.getConfig())) {
            realm.executeTransaction(this::saveCountryFilters);
        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to save country filters", Toast.LENGTH_SHORT).show();
            return;
        }

        // The task gets a fresh set of ids, so later toggles do not change what is sent. Its
        // callback is this activity, which finishes the screen from onAsyncTaskFinished.
        updateTask = new UpdateCountryFiltersStatusTask(this, getCheckedCountryIds(), false);
        updateTask.setCallback(this);
        updateTask.execute();
        invalidateOptionsMenu();
    }

    /**
     * Set equality ignores order, so checking and unchecking the same country leaves no change to
     * save.
     */
    private boolean hasChanges() {
        return !selectedCountryIds.equals(getCheckedCountryIds());
    }

    @Override
    public List<CheckableItem<Country2>> getCountries() {
        return countries;
    }

    @Override
    public void onRegionSelected(ItineraryItem2 region) {
        showRegion(region);
    }

    @Override
    public void onDetailClick(View cell, int position) {

    }

    @Override
    public void onRowLongPress(View cell, int section, int row) {

    }

    @Override
    public void onAccessoryClick(View cell, int position) {

    }

    /**
     * Stores the region before committing so getGroup returns it when the select-all fragment
     * asks; the push makes the stack depth two.
     */
    public void showRegion(ItineraryItem2 region) {
        selectedRegion = region;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.slide_in_from_right,
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_right,
                R.anim.slide_out_to_right
        );

        SelectAllFragment fragment = new SelectAllFragment();

        transaction.addToBackStack(null);
        transaction.add(R.id.mainLayout, fragment).commit();
    }

    @Override
    public int getSectionCount() {
        return SECTION_TITLES.length;
    }

    @Override
    public int getRowCount(int section) {
        // Section 0 has one row per continent, and section 1 has one row. Any other index throws,
        // and continents must be loaded before the table asks.
        switch (section) {
            case 0:
                return continents.size();
            case 1:
                return 1;
            default:
                throw new IllegalStateException("Got bad section");
        }
    }

    @Override
    public View getCellView(int section, int row, View reusable, ViewGroup parent) {
        int count;
        switch (section) {
            case 0: {
                // A new cell is inflated on every call and the reusable view is not used.
                View v = LayoutInflater.from(this).inflate(R.layout.simple_table_view_cell, parent, false);

                TextView leftCell = v.findViewById(R.id.left_cell);
                TextView rightCell = v.findViewById(R.id.right_cell);

                Itinerary2 continent = continents.get(row);
                leftCell.setText(continent.getName());

                // Sums checked items across every region of the continent, one per region entry;
                // for example, regions with 2 and 3 checked give "5 Countries".
                count = 0;
                for (ItineraryItem2 region : continent.getItems()) {
                    count += countCheckedCountries(region.getSegments());
                }
                rightCell.setText(countryCountLabel(count));
                return v;
            } case 1: {
                View v = LayoutInflater.from(this).inflate(R.layout.simple_table_view_cell, parent, false);

                TextView leftCell = v.findViewById(R.id.left_cell);
                TextView rightCell = v.findViewById(R.id.right_cell);

                leftCell.setText("All countries");
                rightCell.setText(countryCountLabel(countCheckedCountries(countries)));

                return v;
            } default: {
                break;
            }
        }

        return null;
    }

    @Override
    public String getSectionTitle(int section) {
        return SECTION_TITLES[section];
    }

    @Override
    public Itinerary2 getSelectedContinent() {
        return selectedContinent;
    }

    @Override
    public String getDetailText(int section) {
        return null;
    }

    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception e) {
        String text;
        if (e == null) {
            // On success the snapshot becomes the ids actually sent, so hasChanges is false
            // afterwards.
            selectedCountryIds = ((FiltersApi.UpdateCountryFiltersTask)task).getCountryIds();

            // Result extra holds the total number of countries and the number selected, for the
            // calling screen to show.
            FiltersCount filtersCount = new FiltersCount(countries.size(), updateTask.getCountryIds().size());
            Intent intent = new Intent();
            intent.putExtra("countryFilters", filtersCount);
            setResult(RESULT_OK, intent);

            text = "Country filters updated";
        } else
            text = "Failed to update filters";

        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        updateTask.setCallback(null);
        updateTask = null;
        invalidateOptionsMenu();

        // Calls the superclass directly, skipping this class's override so hasChanges is not
        // checked again. Because the stack is empty here, the activity closes on success and on
        // failure.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // Only at the root list with a changed selection does back save and upload. Inside a
        // fragment, or with nothing changed, it pops the fragment or closes as usual.
        if (manager.getBackStackEntryCount() == 0 && hasChanges())
            updateFilters();
        else
            super.onBackPressed();
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() == 0) {
            selectedContinent = null;
            actionBar.setTitle("Country filter");
            // Reloads so the continent counts reflect toggles made in the fragments.
            tableView.reloadData();
        } else if (manager.getBackStackEntryCount() == 1) {
            selectedRegion = null;
            if (selectedContinent != null) {
                actionBar.setTitle(selectedContinent.getName());
                CountrySummaryFragment countryFragment = (CountrySummaryFragment) manager.findFragmentById(R.id.mainLayout);
                // Returning from a region to its continent summary rebuilds that fragment's table
                // so its counts are current.
                countryFragment.setupTableView();
            } else
                actionBar.setTitle("All countries");
        } else if (manager.getBackStackEntryCount() == 2)
            actionBar.setTitle(selectedRegion.getName());

        invalidateOptionsMenu();
    }

    @Override
    public void onAccessoryLongPress(View cell, int position) {

    }

    @Override
    public void onDetailLongPress(View cell, int position) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state means no earlier fragments are restored, so the
        // back stack starts empty and matches the newly loaded data.
        super.onCreate(null);
        setContentView(R.layout.activity_subscribe_to_countries_notification);
        initToolbar();

        if (actionBar != null) {
            actionBar.setTitle("Country filter");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Each instance creates its own manager.
        taskManager = new TaskManager(this);

        loadingView = findViewById(R.id.loadingView);
        messageStackView = (AppMessageStackView)findViewById(R.id.messageStackView);

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // The load reports through onContinentsLoaded; onAsyncTaskFinished takes the save only.
        taskManager.startTask(loadTask = new LoadCountriesTask(this));

        applyThemeColors();
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        // The load is cancelled, but the update task is only detached. Its callback is cleared, so
        // a running upload can still finish without calling back into this activity.
        if (loadTask != null) {
            loadTask.setCallback(null);
            loadTask.cancel(true);
        }

        if (updateTask != null) {
            updateTask.setCallback(null);
            updateTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onRowSelected(View view, int section, int row) {
        if (section == 0)
            showContinent(continents.get(row));
        else if (section == 1)
            showAllCountries();

        tableView.reloadData();
    }

    @Override
    public ItineraryItem2 getGroup() {
        return selectedRegion;
    }
}
