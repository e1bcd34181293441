/*
 * Shows a travel-safety summary for one location, which arrives as a JSON string in an intent
 * extra and is parsed with Gson. The flag, country name and arc are filled from it: the arc is
 * coloured from the risk level and the first seven guideline severities, then animated to a fill
 * set by the risk id. When the risk id is null, the risk texts, R number and animation are
 * skipped. Every guideline, however many there are, is appended as a SafetyMeasureView below the
 * fixed layout.
 */
package uk.co.obsania.solacelivetracking;

import app.geofence.AppUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import uk.co.obsania.solacelivetracking.customUI.AnimationArc;

import uk.co.obsania.solacelivetracking.file.bitmap.CountryFlagManager;

import java.util.ArrayList;

import com.google.gson.Gson;

import uk.co.obsania.solacelivetracking.customUI.view.TripCheckArc;
import uk.co.obsania.solacelivetracking.model.Colour;
import uk.co.obsania.solacelivetracking.model.tripSafe.TravelSafeGuideline;
import uk.co.obsania.solacelivetracking.model.tripSafe.TravelSafeLocalSummary;

import ui.widget.SafetyMeasureView;

public class ActivityLocalSummary extends TextLinkActivity {

    private TravelSafeLocalSummary localSummary;

    private ArrayList<Colour> guidelineColours;
    private Colour riskColour;

    private LinearLayout parentFrame;
    private ConstraintLayout rRateFrame;
    private TripCheckArc arc;
    private ImageView countryFlag;
    private TextView countryName, riskLevelText, riskLevelDesc, rRateText, riskTitle, riskDescription;

    private void bindViews() {
        parentFrame = findViewById(R.id.parentFrame);
        countryFlag = (ImageView) findViewById(R.id.countryFlagImageView);
        arc = (TripCheckArc) findViewById(R.id.arc);
        countryName = (TextView) findViewById(R.id.countryNameTextView);
        rRateFrame = (ConstraintLayout) findViewById(R.id.rRateFrame);
        riskLevelText = (TextView) findViewById(R.id.riskLevelTextView);
        riskLevelDesc = (TextView) findViewById(R.id.riskLevelDescTextView);
        rRateText = (TextView) findViewById(R.id.rRateTextView);
        riskTitle = (TextView) findViewById(R.id.riskTitleTextView);
        riskDescription = (TextView) findViewById(R.id.riskDescriptionTextView);
    }

    private void addGuidelineViews() {
        if(localSummary.getGuidelines() == null)
            return;
        // Views are added in list order after the layout's existing children, so they appear below
        // the summary.
        for(TravelSafeGuideline g : localSummary.getGuidelines()) {
            SafetyMeasureView view = new SafetyMeasureView(this);
            view.bind(this, g);
            parentFrame.addView(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_summary);
        initToolbar();

        if (actionBar != null) {
            actionBar.setTitle("Local Summary");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        bindViews();

        // The whole TravelSafeLocalSummary arrives as JSON under this key and is rebuilt with
        // Gson.
        String body = getIntent().getStringExtra("uk.co.obsania.solacelivetracking.ActivityLocalSummary.TravelSafeLocalSummary");
        Gson parser = new Gson();
        localSummary = parser.fromJson(body, TravelSafeLocalSummary.class);

        CountryFlagManager flagProvider = new CountryFlagManager(this);
        countryFlag.setImageDrawable(flagProvider.getFlagAsDrawable(this, localSummary.getTravelSafeLocation().getCountryCode()));

        if(localSummary.getTravelSafeRiskLevel() != null) {
            // riskColour stays null when there is no risk level, and guidelineColours stays null
            // when there are no guidelines; both go to the arc as they are.
            riskColour = AppUtils.getRiskColour(localSummary.getTravelSafeRiskLevel().getId());
        }

        if(localSummary.getGuidelines() != null) {
            guidelineColours = new ArrayList<>();
            // Reads at most the first seven guidelines, as the arc has seven dots. Guidelines past
            // the seventh get no arc colour but still get a view in addGuidelineViews.
            for(int i = 0; i < 7 && i < localSummary.getGuidelines().size(); i++) {
                TravelSafeGuideline g = localSummary.getGuidelines().get(i);
                guidelineColours.add(AppUtils.getRiskColour(g.getSeverity()));
            }
        }
        arc.setColours(riskColour, guidelineColours);

        // Without a risk id only the name and guideline list are filled; the arc keeps its colours
        // but is not animated.
        if(localSummary.getTravelSafeRiskLevel().getId() == null) {
            countryName.setText(localSummary.getTravelSafeLocation().getName());
            addGuidelineViews();
            applyThemeColors();
            return;
        }

        Animation anim;

        // Maps the risk id to the arc's target: high 100, medium 60, low 40 and any other id 0,
        // animated over 2000 ms.
        switch(localSummary.getTravelSafeRiskLevel().getId()) {
            case "high":
                anim = new AnimationArc(arc, 100);
                break;
            case "medium":
                anim = new AnimationArc(arc, 60);
                break;
            case "low":
                anim = new AnimationArc(arc, 40);
                break;
            default:
                anim = new AnimationArc(arc, 0);
                break;
        }
        final Colour colour = AppUtils.getRiskColour(localSummary.getTravelSafeRiskLevel().getId());


        anim.setDuration(2000);
        arc.startAnimation(anim);
        riskTitle.setText("Transmission");
        riskDescription.setText(localSummary.getTravelSafeRiskLevel().getName());
        riskDescription.setTextColor(Color.argb(255, colour.getColourRed(),colour.getColourGreen(), colour.getColourBlue()));
        // The R-rate background gets the risk colour at alpha 60 of 255 as a light tint, while the
        // texts use it fully opaque.
        rRateFrame.getBackground().setTint(Color.argb(60, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));
        // The raw risk id, such as high, is shown as the level text.
        riskLevelText.setText(localSummary.getTravelSafeRiskLevel().getId());
        riskLevelText.setTextColor(Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));
        riskLevelDesc.setTextColor(Color.argb(255, colour.getColourRed(), colour.getColourGreen(), colour.getColourBlue()));
        double rRate = localSummary.getTravelSafeRiskLevel().getTravelSafeData().getrNumber();
        // An R number of exactly 0 is shown as unavailable; any other value gets two decimals, so
        // 1.238 shows as 1.24.
        if(rRate == 0)
            rRateText.setText("(Unavailable)");
        else
            rRateText.setText(String.format("%.2f", rRate));

        countryName.setText(localSummary.getTravelSafeLocation().getName());

        addGuidelineViews();
        applyThemeColors();
    }
}
