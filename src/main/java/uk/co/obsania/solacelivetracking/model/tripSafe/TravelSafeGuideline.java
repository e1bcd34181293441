/*
 * Wraps a Guideline2: summary, details and severity are copied as strings, and the category and
 * sub-category are each wrapped in a TravelSafeCategory.
 */
package uk.co.obsania.solacelivetracking.model.tripSafe;

import app.travel.Guideline2;

public class TravelSafeGuideline {
    private TravelSafeCategory category, sub_category;
    private String summary, details, severity;

    public TravelSafeGuideline(Guideline2 guideline){
        summary = guideline.getSummary();
        details = guideline.getDetails();
        // Both categories are built without null checks, unlike TravelSafeRequirement, which skips
        // absent categories.
        category = new TravelSafeCategory(guideline.getCategory());
        sub_category = new TravelSafeCategory(guideline.getSubCategory());
        severity = guideline.getSeverity();
    }

    public TravelSafeCategory getCategory() {
        return category;
    }

    public String getDetails() {
        return details;
    }

    public String getSeverity() {
        return severity;
    }

    public TravelSafeCategory getSub_category() {
        return sub_category;
    }

    public String getSummary() {
        return summary;
    }
}
