/*
 * Lets the user choose the countries they subscribe to and saves the choice to a server. onCreate
 * starts a loader that fetches the checked countries from the filters API and then builds
 * continents from a bundled JSON asset. In each region, the asset's countries are swapped for the
 * matching API items, so region screens and the full country list read one checked state. Once
 * loading ends, a two-section table appears; picking a row pushes a fragment onto the back stack.
 * Those fragments read the selected continent, region or country list back through the provider
 * methods. Saving compares a snapshot of checked ids with the current set and sends the new set in
 * a background task.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.NetworkUtils;
import app.geo.parse.ContinentParser;
import app.dialog.MessageDialog;
import app.model.Country2;
import app.picker.GroupedTableViewDataSource;
import app.picker.PickerDelegate;
import app.picker.SectionListView;

import items.CheckableItem;

import itinerary.Itinerary2;
import itinerary.ItineraryItem2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalverex.android.task.ApiReadException;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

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

import ui.countries.CountrySearchFragment;
import ui.countries.CountrySummaryFragment;
import ui.countries.SelectAllFragment;

import uk.co.obsania.solacelivetracking.api.FiltersApi;
import uk.co.obsania.solacelivetracking.model.FiltersCount;
import uk.co.obsania.solacelivetracking.util.messageStackView.AppMessageStackView;

public class ActivitySubscribeToCountries
    extends CustomThemeActivity
    implements
        GroupedTableViewDataSource,
        PickerDelegate,
        SelectAllFragment.SelectionProvider,
        CountrySummaryFragment.CountryListener,
        CountrySearchFragment.CountriesProvider,
        TaskCallback,
        FragmentManager.OnBackStackChangedListener
    {
     /**
      * Titles for the two table sections. The array length is the section count, and indexes 0
      * (continents) and 1 (the single all-countries row) match the cases in getRowCount and
      * getCellView.
      */
     private static final String[] SECTION_TITLES = {
         "Continents",
         "Countries by name",
     };

     private static final String TAG = ActivitySubscribeToCountries.class.getSimpleName();

     private SectionListView sectionListView;
     /**
      * Snapshot of the ids that were checked when data loaded or was last saved. hasUnsavedChanges
      * compares it with the current checked set, so it is replaced after each successful save.
      */
     private HashSet<UUID> selectedCountryIds = new HashSet<>();

     /**
      * Assigned in onCreate and kept so onDestroy can detach and cancel the load.
      */
     private ContinentsLoader loadTask = null; // Holds reference to task to load the continents data
     /**
      * Non-null from the start of a save until onAsyncTaskFinished. While it is set, saving is
      * refused and the save menu stays hidden.
      */
     private CountryFiltersStatusTask updateTask = null; // Tracks save task progress when one is running

     private AppMessageStackView messageStackView;
     private LoadingView loadingView;

     /**
      * Null until the load succeeds; onCreateOptionsMenu checks it to keep the save button hidden
      * until then.
      */
     private List<CheckableItem<Country2>> allCountries;
     private List<Itinerary2> continents;

     private TaskManager taskRunner; // Runs the continents load task

     /**
      * Read by the region screen through getGroup. It is set by showRegionScreen and cleared when
      * the back stack drops back to one entry.
      */
     private ItineraryItem2 selectedRegion = null; // Region selected from Continent view
     /**
      * Read by the continent screen through getSelectedContinent. Set only by showContinentScreen and
      * cleared when the back stack empties.
      */
     private Itinerary2 selectedContinent = null; // Continent selected from main view

     /**
      * Updates view and displays continent data on load completion.
      *
      * @param error : any error that was thrown during load
      * @param countries : all countries with their checked state
      * @param continents : continents with their regions
      */
     private void onContinentsLoaded(Exception error, List<CheckableItem<Country2>> countries, List<Itinerary2> continents) {
         // On failure the loading view stays up with an error message and no table is built.
         // allCountries stays null, so the save menu never appears.
         if (error != null) {
             error.printStackTrace();
             loadingView.getProgressBar().setVisibility(View.INVISIBLE);
             loadingView.getTextView().setText("Failed to load continents");
         } else {
             this.allCountries = countries;
             this.continents = continents;

             // Call after countries is set. Otherwise, it will be empty.
             selectedCountryIds = collectCheckedCountryIds();

             // The table is built only once data exists, because the data source methods read
             // continents and allCountries directly.
             sectionListView = new SectionListView(this);
             sectionListView.setLayoutParams(new ViewGroup.LayoutParams(
                 ViewGroup.LayoutParams.MATCH_PARENT,
                 ViewGroup.LayoutParams.MATCH_PARENT
             ));

             sectionListView.setDataSource(this);
             sectionListView.setDelegate(this);

             FrameLayout main = findViewById(R.id.mainLayout);
             main.addView(sectionListView);
             loadingView.setVisibility(View.INVISIBLE);
         }

         // Re-evaluates the menu, since allCountries may now be set.
         invalidateOptionsMenu();
     }

     /**
      * Counts the number of checked countries in a list.
      *
      * @param countries : List of countries to search
      * @return Count of the number of checked countries
      */
     private int countCheckedCountries(List<CheckableItem<Country2>> countries) {
         // Counts items whose second flag is true; an empty list gives 0.
         int count = 0;
         for (CheckableItem<Country2> country : countries) {
             if (country.second) {
                 count++;
             }
         }

         return count;
     }

     /**
      * Displays a detail screen for selecting countries by name
      */
     private void showAllCountriesScreen() {
         // The screen goes on the back stack so Back pops it. With one entry and no selected
         // continent, onBackStackChanged titles it "All countries".
         FragmentTransaction fragments = getSupportFragmentManager().beginTransaction();

         // Define transitions for animation
         fragments.setCustomAnimations(
                 R.anim.slide_in_from_right,     // enter
                 R.anim.slide_in_from_right,     // exit
                 R.anim.slide_out_to_right,      // pop enter
                 R.anim.slide_out_to_right       // pop exit
         );

         Fragment countryList = new CountrySearchFragment();
         fragments.addToBackStack(null);
         fragments.add(R.id.mainLayout, countryList).commit();
     }

     private void showContinentScreen(Itinerary2 continent) {
         // Must be set before the fragment is added, because the summary fragment reads it through
         // getSelectedContinent and onBackStackChanged uses it for the title.
         selectedContinent = continent;

         FragmentTransaction fragments = getSupportFragmentManager().beginTransaction();

         // Define transitions for animation
         fragments.setCustomAnimations(
                 R.anim.slide_in_from_right,     // enter
                 R.anim.slide_in_from_right,     // exit
                 R.anim.slide_out_to_right,      // pop enter
                 R.anim.slide_out_to_right       // pop exit
         );

         Fragment countrySummary = new CountrySummaryFragment();
         fragments.addToBackStack(null);
         fragments.add(R.id.mainLayout, countrySummary).commit();
     }

     /**
      * Builds the current set of checked ids from allCountries, parsing each id with
      * UUID.fromString. It returns an empty set if the load has not finished.
      */
     private HashSet<UUID> collectCheckedCountryIds() {
         if (allCountries == null)
             return new HashSet<>();

         HashSet<UUID> result = new HashSet<>();
         for (CheckableItem<Country2> country : allCountries) {
             if (country.second)
                 result.add(UUID.fromString(country.first.getCountryId()));
         }

         return result;
     }

     private void saveCountryFilters() {
         // Three guards, in order: a save already running, nothing changed, no network. Each shows
         // a toast and returns without starting a task.
         if (updateTask != null) {
             Toast.makeText(this, "Task is already updating", Toast.LENGTH_SHORT).show();
             return;
         }

         if (!hasUnsavedChanges()) {
             Toast.makeText(this, "These filters are saved", Toast.LENGTH_SHORT).show();
             return;
         }

         if (!NetworkUtils.isConnected(this)) {
             Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
             return;
         }

         // The task gets a fresh set of checked ids, with true as its notification flag. The menu
         // refresh that follows hides the save button, because updateTask is now set.
         updateTask = new CountryFiltersStatusTask(this, collectCheckedCountryIds(), true);
         updateTask.setCallback(this);
         updateTask.execute();

         invalidateOptionsMenu();
     }

     private boolean hasUnsavedChanges() {
         // Compares as sets, so order does not matter. For example, a snapshot of {A,B} against a
         // current {B,A} means no changes, while {A} against {A,B} means unsaved changes.
         return !selectedCountryIds.equals(collectCheckedCountryIds());
     }

     /**
      * Maps a count to its cell label: 0 gives "None >", 1 gives "1 Country", 5 gives "5
      * Countries".
      */
     private String countryCountLabel(int checked) {
         if (checked == 0) {
             return "None >";
         } else if (checked == 1) {
             return "1 Country";
         } else {
             return checked + " Countries";
         }
     }

     @Override
    public List<CheckableItem<Country2>> getCountries() {
        // Returns null until the load completes.
        return allCountries;
    }

    @Override
    public void onRegionSelected(ItineraryItem2 region) {
        showRegionScreen(region);
    }

     /**
      * This and the following picker callbacks have no behaviour in this screen.
      */
     @Override
     public void onDetailClick(View view, int section) {

     }

     @Override
     public void onRowLongPress(View view, int section, int row) {

     }

     @Override
     public void onAccessoryClick(View view, int section) {

     }

     @Override
     public void onAccessoryLongPress(View view, int section) {

     }

     @Override
     public void onDetailLongPress(View view, int section) {

     }

     /**
      * Third level of navigation, added above the continent summary. At two back stack entries,
      * onBackStackChanged titles it with the region name.
      */
     public void showRegionScreen(ItineraryItem2 region) {
         selectedRegion = region;

         FragmentTransaction fragments = getSupportFragmentManager().beginTransaction();

         // Define transitions for animation
         fragments.setCustomAnimations(
                 R.anim.slide_in_from_right,     // enter
                 R.anim.slide_in_from_right,     // exit
                 R.anim.slide_out_to_right,      // pop enter
                 R.anim.slide_out_to_right       // pop exit
         );

         Fragment regionView = new SelectAllFragment();
         fragments.addToBackStack(null);
         fragments.add(R.id.mainLayout, regionView).commit();
     }

     @Override
     public int getSectionCount() {
         return SECTION_TITLES.length;
     }

     @Override
     public int getRowCount(int section) {
         // Section 0 has one row per continent and section 1 has a single "All countries" row. The
         // table exists only after a successful load, so continents is set by the time this runs.
         switch(section) {
             case 0:
                 return continents.size();
             case 1:
                 return 1;
             default:
                 throw new IllegalStateException("Got bad section");
         }
     }

     @Override
     public View getCellView(int section, int row, View view, ViewGroup viewGroup) {
         switch (section) {
             case 0: // continents
                 // Inflates a new cell on every call and ignores the recycled view passed in.
                 view = LayoutInflater.from(this).inflate(R.layout.simple_table_view_cell, viewGroup, false);

                 TextView leftLabel = view.findViewById(R.id.left_cell);
                 TextView countLabel = view.findViewById(R.id.right_cell);

                  Itinerary2 continent = continents.get(row);
                  leftLabel.setText(continent.getName());

                  // Count number of selected countries in the continent
                  int counter = 0;
                  // Sums the checked countries across every region of the continent. For example,
                  // regions with 2 and 3 checked countries label the row "5 Countries".
                  for (ItineraryItem2 region : continent.getItems()) {
                      counter += countCheckedCountries(region.getSegments());
                  }

                 countLabel.setText(countryCountLabel(counter));

                 return view;
             case 1: // all countries selection
                 view = LayoutInflater.from(this).inflate(R.layout.simple_table_view_cell, viewGroup, false);

                 TextView label = view.findViewById(R.id.left_cell);
                 TextView countriesLabel = view.findViewById(R.id.right_cell);

                 label.setText("All countries");
                 countriesLabel.setText(this.countryCountLabel(countCheckedCountries(allCountries)));
                 return view;

         }

         // Any section other than 0 or 1 gets no view.
         return null;
     }

     @Override
     public String getDetailText(int section) {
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

     /**
      * On success the snapshot becomes the ids the task sent, so hasUnsavedChanges turns false.
      * The caller then gets a result holding the total country count and the saved count. On
      * failure only the task reference is released.
      */
     @Override
     public void onAsyncTaskFinished(CallbackTask callbackTask, Exception e) {

         // Check if the save task was successful.
         if (e == null) {

             // callbackTask is the CountryFiltersStatusTask started in saveCountryFilters, which
             // extends UpdateCountryFiltersTask, so the cast holds.
             FiltersApi.UpdateCountryFiltersTask task = (FiltersApi.UpdateCountryFiltersTask) callbackTask;
             selectedCountryIds = task.getCountryIds();

             FiltersCount counts = new FiltersCount(
                     allCountries.size(),
                     updateTask.getCountryIds().size()
             );

             Intent results = new Intent();
             results.putExtra("countryFilters", counts);
             setResult(Activity.RESULT_OK, results);
         }

         // Clearing updateTask allows saving again and lets onCreateOptionsMenu show the save
         // button.
         updateTask.setCallback(null);
         updateTask = null;
         invalidateOptionsMenu(); // calls onCreateOptionsMenu
     }

    @Override
    public void onBackPressed() {

         // Only the main screen, with an empty back stack, checks for unsaved changes; detail
         // screens just pop.
         int stackCount = getSupportFragmentManager().getBackStackEntryCount();

         if (stackCount == 0) {
             if (hasUnsavedChanges()) {
                 // Discard closes the screen through onDiscardConfirmed; Return only dismisses the
                 // dialog.
                 MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder()
                     .setTitle("Unsaved changes")
                     .setMessage("Would you like to discard your changes? You will lose unsaved changes.")
                     .setNegativeButton("Return")
                     .setPositiveButton("Discard")
                     .setOnPositiveClick(this::onDiscardConfirmed);

                 MessageDialog dialog = MessageDialog.newInstance(builder);
                 dialog.show(this);
             } else {
                 super.onBackPressed();
                 // Plays the same closing animation as onDiscardConfirmed.
                 overridePendingTransition(R.anim.hold, R.anim.top_down);
             }


         } else {
             super.onBackPressed();
         }
    }

    /**
     * Calls super.onBackPressed directly, so this class's unsaved-changes check is skipped after
     * the user confirms.
     */
    private void onDiscardConfirmed(MessageDialog dialog) {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.top_down);
    }

     @Override
     public void onBackStackChanged() {
         // The entry count gives the depth: 0 is the main table, 1 is the continent summary or the
         // all-countries list, and 2 is the region screen.
         int stackCount = getSupportFragmentManager().getBackStackEntryCount();

         if (stackCount == 0) {
             // Clearing the continent here is what later lets a single entry mean the
             // all-countries list.
             selectedContinent = null;
             actionBar.setTitle("Subscribe to countries");
             // Reloads so the counts reflect checks made on detail screens.
             sectionListView.reloadData(); // refresh the table
         } else if (stackCount == 1) {
             // The region screen was just popped; the summary below is refreshed so its counts
             // include the region edits.
             selectedRegion = null;

             if (selectedContinent != null) {
                 actionBar.setTitle(selectedContinent.getName());

                 // Refresh the continent summary
                 CountrySummaryFragment fragment = (CountrySummaryFragment) getSupportFragmentManager().findFragmentById(R.id.mainLayout);
                 // With one entry and a selected continent, the fragment on top is the summary
                 // added by showContinentScreen, so the cast holds.
                 fragment.setupTableView();
             } else {
                 actionBar.setTitle("All countries");
             }
         } else if (stackCount == 2) {
             actionBar.setTitle(selectedRegion.getName());
         }

         // Adjust the visibility of the save menu button
         invalidateOptionsMenu();
     }

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null rather than savedInstanceState to super, so no saved fragment state is
        // restored and the data is loaded again on every creation.
        super.onCreate(null);

        setContentView(R.layout.activity_subscribe_to_countries_notification);
        initToolbar();
        if (actionBar != null) {
            actionBar.setTitle("Subscribe to countries");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loadingView = (LoadingView) findViewById(R.id.loadingView);
        messageStackView = (AppMessageStackView) findViewById(R.id.messageStackView);

        // Listen for back stack changes
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Load countries in background
        taskRunner = new TaskManager(this);
        // Keeps the task in loadTask so onDestroy can cancel it.
        taskRunner.startTask(loadTask = new ContinentsLoader(this));

        applyThemeColors();
        invalidateOptionsMenu();
    }

     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         // Enable save menu only when in main screen
         if (getSupportFragmentManager().getBackStackEntryCount() == 0 && updateTask == null && allCountries != null) {
             // The save button exists only on the main screen, when no save is running and after
             // data has loaded.
             getMenuInflater().inflate(R.menu.subscribe_to_countries, menu);
             return true;
         }
         return super.onCreateOptionsMenu(menu);
    }

     @Override
     protected void onDestroy() {
         // Cancel load task
         loadTask.setCallback(null);
         // The callback is detached first, so a late result never reaches the destroyed activity.
         loadTask.cancel(true);

         // Detach update task if running
         if (updateTask != null) {
             // The save task is detached but not cancelled. Its own weak references decide whether
             // it can still update the UI.
             updateTask.setCallback(null);
             updateTask = null;
         }
         super.onDestroy();
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         if (item.getItemId() == R.id.saveButton) {
             saveCountryFilters();

             return true;
         }
         return super.onOptionsItemSelected(item);
     }

     @Override
     public void onRowSelected(View view, int section, int row) {

         // Section 0 opens the summary for the tapped continent; section 1 opens the all-countries
         // search.
         if (section == 0) {
             showContinentScreen(continents.get(row));
         } else if (section == 1) {
             showAllCountriesScreen();
         }
         sectionListView.reloadData();
     }

     @Override
     public ItineraryItem2 getGroup() {
        // Null unless a region screen is on the stack.
        return selectedRegion;
     }

     /**
      * Extends the country filters API call. After the base read produces the checked countries,
      * it adds continents built from a bundled asset.
      */
     private static class ContinentsLoader extends FiltersApi.CountryFiltersApi {
         /**
          * Weak, so a pending load does not keep a closed activity alive.
          */
         private final WeakReference<ActivitySubscribeToCountries> activityRef;
         private List<Itinerary2> continents;
         /**
          * Captured in the constructor, so readInputStream can open the asset without reaching the
          * activity.
          */
         private final AssetManager assets;

         ContinentsLoader(ActivitySubscribeToCountries activity) {
             super(activity, true);
             activityRef = new WeakReference<>(activity);
             assets = activity.getAssets();
         }

         @Override
         protected void onPostExecute(Exception e) {
             super.onPostExecute(e);

             // Pass loaded data to Activity
             ActivitySubscribeToCountries activity = activityRef.get();
             // Skips delivery if the activity is gone or finishing.
             if (activity == null || activity.isFinishing())
                 return;

             activity.onContinentsLoaded(e, getCheckedCountries(), continents);
         }

         @Override
         protected void readInputStream(HttpsURLConnection connection, InputStream inputStream) throws ApiReadException, IOException {
             // The base read must run first, because the checked countries it produces fill the
             // lookup map below.
             super.readInputStream(connection, inputStream);

             try(BufferedReader reader = new BufferedReader(
                 new InputStreamReader(assets.open("countryRegion.json"), "UTF-8")
             )) {
                 // Construct hashmap of checked state
                 HashMap<String, CheckableItem<Country2>> checkedCountries = new HashMap<>();
                 // Keyed by country id, so each region entry can find its API item.
                 for (CheckableItem<Country2> countryItem : getCheckedCountries()) {
                     checkedCountries.put(
                             countryItem.first.getCountryId(),
                             countryItem
                     );
                 }

                 // Read the JSON asset
                 StringBuilder jsonStr = new StringBuilder();
                 String line;
                 while ((line = reader.readLine()) != null) {
                     jsonStr.append(line);
                 }

                 // Construct continents
                 JSONArray jsonContinents = new JSONArray(jsonStr.toString());
                 continents = ContinentParser.parseContinents(jsonContinents);

                 // Map countries in regions by their IDs to the checked countries hashmap
                 for (Itinerary2 continent : continents) {
                     // Rebuilds each region's list from the API items with matching ids. Asset
                     // countries with no matching API item are logged and left out of the region.
                     for (ItineraryItem2 region : continent.getItems()) {
                         List<CheckableItem<Country2>> countries = region.getSegments();
                         ArrayList<CheckableItem<Country2>> replacements = new ArrayList<>();
                         for (CheckableItem<Country2> country : countries) {
                             CheckableItem<Country2> replaceable = checkedCountries.get(
                                     country.first.getCountryId()
                             );

                             if (replaceable == null) {
                                 Log.e(TAG, "Country not found for countryId " + country.first.getCountryId());
                                 continue;
                             }

                             replacements.add(replaceable);
                         }
                         region.setSegments(replacements);
                     }
                 }
             } catch (Exception e) {
                 // Any failure while reading or parsing the asset surfaces as a single
                 // ApiReadException.
                 throw new ApiReadException("Failed to create continents");
             }
         }
     }

    /**
     * Displays the result of saving country preferences
     */
    private static class CountryFiltersStatusTask extends FiltersApi.UpdateCountryFiltersTask {
        /**
         * Weak references, so a running save does not hold the activity or its status row.
         */
        private WeakReference<ActivitySubscribeToCountries> activityRef;
        private WeakReference<TextView> statusViewRef;

        CountryFiltersStatusTask(
                ActivitySubscribeToCountries activity,
                HashSet<UUID> countryIds,
                boolean notification
        ) {
            super(activity, countryIds, notification);
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Shows the outcome of the task on the Activity UI
         *
         * @param e the exception that was thrown during task completion (or null if successful)
         */
        private void showResult(Exception e) {
            // Reuses the status row shown in onPreExecute.
            TextView statusView = statusViewRef.get();

            if (statusView != null) {
                // Shows the success or failure text and style, then asks the activity to remove
                // the row after 3000 ms if it is still active.
                statusView.setText(e == null ? "Country filters updated" : "Failed to update country filters");
                if (e == null) {
                    AppMessageStackView.applySuccessStyle(statusView);
                } else {
                    AppMessageStackView.applyErrorStyle(statusView);
                }

                ActivitySubscribeToCountries activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.messageStackView.removeMessage(statusView, 3000);
                }
            }

            // Drops both references once the result is shown; the task has no further UI work.
            statusViewRef = null;
            activityRef = null;
        }

        @Override
        protected void onCancelled(Exception e) {
            // A cancelled save reports through the same path as a finished one, showing failure
            // only when e is non-null.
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

            // Shows the "Updating country filters" row only if the activity is still active, and
            // keeps a weak reference so showResult can restyle that row.
            ActivitySubscribeToCountries activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                statusViewRef = new WeakReference<>(activity.messageStackView.showMessage("Updating country filters"));
            }
        }
    }
}
