/*
 * Runs a trip-check screen: the user picks a departure and an arrival (an airport from a search
 * list or a place from Places autocomplete), a date and optionally an airline, and the screen then
 * shows restriction, local-summary and airline cards. Each selection sets a code field and button
 * text. Closing a picker fragment or choosing a date calls scheduleLoad, which waits, then
 * loadData starts up to three API tasks. Each task's readJson replaces its Realm table. When every
 * needed task has reported back, onAsyncTaskFinished reads the tables through loadFromDatabase and
 * renders the cards.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;
import app.geofence.MapHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.dialog.DateInputDialogFragment;
import app.model.LoginSessionSettings;
import recycler.SearchDataSource;
import app.travel.AirlineSafety;
import app.travel.CountryReport;
import app.travel.TravelAuthorization;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.Gson;
import com.jalverex.android.task.CallbackTask;
import com.jalverex.android.task.TaskCallback;
import com.jalverex.android.task.TaskManager;
import com.jalverex.android.view.LoadingView;

import io.realm.Realm;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.obsania.solacelivetracking.file.bitmap.CountryFlagManager;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.obsania.solacelivetracking.api.task.JsonApiAsyncTask;
import uk.co.obsania.solacelivetracking.model.Airline;
import uk.co.obsania.solacelivetracking.model.Airport;
import uk.co.obsania.solacelivetracking.model.Colour;
import uk.co.obsania.solacelivetracking.model.tripSafe.TravelRestriction;
import uk.co.obsania.solacelivetracking.model.tripSafe.TravelSafeAirline;
import uk.co.obsania.solacelivetracking.model.tripSafe.TravelSafeGuideline;
import uk.co.obsania.solacelivetracking.model.tripSafe.TravelSafeLocalSummary;
import uk.co.obsania.solacelivetracking.model.tripSafe.TravelSafeRequirement;
import uk.co.obsania.solacelivetracking.model.tripSafe.TravelSafeSafetyMeasure;

public class ActivityTripCheck extends CustomThemeActivity implements SearchDataSource<Airport>, AirportSearchFragment.AirportSearchListener, DateInputDialogFragment.DateInputListener, AirlineListFragment.AirlineSelectionListener, TaskCallback, FragmentManager.OnBackStackChangedListener {

    /**
     * Records which end of the trip the next airport or place result fills; onDepartureClick and
     * onArrivalClick set it before a picker opens.
     */
    private enum TripPoint {DEPARTURE("departure"), ARRIVAL("arrival");

        TripPoint(String label) {
            this.label = label;
        }

        String label;
    }

    /**
     * Checked and cleared by onBackStackChanged the first time the back stack empties with both
     * airports chosen; both of its branches still reach scheduleLoad in that case.
     */
    private boolean initialLoad = true;
    /**
     * Each flag is set true by loadData and cleared by onAsyncTaskFinished when its task reports
     * back; rendering waits until the relevant flags are all false.
     */
    private boolean restrictionLoading = false;
    private boolean localSummaryLoading = false;
    private boolean airlineLoading = false;
    /**
     * The code type is "iata_code" after an airport pick and "country_code" after a Places pick,
     * and it is sent with the code so the server can read either form.
     */
    private String originCode;
    private String originCodeType;
    private String destinationCountryCode;
    /**
     * destinationCountryCode always holds a country code, even when destinationCode is an IATA
     * code, because the local-summary request only accepts a country code.
     */
    private String destinationCode;
    private String destinationCodeType;
    /**
     * Stays null until an airline is chosen; while null or empty, no airline request is made and
     * the airline card shows its error text.
     */
    private String airlineCode;
    /**
     * These three models are filled only by loadFromDatabase from Realm, never directly from a
     * task, and are null when the matching table is empty.
     */
    private TravelRestriction travelRestriction;
    private TravelSafeLocalSummary localSummary;
    private TravelSafeAirline travelSafeAirline;
    private TripPoint selection = TripPoint.DEPARTURE;

    /**
     * Starts as the current time and is replaced with the GMT-converted date from the picker;
     * loadData sends it in ISO form.
     */
    private Date selectedDate = new Date();
    private TextView departureSelectButton;
    private TextView arrivalSelectButton;
    private TextView dateSelectButton;
    private TextView selectAirlineButton;
    private ImageView departureCountryFlag;
    private ImageView arrivalCountryFlag;
    private TextView departureCountryName;
    private TextView arrivalCountryName;
    private ImageView statusImage;
    private TextView updateDateTextView;
    private LinearLayout statusFrame;
    private TextView statusTextView;
    private TextView descriptionTextView;
    private LinearLayout travelRequirementFrame;
    private ConstraintLayout localSummaryMoreInfoFrame;
    private ConstraintLayout travelRestrictionParentFrame;
    private TextView travelRestrictionMoreInfoTextView;
    private ImageView travelRestrictionMoreInfoImageView;
    private TextView restrictionErrorMessage;
    private ConstraintLayout localSummaryParentFrame;
    private ImageView localSummaryCountryFlag;
    private TextView localSummaryCountryName;
    private ConstraintLayout rRateFrame;
    private TextView riskLevelTextView;
    private TextView riskLevelDescTextView;
    private TextView rRateTextView;
    private TextView categoryInfo1;
    private TextView categoryInfo2;
    private TextView categoryInfo3;
    private TextView categoryInfo4;
    private TextView categoryInfo5;
    private TextView categoryInfo6;
    private ConstraintLayout travelRestrictionMoreInfoFrame;
    private TextView localSummaryMoreInfoTextView;
    private ImageView localSummaryMoreInfoImageView;
    private TextView localSummaryErrorMessage;
    private ConstraintLayout airlineParentFrame;
    private ImageView airlineIconImageView;
    private TextView airlineNameTextView;
    private LinearLayout safetyMeasureFrame;
    private ConstraintLayout airlineMoreInfoFrame;
    private TextView airlineMoreInfoTextView;
    private ImageView airlineMoreInfoImageView;
    private TextView airlineErrorMessage;

    /**
     * One TaskManager per request type, created in onCreate; loadData re-registers this activity
     * as callback before each start.
     */
    private TaskManager travelRestrictionTask;
    private TaskManager localSummaryTask;
    private TaskManager airlineTask;
    private LoadingView loadingView;
    /**
     * Non-null only while a delayed load may be pending; cancelScheduledLoad shuts it down and
     * nulls it so the next scheduleLoad builds a fresh one.
     */
    private ExecutorService executor;

    /**
     * Passes the current restriction model as Gson JSON under an extra keyed by the detail
     * activity's class name, so the receiving side must read that same key.
     */
    private void openRestrictionDetails(View view) {
        Intent intent = new Intent(this, ActivityTravelRestrictionDetails.class);
        intent.putExtra(ActivityTravelRestrictionDetails.class.getName(), new Gson().toJson(travelRestriction));
        startActivity(intent);
    }

    /**
     * Forwards to the frame's click listener, so tapping the text, the icon or the frame opens the
     * same detail screen.
     */
    private void onRestrictionTextClick(View view) {
        travelRestrictionMoreInfoFrame.performClick();
    }

    private void onRestrictionImageClick(View view) {
        travelRestrictionMoreInfoFrame.performClick();
    }

    /**
     * Adds the airline list over the full-screen container with a back stack entry, so closing it
     * empties the back stack and fires onBackStackChanged, which schedules a reload.
     */
    private void showAirlineList() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.bottom_up, R.anim.hold, R.anim.hold, R.anim.bottom_down)
                .add(R.id.fullScreenFragmentContainer, AirlineListFragment.newInstance(this, this))
                .addToBackStack(null)
                .commit();
    }

    /**
     * A DialogFragment shown this way is not put on the back stack, so closing it never fires
     * onBackStackChanged; the date path schedules its load through onDateSelected or onCancelled
     * instead.
     */
    private void showDatePicker(Date selectedDate) {
        DateInputDialogFragment fragment = DateInputDialogFragment.newInstance(selectedDate);
        fragment.setListener(this);
        fragment.show(getSupportFragmentManager(), "dateInputDialog");
    }

    /**
     * Same back-stack pattern as the airline list: the airport pick pops this fragment, and the
     * resulting empty back stack triggers the reload.
     */
    private void showAirportList() {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.bottom_up, R.anim.hold, R.anim.hold, R.anim.bottom_down)
                .add(R.id.fullScreenFragmentContainer, new AirportSearchFragment())
                .addToBackStack(null)
                .commit();
    }

    /**
     * Each error helper reveals its message and sets fixed text; the matching hide helper removes
     * it again when data is present.
     */
    private void showAirlineError() {
        if (airlineErrorMessage.getVisibility() == View.GONE) {
            airlineErrorMessage.setVisibility(View.VISIBLE);
        }
        airlineErrorMessage.setText("Cannot load airline data");
    }

    private void showLocalSummaryError() {
        if (localSummaryErrorMessage.getVisibility() == View.GONE) {
            localSummaryErrorMessage.setVisibility(View.VISIBLE);
        }
        localSummaryErrorMessage.setText("Cannot load local summary data");
    }

    private void showRestrictionError() {
        if (restrictionErrorMessage.getVisibility() == View.GONE) {
            restrictionErrorMessage.setVisibility(View.VISIBLE);
        }
        restrictionErrorMessage.setText("Cannot load restriction data");
    }

    /**
     * The progress bar is turned back on because showSelectPrompt hides it while the loading view
     * shows the initial prompt.
     */
    private void showLoading() {
        if (loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loadingView.getProgressBar().setVisibility(View.VISIBLE);
        loadingView.setTextView("Loading...");
    }

    /**
     * Reveals all three cards at once, after rendering, so none appears half-filled.
     */
    private void showContent() {
        travelRestrictionParentFrame.setVisibility(View.VISIBLE);
        localSummaryParentFrame.setVisibility(View.VISIBLE);
        airlineParentFrame.setVisibility(View.VISIBLE);
    }

    // Loads after a five second delay; changing a selection cancels the pending load.
    private void scheduleLoad() {
        // The previous results are hidden and the spinner shown for the whole wait, so stale cards
        // never sit beside the new selection.
        hideContent();
        showLoading();
        // An existing executor is reused, so a second call queues a second delayed run behind the
        // first; loadData's shutdownNow then interrupts or drops that queued run.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // cancelScheduledLoad's shutdownNow interrupts this sleep, which sends control
                    // to the catch block, so no load is posted.
                    Thread.sleep(5000);
                    // loadData touches views and task managers, so it is posted to the main thread
                    // rather than run on the executor thread.
                    ActivityTripCheck.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityTripCheck.this.loadData();
                        }
                    });
                } catch (InterruptedException e) {
                    // Reached when the wait was cancelled; the load is simply abandoned.
                    e.printStackTrace();
                }
            }
        });
    }

    private void cancelScheduledLoad() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Fills the airline card from travelSafeAirline, or shows the error text and stops when it is
     * null, listing at most three safety measure rows.
     */
    private void renderAirline() {
        if (travelSafeAirline == null) {
            showAirlineError();
            return;
        }
        hideAirlineError();

        airlineIconImageView.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));

        airlineNameTextView.setText(travelSafeAirline.getName());

        boolean showMore = false;
        int count;
        // With more than three measures only two are listed plus a summary row; for example five
        // measures give two rows and "3 other measure(s)", while exactly three shows all three.
        if (travelSafeAirline.getSafetyMeasures().size() > 3) {
            count = 2;
            showMore = true;
        } else {
            count = travelSafeAirline.getSafetyMeasures().size();
        }

        // Clearing first keeps a repeat render from appending to the rows of an earlier one.
        safetyMeasureFrame.removeAllViews();
        for (int i = 0; i < count; i++) {
            TravelSafeSafetyMeasure measure = travelSafeAirline.getSafetyMeasures().get(i);

            LinearLayout subFrame = new LinearLayout(this);
            subFrame.setId(View.generateViewId());
            LinearLayout.LayoutParams subFrameParams = new LinearLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );
            subFrameParams.setMargins(0, 0, 0, 10);
            subFrame.setLayoutParams(subFrameParams);
            subFrame.setOrientation(LinearLayout.HORIZONTAL);
            subFrame.setGravity(Gravity.CENTER_VERTICAL);

            ImageView imageView = new ImageView(this);
            imageView.setId(View.generateViewId());
            // Sizes passed to LayoutParams are raw pixels, so this 50 by 50 icon and the 25 end
            // margin do not scale with screen density.
            ConstraintLayout.LayoutParams imageViewParams = new ConstraintLayout.LayoutParams(50, 50);
            imageViewParams.setMargins(0, 0, 25, 0);
            imageView.setLayoutParams(imageViewParams);
            subFrame.addView(imageView);

            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.info));
            imageView.setColorFilter(ContextCompat.getColor(this, R.color.black));

            TextView textView = new TextView(this);
            textView.setId((int) (Math.random() * 1000));
            ConstraintLayout.LayoutParams textViewParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );
            textView.setText(measure.getCategory().getName());
            textView.setLayoutParams(textViewParams);
            subFrame.addView(textView);

            safetyMeasureFrame.addView(subFrame);
        }

        // The summary row is a ConstraintLayout so its text can be pinned to the left and an empty
        // image view to the end.
        if (showMore) {
            ConstraintLayout subFrame = new ConstraintLayout(this);
            subFrame.setId(View.generateViewId());
            ConstraintLayout.LayoutParams subFrameParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );
            subFrame.setLayoutParams(subFrameParams);

            TextView textView = new TextView(this);
            textView.setId((int) (Math.random() * 1000));
            ConstraintLayout.LayoutParams textViewParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );
            ConstraintSet textViewTransform = new ConstraintSet();
            textViewTransform.clone(subFrame);
            textViewTransform.connect(textView.getId(), ConstraintSet.LEFT, subFrame.getId(), ConstraintSet.LEFT);
            textViewTransform.applyTo(subFrame);
            // The count is total minus the two listed; for example four measures give "2 other
            // measure(s) - see info for details".
            textView.setText((travelSafeAirline.getSafetyMeasures().size() - 2) + " other measure(s) - see info for details");
            textView.setLayoutParams(textViewParams);
            subFrame.addView(textView);

            View imageView = new ImageView(this);
            imageView.setId(View.generateViewId());
            ConstraintLayout.LayoutParams imageViewParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );
            imageViewParams.setMargins(0, 0, 25, 0);
            imageView.setLayoutParams(imageViewParams);
            subFrame.addView(imageView);

            ConstraintSet transform = new ConstraintSet();
            transform.clone(subFrame);
            transform.connect(imageView.getId(), ConstraintSet.END, subFrame.getId(), ConstraintSet.END);
            transform.applyTo(subFrame);

            safetyMeasureFrame.addView(subFrame);
        }

        // Listeners are attached on each successful render, so the more-info controls do nothing
        // until data has loaded.
        airlineMoreInfoFrame.setOnClickListener(view -> openAirlineSummary(view));
        airlineMoreInfoTextView.setOnClickListener(view -> onAirlineTextClick(view));
        airlineMoreInfoImageView.setOnClickListener(view -> onAirlineImageClick(view));
    }

    /**
     * Fills the local-summary card from localSummary, or shows the error text and stops when it is
     * null.
     */
    private void renderLocalSummary() {
        if (localSummary == null) {
            showLocalSummaryError();
            return;
        }
        hideLocalSummaryError();

        CountryFlagManager countryFlagLoader = new CountryFlagManager(this);
        localSummaryCountryFlag.setImageDrawable(countryFlagLoader.getFlagAsDrawable(this, localSummary.getTravelSafeLocation().getCountryCode()));

        localSummaryCountryName.setText(localSummary.getTravelSafeLocation().getName());

        // The risk level id picks one colour, used at alpha 60 as the background tint and at full
        // alpha for both risk text views.
        Colour colour = AppUtils.getRiskColour(localSummary.getTravelSafeRiskLevel().getId());
        rRateFrame.getBackground().setTint(Color.argb(60, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));
        riskLevelTextView.setText(localSummary.getTravelSafeRiskLevel().getName());
        riskLevelTextView.setTextColor(Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));
        double rNumber = localSummary.getTravelSafeRiskLevel().getTravelSafeData().getrNumber();
        // A value of 0 is treated as no data; otherwise two decimals are shown, for example 1.234
        // becomes "1.23", using the default locale's decimal separator.
        rRateTextView.setText(rNumber == 0 ? "(Unavailable)" : String.format("%.2f", rNumber));
        riskLevelDescTextView.setTextColor(Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));

        // Each known category id writes its sub-category name into one fixed slot; unknown ids are
        // skipped, a repeated id overwrites its slot, and slots with no matching guideline keep
        // their existing text.
        if (localSummary.getGuidelines() != null) {
            for (TravelSafeGuideline guideline : localSummary.getGuidelines()) {
                switch (guideline.getCategory().getId()) {
                    case "bars":
                        categoryInfo6.setText(guideline.getSub_category().getName());
                        break;
                    case "shops":
                        categoryInfo5.setText(guideline.getSub_category().getName());
                        break;
                    case "public_transportation":
                        categoryInfo3.setText(guideline.getSub_category().getName());
                        break;
                    case "restaurants":
                        categoryInfo2.setText(guideline.getSub_category().getName());
                        break;
                    case "government_measures":
                        categoryInfo4.setText(guideline.getSub_category().getName());
                        break;
                    case "use_of_mask":
                        categoryInfo1.setText(guideline.getSub_category().getName());
                        break;
                    default: // nothing to do
                        break;
                }
            }
        }

        localSummaryMoreInfoFrame.setOnClickListener(view -> openLocalSummary(view));
        localSummaryMoreInfoTextView.setOnClickListener(view -> onLocalSummaryTextClick(view));
        localSummaryMoreInfoImageView.setOnClickListener(view -> onLocalSummaryImageClick(view));
    }

    /**
     * Fills the restriction card from travelRestriction, or shows the error text and stops when it
     * is null.
     */
    private void renderRestriction() {
        if (travelRestriction == null) {
            showRestrictionError();
            return;
        }
        hideRestrictionError();

        CountryFlagManager countryFlagLoader = new CountryFlagManager(this);
        departureCountryFlag.setImageDrawable(countryFlagLoader.getFlagAsDrawable(this, travelRestriction.getOrigin().getCountryCode()));
        departureCountryName.setText(travelRestriction.getOrigin().getName());
        arrivalCountryFlag.setImageDrawable(countryFlagLoader.getFlagAsDrawable(this, travelRestriction.getDestination().getCountryCode()));
        arrivalCountryName.setText(travelRestriction.getDestination().getName());
        statusImage.setColorFilter(getResources().getColor(R.color.darkGray));
        // The update line shows the date of rendering, not a date taken from the response.
        updateDateTextView.setText(AppUtils.formatDate(new Date(), "dd MMMM yyyy"));
        // The status string picks the colour triple, applied at alpha 60 as background and at 255
        // for the text; for example "allowed" gives argb(60, 51, 153, 0).
        statusFrame.getBackground().setTint(Color.argb(60, redForStatus(travelRestriction.getAuthorizationStatus()), greenForStatus(travelRestriction.getAuthorizationStatus()), blueForStatus(travelRestriction.getAuthorizationStatus())));
        // Only the lowercase "allowed" and "forbidden" map to "Open" and "Closed"; any other
        // status, including "Open", shows "Restricted for you".
        statusTextView.setText(statusLabel(travelRestriction.getAuthorizationStatus()));
        statusTextView.setTextColor(Color.argb(255, redForStatus(travelRestriction.getAuthorizationStatus()), greenForStatus(travelRestriction.getAuthorizationStatus()), blueForStatus(travelRestriction.getAuthorizationStatus())));
        descriptionTextView.setText(travelRestriction.getDetails());

        travelRequirementFrame.removeAllViews();
        List<TravelSafeRequirement> requirements = travelRestriction.getTravelSafeRequirements();
        int count = 0;
        // The first two requirements get their own rows; on the third pass count is 2, so one
        // summary row is added and the loop ends, for example five requirements give two rows and
        // "3 other requirement(s)".
        for (TravelSafeRequirement requirement : requirements) {
            LinearLayout parent = new LinearLayout(this);

            LinearLayout.LayoutParams parentParms = new LinearLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            );
            parentParms.setMargins(0, 0, 0, 10);

            parent.setLayoutParams(parentParms);
            parent.setGravity(Gravity.CENTER_VERTICAL);
            parent.setOrientation(LinearLayout.HORIZONTAL);

            ImageView icon = new ImageView(this);
            LinearLayout.LayoutParams iconParms = new LinearLayout.LayoutParams(50, 50);
            iconParms.setMarginEnd(15);
            icon.setLayoutParams(iconParms);
            icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.info));
            icon.setColorFilter(ContextCompat.getColor(this, R.color.black));

            parent.addView(icon);

            TextView summary = new TextView(this);
            summary.setLayoutParams(new LinearLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
            ));

            if (count > 1) {
                summary.setText(Math.max(requirements.size() - 2, 0) + " other requirement(s) - see info for details");
                parent.addView(summary);
                travelRequirementFrame.addView(parent);
                break;
            }
            summary.setText(requirement.getSummary());
            parent.addView(summary);

            travelRequirementFrame.addView(parent);
            count++;
        }

        travelRestrictionMoreInfoFrame.setOnClickListener(view -> openRestrictionDetails(view));
        travelRestrictionMoreInfoTextView.setOnClickListener(view -> onRestrictionTextClick(view));
        travelRestrictionMoreInfoImageView.setOnClickListener(view -> onRestrictionImageClick(view));
    }

    /**
     * Marks all three loads in progress and starts the tasks; onAsyncTaskFinished renders once the
     * relevant flags have cleared.
     */
    private void loadData() {
        restrictionLoading = true;
        localSummaryLoading = true;
        airlineLoading = true;
        // The selected date is sent as the request's arrivalDateTime parameter.
        TravelRestrictionTask restrictionTask = new TravelRestrictionTask(this, originCode, destinationCode, originCodeType, destinationCodeType, AppUtils.formatIsoDateTime(selectedDate));
        travelRestrictionTask.setCallback(this);
        travelRestrictionTask.startTask(restrictionTask);
        localSummaryTask.setCallback(this);
        localSummaryTask.startTask(new LocalSummaryTask(this, destinationCountryCode));
        // airlineLoading is set true even when this branch is skipped, which is why
        // onAsyncTaskFinished ignores that flag when no airline code is set.
        if (airlineCode != null) {
            airlineTask.setCallback(this);
            airlineTask.startTask(new AirlineSummaryTask(this, airlineCode));
        }
        // The delayed run has done its job, so the executor is discarded; this also cancels any
        // second delayed run queued behind it.
        cancelScheduledLoad();
    }

    /**
     * Readiness is judged only by both buttons no longer showing these exact placeholder texts, so
     * changing the placeholders means changing these literals.
     */
    private boolean hasSelectedAirports() {
        return !departureSelectButton.getText().toString().equals("Select Departure")
                && !arrivalSelectButton.getText().toString().equals("Select Arrival");
    }

    /**
     * Must run after setContentView; several airline fields come from ids that do not match their
     * field names, such as the safety measure list bound to R.id.parent.
     */
    private void bindViews() {
        departureSelectButton = findViewById(R.id.departureSelectButton);
        arrivalSelectButton = findViewById(R.id.arrivalSelectButton);
        dateSelectButton = findViewById(R.id.dateSelectButton);
        selectAirlineButton = findViewById(R.id.selectAirlineButton);

        departureCountryFlag = findViewById(R.id.departureCountryFlag);
        arrivalCountryFlag = findViewById(R.id.arrivalCountryFlag);
        departureCountryName = findViewById(R.id.departureCountryName);
        arrivalCountryName = findViewById(R.id.arrivalCountryName);
        statusImage = findViewById(R.id.statusImage);
        updateDateTextView = findViewById(R.id.updateDateTextView);
        statusFrame = findViewById(R.id.statusFrame);
        statusTextView = findViewById(R.id.statusTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        travelRestrictionParentFrame = findViewById(R.id.travelRestrictionParentFrame);
        travelRequirementFrame = findViewById(R.id.travelRequirementFrame);
        travelRestrictionMoreInfoFrame = findViewById(R.id.travelRestrictionMoreInfoFrame);
        travelRestrictionMoreInfoTextView = findViewById(R.id.travelRestrictionMoreInfoTextView);
        travelRestrictionMoreInfoImageView = findViewById(R.id.travelRestrictionMoreInfoImageView);
        restrictionErrorMessage = findViewById(R.id.restrictionErrorMessage);

        localSummaryParentFrame = findViewById(R.id.localSummaryParentFrame);
        localSummaryCountryFlag = findViewById(R.id.localSummaryCountryFlag);
        localSummaryCountryName = findViewById(R.id.localSummaryCountryName);
        rRateFrame = findViewById(R.id.rRateFrame);
        riskLevelTextView = findViewById(R.id.riskLevelTextView);
        riskLevelDescTextView = findViewById(R.id.riskLevelDescTextView);
        rRateTextView = findViewById(R.id.rRateTextView);
        categoryInfo1 = findViewById(R.id.categoryInfo1);
        categoryInfo2 = findViewById(R.id.categoryInfo2);
        categoryInfo3 = findViewById(R.id.categoryInfo3);
        categoryInfo4 = findViewById(R.id.categoryInfo4);
        categoryInfo5 = findViewById(R.id.categoryInfo5);
        categoryInfo6 = findViewById(R.id.categoryInfo6);
        localSummaryMoreInfoFrame = findViewById(R.id.localSummaryMoreInfoFrame);
        localSummaryMoreInfoTextView = findViewById(R.id.localSummaryMoreInfoTextView);
        localSummaryMoreInfoImageView = findViewById(R.id.localSummaryMoreInfoImageView);
        localSummaryErrorMessage = findViewById(R.id.localSummaryErrorMessage);

        airlineParentFrame = findViewById(R.id.airlineParentFrame);
        airlineIconImageView = findViewById(R.id.iconImageView);
        airlineNameTextView = findViewById(R.id.airlineName);
        safetyMeasureFrame = findViewById(R.id.parent);
        airlineMoreInfoFrame = findViewById(R.id.airlineMoreInfoFrame);
        airlineMoreInfoTextView = findViewById(R.id.airlineMoreInfoTextView);
        airlineMoreInfoImageView = findViewById(R.id.airlineMoreInfoImageView);
        airlineErrorMessage = findViewById(R.id.airlineErrorMessage);

        loadingView = findViewById(R.id.loadingView);
    }

    /**
     * Takes the country code of the first reverse-geocoded address; no result, a null code or an
     * IOException all yield an empty string rather than null.
     */
    private String countryCodeFromLatLng(LatLng latLng) {
        Geocoder geocoder = new Geocoder(this);
        String countryCode = null;
        try {
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                countryCode = addresses.get(0).getCountryCode();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return countryCode == null ? "" : countryCode;
    }

    /**
     * The three colour helpers share one mapping: "Open" or "allowed" give (51, 153, 0), "Closed"
     * or "forbidden" give (174, 19, 53), and any other status gives (255, 204, 0).
     */
    private int blueForStatus(String restrictionStatus) {
        switch (restrictionStatus) {
            case "Open":
            case "allowed":
                return 0;
            case "Closed":
            case "forbidden":
                return 53;
            default:
                return 0;
        }
    }

    private int greenForStatus(String restrictionStatus) {
        switch (restrictionStatus) {
            case "Open":
            case "allowed":
                return 153;
            case "Closed":
            case "forbidden":
                return 19;
            default:
                return 204;
        }
    }

    private int redForStatus(String restrictionStatus) {
        switch (restrictionStatus) {
            case "Open":
            case "allowed":
                return 51;
            case "Closed":
            case "forbidden":
                return 174;
            default:
                return 255;
        }
    }

    /**
     * Maps the API status to the text shown on the card; see the trace at the render call.
     */
    private String statusLabel(String restrictionStatus) {
        switch (restrictionStatus) {
            case "allowed":
                return "Open";
            case "forbidden":
                return "Closed";
            default:
                return "Restricted for you";
        }
    }

    /**
     * The hide helpers only change visibility; the error text stays set and is rewritten the next
     * time the error is shown.
     */
    private void hideAirlineError() {
        if (airlineErrorMessage.getVisibility() == View.VISIBLE) {
            airlineErrorMessage.setVisibility(View.GONE);
        }
    }

    private void hideLocalSummaryError() {
        if (localSummaryErrorMessage.getVisibility() == View.VISIBLE) {
            localSummaryErrorMessage.setVisibility(View.GONE);
        }
    }

    private void hideRestrictionError() {
        if (restrictionErrorMessage.getVisibility() == View.VISIBLE) {
            restrictionErrorMessage.setVisibility(View.GONE);
        }
    }

    /**
     * The guard avoids a pop request when nothing is stacked; a real pop fires onBackStackChanged
     * once the stack is empty.
     */
    private void popBackStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Hidden while a new load waits, and shown again only after all needed tasks have finished and
     * the cards have been rendered.
     */
    private void hideContent() {
        travelRestrictionParentFrame.setVisibility(View.GONE);
        localSummaryParentFrame.setVisibility(View.GONE);
        airlineParentFrame.setVisibility(View.GONE);
    }

    /**
     * Only the airline button does not cancel a pending load, since closing the airline list
     * reschedules one through onBackStackChanged.
     */
    private void setClickListeners() {
        departureSelectButton.setOnClickListener(view -> onDepartureClick(view));
        arrivalSelectButton.setOnClickListener(view -> onArrivalClick(view));
        dateSelectButton.setOnClickListener(view -> onDateClick(view));
        selectAirlineButton.setOnClickListener(view -> onAirlineClick(view));
    }

    /**
     * Until both airports are chosen the loading view stays as a prompt without a spinner, and the
     * cards stay hidden by the layout.
     */
    private void showSelectPrompt() {
        loadingView.getProgressBar().setVisibility(View.GONE);
        loadingView.setTextView("Please select Departure and Arrival");
    }

    /**
     * Reads the first stored record of each type and wraps it in its view model, using null where
     * a table is empty; each saveResult keeps at most one record per type.
     */
    private void loadFromDatabase() {
        try (Realm realm = Realm.getDefaultInstance()) {
            TravelAuthorization auth = realm.where(TravelAuthorization.class).findFirst();
            if (auth != null) {
                travelRestriction = new TravelRestriction(auth);
            } else {
                travelRestriction = null;
            }

            CountryReport countryReport = realm.where(CountryReport.class).findFirst();
            if (countryReport != null) {
                localSummary = new TravelSafeLocalSummary(countryReport);
            } else {
                localSummary = null;
            }

            AirlineSafety airline = realm.where(AirlineSafety.class).findFirst();
            if (airline != null) {
                travelSafeAirline = new TravelSafeAirline(airline);
            } else {
                travelSafeAirline = null;
            }

        }
    }

    /**
     * Cancels any pending load first so it cannot fire while the picker is open; the pick or the
     * close reschedules it.
     */
    private void onDepartureClick(View view) {
        cancelScheduledLoad();
        selection = TripPoint.DEPARTURE;
        showAirportList();
    }

    private void onArrivalClick(View view) {
        cancelScheduledLoad();
        selection = TripPoint.ARRIVAL;
        showAirportList();
    }

    /**
     * Cancels the pending load; onDateSelected or onCancelled starts it again.
     */
    private void onDateClick(View view) {
        cancelScheduledLoad();
        showDatePicker(selectedDate);
    }

    /**
     * Unlike the other buttons this leaves a pending load running; closing the list reschedules
     * through onBackStackChanged.
     */
    private void onAirlineClick(View view) {
        showAirlineList();
    }

    /**
     * The extra key is the activity class name plus ".AirlineSummary", which the receiving screen
     * must match.
     */
    private void openAirlineSummary(View view) {
        Intent intent = new Intent(this, ActivityAirlineSummary.class);
        intent.putExtra(ActivityAirlineSummary.class.getName() + ".AirlineSummary",
                new Gson().toJson(travelSafeAirline));
        startActivity(intent);
    }

    private void onAirlineTextClick(View view) {
        airlineMoreInfoFrame.performClick();
    }

    private void onAirlineImageClick(View view) {
        airlineMoreInfoFrame.performClick();
    }

    /**
     * The explicit type makes Gson serialize the model as TravelSafeLocalSummary rather than by
     * runtime class.
     */
    private void openLocalSummary(View view) {
        Intent intent = new Intent(this, ActivityLocalSummary.class);
        intent.putExtra(ActivityLocalSummary.class.getName() + ".TravelSafeLocalSummary",
                new Gson().toJson(localSummary, TravelSafeLocalSummary.class));
        startActivity(intent);
    }

    private void onLocalSummaryTextClick(View view) {
        localSummaryMoreInfoFrame.performClick();
    }

    private void onLocalSummaryImageClick(View view) {
        localSummaryMoreInfoFrame.performClick();
    }

    @Override
    public void onDateSelected(Date date) {
        // Stored as GMT, which is the form both the button and the request receive. A load is
        // scheduled only once both airports are chosen.
        selectedDate = AppUtils.toGmtDate(date);
        dateSelectButton.setText(MapHelper.formatDate(selectedDate));
        if (hasSelectedAirports()) {
            scheduleLoad();
        }
    }

    /**
     * Only records the pick; the pop request runs asynchronously, so the button text is already
     * set when onBackStackChanged checks it and schedules the load.
     */
    @Override
    public void onItemSelected(View airportListItemView, Airport airport) {
        popBackStack();
        TextView view;
        if (selection == TripPoint.DEPARTURE) {
            originCode = airport.getIataCode();
            originCodeType = "iata_code";
            view = departureSelectButton;
        } else {
            destinationCode = airport.getIataCode();
            destinationCountryCode = airport.getCountryCode();
            destinationCodeType = "iata_code";
            view = arrivalSelectButton;
        }
        view.setText(airport.getName());
    }

    /**
     * Restarts the delayed load that opening a picker cancelled, provided both airports are
     * already set.
     */
    @Override
    public void onCancelled() {
        if (hasSelectedAirports()) {
            scheduleLoad();
        }
    }

    /**
     * A null airline is ignored, so the previous choice and button text stay in place.
     */
    @Override
    public void onAirlineChosen(Airline airline) {
        if (airline != null) {
            airlineCode = airline.getAirlineCode();
            selectAirlineButton.setText(airline.getAirlineName());
        }
    }

    /**
     * Handles the Places autocomplete result started with request code 1; the picker on the back
     * stack is popped first, and that pop drives the reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.popBackStack();

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                TextView view;
                Place place = Autocomplete.getPlaceFromIntent(data);
                if (selection == TripPoint.DEPARTURE) {
                    if (place.getLatLng() != null) {
                        // A Places pick is sent as a country code found by reverse geocoding; if
                        // the place has no coordinates, the previous code and type are kept while
                        // the button text still changes.
                        originCode = countryCodeFromLatLng(place.getLatLng());
                        originCodeType = "country_code";
                    }
                    view = departureSelectButton;
                } else {
                    if (place.getLatLng() != null) {
                        destinationCode = countryCodeFromLatLng(place.getLatLng());
                        // For a Places destination both destination fields hold the same country
                        // code.
                        destinationCountryCode = countryCodeFromLatLng(place.getLatLng());
                        destinationCodeType = "country_code";
                    }
                    view = arrivalSelectButton;
                }
                view.setText(place.getName());
            }
        }
    }

    /**
     * A failed task still clears its flag, after a "Failed" toast, so the screen renders whatever
     * Realm holds rather than waiting forever.
     */
    @Override
    public void onAsyncTaskFinished(CallbackTask task, Exception exception) {
        if (exception != null) {
            Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
        }

        if (task instanceof TravelRestrictionTask) {
            restrictionLoading = false;
        }
        if (task instanceof LocalSummaryTask) {
            localSummaryLoading = false;
        }
        if (task instanceof AirlineSummaryTask) {
            airlineLoading = false;
        }

        // Without an airline only the restriction and local-summary tasks are awaited, and the
        // airline card shows its error; with an airline all three must finish.
        if (airlineCode == null || airlineCode.isEmpty()) {
            if (restrictionLoading || localSummaryLoading) return;

            loadFromDatabase();
            renderRestriction();
            renderLocalSummary();
            showAirlineError();
        } else {
            if (restrictionLoading || localSummaryLoading || airlineLoading) return;

            loadFromDatabase();
            renderRestriction();
            renderLocalSummary();
            renderAirline();
        }
        // Runs only after a full render, since the early returns above leave the spinner up while
        // any awaited task is still running.
        showContent();
        hideLoading();
    }

    /**
     * An open picker fragment is closed instead of leaving the screen, which may in turn schedule
     * a reload through onBackStackChanged.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.hold, R.anim.top_down);
        }
    }

    /**
     * Acts only when the last picker has closed, and schedules a load only when both airports are
     * chosen.
     */
    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (initialLoad && hasSelectedAirports()) {
                initialLoad = false;
            } else {
                if (!hasSelectedAirports()) {
                    return;
                }
            }
            scheduleLoad();
        }
    }

    /**
     * Closing the picker this way follows the same pop-then-reload path as a normal selection.
     */
    @Override
    public void onCancelButtonClicked(View view) {
        popBackStack();
    }

    /**
     * Task managers and view bindings are set up before the back stack listener is added, so every
     * callback it triggers finds them ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_safe);

        initToolbar();
        if (actionBar != null) {
            actionBar.setTitle("Trip Check");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        travelRestrictionTask = new TaskManager(this);
        localSummaryTask = new TaskManager(this);
        airlineTask = new TaskManager(this);

        applyThemeColors();

        bindViews();
        setClickListeners();
        showSelectPrompt();

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * Places is initialized on each click, then a full-screen autocomplete asks only for id, name,
     * address and coordinates; the result returns through onActivityResult.
     */
    @Override
    public void onGooglePlacesButtonClicked(View view) {
        String apiKey = getString(R.string.google_api_key);
        Places.initialize(this, apiKey, Locale.getDefault());

        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(this);
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.bottom_up, R.anim.hold);
    }

    /**
     * Calls the travel-restrictions endpoint with the session user id, both codes with their code
     * types and the formatted date.
     */
    private static class TravelRestrictionTask extends JsonApiAsyncTask {

        public TravelRestrictionTask(Context context, String origin, String destination, String originType, String destType, String departDate) {
            super(
                    context,
                    "tripcheck/getTravelRestrictions",
                    String.format(
                            "userId=%s&originCode=%s&destinationCode=%s&originCodeType=%s&destinationCodeType=%s&arrivalDateTime=%s",
                            LoginSessionSettings.getSessionUuid().toString(),
                            origin,
                            destination,
                            originType,
                            destType,
                            departDate
                    )
            );
        }

        /**
         * The old record is deleted before the response is checked, so an error response or a
         * JSONException leaves the table empty and the card shows its error.
         */
        private static void saveResult(JSONObject obj, Realm realm) {
            try {
                realm.where(TravelAuthorization.class).findAll().deleteAllFromRealm();
                // isNull is true when the key is absent or holds JSON null, so only a real "error"
                // value stops the save.
                if (!obj.isNull("error")) return;
                TravelAuthorization auth = new TravelAuthorization(obj);
                realm.copyToRealmOrUpdate(auth);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void readJson(JSONObject obj) {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(r -> saveResult(obj, r));
            }
        }
    }

    /**
     * Calls the local-summary endpoint with the destination country code, always typed as
     * country_code, and stores the report the same way.
     */
    private static class LocalSummaryTask extends JsonApiAsyncTask {

        public LocalSummaryTask(Context context, String countryCode) {
            super(
                    context,
                    "tripcheck/getLocalSummary",
                    String.format(
                            "userId=%s&code=%s&codeType=country_code",
                            LoginSessionSettings.getSessionUuid().toString(),
                            countryCode
                    )
            );
        }

        /**
         * Same pattern as the restriction save: delete, stop on an "error" value, otherwise store
         * one CountryReport.
         */
        private static void saveResult(JSONObject obj, Realm realm) {
            try {
                realm.where(CountryReport.class).findAll().deleteAllFromRealm();
                if (!obj.isNull("error")) return;
                CountryReport report = new CountryReport(obj);
                realm.copyToRealmOrUpdate(report);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void readJson(JSONObject obj) {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(r -> saveResult(obj, r));
            }
        }
    }

    /**
     * Calls the airline-summary endpoint with the chosen airline code; it is started only when an
     * airline code is set.
     */
    private static class AirlineSummaryTask extends JsonApiAsyncTask {

        public AirlineSummaryTask(Context context, String airlineCode) {
            super(
                    context,
                    "tripcheck/getAirlineSummary",
                    String.format(
                            "userId=%s&airlineCode=%s",
                            LoginSessionSettings.getSessionUuid().toString(),
                            airlineCode
                    )
            );
        }

        /**
         * Same pattern again: the airline table is cleared first, so a failed parse or an error
         * response leaves no airline record for loadFromDatabase.
         */
        private static void saveResult(JSONObject obj, Realm realm) {
            try {
                realm.where(AirlineSafety.class).findAll().deleteAllFromRealm();
                if (!obj.isNull("error")) return;
                AirlineSafety airline = new AirlineSafety(obj);
                realm.copyToRealmOrUpdate(airline);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void readJson(JSONObject obj) {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(r -> saveResult(obj, r));
            }
        }
    }
}
