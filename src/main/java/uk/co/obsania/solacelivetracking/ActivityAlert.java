/*
 * Shows stored alerts in a scrolling list, lets the user narrow them with a three-way segment
 * control and a search box, and opens a detail screen for a tapped alert. Every change follows the
 * same path: a load or search method refills the shared alerts list from Realm, then updateAdapter
 * binds a new AlertAdapter over that list. The search works within whichever segment is selected.
 * It keeps alerts whose category or country id belongs to a name that contains the typed text.
 */
package uk.co.obsania.solacelivetracking;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverex.android.search.SearchView;
import com.jalverex.android.segmentControl.SegmentControl;

import app.model.Alert2;
import app.model.Country2;
import app.model.CategoryRecord;
import app.model.UserLocationType2;

import app.ticks.AlertAdapter;
import app.ticks.LineDividerDecoration;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.obsania.solacelivetracking.model.Alert;

public class ActivityAlert extends CustomThemeActivity implements AlertAdapter.OnAlertClickListener, TextWatcher {

    /**
     * Parsed once when the class loads and handed to every LineDividerDecoration built by this
     * activity.
     */
    private static final int dividerColor = Color.parseColor("#cccccc");

    private RecyclerView recyclerView;
    /**
     * Backs the adapter. The load methods clear and refill this list in place, but searchAlerts
     * can swap in a new filtered list, so code must read the field rather than keep an old
     * reference.
     */
    private List<Alert> alerts = new ArrayList<Alert>();
    private SegmentControl segmentControl;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_feed);
        initToolbar();
        if (actionBar != null) {
            actionBar.setTitle("Alerts");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        segmentControl = findViewById(R.id.segmentControl);
        // The listener reloads by segment index: 0 is all alerts, 1 is intelligence alerts, 2 is
        // non-intelligence alerts.
        segmentControl.addSelectionListener((control, oldIndex, newIndex) -> onSegmentSelected(control, oldIndex, newIndex));
        segmentControl.setSelectedIndex(0);
        searchView = findViewById(R.id.searchView);
        searchView.addTextChangedListener(this);
        // The list view is built in code and added to the container with MATCH_PARENT in both
        // directions, so it fills the container.
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineDividerDecoration(this, dividerColor));
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout container = findViewById(R.id.container);
        container.addView(recyclerView);
        // Matches index 0 selected above, so the first screen shows all alerts.
        loadAllAlerts();
        updateAdapter();
        applyThemeColors();
    }

    /**
     * Ignores the indices it is passed and reads the control's current index instead.
     */
    private void onSegmentSelected(SegmentControl control, int oldIndex, int newIndex) {
        reloadAlertsForSelection();
        updateAdapter();
    }

    private void loadAllAlerts() {
        // Try-with-resources closes the Realm at the end of the block. Each Alert2 is wrapped in
        // an Alert while the Realm is still open, newest startDate first.
        try (Realm realm = Realm.getInstance(uk.co.obsania.solacelivetracking.db.SolaceDB.getConfig())) {
            RealmResults<Alert2> alerts2 =
                    realm.where(Alert2.class)
                            .sort("startDate", Sort.DESCENDING)
                            .findAll();

            alerts.clear();
            for (Alert2 alert2 : alerts2) {
                alerts.add(new Alert(alert2));
            }
        }
    }

    /**
     * Same as loadAllAlerts, except it keeps only records whose intelligenceAlert is true.
     */
    private void loadIntelligenceAlerts() {
        try (Realm realm = Realm.getInstance(uk.co.obsania.solacelivetracking.db.SolaceDB.getConfig())) {
            RealmResults<Alert2> alerts2 =
                    realm.where(Alert2.class)
                            .equalTo("intelligenceAlert", true)
                            .and()
                            .sort("startDate", Sort.DESCENDING)
                            .findAll();

            alerts.clear();
            for (Alert2 alert2 : alerts2) {
                alerts.add(new Alert(alert2));
            }
        }
    }

    /**
     * Any index other than 0, 1 or 2 leaves the alerts list as it is.
     */
    private void reloadAlertsForSelection() {
        int selectedIndex = segmentControl.getSelectedIndex();

        switch (selectedIndex) {
            case 0:
                loadAllAlerts();
                break;
            case 1:
                loadIntelligenceAlerts();
                break;
            case 2:
                loadNonIntelligenceAlerts();
                break;
        }
    }

    /**
     * The complement of loadIntelligenceAlerts: keeps records whose intelligenceAlert is false.
     */
    private void loadNonIntelligenceAlerts() {
        try (Realm realm = Realm.getInstance(uk.co.obsania.solacelivetracking.db.SolaceDB.getConfig())) {
            RealmResults<Alert2> alerts2 =
                    realm.where(Alert2.class)
                            .equalTo("intelligenceAlert", false)
                            .and()
                            .sort("startDate", Sort.DESCENDING)
                            .findAll();

            alerts.clear();
            for (Alert2 alert2 : alerts2) {
                alerts.add(new Alert(alert2));
            }
        }
    }



    /**
     * Matching ignores case. For example, the term "fra" matches a country named "France", so that
     * country's id goes into countryIds, and every alert in the current segment with that country
     * id is kept.
     */
    private void searchAlerts(CharSequence s) {
        String term = String.valueOf(s).toLowerCase();

        // Empty text clears the list and shows nothing. onTextChanged handles empty input itself
        // before calling this method.
        if (term.length() == 0) {
            alerts.clear();
            updateAdapter();
            return;
        }

        List<Alert> filtered = new ArrayList<Alert>();

        // These id-to-name maps are rebuilt from the default Realm on every call, so each
        // keystroke reads all three tables.
        Map<String, String> categoryID2Name = new HashMap<>();
        Map<String, String> userLocationTypeID2Name = new HashMap<>();
        Map<String, String> countryID2Name = new HashMap<>();

        // build id to name map --> category id = category name
        //                          user location type id = user location type name
        //                          country id = country name
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<CategoryRecord> categories = realm.where(CategoryRecord.class).findAll();
            for (CategoryRecord category : categories) {
                categoryID2Name.put(category.getCategoryId(), category.getCategoryName());
            }

            RealmResults<UserLocationType2> userLocationType2s = realm.where(UserLocationType2.class).findAll();
            for (UserLocationType2 userLocationType2 : userLocationType2s) {
                userLocationTypeID2Name.put(userLocationType2.getUserLocationTypeId(), userLocationType2.getUserLocationTypeName());
            }

            RealmResults<Country2> country2s = realm.where(Country2.class).findAll();
            for (Country2 country2 : country2s) {
                countryID2Name.put(country2.getCountryId(), country2.getCountryName());
            }
        }

        List<String> categoryIds = new ArrayList<>();
        List<String> countryIds = new ArrayList<>();
        for (Map.Entry<String, String> entry : categoryID2Name.entrySet()) {
            if (entry.getValue().toLowerCase().contains(term)) {
                String categoryId = entry.getKey();
                categoryIds.add(categoryId);
            }
        }
        // Matching user location type ids go into categoryIds and are then compared against each
        // alert's category id.
        for (Map.Entry<String, String> entry : userLocationTypeID2Name.entrySet()) {
            if (entry.getValue().toLowerCase().contains(term)) {
                String userLocationTypeId = entry.getKey();
                categoryIds.add(userLocationTypeId);
            }
        }
        for (Map.Entry<String, String> entry : countryID2Name.entrySet()) {
            if (entry.getValue().toLowerCase().contains(term)) {
                String countryId = entry.getKey();
                countryIds.add(countryId);
            }
        }

        // If no name matches, the list is emptied without reading any alerts.
        if (categoryIds.size() == 0 && countryIds.size() == 0) {
            alerts.clear();
        }
        else {
            alerts.clear();
            // Reloads the selected segment first, so the search narrows only that segment's
            // alerts. An alert is kept if its category id or its country id is in the matching
            // lists.
            reloadAlertsForSelection();
            for (Alert alert : alerts) {
                if (categoryIds.contains(alert.getCategoryId()) || countryIds.contains(alert.getCountryId())) {
                    filtered.add(alert);
                }
            }

            // From here on, alerts refers to the filtered list, and later loads clear and refill
            // it.
            alerts = filtered;
        }

        updateAdapter();
    }

    /**
     * A non-null id is passed to ActivityAlertDetail under the extra key below. A null id shows a
     * toast and does not start the detail screen.
     */
    @Override
    public void onAlertSelected(Alert alert, int position) {
        String alertID = alert.getAlertId();
        if (alertID != null) {
            Intent detailIntent = new Intent(this, ActivityAlertDetail.class);
            detailIntent.putExtra("com.solaceglobal.alertId", alertID);
            startActivity(detailIntent);
        }
        else {
            Toast.makeText(this, "Can't show that alert", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new adapter on every call, so the view shows whatever the alerts field holds right
     * now. It must run after each load or search.
     */
    public void updateAdapter() {
        AlertAdapter alertAdapter = new AlertAdapter(alerts);
        alertAdapter.setOnAlertClickListener(this);
        recyclerView.setAdapter(alertAdapter);
    }

    // SearchView - TextChanged
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not used
    }

    /**
     * Clearing the search box always reloads all alerts, whatever segment is selected. Any other
     * text runs a full search on every change.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            loadAllAlerts();
            updateAdapter();
        } else {
            searchAlerts(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Not used
    }
}
