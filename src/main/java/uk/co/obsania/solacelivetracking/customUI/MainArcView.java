/*
 * Shows a country's details as icons spaced around a circle, with a coloured progress arc and a
 * centred label for the selected one. populate loads a risk and a colour from Realm for each
 * detail and keeps parallel lists, then builds the square arc container, the arc, the Back and
 * Next buttons, one icon per kept detail and the label, and animates the arc for the first entry.
 * Back and Next move currentIndex with wrap-around, rescale the icons, recolour and re-animate the
 * arc, update the label and send an accessibility announcement. Every size and offset comes from
 * getWidth(), so populate needs a measured view, and the lists are only appended to.
 */
package uk.co.obsania.solacelivetracking.customUI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import app.model.Colour2;
import app.model.RiskLevelRecord;

import ui.widget.CircleProgressView;
import ui.widget.CountryIconView;

import uk.co.obsania.solacelivetracking.R;
import uk.co.obsania.solacelivetracking.model.Colour;
import uk.co.obsania.solacelivetracking.model.Country;
import uk.co.obsania.solacelivetracking.model.CountryDetails;
import uk.co.obsania.solacelivetracking.model.Risk;

public class MainArcView extends ConstraintLayout {

    /**
     * Parallel lists: index i of countryNames, risks, colours, shownDetails and segmentViews all
     * describe the same detail, and currentIndex indexes into all of them.
     */
    private final List<String> countryNames = new ArrayList<>();
    private final List<Risk> risks = new ArrayList<>();
    private final List<Colour> colours = new ArrayList<>();
    private final List<CountryDetails> shownDetails = new ArrayList<>();
    /**
     * Built in the constructor from this view's attrs, but only attached to arcContainer by
     * addArcView during populate.
     */
    private final CircleProgressView arcView;
    private final List<CountryIconView> segmentViews = new ArrayList<>();

    /**
     * Square child as wide as this view; the arc, icons and risk label go inside it, while the
     * buttons sit below it in this view.
     */
    private ConstraintLayout arcContainer;
    /**
     * Selected entry; it starts at 0 and stays between 0 and segmentViews.size() - 1 because
     * showPrevious and showNext wrap at the ends.
     */
    private int currentIndex = 0;
    private TextView countryNameView;
    private TextView riskNameView;
    private LinearLayout riskLayout;

    public MainArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcView = new CircleProgressView(context, attrs);
    }

    /**
     * Maps each known risk id to a fixed value for AnimationArc (20, 40, 60, 80 or 100), with 0
     * for any other id, over 2000 ms. A new animation is built on every selection change.
     */
    private AnimationArc createRiskAnimation(Risk risk) {
        AnimationArc arcAnimation;
        switch(risk.getRiskId()) {
            case "69e7f70e-2a96-42a1-93e1-b98be37a970b":
                arcAnimation = new AnimationArc(arcView, 60);
                break;
            case "849beaeb-d95d-46d7-90dd-5a7c9da29c86":
                arcAnimation = new AnimationArc(arcView, 80);
                break;
            case "dd673d24-5eaf-4463-8e8d-814dd031a752":
                arcAnimation = new AnimationArc(arcView, 20);
                break;
            case "b256274b-b198-47b4-9ada-f460b1d57edd":
                arcAnimation = new AnimationArc(arcView, 40);
                break;
            case "721d1655-f4e9-469a-a6e0-44504dfd34a4":
                arcAnimation = new AnimationArc(arcView, 100);
                break;
            default:
                arcAnimation = new AnimationArc(arcView, 0);
        }
        arcAnimation.setDuration(2000);
        return arcAnimation;
    }

    /**
     * Attaches the arc inside arcContainer, constrained to the container's edges on all sides.
     */
    private void addArcView() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topToBottom = LayoutParams.PARENT_ID;
        layoutParams.endToEnd = LayoutParams.PARENT_ID;
        layoutParams.startToStart = LayoutParams.PARENT_ID;
        layoutParams.topToTop = LayoutParams.PARENT_ID;
        arcView.setLayoutParams(layoutParams);
        arcView.setId(View.generateViewId());
        // Elevation 2 draws the arc above the icons (1) and below the risk label (3).
        arcView.setElevation(2);
        arcView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        // Get initial colour
        Colour colour = colours.get(0);
        arcView.configure(getWidth(), Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));
        arcContainer.addView(arcView);
    }

    /**
     * Builds a centred horizontal Back and Next pair below arcContainer; each button only calls
     * showPrevious or showNext.
     */
    private void addNavigationButtons() {
        LinearLayout navigationButtonLayout = new LinearLayout(getContext());
        navigationButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams navigationLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        AppCompatButton backButton = new AppCompatButton(getContext());
        backButton.setId(View.generateViewId());
        backButton.setText("Back");
        backButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.app_button));
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevious();
            }
        });
        navigationButtonLayout.addView(backButton);
        // A fixed 50-pixel gap between the buttons, in raw pixels rather than dp.
        ViewGroup.LayoutParams spaceLayoutParams = new ViewGroup.LayoutParams(50, ViewGroup.LayoutParams.WRAP_CONTENT);
        View space = new View(getContext());
        space.setLayoutParams(spaceLayoutParams);
        navigationButtonLayout.addView(space);
        AppCompatButton nextButton = new AppCompatButton(getContext());
        nextButton.setId(View.generateViewId());
        nextButton.setText("Next");
        nextButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.app_button));
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        navigationButtonLayout.addView(nextButton);
        // Reads arcContainer's generated id, so this must run after addArcContainer.
        navigationLayoutParams.topToBottom = arcContainer.getId();
        navigationLayoutParams.endToEnd = LayoutParams.PARENT_ID;
        navigationLayoutParams.startToStart = LayoutParams.PARENT_ID;
        navigationButtonLayout.setGravity(Gravity.CENTER);
        navigationButtonLayout.setLayoutParams(navigationLayoutParams);
        addView(navigationButtonLayout);
    }

    /**
     * Builds the centred vertical label (country name, the word Risk and the risk name) inside
     * arcContainer, and keeps the country and risk text views in fields so navigation can update
     * them.
     */
    private void addRiskLabel(String countryName, Risk risk) {
        riskLayout = new LinearLayout(getContext());
        riskLayout.setElevation(3);
        riskLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams riskLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        riskLayoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        riskLayoutParams.endToEnd = LayoutParams.PARENT_ID;
        riskLayoutParams.startToStart = LayoutParams.PARENT_ID;
        riskLayoutParams.topToTop = LayoutParams.PARENT_ID;
        riskLayout.setLayoutParams(riskLayoutParams);
        countryNameView = new TextView(getContext());
        ConstraintLayout.LayoutParams countryLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        countryNameView.setLayoutParams(countryLayoutParams);
        countryNameView.setPadding(50, 0, 50, 0);
        countryNameView.setTextSize(13);
        countryNameView.setId(View.generateViewId());
        countryNameView.setText(countryName);
        // The label views are hidden from accessibility; showPrevious and showNext move focus to
        // the arc and send the announcement from there.
        countryNameView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        countryNameView.setGravity(Gravity.CENTER);
        riskLayout.addView(countryNameView);
        TextView riskPrefix = new TextView(getContext());
        riskPrefix.setId(View.generateViewId());
        riskPrefix.setText("Risk:");
        riskPrefix.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        riskPrefix.setGravity(Gravity.CENTER);
        riskLayout.addView(riskPrefix);
        riskNameView = new TextView(getContext());
        riskNameView.setId(View.generateViewId());
        riskNameView.setText(risk.getRiskName());
        riskNameView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        riskNameView.setGravity(Gravity.CENTER);
        // Get initial colour
        Colour colour = colours.get(0);
        // Index 0 matches the entry selected when populate finishes.
        riskNameView.setTextColor(Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));
        riskNameView.setTypeface(Typeface.DEFAULT_BOLD);
        riskLayout.addView(riskNameView);
        arcContainer.addView(riskLayout);
    }

    /**
     * Adds one square icon, an eighth of the width, centred in the container, then animates it
     * outward to a point on a circle at the given angle.
     */
    private void addCountrySegment(CountryDetails details, Colour colour, int angle) {
        CountryIconView iconView = new CountryIconView(getContext());
        iconView.setCountry(details, colour);
        iconView.setElevation(1);
        LayoutParams layoutParams = new LayoutParams(getWidth() / 8, getWidth() / 8);
        int margin = 0;
        layoutParams.setMargins(margin, margin, margin, margin);
        // Worked example for width 800: radius is 200 + (int)(66 * 1.6) = 200 + 105 = 305, using
        // integer division for 800/12. At angle 90 the icon moves about 0 px in x and 305 px in y,
        // which is downward because screen y grows down; angle 0 points right.
        int radius = (getWidth() / 4);
        radius += (int) ((getWidth() / 12) * 1.6);
        float translateX = (float) (radius * Math.cos(Math.toRadians(angle)));
        float translateY = (float) (radius * Math.sin(Math.toRadians(angle)));
        // Index 0 always gets angle 0, so that icon starts enlarged to mark the initial selection;
        // navigation later moves the 1.5 scale between icons.
        float scale = angle == 0 ? 1.5f : 1;
        // The property animator starts on its own, so the icon slides from the centre to its place
        // over one second.
        iconView.animate().scaleX(scale).scaleY(scale).translationX(translateX).translationY(translateY).setDuration(1000);
        layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        layoutParams.endToEnd = LayoutParams.PARENT_ID;
        layoutParams.startToStart = LayoutParams.PARENT_ID;
        layoutParams.topToTop = LayoutParams.PARENT_ID;
        iconView.setLayoutParams(layoutParams);
        segmentViews.add(iconView);
        arcContainer.addView(iconView);
    }

    private void addArcContainer() {
        arcContainer = new ConstraintLayout(getContext());
        arcContainer.setId(View.generateViewId());
        // Width and height both come from getWidth(); with no vertical constraint the container
        // sits at the top of this view.
        LayoutParams arcContainerLayoutParams = new LayoutParams(getWidth(), getWidth());
        arcContainerLayoutParams.endToEnd = LayoutParams.PARENT_ID;
        arcContainerLayoutParams.startToStart = LayoutParams.PARENT_ID;
        arcContainer.setLayoutParams(arcContainerLayoutParams);
        addView(arcContainer);
    }

    /**
     * A detail is kept, together with its risk and colour, only when both records are found, so
     * later indices line up with segmentViews.
     */
    private void loadRisksAndColours(List<CountryDetails> countryDetails) {
        // try-with-resources closes the Realm instance, so the records are wrapped in Risk and
        // Colour while it is still open.
        try (Realm realm = Realm.getDefaultInstance()) {
            for (int i = 0; i < countryDetails.size(); i++) {
                CountryDetails details = countryDetails.get(i);
                // Details without a risk id, or whose risk or colour record is missing, are
                // skipped, so shownDetails can be shorter than the input.
                if (details.getRiskId() != null) {
                    RiskLevelRecord riskLevelRecord = realm.where(RiskLevelRecord.class).equalTo("riskId", details.getRiskId().toString()).findFirst();
                    if (riskLevelRecord != null) {
                        Colour2 realmColour = realm.where(Colour2.class).equalTo("colourId", riskLevelRecord.getColourId()).findFirst();
                        if (realmColour != null) {
                            shownDetails.add(details);
                            risks.add(new Risk(riskLevelRecord));
                            colours.add(new Colour(realmColour));
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the selection back one entry, wrapping from 0 to the last (with 4 icons, 0 goes to 3).
     * The old icon shrinks to 1 and the new one grows to 1.5 over 250 ms, then the arc is
     * recoloured and re-animated and the label text and colour follow.
     */
    private void showPrevious() {
        if (currentIndex == 0) {
            segmentViews.get(currentIndex).animate().scaleX(1).scaleY(1).setDuration(250).start();
            currentIndex = segmentViews.size() - 1;
            segmentViews.get(currentIndex).animate().scaleX(1.5f).scaleY(1.5f).setDuration(250).start();
            Colour colour = colours.get(currentIndex);
            arcView.configure(getWidth(), Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));
            AnimationArc animation = createRiskAnimation(risks.get(currentIndex));
            arcView.startAnimation(animation);
        } else {
            segmentViews.get(currentIndex).animate().scaleX(1).scaleY(1).setDuration(250).start();
            currentIndex--;
            segmentViews.get(currentIndex).animate().scaleX(1.5f).scaleY(1.5f).setDuration(250).start();
            Colour colour = colours.get(currentIndex);
            arcView.configure(getWidth(), Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));
            AnimationArc animation = createRiskAnimation(risks.get(currentIndex));
            arcView.startAnimation(animation);
        }
        // countryNames was filled in populate in the same order as segmentViews, so the same index
        // gives the matching name.
        countryNameView.setText(countryNames.get(currentIndex));
        riskNameView.setText(risks.get(currentIndex).getRiskName());
        Colour colour = colours.get(currentIndex);
        riskNameView.setTextColor(Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));

        // Announce changes
        arcView.requestFocus();
        // Focus goes to the arc before the announcement event is sent from it, because the label
        // text views are not important for accessibility.
        arcView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        arcView.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
    }

    /**
     * Advances the selection one entry, wrapping from the last to 0 (with 4 icons, 3 goes to 0);
     * the rest mirrors showPrevious.
     */
    private void showNext() {
        if (currentIndex == segmentViews.size() - 1) {
            segmentViews.get(currentIndex).animate().scaleX(1).scaleY(1).setDuration(250).start();
            currentIndex = 0;
            segmentViews.get(currentIndex).animate().scaleX(1.5f).scaleY(1.5f).setDuration(250).start();
            Colour colour = colours.get(currentIndex);
            arcView.configure(getWidth(), Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));
            AnimationArc animation = createRiskAnimation(risks.get(currentIndex));
            arcView.startAnimation(animation);
        } else {
            segmentViews.get(currentIndex).animate().scaleX(1).scaleY(1).setDuration(250).start();
            currentIndex++;
            segmentViews.get(currentIndex).animate().scaleX(1.5f).scaleY(1.5f).setDuration(250).start();
            Colour colour = colours.get(currentIndex);
            arcView.configure(getWidth(), Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));
            AnimationArc animation = createRiskAnimation(risks.get(currentIndex));
            arcView.startAnimation(animation);
        }
        countryNameView.setText(countryNames.get(currentIndex));
        riskNameView.setText(risks.get(currentIndex).getRiskName());
        Colour colour = colours.get(currentIndex);
        riskNameView.setTextColor(Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));

        // Announce changes
        arcView.requestFocus();
        // Same accessibility sequence as in showPrevious, sent after the label has been updated.
        arcView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        arcView.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
    }

    /**
     * Builds the whole view from a country and its details; it should run once, after the view has
     * a width, since the lists are appended to and all sizes come from getWidth().
     */
    public void populate(Country country, List<CountryDetails> countryDetails) {
        // Fills shownDetails, risks and colours first; every step below reads them.
        loadRisksAndColours(countryDetails);
        int arcColour;
        try (Realm realm = Realm.getDefaultInstance()) {
            RiskLevelRecord riskLevelRecord = realm.where(RiskLevelRecord.class).equalTo("riskId", country.getRiskId()).findFirst();
            if (riskLevelRecord != null) {
                Risk risk = new Risk(riskLevelRecord);
                Colour2 realmColour = realm.where(Colour2.class).equalTo("colourId", riskLevelRecord.getColourId()).findFirst();
                if (realmColour != null) {
                    Colour colour = new Colour(realmColour);
                    arcColour = Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue());
                }
            }
        }
        // Order matters: the container must exist before the arc is added into it and before the
        // buttons are constrained below it.
        addArcContainer();
        addArcView();
        addNavigationButtons();

        // Splits the circle with integer division: 3 details give 120-degree steps (0, 120, 240),
        // while 7 give 51-degree steps, leaving 54 degrees between the last icon and the first.
        int anglePerSegment = 360 / shownDetails.size();
        int currentAngle = 0;
        for (int i = 0; i < shownDetails.size(); i++) {
            final CountryDetails currentDetails = shownDetails.get(i);
            countryNames.add(currentDetails.getCountryDetailTypeName());
            final Colour currentColour = colours.get(i);
            addCountrySegment(currentDetails, currentColour, currentAngle);
            currentAngle += anglePerSegment;
        }
        // The label starts on the first kept detail, matching the enlarged icon at angle 0.
        addRiskLabel(shownDetails.get(0).getCountryDetailTypeName(), risks.get(currentIndex));
        // Create animation and get risk level
        AnimationArc animation = createRiskAnimation(risks.get(currentIndex));
        // Animates the arc toward the first entry's value, in the colour set by addArcView.
        arcView.startAnimation(animation);
    }

}
