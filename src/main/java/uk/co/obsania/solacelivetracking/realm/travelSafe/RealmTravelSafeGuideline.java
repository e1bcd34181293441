/*
 * Builds a stored local guideline from JSON with a summary, details, severity and an optional
 * category and sub-category. Both categories are tagged "localSummary" after parsing, because the
 * category constructor does not read a type. Each guideline gets a new random id.
 */
package uk.co.obsania.solacelivetracking.realm.travelSafe;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmTravelSafeGuideline extends RealmObject {
    @PrimaryKey
    private String id;
    private String summary;
    private String details;
    private String severity;
    private RealmTravelSafeCategory category;
    private RealmTravelSafeCategory subCategory;

    public RealmTravelSafeGuideline() { }

    public RealmTravelSafeGuideline(JSONObject json) throws JSONException {
        // The random id means the same JSON parsed twice gives two separate guidelines.
        id = UUID.randomUUID().toString();
        summary =  JsonUtil.optString(json,"summary");
        details =  JsonUtil.optString(json,"details");

        // isNull is true for a missing key and for JSON null, and in both cases the category stays
        // null; a value that is present but not an object makes getJSONObject throw JSONException.
        if (!json.isNull("category")) {
            category = new RealmTravelSafeCategory(json.getJSONObject("category"));
            category.setType("localSummary");
        }

        // Handled the same way as the category, including the "localSummary" tag.
        if (!json.isNull("sub_category")) {
            subCategory = new RealmTravelSafeCategory(json.getJSONObject("sub_category"));
            subCategory.setType("localSummary");
        }
        severity =  JsonUtil.optString(json,"severity");
    }

    public String getSummary() {
        return summary;
    }

    public String getDetails() {
        return details;
    }

    public RealmTravelSafeCategory getCategory() {
        return category;
    }

    public RealmTravelSafeCategory getSubCategory() {
        return subCategory;
    }

    public String getSeverity() {
        return severity;
    }
}
