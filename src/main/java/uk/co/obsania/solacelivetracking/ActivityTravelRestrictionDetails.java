/*
 * Shows one travel restriction between an origin and a destination country. The restriction is
 * passed as a Gson JSON string in an intent extra keyed by the class name. onCreate parses it,
 * fills the flags, names, status, summary and details, then appends views per requirement to
 * requirementContainer. Each requirement gets a coloured category header, a bold summary, its
 * details rendered by splitTextAndLinks/createLinksLayout, and a "Visit Website" button per
 * document. A button stores its document in selectedDocument and shows an
 * ActionSheetDialogFragment. onOptionSelected maps the chosen index back to that document's URL
 * and passes it to openLink.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.ActionSheetDialogFragment;
import app.geofence.AppUtils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import uk.co.obsania.solacelivetracking.file.bitmap.CountryFlagManager;

import uk.co.obsania.solacelivetracking.model.tripSafe.TravelRestriction;
import uk.co.obsania.solacelivetracking.model.tripSafe.TravelSafeDocument;
import uk.co.obsania.solacelivetracking.model.tripSafe.TravelSafeRequirement;
import com.google.gson.Gson;

/**
 * Implements ActionSheetDialogFragment.OptionListener so the action sheet reports the chosen
 * option index back here.
 */
public class ActivityTravelRestrictionDetails extends TextLinkActivity implements ActionSheetDialogFragment.OptionListener {
    private FrameLayout frameLayout;
    private ImageView departureFlagView;
    private TextView departureCountryNameView;
    private ImageView arrivalFlagView;
    private TextView arrivalCountryNameView;
    private TextView statusView;
    private TextView summaryView;
    private TextView descriptionView;
    private LinearLayout requirementContainer;

    public TravelRestriction travelRestriction;
    /**
     * Set in showDocumentOptions before the sheet is shown and read in onOptionSelected, so it
     * always refers to the document whose button was tapped last.
     */
    public TravelSafeDocument selectedDocument = null;
    public String selectedTitle = null;

    private void bindViews() {
        frameLayout = findViewById(R.id.frame);
        departureFlagView = findViewById(R.id.departureCountryFlag);
        departureCountryNameView = findViewById(R.id.departureCountryName);
        arrivalFlagView = findViewById(R.id.arrivalCountryFlag);
        arrivalCountryNameView = findViewById(R.id.arrivalCountryName);
        statusView = findViewById(R.id.statusTextView);
        summaryView = findViewById(R.id.summaryTextView);
        descriptionView = findViewById(R.id.descriptionTextView);
        requirementContainer = findViewById(R.id.requirementFrame);
    }

    /**
     * Options are added only for non-null URLs, so the order is Open then Download with gaps
     * closed. Example: with only a download URL, the list is just [Download] at index 0. With
     * neither URL, the sheet receives an empty option list.
     */
    private void showDocumentOptions(TravelSafeDocument document, View view) {
        selectedDocument = document;

        ActionSheetDialogFragment fragment = new ActionSheetDialogFragment();
        Bundle args = new Bundle();

        args.putString("com.example.actionSheetDialogFragment.title", getString(R.string.app_name) + " intelligence");
        args.putString("com.example.actionSheetDialogFragment.description", "What would you like to do with the document?");
        ArrayList<ActionSheetDialogFragment.Option> options = new ArrayList<>();

        if (selectedDocument.getDocumentUrl() != null) {
            options.add(new ActionSheetDialogFragment.Option("Open", Color.BLUE));
        }

        if (selectedDocument.getDownloadUrl() != null) {
            options.add(new ActionSheetDialogFragment.Option("Download", Color.BLUE));
        }

        args.putParcelableArrayList("com.example.actionSheetDialogFragment.options", options);

        args.putBoolean("com.example.actionSheetDialogFragment.showsCancel", true);
        fragment.setArguments(args);
        fragment.setOptionListener(this);
        // The tag names this sheet in the fragment manager.
        fragment.show(getSupportFragmentManager(), "uk.co.obsania.solacelivetracking.ActivityTravelRestrictionDetails.actionSheetFragment");
    }

    /**
     * Reverses the index mapping from showDocumentOptions. With both URLs, 0 gives the document
     * URL and 1 the download URL. With only a download URL, 0 fails the first test and the second
     * branch gives the download URL. With both URLs null, index 0 also yields null. Any other
     * index leaves url null, which is passed to openLink unchanged. The title then shows the
     * document's name.
     */
    @Override
    public void onOptionSelected(int index) {
        String url = null;

        if (index == 0 && selectedDocument.getDocumentUrl() != null) {
            url = selectedDocument.getDocumentUrl();
        } else if (index == 0 || index == 1) {
            url = selectedDocument.getDownloadUrl();
        }

        openLink(url);

        if (actionBar != null) {
            actionBar.setTitle(selectedDocument.getName());
        }
    }

    /**
     * When a fragment is on the back stack, the title is reset before super pops it.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            actionBar.setTitle("Local Summary");
        }

        super.onBackPressed();
    }

    /**
     * initToolbar runs before the actionBar is used, and bindViews runs after setContentView so
     * the lookups succeed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_travel_restriction_details);

        initToolbar();

        if (actionBar != null) {
            actionBar.setTitle("Travel Restrictions");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        bindViews();

        if (getIntent() != null) {
            Intent intent = getIntent();

            // Without the extra, onCreate returns here, before the flag, text and theme setup, and
            // the activity stays open.
            if (intent.getStringExtra("uk.co.obsania.solacelivetracking.ActivityTravelRestrictionDetails") == null) {
                return;
            }

            travelRestriction = new Gson().fromJson(intent.getStringExtra("uk.co.obsania.solacelivetracking.ActivityTravelRestrictionDetails"), TravelRestriction.class);
        }

        // Reached when there was no intent or parsing produced null. The user is told and the
        // screen closes.
        if (travelRestriction == null) {
            Toast.makeText(this, "Something went wrong.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Flags are looked up by each country's code.
        CountryFlagManager flagLoader = new CountryFlagManager(this);
        departureFlagView.setImageDrawable(flagLoader.getFlagAsDrawable(this, travelRestriction.getOrigin().getCountryCode()));
        arrivalFlagView.setImageDrawable(flagLoader.getFlagAsDrawable(this, travelRestriction.getDestination().getCountryCode()));
        departureCountryNameView.setText(travelRestriction.getOrigin().getName());
        arrivalCountryNameView.setText(travelRestriction.getDestination().getName());
        statusView.setText(travelRestriction.getAuthorizationStatus());
        summaryView.setText(travelRestriction.getSummary());
        descriptionView.setText(travelRestriction.getDetails());

        // A null requirement list simply adds no requirement blocks.
        if (travelRestriction.getTravelSafeRequirements() != null) {
            for (TravelSafeRequirement requirement : travelRestriction.getTravelSafeRequirements()) {
                // One header strip per requirement, with 10 dp vertical and 30 dp horizontal
                // padding on the primary colour.
                ConstraintLayout constraintLayout = new ConstraintLayout(this);
                constraintLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                int paddingVertical = AppUtils.dpToPxRounded(this, 10);
                int paddingHorizontal = AppUtils.dpToPxRounded(this, 30);
                constraintLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                constraintLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                TextView categoryNameTextView = new TextView(this);
                // ConstraintSet connects views by id, so the TextView needs a generated id. The
                // set is cloned only after the view is added, so it includes that view.
                int textViewId = View.generateViewId();
                categoryNameTextView.setId(textViewId);
                layoutParams.setMargins(0, paddingVertical, 0, paddingVertical);
                categoryNameTextView.setLayoutParams(layoutParams);
                categoryNameTextView.setText(requirement.getCategory().getName());
                categoryNameTextView.setTextSize(20);
                categoryNameTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
                categoryNameTextView.setGravity(Gravity.CENTER_VERTICAL);
                constraintLayout.addView(categoryNameTextView);

                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(constraintLayout);
                // Pins the category name to the header's top-start corner.
                constraintSet.connect(textViewId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
                constraintSet.connect(textViewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                constraintSet.applyTo(constraintLayout);
                // requirementContainer is a LinearLayout, so the views of one requirement stack in
                // the order added: header, summary, details, then document buttons.
                requirementContainer.addView(constraintLayout);

                TextView textView = new TextView(this);
                textView.setText(requirement.getSummary());
                layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, paddingVertical, 0, 0);
                textView.setLayoutParams(layoutParams);
                textView.setPadding(paddingHorizontal, 0, paddingHorizontal, paddingVertical);
                textView.setTextSize(18);
                textView.setTypeface(null, Typeface.BOLD);
                requirementContainer.addView(textView);

                TextView detailsTextView = new TextView(this);
                detailsTextView.setText(requirement.getDetails());
                ConstraintLayout.LayoutParams detailsLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                detailsLayoutParams.setMargins(0, 0, 0, paddingVertical);
                detailsTextView.setLayoutParams(detailsLayoutParams);
                detailsTextView.setPadding(paddingHorizontal, 0, paddingHorizontal, paddingVertical);
                detailsTextView.setTextSize(18);
                // The details text goes through splitTextAndLinks and createLinksLayout, inherited
                // from TextLinkActivity. Their result, not detailsTextView, is what gets added to
                // the container.
                View itemView = createLinksLayout(splitTextAndLinks(requirement.getDetails()));
                itemView.setPadding(paddingHorizontal, 0, paddingHorizontal, paddingVertical);
                requirementContainer.addView(itemView);

                // Adds one button per document, all labelled "Visit Website". Each lambda captures
                // its own doc, so a tap opens the sheet for that document.
                if (requirement.getDocuments() != null) {
                    for (TravelSafeDocument doc : requirement.getDocuments()) {
                        TextView linkTextView = new TextView(this);
                        linkTextView.setTextSize(20);
                        linkTextView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        linkTextView.setText("Visit Website");
                        linkTextView.setTypeface(null, Typeface.BOLD);
                        linkTextView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                        linkTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                        linkTextView.setBackground(ContextCompat.getDrawable(this, R.drawable.app_button));
                        linkTextView.setOnClickListener(v -> showDocumentOptions(doc, v));
                        layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                        // These margins are raw pixels, unlike the paddings above, which are
                        // converted from dp.
                        layoutParams.setMargins(100, 30, 100, 30);
                        linkTextView.setLayoutParams(layoutParams);
                        requirementContainer.addView(linkTextView);
                    }
                }
            }
        }

        // Called last, so it runs after all requirement views have been added.
        applyThemeColors();
    }
}
