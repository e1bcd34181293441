/*
 * Builds a Realm record for one safety measure from JSON, with an optional category and
 * subcategory plus summary and details text. Both categories are tagged localSummary, the value
 * that sets them apart from requirement categories, which are tagged restriction.
 */
package uk.co.obsania.solacelivetracking.realm.travelSafe;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmTravelSafeSafetyMeasure extends RealmObject{
    @PrimaryKey
    private String id;
    private RealmTravelSafeCategory category;
    private RealmTravelSafeCategory subCategory;
    private String details;
    private String summary;

    public RealmTravelSafeSafetyMeasure(){}
    public RealmTravelSafeSafetyMeasure(JSONObject object) throws JSONException {
        // A new random UUID is generated on every parse, so repeated parsing never reuses a key.
        id = UUID.randomUUID().toString();
        // A missing or null category leaves the field null and untagged.
        if(!object.isNull("category")){
            category = new RealmTravelSafeCategory(object.getJSONObject("category"));
            category.setType("localSummary");
        }
        if(!object.isNull("sub_category")){
            subCategory = new RealmTravelSafeCategory(object.getJSONObject("sub_category"));
            subCategory.setType("localSummary");
        }
        details = JsonUtil.optString(object, "details");
        summary = JsonUtil.optString(object, "summary");
    }

    public RealmTravelSafeCategory getCategory() {
        return category;
    }

    public RealmTravelSafeCategory getSubCategory() {
        return subCategory;
    }

    public String getDetails() {
        return details;
    }

    public String getSummary() {
        return summary;
    }
}
