/*
 * Stores one premise id as a Realm record, created from a bare id or from the "premiseId" key of a
 * JSON object.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmUserPremise extends RealmObject {

    @PrimaryKey
    private String premiseId;

    public RealmUserPremise() {
    }

    public RealmUserPremise(String premiseId) {
        this.premiseId = premiseId;
    }

    /**
     * Only premiseId is read from the object, and its other keys are ignored.
     */
    public RealmUserPremise(JSONObject jsonObject) throws JSONException {
        this.premiseId = JsonUtil.optString(jsonObject, "premiseId");
    }

    public String getPremiseId() {
        return premiseId;
    }

    public void setPremiseId(String premiseId) {
        this.premiseId = premiseId;
    }
}
