/*
 * Wraps a SafetyMeasure: category and sub-category become TravelSafeCategory objects, and details
 * and summary are copied as strings.
 */
package uk.co.obsania.solacelivetracking.model.tripSafe;

import app.travel.SafetyMeasure;

public class TravelSafeSafetyMeasure {
    private TravelSafeCategory category, subCategory;
    private String details, summary;

    public TravelSafeSafetyMeasure(SafetyMeasure safetyMeasure){
        // Both categories are wrapped without null checks, so every measure has category objects,
        // even where the source has none.
        category = new TravelSafeCategory(safetyMeasure.getCategory());
        subCategory = new TravelSafeCategory(safetyMeasure.getSubCategory());
        details = safetyMeasure.getDetails();
        summary = safetyMeasure.getSummary();
    }

    public TravelSafeCategory getCategory() {
        return category;
    }

    public String getDetails() {
        return details;
    }

    public TravelSafeCategory getSubCategory() {
        return subCategory;
    }

    public String getSummary() {
        return summary;
    }
}
