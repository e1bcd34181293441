/*
 * Stores one user location type id as a Realm record, created from a bare id or from the
 * "userLocationTypeId" key of a JSON object.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmUserLocationType extends RealmObject {

    @PrimaryKey
    private String userLocationTypeId;

    public RealmUserLocationType() {
    }

    /**
     * The parameter's name differs in case from the field, but its value is assigned straight to
     * userLocationTypeId.
     */
    public RealmUserLocationType(String userLocationTypeid) {
        this.userLocationTypeId = userLocationTypeid;
    }

    /**
     * Only the single id key is read, and any other keys in the object are ignored.
     */
    public RealmUserLocationType(JSONObject jsonObject) throws JSONException {
        this.userLocationTypeId = JsonUtil.optString(jsonObject, "userLocationTypeId");
    }

    public String getUserLocationTypeId() {
        return userLocationTypeId;
    }

    public void setUserLocationTypeId(String userLocationTypeId) {
        this.userLocationTypeId = userLocationTypeId;
    }
}
