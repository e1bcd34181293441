/*
 * Stores one risk id as a Realm record, created from a bare id or from the "riskId" key of a JSON
 * object.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmUserRisk extends RealmObject {

    /**
     * Realm keys records by this id, so each risk id is held at most once.
     */
    @PrimaryKey
    private String riskId;

    public RealmUserRisk() {
    }

    public RealmUserRisk(String riskId) {
        this.riskId = riskId;
    }

    public RealmUserRisk(JSONObject jsonObject) throws JSONException {
        this.riskId = JsonUtil.optString(jsonObject, "riskId");
    }

    public String getRiskId() {
        return riskId;
    }

    public void setRiskId(String riskId) {
        this.riskId = riskId;
    }
}
