/*
 * Stores a single vessel id as a Realm row keyed by that id, set directly or read from a JSON
 * object's vesselId value through JsonUtil.optString.
 */
package uk.co.obsania.solacelivetracking.realm;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmUserVessel extends RealmObject {

    @PrimaryKey
    private String vesselId;

    public RealmUserVessel() {}

    public RealmUserVessel(String vesselId) {
        setVesselId(vesselId);
    }

    public RealmUserVessel(JSONObject obj) throws JSONException {
        setVesselId(JsonUtil.optString(obj, "vesselId"));
    }

    public String getVesselId() {
        return vesselId;
    }

    public void setVesselId(String vesselId) {
        this.vesselId = vesselId;
    }
}
