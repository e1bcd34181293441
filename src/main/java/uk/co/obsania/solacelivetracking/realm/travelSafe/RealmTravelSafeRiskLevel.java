/*
 * Holds a risk level parsed from JSON, with its name, details and an optional nested data object.
 */
package uk.co.obsania.solacelivetracking.realm.travelSafe;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmTravelSafeRiskLevel extends RealmObject {
    @PrimaryKey
    private String id;
    private String name;
    private String details;
    private RealmTravelSafeData travelSafeData;

    public RealmTravelSafeRiskLevel(){

    }
    public RealmTravelSafeRiskLevel(JSONObject object) throws JSONException {
        // Unlike the generated UUIDs in the summary, requirement and safety-measure classes, this
        // primary key comes from the JSON id, so records with the same id share one key.
        id = JsonUtil.optString(object, "id");
        name = JsonUtil.optString(object, "name");
        details = JsonUtil.optString(object, "details");
        // travelSafeData stays null when data is missing or null.
        if(!object.isNull("data")){
            travelSafeData = new RealmTravelSafeData(object.getJSONObject("data"));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public RealmTravelSafeData getTravelSafeData() {
        return travelSafeData;
    }
}
