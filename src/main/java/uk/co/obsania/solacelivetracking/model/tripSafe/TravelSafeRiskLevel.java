/*
 * Holds a risk level's id, name, details and optional score data, with a getter that never returns
 * null data.
 */
package uk.co.obsania.solacelivetracking.model.tripSafe;

import app.travel.RiskLevel;

public class TravelSafeRiskLevel {
    private String id, name, details;
    private TravelSafeData travelSafeData;

    /**
     * Used as the empty fallback by TravelSafeLocalSummary; every field stays null.
     */
    public TravelSafeRiskLevel(){}

    public TravelSafeRiskLevel(RiskLevel riskLevel){
        id = riskLevel.getId();
        name = riskLevel.getName();
        details = riskLevel.getDetails();
        travelSafeData = riskLevel.getData() == null ? null : new TravelSafeData(riskLevel.getData());
    }

    public String getDetails() {
        return details;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TravelSafeData getTravelSafeData() {
        // Each call with no stored data returns a fresh TravelSafeData with R number 0, so results
        // are not shared between calls.
        return travelSafeData == null ? new TravelSafeData() : travelSafeData;
    }
}
