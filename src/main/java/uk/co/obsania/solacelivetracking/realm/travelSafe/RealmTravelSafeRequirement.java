/*
 * Builds a Realm record for one travel requirement from JSON, parsing category, subcategory and a
 * document list into nested Realm types alongside plain text fields. Categories parsed here are
 * tagged with the type restriction, which sets them apart from the categories the safety-measure
 * class tags localSummary.
 */
package uk.co.obsania.solacelivetracking.realm.travelSafe;

import com.jalverex.android.util.JsonUtil;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RealmTravelSafeRequirement extends RealmObject {
    @PrimaryKey
    private String id;
    private RealmTravelSafeCategory category;
    private RealmTravelSafeCategory subCategory;
    private String summary;
    private String details;
    private String startDate;
    private RealmList<RealmTravelSafeDocument> documents;
    public RealmTravelSafeRequirement(){}
    public RealmTravelSafeRequirement(JSONObject object) throws JSONException{
        // Each parse gets a new random UUID as primary key, because no id is read from the JSON
        // here.
        id = UUID.randomUUID().toString();
        if(!object.isNull("category")){
            category = new RealmTravelSafeCategory(object.getJSONObject("category"));
            // Tagging happens only when the key is present and non-null. An absent category leaves
            // the field null and untagged.
            category.setType("restriction");
        }
        if(!object.isNull("sub_category")){
            subCategory = new RealmTravelSafeCategory(object.getJSONObject("sub_category"));
            subCategory.setType("restriction");
        }
        summary = JsonUtil.optString(object, "summary");
        details = JsonUtil.optString(object, "details");
        startDate = JsonUtil.optString(object, "start_date");
        // documents stays null when the key is missing or null. An empty array gives an empty
        // list, and any element that is not an object throws JSONException.
        if (!object.isNull("documents")){
            documents = new RealmList<>();
            for (int idx = 0; idx < object.getJSONArray("documents").length(); idx++){
                JSONObject obj = object.getJSONArray("documents").getJSONObject(idx);
                documents.add(new RealmTravelSafeDocument(obj));
            }
        }
    }

    public RealmTravelSafeCategory getCategory() {
        return category;
    }

    public RealmTravelSafeCategory getSubCategory() {
        return subCategory;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetails() {
        return details;
    }

    public String getStartDate() {
        return startDate;
    }

    public RealmList<RealmTravelSafeDocument> getDocuments() {
        return documents;
    }
}
