/*
 * Builds a Realm record for a local summary from a JSON object, parsing nested location, risk
 * level, guideline list and source info into their own Realm types. Realm uses the no-argument
 * constructor. The JSON constructor sets each parsed field once, and the getters only read them
 * back.
 */
package uk.co.obsania.solacelivetracking.realm.travelSafe;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmTravelSafeLocalSummary extends RealmObject{
    @PrimaryKey
    private String id;
    private RealmTravelSafeLocation travelSafeLocation;
    private String summary;
    private String details;
    private RealmTravelSafeRiskLevel travelSafeRiskLevel;
    private String updateAt;
    private RealmList<RealmTravelSafeGuideline> guidelines;
    private RealmTravelSafeSourceInfo travelSafeSourceInfo;
    public RealmTravelSafeLocalSummary(){};
    public RealmTravelSafeLocalSummary(JSONObject object) throws JSONException {
        // A fresh random UUID becomes the primary key on each parse, so parsing the same JSON
        // twice gives two distinct records rather than one.
        id = UUID.randomUUID().toString();
        // org.json's isNull is true for a missing key as well as an explicit null, so the nested
        // object stays null in both cases. A present value that is not an object makes
        // getJSONObject throw.
        if(!object.isNull("location")){
            travelSafeLocation = new RealmTravelSafeLocation(object.getJSONObject("location"));
        }
        summary = JsonUtil.optString(object, "summary");
        details = JsonUtil.optString(object, "details");
        if(!object.isNull("risk_level")){
            travelSafeRiskLevel = new RealmTravelSafeRiskLevel(object.getJSONObject("risk_level"));
        }
        updateAt = JsonUtil.optString(object, "updated_at");
        // guidelines stays null when the key is absent or null, and becomes an empty list for an
        // empty array. Any element that is not an object throws JSONException.
        if(!object.isNull("guidelines")){
            guidelines = new RealmList<>();
            for(int idx = 0; idx < object.getJSONArray("guidelines").length(); idx++){
                guidelines.add(new RealmTravelSafeGuideline(object.getJSONArray("guidelines").getJSONObject(idx)));
            }
        }

        if(!object.isNull("info_source")){
            travelSafeSourceInfo = new RealmTravelSafeSourceInfo(object.getJSONObject("info_source"));
        }
    }

    public String getId() {
        return id;
    }

    public RealmTravelSafeLocation getTravelSafeLocation() {
        return travelSafeLocation;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetails() {
        return details;
    }

    public RealmTravelSafeRiskLevel getTravelSafeRiskLevel() {
        return travelSafeRiskLevel;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public RealmList<RealmTravelSafeGuideline> getGuidelines() {
        return guidelines;
    }

    public RealmTravelSafeSourceInfo getTravelSafeSourceInfo() {
        return travelSafeSourceInfo;
    }
}
