/*
 * Shows one country's preview: a header image and name, a risk level, a map marker, a continent
 * image, short notes and emergency phone numbers. onCreate loads the Country from the Realm store
 * using the intent's countryId and closes the screen when no record matches. It then reads the
 * risk record and starts a CountryDetailsTask through TaskManager. The task's readJson splits the
 * server reply into detail rows, notes and phone numbers, and onAsyncTaskFinished hands these to
 * the arc or table view, the note texts and the emergency frames. The segment switch and
 * AppPreferences share the alternative-layout flag that chooses between the arc and the table.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;

import app.model.Colour2;
import app.model.Country2;
import app.model.LoginSessionSettings;
import app.model.RiskLevelRecord;

import app.prefs.AppPreferences;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalverex.android.segmentControl.SegmentControl;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import io.realm.Realm;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import uk.co.obsania.solacelivetracking.db.SolaceDB;

import util.JsonFields;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import maps.MapController;


import ui.segment.SegmentListener;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.customUI.MainArcView;
import uk.co.obsania.solacelivetracking.customUI.view.CountryReportTableView;
import uk.co.obsania.solacelivetracking.model.Country;
import uk.co.obsania.solacelivetracking.model.CountryDetails;


public class ActivityCountryPreview extends CustomThemeActivity implements MapController.MapControllerListener, TaskCallback {
    // Country widgets
    private RelativeLayout rootLayout;
    private ImageView headerImage;
    private TextView headerText;
    private SegmentControl accessibilitySwitch;
    private TextView riskText;
    private MainArcView arcFrame;
    private CountryReportTableView countryReportTableView;
    private ImageView continentImage;
    private TextView currencyText;
    private TextView languageText;
    private TextView religionText;
    private TextView capitalText;
    private TextView gmtText;
    private MapView mapView;
    private LinearLayout emergencyLayout;
    private LinearLayout policeFrame;
    private ImageView policeBackground;
    private ImageView policeIcon;
    private TextView policePhoneText;
    private LinearLayout ambulanceFrame;
    private ImageView ambulanceBackground;
    private ImageView ambulanceIcon;
    private TextView ambulancePhoneText;
    private LinearLayout fireFrame;
    private ImageView fireBackground;
    private ImageView fireIcon;
    private TextView firePhoneText;
    private Button reportButton;
    private LoadingView loadingView;
    // Settings
    private AppPreferences settings;
    // Task and Result
    private TaskManager taskRunner;
    /**
     * Set only by loadCountry; onCreate finishes before any use when it is still null.
     */
    private Country country;
    /**
     * Replaced with the task's list on success; both arcFrame and countryReportTableView are
     * populated from it.
     */
    private ArrayList<CountryDetails> countryDetails;
    private final int fixedCode = 282;

    /**
     * Fetches "countryDetails/select" for one country and user, then splits the JSON reply across
     * the three collections below. They start empty and are only filled by readJson, so after a
     * failed request the getters return empty collections.
     */
    private static class CountryDetailsTask extends JsonApiAsyncTask {
        private ArrayList<CountryDetails> countryDetails;
        private HashMap<UUID, String> notesByType;
        private HashMap<UUID, String> phoneNumbersByType;

        private final String sectionDetailsId = "4ae3ff0e-b7e6-4e6d-a054-c93bd171f581";
        private final String sectionNotesId = "caec294c-7880-4841-84e3-10fd25c4d849";
        private final String maritimeCategoryId = "c39d1f51-5b9b-46da-a1b4-3e7f01f17965";

        public CountryDetailsTask(Context context, String countryId, String userId) {
            super(context, "countryDetails/select", String.format("countryId=%s&userId=%s", countryId, userId));
            countryDetails = new ArrayList<>();
            notesByType = new HashMap<>();
            phoneNumbersByType = new HashMap<>();
        }

        public HashMap<UUID, String> getNotesByType() {
            return notesByType;
        }

        public HashMap<UUID, String> getPhoneNumbersByType() {
            return phoneNumbersByType;
        }

        public ArrayList<CountryDetails> getCountryDetails() {
            return countryDetails;
        }

        @Override
        protected void readJson(JSONObject data) throws JSONException {
            // With no "categories" value nothing is parsed and all three collections stay empty;
            // "risks" and "countryDetails" are then required, and getJSONArray throws
            // JSONException if either is missing.
            if (!data.isNull("categories")) {
                // Keyed by category name, so a later category with the same name replaces an
                // earlier one.
                HashMap<String, UUID> categories = new HashMap<>();

                for (int i = 0; i < data.getJSONArray("categories").length(); i++) {
                    JSONObject category = data.getJSONArray("categories").getJSONObject(i);

                    // Each of the two listed ids is stored under the fixed key "Maritime and
                    // Piracy" with maritimeCategoryId, whatever its own categoryName, so both
                    // collapse into one entry.
                    if (!JsonFields.getUuid(category, "categoryId").toString().equals("4d865575-b228-4d09-9186-c91ecdda7427")
                     &&!JsonFields.getUuid(category, "categoryId").toString().equals("8469fe9e-528e-4fa4-a9b1-d67bd45ac3cb")) {
                        // This is the right category, don't replace the category id
                        categories.put(category.optString("categoryName"), JsonFields.getUuid(category, "categoryId"));
                    } else {
                        // Both of these categories are grouped under Maritime and Piracy
                        categories.put("Maritime and Piracy", UUID.fromString(maritimeCategoryId));
                    }
                }

                HashMap<UUID, String> risks = new HashMap<>();
                for (int i = 0; i < data.getJSONArray("risks").length(); i++) {
                    JSONObject risk = data.getJSONArray("risks").getJSONObject(i);
                    risks.put(JsonFields.getUuid(risk, "riskId"), risk.optString("riskName"));
                }

                JSONArray countryDetailsData = data.getJSONArray("countryDetails");
                for (int i = 0; i < countryDetailsData.length(); i++) {
                    // Get the categoryId
                    UUID categoryId = categories.get(countryDetailsData.getJSONObject(i).optString("countryDetailTypeName"));
                    // Add the categoryId to the countryDetailsData
                    countryDetailsData.getJSONObject(i).put("categoryId", categoryId != null ? categoryId : "68647e3c-583c-11ec-bf63-0242ac130002");
                    // Get the riskId
                    UUID riskId = null;

                    // A riskId is read only for rows in the details section; rows in every other
                    // section keep riskId null.
                    if (countryDetailsData.getJSONObject(i).getString("countryDetailSectionId").equals(sectionDetailsId)) {
                        if (!countryDetailsData.getJSONObject(i).isNull("riskId")) {
                            riskId = JsonFields.getUuid(countryDetailsData.getJSONObject(i), "riskId");
                        }
                    }

                    Object riskKey = riskId == null ? "" : riskId;
                    String riskName = risks.get(riskKey);
                    // org.json removes the key when the value is null, so a row with no matching
                    // risk name ends up with no "riskName" field at all.
                    countryDetailsData.getJSONObject(i).put("riskName", riskName);

                    CountryDetails details = new CountryDetails(countryDetailsData.getJSONObject(i));

                    // Rows are routed by section: details rows go to the list, notes rows are
                    // keyed by type id (a repeated type overwrites the earlier note), and rows
                    // from any other section are kept only when their type is one of the three
                    // phone types. Everything else is dropped.
                    if (details.getCountryDetailSectionId().toString().equals(sectionDetailsId)) {
                        this.countryDetails.add(details);
                    } else if (details.getCountryDetailSectionId().toString().equals(sectionNotesId) ) {
                        notesByType.put(details.getCountryDetailTypeId(), details.getContent());
                    } else if (details.getCountryDetailTypeId().toString().equals("79d395b3-d036-42c1-b74c-15115377303e") ||
                            details.getCountryDetailTypeId().toString().equals("e1a64921-31f4-445d-81bc-895b30a5c168") ||
                            details.getCountryDetailTypeId().toString().equals("641f90f4-f91e-4852-8cd4-839b2de63a63")) {
                        // Strip " number" from the content
                        phoneNumbersByType.put(details.getCountryDetailTypeId(), details.getContent().replace(" number", ""));
                    }
                }
            }
        }
    }

    /**
     * Package-private so that CallOptionSheetCallback can dial once the user confirms in the
     * sheet.
     */
    final void dialNumber(String number) {
        AppUtils.dialPhoneNumber(this, number);
    }

    /**
     * Must run right after setContentView and before anything that touches these fields; the map
     * is made non-clickable here.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.relativeLayout);
        headerImage = findViewById(R.id.header_image);
        headerText = findViewById(R.id.header_text);
        accessibilitySwitch = findViewById(R.id.accessibilitySwitch);
        riskText = findViewById(R.id.riskText);
        arcFrame = findViewById(R.id.arcFrame);
        countryReportTableView = findViewById(R.id.countryReportTableView);
        continentImage = findViewById(R.id.continent_image);
        currencyText = findViewById(R.id.currencyText);
        languageText = findViewById(R.id.languageText);
        religionText = findViewById(R.id.religionText);
        capitalText = findViewById(R.id.capitalText);
        gmtText = findViewById(R.id.gmtText);

        mapView = findViewById(R.id.map);
        mapView.setClickable(false);

        emergencyLayout = findViewById(R.id.emergencyLayout);

        policeFrame = findViewById(R.id.policeFrame);
        policeBackground = findViewById(R.id.policeBackground);
        policeIcon = findViewById(R.id.policeIcon);
        policePhoneText = findViewById(R.id.policePhoneNoText);

        ambulanceFrame = findViewById(R.id.ambulanceFrame);
        ambulanceBackground = findViewById(R.id.ambulanceBackground);
        ambulanceIcon = findViewById(R.id.ambulanceIcon);
        ambulancePhoneText = findViewById(R.id.ambulancePhoneNoText);

        fireFrame = findViewById(R.id.fireFrame);
        fireBackground = findViewById(R.id.fireBackground);
        fireIcon = findViewById(R.id.fireIcon);
        firePhoneText = findViewById(R.id.firePhoneNoText);
        reportButton = findViewById(R.id.countryReport);

        loadingView = findViewById(R.id.loadingView);
    }

    private String buildContinentMapUrl(String countryId) {
        String urlString = "";

        try {
            urlString = new URI("https", ServerConfig.host, "/CountryMap", String.format("countryId=%s", countryId), null).toURL().toString();
        } catch (MalformedURLException | URISyntaxException e) {
            // Fall back to an empty URL
        }

        // Returns "" if the URI cannot be built.
        return urlString;
    }

    /**
     * Picks the tint for an emergency frame's background: the police id and unknown ids get blue,
     * the ambulance id green and the fire id red.
     */
    private int colourForEmergencyType(String typeId) {
        switch (typeId) {
            case "79d395b3-d036-42c1-b74c-15115377303e":
                // Police Emergency Number
                return Color.BLUE;
            case "e1a64921-31f4-445d-81bc-895b30a5c168":
                // Ambulance Emergency Number
                return Color.GREEN;
            case "641f90f4-f91e-4852-8cd4-839b2de63a63":
                // Fire Service Emergency Number
                return Color.RED;
            default:
                return Color.BLUE;
        }
    }

    private String buildHeroImageUrl(String countryId) {
        String urlString = "";

        try {
            urlString = new URI("https", ServerConfig.host, "/CountryHeroImage", String.format("countryId=%s", countryId), null).toURL().toString();
        } catch (MalformedURLException | URISyntaxException e) {
            // Fall back to an empty URL
        }

        return urlString;
    }

    private void loadHeader() {
        // Runs via rootLayout.post from onCreate, so the layout has been measured and the hero
        // image is resized to the root layout's full size.
        int width = rootLayout.getWidth();
        int height = rootLayout.getHeight();

        Picasso.get().load(buildHeroImageUrl(country.getCountryId())).resize(width, height).into(headerImage);
        headerText.setText(country.getCountryName());
        headerText.setTextSize(32.0f);
        // Marked unimportant for accessibility, so screen readers do not read the name here.
        headerText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    private void loadContinentImage() {
        Picasso.get().load(buildContinentMapUrl(country.getCountryId())).into(continentImage);
    }

    /**
     * Slides a CountryReportFragment into R.id.container and adds it to the back stack;
     * onBackPressed undoes this with the reverse animations.
     */
    private void showCountryReport(View v) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_in_from_right,
                R.anim.slide_out_to_right, R.anim.slide_out_to_right);
        transaction.replace(R.id.container, new CountryReportFragment(this, country.getCountryId()),
                "uk.co.obsania.solacelivetracking.CountryReportFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The marker and camera both use the country's stored coordinates, at zoom level 5.
        googleMap.addMarker(new MarkerOptions().position(new LatLng(country.getLatitude(), country.getLongitude())));
        googleMap.setOnMarkerClickListener(ActivityCountryPreview::onMarkerClick);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(country.getLatitude(), country.getLongitude()), 5f));
    }

    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception exception) {
        loadingView.setVisibility(View.GONE);
        if (exception != null || !(task instanceof CountryDetailsTask)) {
            // remove mainarc
            arcFrame.setVisibility(View.GONE);
        } else {
            CountryDetailsTask countryDetailsTask = (CountryDetailsTask) task;
            this.countryDetails = countryDetailsTask.getCountryDetails();

            // Both views are populated so that the segment switch can flip between them later
            // without another fetch.
            arcFrame.populate(country, countryDetails);
            countryReportTableView.populate(this, countryDetails);
            // Re-reads the saved flag so the visible view matches the switch position.
            showReportTable(settings.isAlternativeLayout());

            fillCountryDetails(countryDetailsTask.getNotesByType());
            fillEmergencyNumbers(countryDetailsTask.getPhoneNumbersByType());
        }
    }

    /**
     * true shows the report table and hides the arc; false does the reverse.
     */
    private void showReportTable(boolean show) {
        if (show) {
            arcFrame.setVisibility(View.GONE);
            countryReportTableView.setVisibility(View.VISIBLE);
        } else {
            arcFrame.setVisibility(View.VISIBLE);
            countryReportTableView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies each note into its TextView by type id; ids with no matching case are skipped, and
     * views with no note keep their layout text.
     */
    private void fillCountryDetails(HashMap<UUID, String> notesByTypes) {
        for (Map.Entry<UUID, String> entry : notesByTypes.entrySet()) {
            UUID key = entry.getKey();
            String value = entry.getValue();

            TextView text;
            switch (key.toString()) {
                case "b606df26-307c-47d9-b9ca-e876243113d9":
                    text = currencyText;
                    break;
                case "0bb2871b-6522-4b9a-835e-30b60468ac64":
                    text = languageText;
                    break;
                case "94fd7fbc-fc40-491c-8e60-8d952465c2c7":
                    text = religionText;
                    break;
                case "6a67661e-9233-4472-adb4-24d399a2e222":
                    text = capitalText;
                    break;
                case "628f5b97-d864-49eb-b89d-3ff331d8bbe6":
                    text = gmtText;
                    break;
                default:
                    continue;
            }

            text.setText(value);
        }
    }

    private void fillEmergencyNumbers(HashMap<UUID, String> emergencyNumbers) {
        // All three frames start hidden, and only the types present in the map are shown again.
        policeFrame.setVisibility(View.GONE);
        ambulanceFrame.setVisibility(View.GONE);
        fireFrame.setVisibility(View.GONE);
        // The weight sum equals the number of entries, so two numbers give a weight sum of 2.
        emergencyLayout.setWeightSum(emergencyNumbers.size());

        for (Map.Entry<UUID, String> entry : emergencyNumbers.entrySet()) {
            // Number for click listener
            String value = entry.getValue();

            LinearLayout background;
            TextView text;
            switch (entry.getKey().toString()) {
                case "79d395b3-d036-42c1-b74c-15115377303e":
                    background = policeFrame;
                    background.setVisibility(View.VISIBLE);
                    policeBackground.setColorFilter(colourForEmergencyType(entry.getKey().toString()));
                    policeIcon.setColorFilter(Color.WHITE);
                    text = policePhoneText;
                    break;
                case "e1a64921-31f4-445d-81bc-895b30a5c168":
                    background = ambulanceFrame;
                    background.setVisibility(View.VISIBLE);
                    ambulanceBackground.setColorFilter(colourForEmergencyType(entry.getKey().toString()));
                    ambulanceIcon.setColorFilter(Color.WHITE);
                    text = ambulancePhoneText;
                    break;
                case "641f90f4-f91e-4852-8cd4-839b2de63a63":
                    background = fireFrame;
                    background.setVisibility(View.VISIBLE);
                    fireBackground.setColorFilter(colourForEmergencyType(entry.getKey().toString()));
                    fireIcon.setColorFilter(Color.WHITE);
                    text = firePhoneText;
                    break;
                default:
                    background = policeFrame;
                    background.setVisibility(View.VISIBLE);
                    policeBackground.setColorFilter(colourForEmergencyType(entry.getKey().toString()));
                    policeIcon.setColorFilter(Color.WHITE);
                    text = policePhoneText;
                    break;
            }

            // Set the Text
            text.setText(value);
            // Each shown frame gets its own listener that carries that frame's number.
            background.setOnClickListener(new CallOptionClickListener(this, value));
        }
    }

    /**
     * The alternative-layout setting has to exist before the switch is set from it, and the
     * country has to be loaded before the risk, task, toolbar and map steps, all of which read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_preview);

        bindViews();

        settings = new AppPreferences(this);

        // Set Segment Text Colour to Black
        for (TextView segment : accessibilitySwitch.getSegments()) {
            segment.setTextColor(Color.BLACK);
        }

        // Segment 0 means the arc view and segment 1 means the alternative table layout.
        if (settings.isAlternativeLayout()) {
            accessibilitySwitch.setSelectedIndex(1);
        } else {
            accessibilitySwitch.setSelectedIndex(0);
        }

        // Registered after the initial setSelectedIndex, so setting the starting position cannot
        // reach this listener and rewrite the preference.
        accessibilitySwitch.addSelectionListener(new SegmentListener() {
            @Override
            public void onSelectionChanged(SegmentControl control, int previousIndex, int newIndex) {
                // Set Segment Text Colour to Black
                for (TextView segment : accessibilitySwitch.getSegments()) {
                    segment.setTextColor(Color.BLACK);
                }
                // Saves the choice so that later screens and onAsyncTaskFinished use the same
                // layout.
                if (newIndex == 0) {
                    settings.setAlternativeLayout(false);
                } else {
                    settings.setAlternativeLayout(true);
                }
                showReportTable(newIndex == 1);
            }
        });


        // Everything below dereferences country. loadCountry leaves it null when no stored record
        // matches the intent's countryId, and the screen then closes.
        loadCountry();
        if (country == null) {
            finish();
            return;
        }

        // Fallback shown when no RiskLevelRecord matches the country's riskId.
        String text = "N/A";
        int colour = Color.GRAY;
        // This lookup uses the default Realm, while loadCountry opens the realm from
        // SolaceDB.getConfig().
        Realm realm = Realm.getDefaultInstance();
        try {
            RiskLevelRecord countryRisk = realm.where(RiskLevelRecord.class).equalTo("riskId", country.getRiskId()).findFirst();

            if (countryRisk != null) {
                text = countryRisk.getRiskName();

                Colour2 riskRealmColour = realm.where(Colour2.class).equalTo("colourId", countryRisk.getColourId()).findFirst();

                if (riskRealmColour != null) {
                    // Stored RGB with full alpha; for example red 200, green 0 and blue 0 give the
                    // opaque colour 0xFFC80000.
                    colour = Color.argb(0xFF, riskRealmColour.getRed(), riskRealmColour.getGreen(), riskRealmColour.getBlue());
                }
            }
        } finally {
            realm.close();
        }
        riskText.setText(text);
        riskText.setTextColor(colour);

        // Fetch the country details
        taskRunner = new TaskManager(this);
        taskRunner.setCallback(this);
        // The session UUID is sent as the userId argument.
        CountryDetailsTask task = new CountryDetailsTask(this, country.getCountryId(), LoginSessionSettings.getSessionUuid().toString());

        taskRunner.startTask(task);

        initToolbar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(country.getCountryName());
        }

        applyThemeColors();

        // The MapView must get onCreate before MapController is built on it; the lifecycle methods
        // below forward every later callback.
        mapView.onCreate(savedInstanceState);
        new MapController(mapView, this);

        // Both image loads are posted so that they run after layout, when the views have their
        // sizes.
        rootLayout.post(this::loadHeader);
        mapView.post(this::loadContinentImage);

        reportButton.setOnClickListener(this::showCountryReport);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Returning false lets the map apply its default marker-click behaviour.
     */
    private static boolean onMarkerClick(Marker marker) {

        return false;
    }

    /**
     * Looks up the Country2 record whose countryId equals the intent extra. A missing extra, no
     * match or a Realm error all leave country null, which makes onCreate finish.
     */
    private void loadCountry() {
        String id = getIntent().getStringExtra("countryId");

        try {
            Realm realm = Realm.getInstance(SolaceDB.getConfig());
            try {
                Country2 record = realm.where(Country2.class).equalTo("countryId", id).findFirst();

                if (record != null) {
                    country = new Country(record);
                }
            } finally {
                realm.close();
            }
        } catch (RealmException | RealmFileException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // While the back stack has entries, back removes a fragment with slide-out animations and
        // pops the stack; with an empty stack the activity's default back handling runs.
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 0) {
            Fragment visibleFragment = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_out_to_right, R.anim.slide_out_to_right,
                    R.anim.slide_in_from_right, R.anim.slide_in_from_right);
            transaction.remove(visibleFragment);
            transaction.commit();

            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
