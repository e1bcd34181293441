package uk.co.obsania.solacelivetracking.filters;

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

import com.jalverex.android.tableView.GroupedTableView;
import com.jalverex.android.tableView.GroupedTableViewDataSource;
import com.jalverex.android.tableView.TableViewDelegate;
import com.jalverex.android.task.AbstractAsyncTask;
import com.jalverex.android.task.ApiAsyncTaskException;
import com.jalverex.android.task.AsyncTaskCallback;
import com.jalverex.android.view.LoadingView;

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
import uk.co.obsania.solacelivetracking.countryRegion.CountryRegionJSONManager;
import uk.co.obsania.solacelivetracking.countryRegion.fragment.ContinentFragment;
import uk.co.obsania.solacelivetracking.countryRegion.fragment.CountryListFragment;
import uk.co.obsania.solacelivetracking.countryRegion.fragment.RegionFragment;
import uk.co.obsania.solacelivetracking.countryRegion.model.Continent;
import uk.co.obsania.solacelivetracking.countryRegion.model.Region;
import uk.co.obsania.solacelivetracking.realm.RealmCountry;
import uk.co.obsania.solacelivetracking.util.checkedData.CheckedObject;

/**
 * A {@link Fragment} to manage Filters for countries
 */
public class CountryFiltersFragment extends Fragment implements GroupedTableViewDataSource,
                                    TableViewDelegate, RegionFragment.RegionDelegate,
                                    ContinentFragment.ContinentDelegate, CountryListFragment.CountryListDelegate,
                                    DataOverFilterFragment, AsyncTaskCallback {
    public static final String TAG = CountryFiltersFragment.class.getSimpleName();
    /**
     * The order of this array fixes the section indices: 0 is continents and 1 is the single "All
     * countries" row. numberOfRowsInSection, viewForCell and didSelectCell all depend on it.
     */
    private static final String[] SECTIONS = new String[] {"Continents", "Countries by name"};
    private GroupedTableView tableView;
    private List<Continent> continents;
    /**
     * Stays null until BuildContinentsTask succeeds, and getData returns null while it is null.
     */
    private List<CheckedObject<RealmCountry>> checkedRealmCountries;
    private FrameLayout mainLayout;
    private LoadingView loadingView;
    private ArrayList<String> initialSelectedCountryIds = new ArrayList<>();
    private static final String COUNTRY_REGION_FILE = "countryRegion.json";
    private Activity activity;
    private Region selectedRegion;

    /**
     * Constructor
     * @param activity the calling activity
     */
    public CountryFiltersFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * Constructor used by the framework when the fragment is recreated
     */
    public CountryFiltersFragment() {
    }

    /**
     * Creates a new instance of this {@link Fragment}
     * @param activity the calling activity
     * @return a Fragment
     */
    public static CountryFiltersFragment newInstance(Activity activity) {
        return new CountryFiltersFragment(activity);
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
        }

        BuildContinentsTask task;

        // The notification flag is passed to FiltersApi.CountryFiltersApi only when the fragment
        // is hosted by ActivityNotificationSettings.
        if(activity instanceof ActivityNotificationSettings){
            task = new BuildContinentsTask(activity, true);
        } else {
             task = new BuildContinentsTask(activity, false);
        }
        // The callback is set before execute so the finished task reports to onAsyncTaskFinished.
        task.setCallback(this);
        task.execute();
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
        View root = inflater.inflate(R.layout.activity_subscribe_to_countries_notification, container, false);

        mainLayout = root.findViewById(R.id.mainLayout);
        loadingView = root.findViewById(R.id.loadingView);

        return root;
    }

    /**
     * Called when an AsyncTask has finished
     * @param rawTask a rawType AsyncTask
     * @param e an Exception
     */
    @Override
    public void onAsyncTaskFinished(AbstractAsyncTask rawTask, Exception e) {
        // The table view is created only after a successful load, so the data source methods never
        // read continents or checkedRealmCountries before they are set. This method uses
        // loadingView and mainLayout, which are assigned only in onCreateView.
        if (e == null) {
            if (rawTask instanceof BuildContinentsTask) {
                loadingView.setVisibility(View.INVISIBLE);
                BuildContinentsTask task = (BuildContinentsTask) rawTask;
                continents = task.getContinents();
                checkedRealmCountries = task.getCheckedCountries();
                // Regions hold the same CheckedObject instances as this list. Counts per continent
                // and for "All countries" therefore reflect the same checks. The initial IDs are
                // captured here, once, before any edits.
                for (CheckedObject<RealmCountry> object : checkedRealmCountries) {
                    if (object.y) { // selected by client
                        initialSelectedCountryIds.add(object.x.getCountryId());
                    }
                }

                tableView = new GroupedTableView(activity);
                tableView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tableView.setDataSource(this);
                tableView.setDelegate(this);
                mainLayout.addView(tableView);
            }
        } else {
            // On failure the spinner is hidden and a message is shown. No table is added.
            if (rawTask instanceof BuildContinentsTask) {
                e.printStackTrace();
                loadingView.getProgressBar().setVisibility(View.INVISIBLE);
                loadingView.getTextView().setText("Failed to load continents");
            }
        }
    }

    /**
     * Method for determining the rows in a section
     * @param section an int
     * @return an int
     */
    @Override
    public int numberOfRowsInSection(int section) {
        switch (section) {
            case 0:
                return continents.size();
            case 1:
                // The "All countries" section always has exactly one row.
                return 1;
            default:
                // Any section other than 0 or 1 throws.
                throw new IllegalStateException("Got bad section");
        }
    }

    /**
     * Method for the size of the sections
     * @return an int
     */
    @Override
    public int numberOfSections() {
        return SECTIONS.length;
    }

    /**
     * A View object representing one cell
     * @param section an int
     * @param row an int
     * @param view a View
     * @param parent a ViewGroup
     * @return a View, or null for an unknown section
     */
    @Override
    public View viewForCell(int section, int row, View view, ViewGroup parent) {
        if (section == 0) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.simple_table_view_cell, parent, false);
            TextView leftText = view.findViewById(R.id.left_cell);
            TextView rightText = view.findViewById(R.id.right_cell);

            Continent continent = continents.get(row);
            leftText.setText(continent.getContinentName());

            // The continent's count is summed over its regions, so a country listed in two regions
            // is counted twice.
            int nSelected = 0;
            for (Region region : continent.getRegions()) {
                nSelected += nSelected(region.getCountries());
            }

            rightText.setText("Test1");
            rightText.setText(nCountriesSelectedText(nSelected));
        } else if (section == 1) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.simple_table_view_cell, parent, false);
            TextView leftText = view.findViewById(R.id.left_cell);
            TextView rightText = view.findViewById(R.id.right_cell);

            leftText.setText("All countries");
            rightText.setText("Test2");
            rightText.setText(nCountriesSelectedText(nSelected(checkedRealmCountries)));
        } else {
            return null;
        }

        return view;
    }

    /**
     * @param countries a List of CheckedObject RealmCountries
     * @return an int
     */
    private int nSelected(List<CheckedObject<RealmCountry>> countries) {
        int nSelected = 0;
        for (CheckedObject<RealmCountry> country : countries) {
            if (country.y) { // if selected
                ++nSelected;
            }
        }
        return nSelected;
    }

    /**
     * @param n an int
     * @return a String
     */
    private String nCountriesSelectedText(int n) {
        // For example, 0 gives "None >", 1 gives "1 Country" and 5 gives "5 Countries".
        if (n == 0) {
            return "None >";
        } else if (n == 1) {
            return "1 Country";
        } else {
            return n + " Countries";
        }
    }

    /**
     * Sets sections headers
     * @param section and int
     * @return a String
     */
    @Override
    public String titleForSectionHeader(int section) {
        // section must be 0 or 1; any other value falls outside SECTIONS and throws.
        return SECTIONS[section];
    }

    /**
     * @param section and int
     * @return a String of null
     */
    @Override
    public String titleForSectionFooter(int section) {
        return null;
    }

    /**
     * @param view a View
     * @param section and int
     * @param row and int
     */
    @Override
    public void didSelectCell(View view, int section, int row) {
        if (section == 0) {
            pushContinentFragment(continents.get(row));
        } else if (section == 1) {
            pushAllCountriesFragment();
        }

        // The reload runs straight after the push. Checks made later in the pushed screen show
        // here only after another reload, such as update().
        tableView.reloadData();
    }

    /**
     * Placeholder for clicking headers
     * @param view a View
     * @param section and int
     */
    @Override
    public void didSelectHeader(View view, int section) {

    }

    /**
     * Placeholder for clicking footers
     * @param view a View
     * @param section and int
     */
    @Override
    public void didSelectFooter(View view, int section) {

    }

    /**
     * Placeholder for holding View cells
     * @param view a View
     * @param section and int
     * @param row and int
     */
    @Override
    public void didHoldCell(View view, int section, int row) {

    }

    /**
     * Placeholder for holding View headers
     * @param view a View
     * @param section and int
     */
    @Override
    public void didHoldHeader(View view, int section) {

    }

    /**
     * Placeholder for holding View footers
     * @param view a View
     * @param section and int
     */
    @Override
    public void didHoldFooter(View view, int section) {

    }

    /**
     * @return null continent
     */
    @Override
    public Continent getContinent() {
        return null;
    }

    /**
     * @return the selected Region, or null if none has been selected
     */
    @Override
    public Region getRegion() {
        return selectedRegion;
    }

    /**
     * Called when a region is selected
     * @param region and Region object
     */
    @Override
    public void didSelectRegion(Region region) {
        pushRegionFragment(region);
    }

    /**
     * Method for handling preexisting data
     * @return a List of CheckedObject RealmCountries
     */
    @Override
    public List<CheckedObject<RealmCountry>> getCheckedCountries() {
        return checkedRealmCountries;
    }

    /**
     * Method for getting the data chosen
     * @return a Double ArrayList of Strings, or null if there are no countries
     */
    @Override
    public ArrayList<ArrayList<String>> getData() {
        // Null both before loading finishes and when the list is empty, so callers must handle
        // null.
        if (checkedRealmCountries == null || checkedRealmCountries.size() == 0) return null;

        ArrayList<ArrayList<String>> countryData = new ArrayList<>();
        ArrayList<String> countries = new ArrayList<>();

        for (CheckedObject<RealmCountry> country : checkedRealmCountries) {
            if (country != null && country.x != null && country.y) { // if selected
                countries.add(country.x.getCountryId());
            }
        }

        countryData.add(countries);
        // The list itself is added, not a copy.
        countryData.add(initialSelectedCountryIds);

        /*
        Structure of this data is:
        Index 0: selected countries
        Index 1: initial countries
         */
        return countryData;
    }

    /**
     * Method for moving from continent fragment to region fragment
     * @param region the Region
     */
    public void pushRegionFragment(Region region) {
        selectedRegion = region;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The four animations are, in order, enter, exit, pop enter and pop exit.
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right,
                R.anim.slide_out_to_right, R.anim.slide_out_to_right);
        RegionFragment fragment = new RegionFragment(region);
        transaction.addToBackStack(null);
        // add stacks the new fragment over this one inside mainLayout instead of replacing it, and
        // the back stack entry lets back remove it.
        transaction.add(R.id.mainLayout, fragment).commit();
    }

    /**
     * @param continent The continent selected
     */
    private void pushContinentFragment(Continent continent) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right,
                R.anim.slide_out_to_right, R.anim.slide_out_to_right);
        ContinentFragment fragment = new ContinentFragment(continent);
        transaction.addToBackStack(null);
        transaction.add(R.id.mainLayout, fragment).commit();
    }

    /**
     * Used to populate view with all of the countries
     */
    private void pushAllCountriesFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right,
                R.anim.slide_out_to_right, R.anim.slide_out_to_right);
        // The same list instance is handed over, so checks made there land in
        // checkedRealmCountries.
        CountryListFragment fragment = new CountryListFragment(checkedRealmCountries);
        transaction.addToBackStack(null);
        transaction.add(R.id.mainLayout, fragment).commit();
    }

    /**
     * Reloads the table view if it has been created
     */
    public void update() {
        if (tableView != null) {
            tableView.reloadData();
        }
    }

    /**
     * Class for collecting continents and their regions
     */
    private static class BuildContinentsTask extends FiltersApi.CountryFiltersApi {
        /**
         * A weak reference, so this field does not keep the activity alive while the task runs.
         */
        private final WeakReference<Activity> activity;
        private List<Continent> continents;
        private final AssetManager assetManager;

        /**
         * Constructor
         * @param activity the calling activity
         * @param notification a boolean for notifications
         */
        BuildContinentsTask(Activity activity, boolean notification) {
            super(activity, notification);
            this.activity = new WeakReference<>(activity);
            // The AssetManager is taken up front; the asset is read later in readInputStream.
            assetManager = activity.getAssets();
        }

        /**
         * Method for parsing a JSON
         * @param urlConnection an HttpsURLConnection
         * @param inputStream an InputStream
         * @throws IOException an Exception
         * @throws ApiAsyncTaskException an Exception
         */
        @Override
        protected void readInputStream(HttpsURLConnection urlConnection, InputStream inputStream) throws IOException, ApiAsyncTaskException {
            // The parent reads the response first. getCheckedCountries below is read only after
            // that.
            super.readInputStream(urlConnection, inputStream);

            try {
                try (BufferedReader inputReader = new BufferedReader(new InputStreamReader(assetManager.open(COUNTRY_REGION_FILE), StandardCharsets.UTF_8))) {
                    // Indexes the API's CheckedObjects by country ID so each region entry can be
                    // swapped for the shared instance. If an ID appears twice, the later entry
                    // wins.
                    Map<String, CheckedObject<RealmCountry>> countryIdToCountry = new HashMap<>();
                    for (CheckedObject<RealmCountry> obj : getCheckedCountries()) {
                        countryIdToCountry.put(obj.x.getCountryId(), obj);
                    }

                    StringBuilder builder = new StringBuilder();
                    // Lines are joined without line breaks, which does not change how the JSON
                    // array parses.
                    for (String line; (line = inputReader.readLine()) != null; ) {
                        builder.append(line);
                    }

                    JSONArray json = new JSONArray(builder.toString());
                    List<Continent> continents = CountryRegionJSONManager.fromJSONArray(json);

                    for (Continent continent : continents) {
                        for (Region region : continent.getRegions()) {
                            List<CheckedObject<RealmCountry>> countries = region.getCountries();
                            List<CheckedObject<RealmCountry>> checkedObjects = new ArrayList<>();

                            for (CheckedObject<RealmCountry> country : countries) {
                                CheckedObject<RealmCountry> checkedObject = countryIdToCountry.get(country.x.getCountryId());
                                // Countries in the asset that the API did not return are logged
                                // and dropped from their region.
                                if (checkedObject == null) {
                                    Log.e(TAG, "Country not found for countryId " + country.x.getCountryId());
                                } else {
                                    checkedObjects.add(checkedObject);
                                }
                            }

                            // After this, each region lists the same CheckedObjects as
                            // checkedRealmCountries, so a check made anywhere shows everywhere.
                            region.setCountries(checkedObjects);
                        }
                    }

                    this.continents = continents;
                }
            } catch (Exception ex) {
                throw new ApiAsyncTaskException("Failed to create continents");
            }
        }

        /**
         * Called when the task has finished
         * @param exception an Exception
         */
        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);
        }

        /**
         * @return a List of Continent models
         */
        public List<Continent> getContinents() {
            return continents;
        }
    }
}
