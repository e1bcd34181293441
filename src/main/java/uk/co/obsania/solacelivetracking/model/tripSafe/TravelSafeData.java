/*
 * Holds a risk score's R number; the no-argument form gives 0 and serves as TravelSafeRiskLevel's
 * fallback.
 */
package uk.co.obsania.solacelivetracking.model.tripSafe;

import app.travel.RiskScore;

public class TravelSafeData {
    private double rNumber;

    public TravelSafeData(){
        rNumber = 0;
    }

    public TravelSafeData(RiskScore riskScore){
        rNumber = riskScore.getRNumber();
    }

    public double getrNumber() {
        return rNumber;
    }
}
