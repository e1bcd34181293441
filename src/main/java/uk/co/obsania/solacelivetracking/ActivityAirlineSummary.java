package uk.co.obsania.solacelivetracking;

import app.geofence.ActionSheetDialogFragment;
import app.geofence.AppUtils;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import uk.co.obsania.solacelivetracking.model.tripSafe.TravelSafeAirline;
import uk.co.obsania.solacelivetracking.model.tripSafe.TravelSafeDocument;
import uk.co.obsania.solacelivetracking.model.tripSafe.TravelSafeSafetyMeasure;

/**
 * class ActivityAirlineSummary
 *
 * This activity displays detailed information about a specific airline,
 * including its name, summary, and safety measures. It also provides
 * options to view documents within a WebView.
 */
public class ActivityAirlineSummary extends TextLinkActivity implements ActionSheetDialogFragment.OptionListener {

    private TextView airlineNameTextView, summaryTextView;
    private LinearLayout parentFrame;
    private TravelSafeAirline airline;
    private TravelSafeDocument document;

    /**
     * findViews()
     * Initializes the view components for the activity.
     * It retrieves references to the TextViews and the parent layout.
     */
    private void findViews() {
        airlineNameTextView = findViewById(R.id.airlineNameTextView);
        summaryTextView = findViewById(R.id.summaryTextView);
        parentFrame = findViewById(R.id.parentFrame);
    }

    /**
     * showLoadError()
     * Displays an error message if details cannot be loaded.
     * This method is called when the airline data is not available.
     */
    private void showLoadError() {
        Toast.makeText(this, "Cannot load details.", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * readAirlineFromIntent()
     * Deserializes the airline summary from the intent.
     *
     * @return The TravelSafeAirline object deserialized from the intent.
     *         If the data is missing, shows a load error.
     */
    private TravelSafeAirline readAirlineFromIntent() {
        // The airline arrives as JSON under this extra key, and the caller must use the same key.
        if (null == getIntent() || null == getIntent().getStringExtra("uk.co.obsania.solacelivetracking.ActivityAirlineSummary.AirlineSummary")) {
            showLoadError();
            return null;
        }
        Gson deserializer = new Gson();
        return deserializer.fromJson(getIntent().getStringExtra("uk.co.obsania.solacelivetracking.ActivityAirlineSummary.AirlineSummary"), TravelSafeAirline.class);
    }

    /**
     * populateHeader()
     * Populates the header of the activity with the airline's name and summary.
     * Also sets up a click listener for the summary TextView to open the document in a WebView.
     */
    private void populateHeader() {
        airlineNameTextView.setText(airline.getName());
        // The summary view shows the document URL and is hidden when the airline has no document.
        if (null != airline.getDocument()) summaryTextView.setText(airline.getDocument().getDocumentUrl());
        summaryTextView.setVisibility(null == airline.getDocument() ? View.GONE : View.VISIBLE);
        // A GONE view takes no clicks, so openDocumentWebView runs only when a document exists.
        summaryTextView.setOnClickListener(this::openDocumentWebView);
    }

    /**
     * addSafetyMeasures()
     * Adds safety measures to the activity's layout.
     * Each safety measure includes a category, summary, details, and links.
     */
    private void addSafetyMeasures() {
        // Each measure adds a coloured header with its category, then a bold summary, then the
        // details as a links layout. An empty list adds nothing.
        for (TravelSafeSafetyMeasure measure : airline.getSafetyMeasures()) {
            ConstraintLayout categoryFrame = new ConstraintLayout(this);
            categoryFrame.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
            // dp are converted to pixels. At density 2.0, 10 dp becomes 20 px of vertical padding
            // and 30 dp becomes 60 px of horizontal padding.
            int paddingVertical = AppUtils.dpToPxRounded(this, 10),
                    paddingHorizontal = AppUtils.dpToPxRounded(this, 30);
            categoryFrame.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            categoryFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

            TextView categoryTextView = new TextView(this);
            // A generated id is needed for the ConstraintSet connections below.
            categoryTextView.setId(View.generateViewId());
            params.setMargins(0, paddingVertical, 0, paddingVertical);
            categoryTextView.setLayoutParams(params);
            categoryTextView.setText(measure.getCategory().getName());
            categoryTextView.setTextSize(20);
            categoryTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
            categoryTextView.setGravity(Gravity.CENTER_VERTICAL);
            categoryFrame.addView(categoryTextView);

            ConstraintSet set = new ConstraintSet();
            // The clone is taken after addView, so the set contains the category view.
            set.clone(categoryFrame);
            set.connect(categoryTextView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            set.connect(categoryTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            set.applyTo(categoryFrame);
            parentFrame.addView(categoryFrame);

            TextView summaryTextView = new TextView(this);
            summaryTextView.setText(measure.getSummary());
            params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, paddingVertical, 0, 0);
            summaryTextView.setLayoutParams(params);
            summaryTextView.setPadding(paddingHorizontal, 0, paddingHorizontal, paddingVertical);
            summaryTextView.setTextSize(18);
            summaryTextView.setTypeface(null, Typeface.BOLD);
            parentFrame.addView(summaryTextView);

            TextView detailsTextView = new TextView(this);
            detailsTextView.setText(measure.getDetails());
            params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, paddingVertical);
            detailsTextView.setLayoutParams(params);
            detailsTextView.setPadding(paddingHorizontal, 0, paddingHorizontal, paddingVertical);
            detailsTextView.setTextSize(18);
            // The details text is split into plain and link parts, and the result is added to
            // parentFrame.
            View linksLayout = createLinksLayout(splitTextAndLinks(measure.getDetails()));
            linksLayout.setPadding(paddingHorizontal,0,paddingHorizontal,paddingVertical);
            parentFrame.addView(linksLayout);
        }
    }

    /**
     * openDocumentWebView(View v)
     * Opens a WebView fragment to display the airline's document.
     *
     * @param v The View that was clicked to trigger this action.
     */
    private void openDocumentWebView(View v) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                R.anim.slide_in_from_right, R.anim.slide_in_from_right,
                R.anim.slide_out_to_right, R.anim.slide_out_to_right
        );
        // The back stack entry lets Back pop the WebView fragment.
        transaction.addToBackStack(null);
        transaction.add(
                        R.id.frame, WebViewFragment.newInstance(airline.getDocument().getDocumentUrl()), "uk.co.obsania.solacelivetracking.WebViewFragment")
                .commit();
    }

    /**
     * onOptionSelected(int option)
     * Handles the selection of options from the action sheet.
     * Opens the selected document in a WebView.
     *
     * @param option The index of the selected option.
     */
    @Override
    public void onOptionSelected(int option) {
        // Option 0 opens the document URL and option 1 the download URL. Any other value leaves
        // url null.
        String url = null;
        switch (option) {
            case 0:
                url = document.getDocumentUrl();
                break;
            case 1:
                url = document.getDownloadUrl();
                break;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                R.anim.slide_in_from_right, R.anim.slide_in_from_right,
                R.anim.slide_out_to_right, R.anim.slide_out_to_right
        );
        transaction.addToBackStack(null);
        transaction.add(R.id.frame, WebViewFragment.newInstance(url), "uk.co.obsania.solacelivetracking.WebViewFragment").commit();
        if (actionBar != null) actionBar.setTitle(document.getName());
    }

    /**
     * onCreate(Bundle savedInstanceState)
     * Initializes the activity, sets up the toolbar, and loads airline data.
     *
     * @param savedInstanceState A Bundle containing the activity's previous state, if available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airline_summary);
        initToolbar();
        if (actionBar != null) {
            actionBar.setTitle("Airline info");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        findViews();
        // airline must be read before populateHeader and addSafetyMeasures, which dereference it.
        airline = readAirlineFromIntent();
        if (null == airline) return;
        populateHeader();
        addSafetyMeasures();
        // Colours are applied after every view has been added.
        applyThemeColors();
    }
}
