/*
 * Maps a CountryReport into a local summary. Location, risk level and source info are each wrapped
 * in their TravelSafe types, and each guideline becomes a TravelSafeGuideline. The risk-level
 * getter never returns null, so callers can read
 * getTravelSafeRiskLevel().getTravelSafeData().getrNumber() without checks.
 */
package uk.co.obsania.solacelivetracking.model.tripSafe;

import java.util.ArrayList;
import java.util.List;

import app.travel.CountryReport;
import app.travel.Guideline2;

public class TravelSafeLocalSummary {
    private TravelSafeLocation travelSafeLocation;
    private TravelSafeRiskLevel travelSafeRiskLevel;
    private TravelSafeSourceInfo travelSafeSourceInfo;
    private List<TravelSafeGuideline> guidelines;
    private String summary, details, updateAt;

    public TravelSafeLocalSummary(CountryReport countryReport){
        travelSafeLocation = new TravelSafeLocation(countryReport.getLocation());
        summary = countryReport.getSummary();
        details = countryReport.getDetails();
        travelSafeRiskLevel = new TravelSafeRiskLevel(countryReport.getRiskLevel());
        // The update time stays the raw string, unlike TravelRestriction, which parses its update
        // time into a Date.
        updateAt = countryReport.getUpdatedAt();

        // A null guideline list leaves guidelines null; an empty one gives an empty list.
        if(countryReport.getGuidelines() != null){
            guidelines = new ArrayList<>();
            for (Guideline2 guideline : countryReport.getGuidelines())
                guidelines.add(new TravelSafeGuideline(guideline));
        }

        // No null check is needed here, because the InfoSource constructor returns early on null
        // and leaves name, url and type null.
        travelSafeSourceInfo = new TravelSafeSourceInfo(countryReport.getInfoSource());
    }

    public String getDetails() {
        return details;
    }

    public List<TravelSafeGuideline> getGuidelines() {
        return guidelines;
    }

    public String getSummary() {
        return summary;
    }

    public TravelSafeLocation getTravelSafeLocation() {
        return travelSafeLocation;
    }

    /**
     * Falls back to a new empty risk level whose strings are null and whose data gives an R number
     * of 0.
     */
    public TravelSafeRiskLevel getTravelSafeRiskLevel() {
        return travelSafeRiskLevel == null ? new TravelSafeRiskLevel(): travelSafeRiskLevel;
    }

    public TravelSafeSourceInfo getTravelSafeSourceInfo() {
        return travelSafeSourceInfo;
    }

    public String getUpdateAt() {
        return updateAt;
    }
}
