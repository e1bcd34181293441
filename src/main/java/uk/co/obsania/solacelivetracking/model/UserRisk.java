/*
 * Wraps a single risk id, set from a string, from the "riskId" JSON key, or from a Risk2 record's
 * id.
 */
package uk.co.obsania.solacelivetracking.model;

import org.json.JSONObject;

import util.JsonFields;
import app.model.Risk2;

public class UserRisk{

    private String riskId;

    public UserRisk() {
        riskId = "";
    }

    public UserRisk(String riskId) {
        this.riskId = riskId;
    }

    public UserRisk(JSONObject jsonObject){
        riskId = "";
        riskId = JsonFields.getString(jsonObject, "riskId");
    }

    /**
     * Goes through setRiskId, so any logic in the setter also applies here. The "" start is
     * replaced by the record's id.
     */
    public UserRisk(Risk2 risk){
        riskId = "";
        setRiskId(risk.getRiskId());
    }

    public String getRiskId() {
        return riskId;
    }

    public void setRiskId(String riskId) {
        this.riskId = riskId;
    }
}
