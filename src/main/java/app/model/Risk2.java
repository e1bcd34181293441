package app.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

import util.JsonFields;

/**
 * One risk id the user selected as an alert filter. It can be built from a JSON object using the
 * "riskId" key or from a plain string.
 */
public class Risk2 extends RealmObject {

    @PrimaryKey
    private String riskId;

    /**
     * Realm needs a public no-argument constructor.
     */
    public Risk2() {
    }

    public Risk2(JSONObject object) {
        riskId = JsonFields.getString(object, "riskId");
    }

    public Risk2(String riskId) {
        this.riskId = riskId;
    }

    public String getRiskId() {
        return riskId;
    }
}
