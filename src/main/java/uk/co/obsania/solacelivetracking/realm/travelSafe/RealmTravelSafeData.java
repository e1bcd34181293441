/*
 * Stores one reproduction-number reading from JSON under a freshly generated id. The class
 * declares no primary key.
 */
package uk.co.obsania.solacelivetracking.realm.travelSafe;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmTravelSafeData extends RealmObject {
    private String id;
    private double rNumber;

    public RealmTravelSafeData() { }

    public RealmTravelSafeData(JSONObject json) throws JSONException {
        id = UUID.randomUUID().toString();
        // Read through JsonUtil.optDouble under the key "r_number".
        rNumber = JsonUtil.optDouble(json, "r_number");
    }

    public double getrNumber() {
        return rNumber;
    }
}
