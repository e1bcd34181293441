/*
 * Shows a two-section country picker: one row per continent with its count of checked countries,
 * then one "All countries" row that opens a searchable list. onCreate starts a background task
 * that downloads the checkable country list. The task then reads a bundled region file and swaps
 * each parsed country for the matching entry from that list. When the task succeeds, the section
 * list view is built and attached, and each row tap pushes a child fragment onto the back stack.
 * Callers read the result through getSelectedFilters.
 */
package app.selection;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.geo.parse.ContinentParser;
import app.model.Country2;
import app.picker.GroupedTableViewDataSource;
import app.picker.PickerDelegate;
import app.picker.SectionListView;

import items.CheckableItem;

import com.jalverex.android.task.ApiReadException;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import itinerary.Itinerary2;
import itinerary.ItineraryItem2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;

import uk.co.obsania.solacelivetracking.ActivityNotificationSettings;
import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.api.FiltersApi;

import ui.countries.CountrySearchFragment;
import ui.countries.CountrySummaryFragment;
import ui.countries.SelectAllFragment;

/**
 * Acts as data source and delegate for the section list. It also serves as the provider that the
 * child screens read countries and selections from.
 */
public class CountryFiltersFragment extends Fragment
        implements GroupedTableViewDataSource, PickerDelegate,
        SelectAllFragment.SelectionProvider, CountrySummaryFragment.CountryListener,
        CountrySearchFragment.CountriesProvider, TaskCallback {

    /**
     * Log tag, also used by ContinentsTask when a parsed country has no matching downloaded entry.
     */
    public static final String TAG = "CountryFiltersFragment";

    /**
     * Created in the activity constructor or, if that was not used, in onCreate. Its callback is
     * this fragment.
     */
    private TaskManager taskRunner;

    /**
     * Set in onCreateView; the section list view is added to it only after the continents load.
     */
    private FrameLayout containerLayout;
    private SectionListView countryListView;
    /**
     * Hidden on success; on failure its spinner is hidden and its text shows an error.
     */
    private LoadingView loadingView;

    /**
     * Null until the continents task succeeds. The list view that reads it through getRowCount and
     * getCellView is created only after it is set.
     */
    private List<Itinerary2> continents;
    /**
     * Same entries the continents' regions hold after loading, so count labels reflect checks made
     * in child screens.
     */
    private List<CheckableItem<Country2>> countries;
    /**
     * Index 0 and 1 are the section numbers switched on in getRowCount, getCellView and
     * onRowSelected.
     */
    private static final String[] SECTION_TITLES = {"Continents", "Countries by name"};

    private Activity activity;

    /**
     * Ids checked when loading finished. Filled only in onAsyncTaskFinished and never updated
     * afterwards, so it keeps the starting selection.
     */
    private ArrayList<String> selectedCountryIds = new ArrayList<>();

    /**
     * No-arg form used when the system recreates the fragment; activity stays null and onCreate
     * falls back to getActivity.
     */
    public CountryFiltersFragment() {
    }

    public CountryFiltersFragment(Activity activity) {
        this.activity = activity;
        taskRunner = new TaskManager(activity);
    }
    /**
     * Builds the right-hand label of a row, for example 0 gives "None >", 1 gives "1 Country" and
     * 4 gives "4 Countries".
     */
    private String formatCountLabel(int numSelected) {
        if (numSelected == 0) {
            return "None >";
        } else if (numSelected == 1) {
            return "1 Country";
        } else {
            return numSelected + " " + "Countries";
        }
    }
    /**
     * Counts entries whose boolean flag is set; an empty list gives 0.
     */
    private int countChecked(List<CheckableItem<Country2>> segments) {
        int count = 0;
        for (CheckableItem<Country2> segment: segments) {
            if (segment.second) {
                count += 1;
            }
        }
        return count;
    }
    public static CountryFiltersFragment newInstance(Activity activity) {
        return new CountryFiltersFragment(activity);
    }
    /**
     * Adds rather than replaces, so this fragment stays underneath and the back button pops the
     * search screen. The search screen gets the shared countries list, so its checks change the
     * entries counted here.
     */
    private void showCountryList() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right,
                R.anim.slide_out_to_right, R.anim.slide_out_to_right);
        CountrySearchFragment countrySearchFragment  = new CountrySearchFragment(countries);
        transaction.addToBackStack(null);
        transaction.add(R.id.mainLayout, countrySearchFragment).commit();
    }
    /**
     * Pushes a summary screen for one continent the same way showCountryList does, with the same
     * slide animations on enter and pop.
     */
    private void showContinent(Itinerary2 continent) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right,
                R.anim.slide_out_to_right, R.anim.slide_out_to_right);
        CountrySummaryFragment countrySummaryFragment  = new CountrySummaryFragment(continent);
        transaction.addToBackStack(null);
        transaction.add(R.id.mainLayout, countrySummaryFragment).commit();
    }

    /**
     * Returns the live list, not a copy; it is null before loading finishes.
     */
    @Override
    public List<CheckableItem<Country2>> getCountries() {
        return countries;
    }

    //
    // Public methods
    //

    public void refresh() {
        // The list view only exists after a successful load, so calls made earlier do nothing.
        if (countryListView != null) {
            countryListView.reloadData();
        }
    }

    //
    // SectionListView delegate overrides
    //

    @Override
    public void onRegionSelected(ItineraryItem2 itineraryItem) {
        // A region picked in a child screen opens the select-all screen for that region.
        showFilterScreen(itineraryItem);
    }

    /**
     * The remaining delegate callbacks are deliberately no-ops.
     */
    @Override
    public void onDetailClick(View view, int section) {}

    @Override
    public void onRowLongPress(View view, int groupPosition, int rowPosition) {
    }

    @Override
    public void onAccessoryClick(View view, int section) {}

    @Override
    public void onAccessoryLongPress(View view, int section) {
    }

    @Override
    public void onDetailLongPress(View view, int section) {
    }

    //
    // SectionListView data source overrides
    //

    @Override
    public int getSectionCount() {
        return SECTION_TITLES.length;
    }

    /**
     * Continents get one row each; the countries section always has one row. Any other section
     * number throws.
     */
    @Override
    public int getRowCount(int section) {
        int rowCount;
        switch (section) {
            case 0: // Continent
                rowCount = continents.size();
                break;
            case 1: // Countries by name
                rowCount = 1;
                break;
            default:
                throw new IllegalStateException("Got bad section");
        }

        return rowCount;
    }

    /**
     * Inflates a new cell on every call without reusing convertView; a section other than 0 or 1
     * returns null.
     */
    @Override
    public View getCellView(int groupPosition, int rowPosition, View convertView, ViewGroup parent) {
        TextView leftView, rightView;
        View view = null;
        switch (groupPosition) {

            case 0: // Continents
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.simple_table_view_cell, parent, false);

                leftView = view.findViewById(R.id.left_cell);
                rightView = view.findViewById(R.id.right_cell);

                Itinerary2 cont = continents.get(rowPosition);

                leftView.setText(cont.getName());
                // Sums checked entries over every region of the continent, for example regions
                // with 2 and 1 checked give "3 Countries".
                int numberSelected = 0;
                for (ItineraryItem2 item : cont.getItems()) {
                    numberSelected += countChecked(item.getSegments());
                }

                rightView.setText("Test1");
                rightView.setText(formatCountLabel(numberSelected));
                break;

            case 1: // Countries by name
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.simple_table_view_cell, parent, false);

                leftView = view.findViewById(R.id.left_cell);
                rightView = view.findViewById(R.id.right_cell);

                leftView.setText("All countries");

                rightView.setText("Test2");
                // Counts over the flat list, so a country checked in any region counts here too.
                numberSelected = countChecked(countries);
                rightView.setText(formatCountLabel(numberSelected));
                break;
        }

        return view;
    }

    @Override
    public String getDetailText(int section) {
        return null;
    }

    /**
     * No group or continent is exposed to child screens through these provider methods; both
     * return null.
     */
    @Override
    public ItineraryItem2 getGroup(){
        return null;
    }

    @Override
    public String getSectionTitle(int section) {
        // A section outside 0 to 1 throws ArrayIndexOutOfBoundsException.
        return SECTION_TITLES[section];
    }

    @Override
    public Itinerary2 getSelectedContinent() {
        return null;
    }

    //
    // Async task callback
    //

    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception e) {
        // Only ContinentsTask results are handled; other task types are ignored on both paths.
        if (e == null) {
            if (task instanceof ContinentsTask) {
                loadingView.setVisibility(View.INVISIBLE);
                ContinentsTask continentsTask = (ContinentsTask) task;
                this.continents = continentsTask.getContinents();
                this.countries = continentsTask.getCheckedCountries();
                // Records the ids that were already checked so getSelectedFilters can return the
                // starting selection beside the current one.
                for (CheckableItem<Country2> country : countries) {
                    if (country.second) {
                        selectedCountryIds.add(country.first.getCountryId());

                    }
                }

                // Built here rather than in onCreateView because its data source methods need
                // continents to be non-null.
                countryListView = new SectionListView(activity);
                countryListView.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                countryListView.setDataSource(this);
                countryListView.setDelegate(this);
                containerLayout.addView(countryListView);
            }
        } else {
            // No list view is created on failure, so refresh does nothing and no rows can be
            // tapped.
            if (task instanceof ContinentsTask) {
                e.printStackTrace();
                loadingView.getProgressBar().setVisibility(View.INVISIBLE);
                loadingView.getTextView().setText("Failed to load continents");
            }
        }
    }

    //
    // Fragment lifecycle overrides
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Covers the system-recreated case where the no-arg constructor left activity and
        // taskRunner unset.
        if (activity == null) {
            activity = getActivity();
            taskRunner = new TaskManager(activity);
        }

        ContinentsTask task;
        // Converted geometry is requested only when the host is ActivityNotificationSettings.
        if (activity instanceof ActivityNotificationSettings) {
            task = new ContinentsTask(activity, true);
        } else {
            task = new ContinentsTask(activity, false);
        }
        // The callback is registered before the task starts, so onAsyncTaskFinished receives the
        // result.
        taskRunner.setCallback(this);
        taskRunner.startTask(task);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_subscribe_to_countries_notification,
                container, false);
        // This container has the id that the child fragment transactions target.
        containerLayout = view.findViewById(R.id.mainLayout);

        loadingView = view.findViewById(R.id.loadingView);

        return view;
    }

    @Override
    public void onRowSelected(View view, int section, int rowPosition) {
        switch (section) {
            case 0: // Continent
                showContinent(continents.get(rowPosition));
                break;
            case 1:
                showCountryList();
                break;
        }
        // Reloads after pushing a child so the counts are redrawn.
        countryListView.reloadData();
    }
    /**
     * Returns two lists: index 0 holds ids checked now, in list order; index 1 holds the ids
     * checked at load time. The second is the field itself, not a copy. For example, if A was
     * checked at load and the user then checks B, the result is [[A, B], [A]].
     */
    public ArrayList<ArrayList<String>> getSelectedFilters(){
        ArrayList<ArrayList<String>> filters = new ArrayList<ArrayList<String>>();

        ArrayList<String> countryID_selected = new ArrayList<>();

        // Null rather than empty lists when nothing has loaded or the list is empty.
        if (countries == null || countries.size() == 0) {
            return null;
        }

        for (CheckableItem<Country2> country2ItemEntry : countries) {
            // Skips null entries and entries without a country instead of failing.
            if (country2ItemEntry != null && country2ItemEntry.first != null && country2ItemEntry.second) {
                countryID_selected.add(country2ItemEntry.first.getCountryId());
            }
        }

        filters.add(countryID_selected);

        filters.add(selectedCountryIds);

        return filters;

    }

    /**
     * Pushes the select-all screen for one region onto the back stack over the main layout.
     */
    public void showFilterScreen(ItineraryItem2 title){
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right,
                R.anim.slide_out_to_right, R.anim.slide_out_to_right);
        Fragment fragment = new SelectAllFragment(title);
        transaction.addToBackStack(null);
        transaction.add(R.id.mainLayout, fragment).commit();
    }
    //
    // Supporting classes
    //

    private static class ContinentsTask extends FiltersApi.CountryFiltersApi {

        /**
         * Null until readInputStream finishes converting every region.
         */
        private List<Itinerary2> continents;

        private final WeakReference<Activity> activityRef;
        /**
         * Taken from the activity at construction so the bundled file can be opened during the
         * background read.
         */
        private final AssetManager assets;

        ContinentsTask(Activity activity, boolean withConvertedGeometry) {
            super(activity, withConvertedGeometry);
            activityRef = new WeakReference<>(activity);
            assets = activity.getAssets();
        }

        public List<Itinerary2> getContinents() {
            return this.continents;
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
        }

        @Override
        protected void readInputStream(HttpsURLConnection connection, InputStream inputStream)
                throws ApiReadException, IOException {
            // The API response is read first because the map below is built from the checked
            // countries it fills in.
            super.readInputStream(connection, inputStream);
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(assets.open("countryRegion.json"),
                            StandardCharsets.UTF_8))) {
                // Convert to a map in order to perform quick lookups rather than searching each
                // collection until a match is found
                Map<String, CheckableItem<Country2>> countryMap = new HashMap<>();
                // Keyed by country id; if two entries share an id, the later one wins.
                for (CheckableItem<Country2> country : getCheckedCountries()) {
                    countryMap.put(country.first.getCountryId(), country);
                }

                // Joins lines without separators, which leaves the JSON valid because raw line
                // breaks only occur between tokens.
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                // Parse the bundled region file and replace each parsed country with the
                // matching entry from the checked countries.
                JSONArray jsonArray = new JSONArray(builder.toString());
                List<Itinerary2> continents = ContinentParser.parseContinents(jsonArray);
                for (Itinerary2 continent : continents) {
                    for (ItineraryItem2 region : continent.getItems()) {

                        List<CheckableItem<Country2>> convertedCountries = new ArrayList<>();
                        // A parsed country without a downloaded match is logged and dropped, so a
                        // region can end up with fewer countries, even none.
                        for (CheckableItem<Country2> parsedCountry : region.getSegments()) {
                            CheckableItem<Country2> checkedCountry = countryMap.get(
                                    parsedCountry.first.getCountryId());
                            if (checkedCountry == null) {

                                Log.e(CountryFiltersFragment.TAG,"Country not found for countryId " +
                                                parsedCountry.first.getCountryId());
                            } else {
                                convertedCountries.add(checkedCountry);
                            }
                        }
                        region.setSegments(convertedCountries);
                    }
                }
                // Assigned only after every region is converted, so any failure leaves
                // getContinents returning null.
                this.continents = continents;

            } catch (Exception e) {
                // Any parse, asset or lookup failure is reported as one ApiReadException with a
                // fixed message; failures from the API read above propagate unchanged.
                throw new ApiReadException("Failed to create continents");
            }
        }
    }


}
